package engine;

import com.tellenia.Mantis.AppStore;
import com.tellenia.Mantis.DeviceMessagingService;
import com.tellenia.Mantis.GameServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native engine (C++), which is not rebuilt. The Robolectric shadows
 * beside it answer the Java classes' native methods: each call is recorded here in order as
 * "name[arg, ...]", and each nativeInitialize keeps the object that it was called on, as the
 * engine keeps the Java objects that it is handed and later calls their public methods.
 */
public final class Engine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static AppStore store;
    public static DeviceMessagingService messaging;
    public static GameServices gameServices;

    private Engine() {
    }

    static void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    /** The recorded calls whose name is the given one. */
    public static List<String> callsTo(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(name + "[")) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** The engine starts each test empty. */
    public static void reset() {
        calls.clear();
        store = null;
        messaging = null;
        gameServices = null;
    }
}
