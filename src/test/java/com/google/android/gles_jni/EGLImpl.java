// Stand-in for the phone's EGL driver (a device, not rebuilt), on the test class path ahead of
// android-all, whose EGLImpl is native only: a display that initialises and offers no configs.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Answers every EGL10 call with fixed values and no native work: initialisation succeeds, config
 * queries report zero configs, creation calls return the EGL10 no-object constants, and
 * eglGetError reports success, so callers see a display that starts but can draw nothing.
 */
public class EGLImpl implements EGL10 {
	/**
	 * One display object is made per instance and returned for every eglGetDisplay call, whatever
	 * native display is passed.
	 */
	private final EGLDisplay display = new EGLDisplayImpl(1);

	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
	/**
	 * Writes version 1.4 into the caller's array, which must hold at least two entries or this
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public boolean eglInitialize(EGLDisplay d, int[] version) { version[0] = 1; version[1] = 4; return true; }
	/**
	 * Both config lookups leave the configs array untouched and write 0 into count, so a caller
	 * that takes the first config after a successful call finds none.
	 */
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] count) { count[0] = 0; return true; }
	public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) { count[0] = 0; return true; }
	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) { return false; }
	public boolean eglTerminate(EGLDisplay d) { return true; }
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return false; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return EGL_NO_CONTEXT; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return EGL_NO_SURFACE; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
	public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	/**
	 * Returns false, so a caller that checks making a context current takes its failure path.
	 */
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return false; }
	public String eglQueryString(EGLDisplay d, int name) { return ""; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return false; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
