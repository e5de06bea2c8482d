/*
 * Static save-game entry points that share state in static fields set up by the static
 * initializer. removeSave deletes a named record through SaveStore and clears the busy flag.
 * takePendingResult hands out a pending result once, and getSaveSize measures the stored table of
 * contents together with the current save id. Several calls return fixed status codes.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

public final class SaveManager
{
    private static int retryCount;
    private static boolean dataAvailable;
    private static int pendingResult;
    private static String tocFileName;
    private static ChunkAccumulator toc;
    private static int saveId;
    private static boolean saveBusy;
    private static String saveName;
    private static int resultCode;
    private static String tempFileName;
    private static Exception lastException;
    private static int lastStatus;
    private static boolean initialized;

    public static int deleteSave(String name)
    {
        return -1;
    }

    public static int existsSave(String name)
    {
        return -1;
    }

    public static int removeSave(String name)
    {
        try
        {
            lib.storage.records.SaveStore.delete(name);
        }
        catch (lib.storage.records.SaveStoreException e)
        {
        }
        // This runs whether or not the delete succeeded, because a SaveStoreException is caught
        // and nothing is done with it, so callers always get 0.
        saveBusy = false;
        return 0;
    }

    public static int setSaveName(String name)
    {
        saveName = name;
        return 0;
    }

    public static int takePendingResult()
    {
        int i;
        // A result is handed out only once: this call clears the flag, so later calls return -1
        // until the flag is set again.
        if (dataAvailable)
        {
            dataAvailable = false;
            i = pendingResult;
        }
        else
        {
            i = -1;
        }
        return i;
    }

    public static int getLastStatus()
    {
        return resultCode;
    }

    public static byte[] readSaveData()
    {
    	SaveIo.prepare();
        return null;
    }

    public static int writeSaveData(byte[] paramArrayOfByte, int paramInt)
    {
    	SaveIo.prepare();
        return -1;
    }

    public static int getSaveState()
    {
        return -1;
    }

    public static synchronized int openSave(String name, boolean paramBoolean)
    {
        return -1;
    }

    public static int resetSaveState()
    {
        saveBusy = false;
        return 0;
    }

    public static int getSaveSize()
    {
        int i = 0;
        if ((toc != null) && (toc.buffer != null))
        {
            // The save id is turned into bytes and appended after the table-of-contents buffer in
            // a new accumulator. The size is the length of the string GLLib builds from the
            // combined bytes.
            byte[] idBytes = GLLib.intsToBytes(new int[] { saveId });
            ChunkAccumulator accumulator = new ChunkAccumulator();
            accumulator.append(toc.buffer);
            accumulator.append(new DataBlob(idBytes));
            i = GLLib.bytesToString(accumulator.buffer.data).length();
        }
        return i;
    }

    static
    {
        saveId = 0;
        toc = null;
        tempFileName = "tempSaveFile";
        dataAvailable = false;
        pendingResult = -1;
        resultCode = 0;
        lastStatus = -1;
        lastException = null;
        retryCount = 5;
        saveBusy = false;
        tocFileName = "$savegamelib.objects.TOC";
        initialized = false;
    }
}
