/*
 * Keeps two tables keyed by photo key. remove drops the key's offset and records state 3 for it
 * instead of deleting it.
 */
package com.solsatra.facebook;

import java.util.Hashtable;

public final class PhotoIndex
{
    Hashtable<String, Integer> offsets;
    Hashtable<String, Integer> states;
    
    public PhotoIndex() {
        this.offsets = new Hashtable<String, Integer>();
        this.states = new Hashtable<String, Integer>();
    }
    
    public final void remove(final String key) {
        this.offsets.remove(key);
        this.states.put(key, 3);
    }
}
