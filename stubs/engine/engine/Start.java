package engine;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.tellenia.PureChess.ExpansionFileDownloaderService;
import com.tellenia.PureChess.MantisWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start: Robolectric stands in for Android and launches MantisWrapper as the launcher
 * would, on a device without Google Play and without the expansion file; Android's part, binding
 * the app's own download service, is done here. Prints what the engine stand-in received.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExpansionFileDownloaderService.class),
                Robolectric.buildService(ExpansionFileDownloaderService.class).create().get().onBind(null));
        Robolectric.buildActivity(MantisWrapper.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : Engine.calls) {
            System.out.println("engine <- " + call);
        }
    }
}
