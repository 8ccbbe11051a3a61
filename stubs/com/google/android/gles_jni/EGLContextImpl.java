package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in for the platform's EGL context (no EGL here), kept beside the EGLContext
 * stand-in so the two agree: it holds its handle and has no GL.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long handle) {
        mEGLContext = handle;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
