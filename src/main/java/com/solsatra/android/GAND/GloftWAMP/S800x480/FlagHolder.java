/*
 * Exposes one constant flag, false, computed once when the interface initializes.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

public interface FlagHolder 
{
    final boolean enabled = beginEnabled();
    
    static boolean beginEnabled() 
    {
        return false;
    }
}
