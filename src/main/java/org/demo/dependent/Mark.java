/*
 * Runtime marker for methods; TestProcessor collects every element carrying it and rewrites that
 * method's syntax tree.
 */
package org.demo.dependent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Mark {
}
