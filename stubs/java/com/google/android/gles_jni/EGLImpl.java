/*
 * Stand-in for Android's native EGL binding, which can't run under Robolectric: one display with
 * an RGB565 and an RGBA8888 config, contexts whose GL does nothing, window surfaces and swaps.
 * It comes ahead of android-all on the class path, so EGLContext.getEGL() hands out this class.
 */
package com.google.android.gles_jni;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    private static final class Config extends EGLConfig {
        final int[] attributes;

        Config(int... attributes) {
            this.attributes = attributes;
        }

        /** The config's value of an attribute, 0 for one it doesn't list, -1 for one it doesn't know. */
        int get(int name) {
            for (int i = 0; i < attributes.length; i += 2) {
                if (attributes[i] == name) {
                    return attributes[i + 1];
                }
            }
            return name >= EGL_BUFFER_SIZE && name <= EGL_TRANSPARENT_RED_VALUE ? 0 : -1;
        }
    }

    private static final EGLDisplay DISPLAY = new EGLDisplay() { };

    private static final Config[] CONFIGS = {
            new Config(EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 16),
            new Config(EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16)};

    private int error = EGL_SUCCESS;

    private EGLContext currentContext = EGL_NO_CONTEXT;

    private EGLSurface currentSurface = EGL_NO_SURFACE;

    private boolean answer(boolean success, int failure) {
        error = success ? EGL_SUCCESS : failure;
        return success;
    }

    /** Every size the spec asks for is at least met; an unknown attribute matches nothing. */
    private static boolean matches(Config config, int[] spec) {
        for (int i = 0; spec != null && spec[i] != EGL_NONE; i += 2) {
            int value = config.get(spec[i]);
            if (value < 0 || value < spec[i + 1]) {
                return false;
            }
        }
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
        List<Config> found = new ArrayList<>();
        for (Config config : CONFIGS) {
            if (matches(config, spec)) {
                found.add(config);
            }
        }
        int n = configs == null ? found.size() : Math.min(size, found.size());
        for (int i = 0; configs != null && i < n; i++) {
            configs[i] = found.get(i);
        }
        count[0] = n;
        return answer(display == DISPLAY, EGL_BAD_DISPLAY);
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = Math.max(((Config) config).get(attribute), 0);
        return answer(display == DISPLAY, EGL_BAD_DISPLAY);
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, new int[]{EGL_NONE}, configs, size, count);
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null) {
            version[0] = 1;
            version[1] = 4;
        }
        return answer(display == DISPLAY, EGL_BAD_DISPLAY);
    }

    public boolean eglTerminate(EGLDisplay display) {
        return answer(display == DISPLAY, EGL_BAD_DISPLAY);
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attributes) {
        // The share context and attribute list are ignored and the context's GL does nothing,
        // whereas EGL shares objects with shareContext and honours the attributes.
        return answer(display == DISPLAY && config != null, EGL_BAD_CONFIG) ? new EGLContextImpl(1) : EGL_NO_CONTEXT;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return answer(context instanceof EGLContextImpl, EGL_BAD_CONTEXT);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attributes) {
        return answer(display == DISPLAY && nativeWindow != null, EGL_BAD_NATIVE_WINDOW) ? new EGLSurface() { } : EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
        return answer(display == DISPLAY, EGL_BAD_DISPLAY) ? new EGLSurface() { } : EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attributes) {
        return eglCreateWindowSurface(display, config, nativePixmap, attributes);
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return answer(surface != null, EGL_BAD_SURFACE);
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentContext = context;
        currentSurface = draw;
        return answer(display == DISPLAY, EGL_BAD_DISPLAY);
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return answer(surface != null && surface == currentSurface, EGL_BAD_SURFACE);
    }

    public int eglGetError() {
        int last = error;
        error = EGL_SUCCESS;
        return last;
    }

    public EGLContext eglGetCurrentContext() {
        return currentContext;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return currentContext == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        // readdraw is ignored, so EGL_READ also gets the draw surface, unlike EGL, which keeps the
        // read surface given to eglMakeCurrent.
        return currentSurface;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        // Always fails with EGL_BAD_ATTRIBUTE, whereas EGL reports context attributes such as
        // EGL_CONFIG_ID.
        return answer(false, EGL_BAD_ATTRIBUTE);
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // Always fails, unlike EGL, which reports surface attributes such as EGL_WIDTH and
        // EGL_HEIGHT.
        return answer(false, EGL_BAD_ATTRIBUTE);
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VENDOR ? "stand-in" : name == EGL_VERSION ? "1.4" : "";
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        // Copies nothing yet reports success.
        return answer(true, EGL_SUCCESS);
    }

    public boolean eglReleaseThread() {
        return eglMakeCurrent(DISPLAY, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
    }

    public boolean eglWaitGL() {
        return answer(true, EGL_SUCCESS);
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return answer(true, EGL_SUCCESS);
    }
}
