/*
 * A holder for one loaded object; release drops the holder's reference to it while the holder
 * itself stays in place.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

/**
 * What ObjectCache holds: a loaded object kept until its cache slot is reused.
 */
final class CachedObject
{
    Object value;

    CachedObject(Object value) {
        this.value = value;
    }

    /**
     * Frees what the slot holds.
     */
    void release() {
        value = null;
    }
}
