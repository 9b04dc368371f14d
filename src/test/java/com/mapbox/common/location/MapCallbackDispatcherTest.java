/*
 * Feeds one value through each MapCallbackDispatcher kind and checks what reaches a single
 * Callback: values arrive through success, and errors arrive through error with their message. The
 * kinds use different entry points: run with an Expected, with a StyleManager, or with a
 * StyleManager and a MapLoadingError, as well as onResult and invoke. The single ordered list
 * fixes which method goes with which kind.
 */
package com.mapbox.common.location;

import static org.junit.Assert.assertEquals;

import com.mapbox.bindgen.Expected;
import com.mapbox.maps.MapLoadingError;
import com.mapbox.maps.StyleManager;
import functions.Callback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MapCallbackDispatcherTest {
    /**
     * Records success values unchanged and errors as "error: " plus the message, so one list shows
     * both the order and the branch of every call.
     */
    private final List<Object> seen = new ArrayList<>();
    private final Callback target = new Callback() {
        @Override public void success(Object value) { seen.add(value); }
        @Override public void error(Throwable error) { seen.add("error: " + error.getMessage()); }
    };

    @Test
    public void forwardsEachResultToTheCallback() throws Exception {
        new MapCallbackDispatcher(target, 8).run(Expected.value(Arrays.asList("feature-1")));
        // An Expected error string arrives as a Throwable whose message is that string.
        new MapCallbackDispatcher(target, 19).run(Expected.error("token missing"));
        // Kind 20 reports the style's URI as a success, while kind 21 reports the
        // MapLoadingError's message as an error.
        new MapCallbackDispatcher(target, 20).run(new StyleManager("mapbox://styles/streets"));
        new MapCallbackDispatcher(target, 21).run(new StyleManager("s"), new MapLoadingError("style 404"));
        new MapCallbackDispatcher(target, 2).onResult("last location");
        new MapCallbackDispatcher(target, 4).onResult("engine");
        // Kinds 6 and 7 take the same invoke call; 6 passes the value on as a success, and 7 turns
        // it into an error with that text as its message.
        new MapCallbackDispatcher(target, 6).invoke("value");
        new MapCallbackDispatcher(target, 7).invoke("bad");
        assertEquals(Arrays.asList(Arrays.asList("feature-1"), "error: token missing", "mapbox://styles/streets",
                "error: style 404", "last location", "engine", "value", "error: bad"), seen);
    }
}
