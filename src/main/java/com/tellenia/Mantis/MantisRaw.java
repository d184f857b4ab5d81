/*
 * Declares the static native entry points the Android side uses to pass lifecycle events, the
 * drawing surface and input (keys, joystick axes, orientation and touches) to native code, plus a
 * native debug-build query. The one Java method, createSurfaceTexture, wraps a GL texture ID in a
 * SurfaceTexture sized to the given width and height and returns a Surface that draws into it.
 */
package com.tellenia.Mantis;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

public class MantisRaw
{
	private static String TAG = "MantisRaw";
	
	/**
	 * Consulted by the GCM registration, which skips registering in debug builds.
	 */
	public static native boolean isDebugBuild();

	// Native functions

	public static native void nativeOnCreate( int davikVersion, String systemVersion, float xdpi, float ydpi
											 ,String filesDir
											 , String deviceType, String deviceManufacturer);
	
	public static native void nativeOnStart();
	public static native void nativeOnResume();
	public static native void nativeOnPause();
	public static native void nativeOnStop();
	public static native void nativeOnBack();	
	public static native void nativeSetSurface( Surface surface );

    public static native void nativeOnJoystickEvent( float axis0, float axis1, float axis2, float axis3, float axis4, float axis5, float axis6, float axis7 );
	
	public static native void nativeOnKeyEvent( int keyCode, boolean down );
	public static native void updateMotionDeviceYPR( float yaw, float pitch, float roll );
	public static native void updateTouchStatus(int touch_id, boolean pressed, float x, float y, float val);	


    public static Surface createSurfaceTexture(int textureId,  int width, int height)
	{
		Log.v(TAG, "createSurfaceTexture called id = "+textureId);
		
		
		SurfaceTexture st = new SurfaceTexture(textureId);
		// Sets the buffer size producers get by default; textureId only selects the GL texture the
		// frames land in.
		st.setDefaultBufferSize(width, height);
		return new Surface(st);
	}
}
