/*
 * Wraps a GL texture in a SurfaceTexture and Surface so that a producer can draw frames into it
 * and the render thread can take up new frames. Use create rather than the constructor alone,
 * because create registers the object as its own frame listener; without that, update always
 * returns 0. onFrameAvailable sets a flag, and update, under the same lock, clears it and calls
 * updateTexImage, returning 1 when a new frame was latched and 0 otherwise.
 */
package com.tellenia.Mantis;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class MantisSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener
{
	private static String TAG = "MantisSurfaceTexture";
	private Surface 			m_surface;
	private SurfaceTexture 		m_surfaceTexture;
	
	/**
	 * Set by the frame callback and cleared by update, both holding the lock on this object.
	 */
	private boolean  			m_modified;
	
	public MantisSurfaceTexture(Integer textureId)
	{
		m_surfaceTexture 	= new SurfaceTexture(textureId);
		m_surfaceTexture.setDefaultBufferSize(640, 360);
		m_surface 			= new Surface(m_surfaceTexture);
		m_modified 			= false;
	}
    
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) 
    {
        m_modified=true;
    }        
    

	public void getTransformMatrix(float [] matrix)
	{
		// Fills the caller's array, which must hold the 16 floats of a 4x4 matrix.
		m_surfaceTexture.getTransformMatrix(matrix);
	}

    public int update()
    {
        synchronized(this)
	    { 
		    if(m_modified)
		    {
			    m_modified=false;
        		// Called only when a frame arrived since the last update, so each frame is latched
        		// at most once.
        		m_surfaceTexture.updateTexImage();
        		return 1;
	    	}
	    	return 0;
		}
    }
    
    public Surface getSurface()
    {
    	return m_surface;
    }

    public static MantisSurfaceTexture create(Integer textureId) 
    {
    	
    	MantisSurfaceTexture res = new MantisSurfaceTexture(textureId);
    	res.m_surfaceTexture.setOnFrameAvailableListener(res);
			
		return res;
    }
}
