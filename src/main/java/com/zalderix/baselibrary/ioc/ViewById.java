/*
 * Field annotation kept at runtime, carrying one int that reflection can read from each marked
 * field.
 */
package com.zalderix.baselibrary.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
// 表示注解用在属性上面
@Retention(RetentionPolicy.RUNTIME)
// 运行时注解
public @interface ViewById {
    int value();//activity中控件的 id

}
