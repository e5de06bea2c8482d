/*
 * Checks that NativeBridge keeps one instance: a second init with other arguments returns the
 * first bridge. Dispatched messages reach EventNotifier's queue in call order as type and payload.
 * The status goes 1, 2, 1, 0 through suspend, resume and release.
 */
package com.solsatra.wamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solsatra.android.wrapper.EventNotifier;

import org.junit.Test;

public class NativeBridgeTest {
    @Test
    public void oneBridgeCarriesMessagesToTheEventQueueAndTracksItsStatus() {
        NativeBridge bridge = NativeBridge.init("a", "b", "c", "d", "e");
        assertSame(bridge, NativeBridge.init("f", "g", "h", "i", "j"));
        assertSame(bridge, NativeBridge.getInstance());

        // Draining first leaves the two polls below only these messages.
        while (EventNotifier.pollEvent() != null) {
        }
        Object[] objects = { 1, "x" };
        NativeBridge.dispatchObjects(7, objects);
        NativeBridge.dispatchStrings(8, new String[] { "s" });
        Object[] first = EventNotifier.pollEvent();
        assertEquals(7, first[0]);
        // The object array arrives as the same instance, not a copy.
        assertSame(objects, first[1]);
        Object[] second = EventNotifier.pollEvent();
        assertEquals(8, second[0]);
        assertArrayEquals(new String[] { "s" }, (String[])second[1]);

        assertEquals(1, NativeBridge.getStatus());
        NativeBridge.suspend();
        assertEquals(2, NativeBridge.getStatus());
        NativeBridge.resume();
        assertEquals(1, NativeBridge.getStatus());
        NativeBridge.release();
        assertEquals(0, NativeBridge.getStatus());
    }
}
