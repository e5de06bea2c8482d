/*
 * Keeps a FIFO list: postEvent appends at the tail and pollEvent removes from the head, both under
 * the list's own lock, so events come out in the order they were posted.
 */
package com.solsatra.android.wrapper;

import java.util.LinkedList;

/**
 * Queue of the events the app's code posts for the game to read, oldest first.
 */
public final class EventNotifier
{
    private static final LinkedList<Object[]> events = new LinkedList<Object[]>();

    public static void postEvent(final int type, final Object data) {
        synchronized (events) {
            // The int type is autoboxed to Integer in the array.
            events.add(new Object[] { type, data });
        }
    }

    /**
     * The oldest event as { Integer type, data }, or null when none is queued.
     */
    public static Object[] pollEvent() {
        synchronized (events) {
            return events.poll();
        }
    }
}
