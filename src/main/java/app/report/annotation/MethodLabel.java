/*
 * Runtime-retained method annotation with one optional string.
 */
package app.report.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method label
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodLabel {
    // Being named value, it allows the shorthand @MethodLabel("x") form.
    String value() default "";
}
