/*
 * A bridge object made by create from five strings, which it keeps in order, and which starts in
 * STATUS_RUNNING. Both dispatch methods hand their type and array straight to
 * EventNotifier.postEvent. suspend, resume and release only set status, which getStatus reports
 * and which the dispatch methods never read.
 */
package com.solsatra.android.GAND.GloftWAMP;

import com.solsatra.android.wrapper.EventNotifier;

/**
 * The game side of the native bridge: keeps the values it was created with, posts dispatched
 * messages to the app's event queue and tracks the bridge status.
 */
public final class GameBridge
{
    public static final int STATUS_RELEASED = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_SUSPENDED = 2;

    /**
     * The five create arguments, s first and s5 last.
     */
    private final String[] values;
    private int status;

    private GameBridge(final String[] values) {
        this.values = values;
        this.status = STATUS_RUNNING;
    }

    public static GameBridge create(final String s, final String s2, final String s3, final String s4, final String s5) {
        return new GameBridge(new String[] { s, s2, s3, s4, s5 });
    }

    public void dispatchObjects(final int type, final Object[] objects) {
        EventNotifier.postEvent(type, objects);
    }

    public void dispatchStrings(final int type, final String[] strings) {
        EventNotifier.postEvent(type, strings);
    }

    public void suspend() {
        status = STATUS_SUSPENDED;
    }

    public void resume() {
        status = STATUS_RUNNING;
    }

    public void release() {
        status = STATUS_RELEASED;
    }

    public int getStatus() {
        return status;
    }
}
