package com.sb.data.client.webservice;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a class or a getter in the web service output. On a class the value is the name of the
 * wrapping element; on a getter it is the name of the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface WebServiceValue {
	String value();

	WebServiceDetailLevel level() default WebServiceDetailLevel.SUMMARY;
}
