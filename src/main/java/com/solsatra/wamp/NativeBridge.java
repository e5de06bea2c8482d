/*
 * Keeps one NativeBridge and one GameBridge in static fields and forwards the dispatch, suspend,
 * resume, release and status calls to that GameBridge. init creates both only on its first call,
 * and later calls ignore their arguments and return the same instance. Each forwarding method
 * throws NullPointerException if init has not run yet, and release does not clear either field.
 */
package com.solsatra.wamp;

import com.solsatra.android.GAND.GloftWAMP.GameBridge;

public final class NativeBridge extends Base
{
    private static NativeBridge instance;
    private static GameBridge bridge;
    
    static {
        NativeBridge.instance = null;
        NativeBridge.bridge = null;
    }
    
    protected NativeBridge() {
    }
    
    public static void dispatchObjects(final int type, final Object[] objects) {
        NativeBridge.bridge.dispatchObjects(type, objects);
    }
    
    public static void dispatchStrings(final int type, final String[] strings) {
        NativeBridge.bridge.dispatchStrings(type, strings);
    }
    
    public static NativeBridge init(final String s, final String s2, final String s3, final String s4, final String s5) {
        if (NativeBridge.instance == null) {
            NativeBridge.instance = new NativeBridge();
            NativeBridge.bridge = GameBridge.create(s, s2, s3, s4, s5);
        }
        return NativeBridge.instance;
    }
    
    public static void release() {
        NativeBridge.bridge.release();
    }
    
    public static void suspend() {
        NativeBridge.bridge.suspend();
    }
    
    public static void resume() {
        NativeBridge.bridge.resume();
    }
    
    public static int getStatus() {
        return NativeBridge.bridge.getStatus();
    }
    
    public static NativeBridge getInstance() {
        return NativeBridge.instance;
    }
}
