/*
 * Keeps up to 50 keyed objects in parallel static arrays and reuses slots in a ring once all are
 * filled. A lookup takes two calls: containsObject stores the matching slot in foundIndex, and
 * findObject then returns that slot's object.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

public final class ObjectCache {
    static CachedObject currentObject = null;
    static String userId = "";
    private static int cacheIndex = 0;
    private static int CACHE_SIZE = 50;
    private static CachedObject[] objectSlots = new CachedObject[CACHE_SIZE];
    private static String[] objectKeys = new String[ObjectCache.CACHE_SIZE];
    private static int foundIndex = -1;

    /**
     * The index advances before the store, so the first put goes to slot 1, and a put after slot
     * 49 wraps to slot 0. Keys are not checked for duplicates.
     */
    static void putObject(String key, CachedObject object) {
        // Slots are reused in a ring; the object previously held in the slot is released
        cacheIndex = ++cacheIndex % CACHE_SIZE;
        if (objectSlots[cacheIndex] != null) {
            objectSlots[cacheIndex].release();
        }
        objectSlots[cacheIndex] = object;
        objectKeys[cacheIndex] = key;
    }

    static boolean containsObject(String key) {
        boolean found = false;
        foundIndex = -1;
        for (int i = 0; i < CACHE_SIZE; i++) {
            // If a key was stored more than once, the lowest matching slot wins.
            if (objectKeys[i] != null && objectKeys[i].compareTo(key) == 0) {
                foundIndex = i;
                found = true;
                break;
            }
        }
        return found;
    }

    static CachedObject findObject() {
        return foundIndex >= 0 ? objectSlots[foundIndex] : null;
    }
}
