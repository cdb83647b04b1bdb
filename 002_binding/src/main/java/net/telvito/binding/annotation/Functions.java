package net.telvito.binding.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.telvito.binding.BindFunctions;

/**
 * The function classes that the XPath expressions of a bound type may call; each has a public
 * no-argument constructor.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Functions {

	Class<? extends BindFunctions>[] value();
}
