package engine;

import android.view.Surface;

import com.tellenia.Mantis.MantisRaw;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in (see Engine): MantisRaw's natives. A release build. */
@Implements(MantisRaw.class)
public class ShadowMantisRaw {
    @Implementation
    protected static boolean isDebugBuild() {
        return false;
    }

    @Implementation
    protected static void nativeOnCreate(int davikVersion, String systemVersion, float xdpi, float ydpi,
            String filesDir, String deviceType, String deviceManufacturer) {
        Engine.record("nativeOnCreate", davikVersion, systemVersion, xdpi, ydpi, filesDir, deviceType,
                deviceManufacturer);
    }

    @Implementation
    protected static void nativeOnStart() {
        Engine.record("nativeOnStart");
    }

    @Implementation
    protected static void nativeOnResume() {
        Engine.record("nativeOnResume");
    }

    @Implementation
    protected static void nativeOnPause() {
        Engine.record("nativeOnPause");
    }

    @Implementation
    protected static void nativeOnStop() {
        Engine.record("nativeOnStop");
    }

    @Implementation
    protected static void nativeOnBack() {
        Engine.record("nativeOnBack");
    }

    @Implementation
    protected static void nativeSetSurface(Surface surface) {
        Engine.record("nativeSetSurface", surface == null ? null : "surface");
    }

    @Implementation
    protected static void nativeOnJoystickEvent(float axis0, float axis1, float axis2, float axis3, float axis4,
            float axis5, float axis6, float axis7) {
        Engine.record("nativeOnJoystickEvent", axis0, axis1, axis2, axis3, axis4, axis5, axis6, axis7);
    }

    @Implementation
    protected static void nativeOnKeyEvent(int keyCode, boolean down) {
        Engine.record("nativeOnKeyEvent", keyCode, down);
    }

    @Implementation
    protected static void updateMotionDeviceYPR(float yaw, float pitch, float roll) {
        Engine.record("updateMotionDeviceYPR", yaw, pitch, roll);
    }

    @Implementation
    protected static void updateTouchStatus(int touchId, boolean pressed, float x, float y, float val) {
        Engine.record("updateTouchStatus", touchId, pressed, x, y, val);
    }
}
