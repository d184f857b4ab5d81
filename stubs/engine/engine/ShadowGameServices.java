package engine;

import com.tellenia.Mantis.GameServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Engine stand-in (see Engine): GameServices' natives. */
@Implements(GameServices.class)
public class ShadowGameServices {
    @RealObject
    private GameServices realServices;

    @Implementation
    protected void nativeInitialize() {
        Engine.gameServices = realServices;
        Engine.record("GameServices.nativeInitialize");
    }

    @Implementation
    protected void nativeCleanUp() {
        Engine.record("GameServices.nativeCleanUp");
    }

    @Implementation
    protected void addFriend(String name, String id, String email) {
        Engine.record("addFriend", name, id, email);
    }

    @Implementation
    protected void signInSuccessful() {
        Engine.record("signInSuccessful");
    }

    @Implementation
    protected void signInFailed(boolean silent) {
        Engine.record("signInFailed", silent);
    }

    @Implementation
    protected void setTriggeredByNotification() {
        Engine.record("setTriggeredByNotification");
    }

    @Implementation
    protected void updateAchievement(int id, boolean unlocked) {
        Engine.record("updateAchievement", id, unlocked);
    }
}
