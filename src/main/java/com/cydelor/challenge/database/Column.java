/*
 * Runtime-retained annotation for a field that describes its database column: storage type,
 * precision, scale, and primary-key, auto-increment and not-null flags.
 */
package com.cydelor.challenge.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    FieldType type();// field type

    int precision() default 1;

    boolean primaryKey() default false;

    boolean autoIncrement() default false;

    boolean notNull() default false;

    int scale() default 0;

    public enum FieldType {
        NULL,
        INTEGER,
        FLOAT,
        TEXT,
        BLOB,
        REAL
    }

}
