/*
 * Stand-in for AlienDroid's @Transient (com.alienlabz.annotation), which no registry serves.
 * Holds only what this app uses: a field marked with it is not a table column.
 */
package com.alienlabz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transient {
}
