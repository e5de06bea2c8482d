/*
 * Ensures that the files folder from the app context exists, and leaves an existing folder as it
 * is.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import com.solsatra.android.wrapper.AndroidWrapper;

/**
 * Save folder handling for SaveManager.
 */
final class SaveIo
{
    /**
     * Makes sure the app's files folder, where the record stores live, exists.
     */
    static void prepare() {
        AndroidWrapper.getContext().getFilesDir().mkdirs();
    }
}
