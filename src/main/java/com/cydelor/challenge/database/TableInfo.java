/*
 * Marks a class as a table definition and keeps the mark at runtime for reflection. It carries a
 * version that defaults to 1 and a name that defaults to empty.
 */
package com.cydelor.challenge.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableInfo {
    /**
     * @return table version
     */
    int version() default 1;

    /**
     * @return table name
     */
    String name() default "";
}
