package engine;

import com.tellenia.Mantis.DeviceMessagingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Engine stand-in (see Engine): DeviceMessagingService's natives. */
@Implements(DeviceMessagingService.class)
public class ShadowDeviceMessagingService {
    @RealObject
    private DeviceMessagingService realService;

    @Implementation
    protected void nativeInitialize() {
        Engine.messaging = realService;
        Engine.record("DeviceMessagingService.nativeInitialize");
    }

    @Implementation
    protected void nativeCleanUp() {
        Engine.record("DeviceMessagingService.nativeCleanUp");
    }
}
