/*
 * GLSurfaceView that picks the EGL context version and an EGL config from the native renderer
 * presets, makes the surface translucent, attaches SdrRenderer and turns touch events into
 * SdrEvents calls. Touches are copied into static ten-slot arrays, shared by every instance, and
 * passed with a count of valid leading entries. Window visibility changes are forwarded to the
 * activity as focus changes.
 */
package net.melderix.sdr.app;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class SdrView extends GLSurfaceView {
	private SdrActivity _activity;
	private SdrRenderer _renderer;

	public SdrView(SdrActivity context) {
		super(context);

		_activity = context;
		// Asks the view to keep the EGL context across pause, available from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setPreserveEGLContextOnPause(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Renderer type 1 selects an ES 2 context and, below, an ES 2 renderable config; any
			// other value selects ES 1.
			if (SdrRoot.rendererPresetRendererType() == 1) {
				setEGLContextClientVersion(2);
			} else {
				setEGLContextClientVersion(1);
			}
		}

		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		setEGLConfigChooser(new ConfigChooser(SdrRoot
				.rendererPresetDepthBuffer(), SdrRoot
				.rendererPresetStencilBuffer(),
				SdrRoot.rendererPresetMSAA(), SdrRoot
						.rendererPresetRendererType() == 1));

		_renderer = new SdrRenderer(context);
		setRenderer(_renderer);
	}

	static String TAG = "=-=-=-=-= ";

	/**
	 * Optionally makes the surface translucent and installs ContextFactory, which always asks for
	 * an ES 2 context.
	 */
	private void init(boolean translucent, int depth, int stencil) {

		/*
		 * By default, GLSurfaceView() creates a RGB_565 opaque surface. If we
		 * want a translucent one, we should change the surface's format here,
		 * using PixelFormat.TRANSLUCENT for GL Surfaces is interpreted as any
		 * 32-bit surface with alpha by SurfaceFlinger.
		 */
		if (translucent)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);

		/*
		 * Setup the context factory for 2.0 rendering. See ContextFactory class
		 * definition below
		 */
		setEGLContextFactory(new ContextFactory());

	}

	/**
	 * Creates each context with the client version attribute set to 2, logging any EGL error found
	 * just before and just after creation.
	 */
	private static class ContextFactory implements EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig) {
			Log.w(TAG, "creating OpenGL ES 2.0 context");
			checkEglError("Before eglCreateContext", egl);
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2,
					EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, eglConfig,
					EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Asks EGL for an 8-bit RGBA config with the engine's depth, stencil, MSAA and ES 2 presets;
	 * without MSAA when nothing matches, and throws when still nothing does.
	 */
	private static class ConfigChooser implements EGLConfigChooser {
		private static int EGL_OPENGL_ES2_BIT = 4;
		private boolean _depth;
		private boolean _stencil;
		private int _samples;
		private boolean _es2;

		public ConfigChooser(boolean depth, boolean stencil, int samples, boolean es2) {
			_depth = depth;
			_stencil = stencil;
			_samples = samples;
			_es2 = es2;
		}

		/**
		 * The first eglChooseConfig call passes a null array only to count matches; the last one
		 * fills an array of that size. With samples set, say 4, and no match, the count is redone
		 * without MSAA; the first config EGL returns is used.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] attribs = attributes(_samples);
			int[] count = new int[1];
			egl.eglChooseConfig(display, attribs, null, 0, count);
			if (count[0] <= 0 && _samples > 0) {
				attribs = attributes(0);
				egl.eglChooseConfig(display, attribs, null, 0, count);
			}
			if (count[0] <= 0) {
				throw new IllegalArgumentException("No EGL config matches");
			}
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglChooseConfig(display, attribs, configs, count[0], count);
			return configs[0];
		}

		/**
		 * Fills key/value pairs ending in EGL_NONE. With every option on there are 18 entries and
		 * EGL_NONE lands at index 18, the last slot; depth and stencil alone give 12 entries with
		 * EGL_NONE at index 12, and EGL ignores what follows.
		 */
		private int[] attributes(int samples) {
			int[] attribs = new int[19];
			int i = 0;
			for (int size : new int[] { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE }) {
				attribs[i++] = size;
				attribs[i++] = 8;
			}
			if (_depth) {
				attribs[i++] = EGL10.EGL_DEPTH_SIZE;
				attribs[i++] = 16;
			}
			if (_stencil) {
				attribs[i++] = EGL10.EGL_STENCIL_SIZE;
				attribs[i++] = 8;
			}
			if (samples > 0) {
				attribs[i++] = EGL10.EGL_SAMPLE_BUFFERS;
				attribs[i++] = 1;
				attribs[i++] = EGL10.EGL_SAMPLES;
				attribs[i++] = samples;
			}
			if (_es2) {
				attribs[i++] = EGL10.EGL_RENDERABLE_TYPE;
				attribs[i++] = EGL_OPENGL_ES2_BIT;
			}
			attribs[i] = EGL10.EGL_NONE;
			return attribs;
		}
	}

	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		// Loops until eglGetError returns EGL_SUCCESS, logging each code in hex.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
	
	private final static int MAX_TOUCHES  = 10;
	private static float[] _xPos = new float[MAX_TOUCHES];
	private static float[] _yPos = new float[MAX_TOUCHES];
	private static int[] _ids = new int[MAX_TOUCHES];
	
	
	/**
	 * Puts one pointer in slot 0, so callers pass a count of 1.
	 */
	private final void copyTouch(MotionEvent event, int index) 
	{
		_xPos[0] = event.getX(index);
		_yPos[0] = event.getY(index);
		_ids[0] = event.getPointerId(index);
	}
	

	/**
	 * Packs every pointer but the one at except into the front slots, in pointer order; except -1
	 * keeps all. With three pointers and except 1, slots 0 and 1 get pointers 0 and 2.
	 */
	private final void copyTouches(MotionEvent event, int except) 
	{
		int idx = 0;
		
		for (int i = 0; i < event.getPointerCount(); ++i)
			if (i != except)
			{
				_xPos[idx] = event.getX(i);
				_yPos[idx] = event.getY(i);
				_ids[idx] = event.getPointerId(i);
				++idx;
			}
	
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{		
		// Stops parent views from intercepting the gesture, so a scrolling container cannot take
		// it over.
		getParent().requestDisallowInterceptTouchEvent(true);
		
		int count = event.getPointerCount();
		assert (count <= MAX_TOUCHES);
		
		int action = event.getAction();

		// Pointer index taken from the bits above ACTION_MASK; e.g. action 0x0105 is
		// ACTION_POINTER_DOWN for index 1.
		final int touchIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		
		switch (action & MotionEvent.ACTION_MASK) {
		// An extra finger: it is reported alone as began, then the other count - 1 fingers as
		// moved.
		case MotionEvent.ACTION_POINTER_DOWN:
			copyTouch(event, touchIndex);
			SdrEvents.touchBegan(1, _xPos, _yPos, _ids);
			copyTouches(event, touchIndex);
			SdrEvents.touchMoved(count - 1, _xPos, _yPos, _ids);
			break;

		// A lifted extra finger: the remaining count - 1 are reported as moved first, then the
		// lifted one as ended.
		case MotionEvent.ACTION_POINTER_UP:
			copyTouches(event, touchIndex);
			SdrEvents.touchMoved(count - 1, _xPos, _yPos, _ids);
			copyTouch(event, touchIndex);
			SdrEvents.touchEnded(1, _xPos, _yPos, _ids);
			break;

		case MotionEvent.ACTION_DOWN:
			copyTouches(event, -1);
			SdrEvents.touchBegan(count, _xPos, _yPos, _ids);
			break;

		case MotionEvent.ACTION_UP:
			copyTouches(event, -1);			
			SdrEvents.touchEnded(count, _xPos, _yPos, _ids);
		break;

		case MotionEvent.ACTION_CANCEL:
			copyTouches(event,-1);
			SdrEvents.touchCancelled(count, _xPos, _yPos, _ids);
			break;

		case MotionEvent.ACTION_MOVE:
			copyTouches(event,-1);
			SdrEvents.touchMoved(count, _xPos, _yPos, _ids);
			break;
		}

		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	/**
	 * VISIBLE counts as focus gained, any other visibility as focus lost.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		_activity.onWindowFocusChanged(visibility == VISIBLE);
	}

}
