/*
 * Runtime-retained method annotation carrying two optional strings.
 */
package app.report.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * pair of method values
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodPair {
    // Both have defaults, so either can be set alone, by name.
    String first() default "";

    String second() default "";
}
