/*
 * Keeps one private static index, starting at zero, visible only inside this class.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

public final class StateHolder {

    private static int index = 0;
    
}
