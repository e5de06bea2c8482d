package lib.storage.records;

import android.app.ActivityThread;

import java.io.File;

/**
 * Stand-in for the record store library: each store is a file of that name in the app's files
 * folder.
 */
public class SaveStore {
    public static void delete(String name) throws SaveStoreException {
        File folder = ActivityThread.currentApplication().getFilesDir();
        File file = new File(folder, name);
        if (!folder.equals(file.getParentFile()) || !file.isFile() || !file.delete()) {
            throw new SaveStoreException("No record store: " + name);
        }
    }
}
