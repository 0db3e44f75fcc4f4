/*
 * Marks a field to be filled at runtime, by reflection, with the view whose resource id it holds.
 */
package com.jalrarex.common.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源id
 * 
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface id {
	
	public int id();
}
