/*
 * Checks that SaveManager deletes a record store file in the app's files folder, answering 0
 * whether or not the file existed. Reading or writing must make that folder again when it is gone.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.File;

import org.junit.Test;

public class SaveManagerTest extends GameTestBase {
    @Test
    public void removeSaveDeletesTheRecordStoreAndAnswersZero() throws Exception {
        File store = new File(AndroidWrapper.getContext().getFilesDir(), "save1");
        assertTrue(store.createNewFile());
        assertEquals(0, SaveManager.removeSave("save1"));
        assertFalse(store.exists());
        assertEquals(0, SaveManager.removeSave("save1"));
    }

    @Test
    public void readAndWriteMakeTheSaveFolderAgain() {
        File folder = AndroidWrapper.getContext().getFilesDir();
        folder.delete();
        assertNull(SaveManager.readSaveData());
        assertTrue(folder.isDirectory());
        folder.delete();
        // Even with the folder remade, the write answers -1 for this one-byte buffer; the test
        // only asks that the folder is back.
        assertEquals(-1, SaveManager.writeSaveData(new byte[1], 1));
        assertTrue(folder.isDirectory());
    }
}
