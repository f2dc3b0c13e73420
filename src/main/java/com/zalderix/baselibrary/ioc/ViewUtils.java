/*
 * Both inject steps reflect over the target's class. Fields carrying ViewById get the view found
 * under the given root, and methods carrying OnClick get a click listener on each listed id that
 * exists. Ids missing from the root are skipped silently, leaving the field unchanged and setting
 * no listener. The Activity overload searches the window's decor view, so it must run after
 * setContentView or every id is skipped.
 */
package com.zalderix.baselibrary.ioc;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入 @ViewById 属性和 @OnClick 方法（只处理目标类自己声明的成员）
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity.getWindow().getDecorView(), activity);
    }

    /**
     * @param view   在其中查找控件
     * @param object 被注入的对象（Activity、Fragment 等）
     */
    public static void inject(View view, Object object) {
        injectFields(view, object);
        injectEvents(view, object);
    }

    private static void injectFields(View root, Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            ViewById viewById = field.getAnnotation(ViewById.class);
            if (viewById == null) {
                continue;
            }
            View view = root.findViewById(viewById.value());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Assigning a View to a field of an incompatible type throws
                // IllegalArgumentException, which is not caught here.
                field.set(object, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void injectEvents(View root, Object object) {
        for (Method method : object.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // Made accessible once per method, so private handlers can be invoked later from the
            // listener.
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    // Each listed id gets its own listener, and a later inject replaces listeners
                    // set earlier on the same view.
                    view.setOnClickListener(v -> invoke(method, object, v));
                }
            }
        }
    }

    private static void invoke(Method method, Object object, View v) {
        try {
            // A handler with no parameters is called bare; otherwise the clicked view is passed as
            // its only argument. Handlers must therefore take either no parameters or one View.
            if (method.getParameterTypes().length == 0) {
                method.invoke(object);
            } else {
                method.invoke(object, v);
            }
        } catch (InvocationTargetException e) {
            // Rethrowing the handler's own unchecked exception makes a crash show the real cause
            // instead of InvocationTargetException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
