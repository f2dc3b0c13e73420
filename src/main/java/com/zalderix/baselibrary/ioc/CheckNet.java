/*
 * Marker for methods, kept at runtime so reflection can detect it; it carries no values.
 */
package com.zalderix.baselibrary.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
// 表示注解用在方法上面
@Retention(RetentionPolicy.RUNTIME)
// 运行时注解
public @interface CheckNet {

}
