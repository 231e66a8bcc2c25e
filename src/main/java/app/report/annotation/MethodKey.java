/*
 * Runtime-retained method annotation holding one name string.
 */
package app.report.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * method key
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodKey {
    /**
     * Has no default, so each use must supply a name.
     */
    String name();
}
