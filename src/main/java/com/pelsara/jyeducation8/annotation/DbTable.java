/*
 * Marks a class with the database table name so the name can be read through reflection at
 * runtime.
 */
package com.pelsara.jyeducation8.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)//注解会在class中存在，并且运行时可以通过反射获取
@Target({ElementType.TYPE})//注解只可以修饰一个类
public @interface DbTable {
    //数据库表name
    String value();
}
