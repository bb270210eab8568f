/*
 * Stand-in for Android's native EGL context: its GL is a GL10 whose every method does nothing
 * and answers 0, false or null.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

    private final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
            });

    /** EGL10 makes its EGL_NO_CONTEXT with this constructor, so it keeps its form. */
    public EGLContextImpl(long handle) {
    }

    @Override
    public GL getGL() {
        return gl;
    }
}
