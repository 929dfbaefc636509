/*
 * Parameter annotation whose String TestProcessor injects as a default when the parameter is null
 * at method entry.
 */
package org.demo.dependent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 在方法内容加入一段内容，如果指定的参数为Null，则使用默认值
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface MyDefaultValue {
    String value();
}
