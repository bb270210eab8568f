/*
 * Hands the OpenGL drawing to a GLThread render thread, while the view itself only passes surface
 * lifecycle events on to that thread. Choose the EGL config first, then call setRenderer once: it
 * creates and starts the thread, and after that the chooser can no longer be changed. When the
 * surface is created or destroyed the thread is resumed or paused, size changes are passed on, and
 * detaching from the window waits for the thread to exit. Static accessors expose each view's
 * chooser, wrapper and enabled flag, plus one semaphore shared by all instances.
 */
package com.solravia.stoid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;

import unnamed.ComponentSizeChooser;
import unnamed.EglConfigChooser;
import unnamed.GLProvider;
import unnamed.GLThread;
import unnamed.RendererCallback;
import unnamed.Rgb565ConfigChooser;

/**
 * A SurfaceView that drives OpenGL rendering on its own render thread.
 */

public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
 /**
  * Because it is static, its single permit is shared by every view in the process.
  */
 private static final Semaphore renderSemaphore = new Semaphore(1);
 private GLThread renderThread;
 private EglConfigChooser configChooser;
 private boolean renderingEnabled = true;
 private GLProvider glWrapper;
 private void configureHolder() {
  SurfaceHolder holder = this.getHolder();
  // Registers this view so that surfaceCreated, surfaceChanged and surfaceDestroyed reach the
  // render thread.
  holder.addCallback(this);
  holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
 }

 public GLSurfaceView(Context context) {
  super(context);
  configureHolder();
 }

 public GLSurfaceView(Context context, AttributeSet attrs) {
  super(context, attrs);
  configureHolder();
 }

 public static EglConfigChooser getConfigChooser(GLSurfaceView view) {
  return view.configChooser;
 }

 public static Semaphore getRenderSemaphore() {
  return renderSemaphore;
 }

 public static boolean isRenderingEnabled(GLSurfaceView view) {
  return view.renderingEnabled;
 }

 public static boolean setRenderingEnabled(GLSurfaceView view, boolean enabled) {
  view.renderingEnabled = enabled;
  return enabled;
 }

 public static GLProvider getGLWrapper(GLSurfaceView view) {
  return view.glWrapper;
 }

 @Override
 protected void onDetachedFromWindow() {
  super.onDetachedFromWindow();
  // Blocks until the render thread has finished, so the thread does not outlive the view.
  renderThread.requestExitAndWait();
 }

 public void setDebugFlags(int debugFlags) {
  //do nothing
 }

 public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize,int multisample1, int multisample2, int multisample3) {
  this.setEGLConfigChooser(new ComponentSizeChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize, multisample1, multisample2, multisample3));

 }

 /**
  * The chooser is fixed once setRenderer has created the render thread, so later calls throw.
  */
 public void setEGLConfigChooser(EglConfigChooser configChooser) {
  if (renderThread != null)
   throw new IllegalStateException("setRenderer has already been called for this instance.");
  else
   this.configChooser = configChooser;
 }

 public void setEGLConfigChooser(boolean flag) {
  this.setEGLConfigChooser(new Rgb565ConfigChooser(flag));
 }

 public void setGLWrapper(GLProvider glWrapper) {
  this.glWrapper = glWrapper;
 }

 public void setRenderMode(int renderMode) {
  renderThread.setRenderMode(renderMode);
 }

 public void setRenderer(RendererCallback renderer) {
  if (renderThread != null)
   throw new IllegalStateException("setRenderer has already been called for this instance.");
  // Falls back to an Rgb565ConfigChooser(true) when no chooser was set beforehand.
  if (configChooser == null)
   configChooser = new Rgb565ConfigChooser(true);
  renderThread = new GLThread(this, renderer);
  renderThread.start();
  // The priority is raised only after start, so the thread begins at its default priority.
  renderThread.setPriority(9);
 }

 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  // The format is ignored. Only the width and height are passed on.
  renderThread.setSize(width, height);
 }

 public void surfaceCreated(SurfaceHolder holder) {
  renderThread.onResume();
 }

 public void surfaceDestroyed(SurfaceHolder holder) {
  renderThread.onPause();
 }

}
