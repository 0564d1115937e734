/*
 * GL renderer that paces frames and drives the native engine: each onDrawFrame sleeps to keep the
 * frame interval native code asks for, logs average FPS about every thousand frames, then calls
 * the activity's update and the native drawFrame. The first surface size initializes the native
 * engine through SdrRoot; later sizes are reported as resizes, and a recreated surface makes
 * native code reload its GL data. The initialized flag is static, so it outlives a renderer
 * instance.
 */
package net.melderix.sdr.app;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SdrRenderer implements GLSurfaceView.Renderer 
{
    private SdrActivity _context;
    private static final boolean DEBUG_MEMORY = false;
    private static final boolean frameLimiterEnabled = true;
    private long lastUpdate = 0;
    
    private int intervalFrameCount = 0;
    private int intervalLimitedFrames = 0;
    private long intervalDuration = 0;
    private static final int intervalFrames = 1000; 
    
    private static int counter = 0;
    
	public SdrRenderer(SdrActivity ctx) 
    {
	    _context = ctx;
    }
    
    @Override
    public void onDrawFrame(GL10 gl) 
    {
    	long now = System.currentTimeMillis();
    
    	// Resetting makes delta zero, so a backward clock step cannot give a negative delta and a
    	// long sleep.
    	if (now - lastUpdate < 0) { lastUpdate = now; } // clock went backwards
    	
    	 if (lastUpdate > 0)
    	 {
    		long delta = now - lastUpdate; 
    		
    		if (intervalFrameCount > intervalFrames)
    		{
    			// E.g. 1000 frames over 20000 ms gives 50 FPS.
    			float intervalFps = ((float) intervalFrames / (intervalDuration * 0.001f));
    			float limitedFramesRatio = ((float) intervalLimitedFrames / (float) intervalFrames);
    			
    			Log.d("SDR", "Avg FPS: " + intervalFps);
    			Log.d("SDR", "Limited Frame Ratio: " + limitedFramesRatio);
    			intervalFrameCount = 0;
    			intervalDuration = 0;
    			intervalLimitedFrames = 0;
    		}
    		
    		if (frameLimiterEnabled)
    		{
	    		// Target frame time in ms for an interval counted in 60 Hz ticks: interval 1 gives
	    		// 16 (integer division), interval 2 gives 33. Only frames arriving sooner than
	    		// that are held back.
	    		long idealDelta = (1000 * SdrRoot.getAnimationFrameInterval()) / 60;
	    		long sleepTime = idealDelta - delta;
	    		
	    		if (sleepTime > 0) 
	    		{
					intervalLimitedFrames += 1;
			        try { Thread.sleep(sleepTime); } catch (InterruptedException e) { e.printStackTrace(); }
	    		}
	    	}
    	}
    	
        long frameEnd = System.currentTimeMillis();
        
        if (lastUpdate > 0)
        {
        	// frameEnd is read after the sleep, so the sleep counts toward the average.
        	intervalDuration += frameEnd - lastUpdate;
        	intervalFrameCount += 1;
        }
        
        lastUpdate = frameEnd;
        
        _context.update();    	
        drawFrame();
     }
     
    private native void drawFrame();
    private native void reloadContextData();
   
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
    	if (width < height) 
    	{
            gl.glViewport(0,0,0,0);
        }
    	
    	if (!_renderingInitialised) 
    	{
    		// first run
        		
    		_renderingInitialised = true;
    		SdrRoot.init( _context, width, height );
    	}
    	else 
    	{
    		// loaded already
    		SdrRoot.notifyScreenResized(width, height);
    	}
    	
    	
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	if (_renderingInitialised)
    		reloadContextData();
    }
    
    private static boolean _renderingInitialised = false;
}
