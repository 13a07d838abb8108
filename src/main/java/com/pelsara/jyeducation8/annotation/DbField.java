/*
 * Marks a field with the database column name that is read through reflection at runtime.
 */
package com.pelsara.jyeducation8.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DbField {
    //数据库表字段name
    String value();
}
