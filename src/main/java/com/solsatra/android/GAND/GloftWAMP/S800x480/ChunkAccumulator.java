/*
 * Accumulates byte chunks into one growing DataBlob buffer while counting the chunks and the total
 * bytes appended.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import java.util.Vector;

public final class ChunkAccumulator {

    private Vector chunks = new Vector();
    private long totalBytes = 0;
    private int chunkCount = 0;
    private long baseTime = 0;
    private String userName = "anonymous";
    private String schemaVersion = "1";
    DataBlob buffer = new DataBlob();

    /**
     * Each call reallocates buffer.data to exactly the combined length and copies the old bytes,
     * then the new ones. For example, 4 stored bytes plus a 3-byte chunk give a 7-byte array with
     * the chunk at offsets 4 to 6. A null data.data throws before any state changes.
     */
    public final void append(DataBlob data) {
        int origSize = 0; 
        int chunkSize = data.data.length;
        if (buffer.data != null) {
            origSize = buffer.data.length;
            int newSize = origSize + chunkSize;
            byte temp[] = new byte[origSize];
            System.arraycopy(buffer.data, 0, temp, 0, origSize); 
            buffer.data = new byte[newSize];
            System.arraycopy(temp, 0, buffer.data, 0, origSize);
            System.arraycopy(data.data, 0, buffer.data, origSize, data.data.length);
        } else {
            buffer.data = new byte[chunkSize];            
            System.arraycopy(data.data, 0, buffer.data, 0, data.data.length);
        }
        totalBytes += data.data.length;
        chunkCount++;        
    }

}
