/*
 * Runtime retention lets Router read the path from each activity class while the app runs; the
 * annotation's name shadows android.app.Activity.
 */
package com.cam001.selfie.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a screen with the route that Router.build(path) opens.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Activity {
    String path();
}
