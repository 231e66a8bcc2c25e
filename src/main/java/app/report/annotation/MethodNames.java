/*
 * Runtime-retained method annotation with four string attributes.
 */
package app.report.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 方法元数据
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodNames {
    /**
     * Each has a default, so any subset may be set, always by name since none is value.
     */
    String key() default "";

    String type() default "";

    String group() default "";

    String description() default "";
}
