package com.solsatra.android.GAND.GloftWAMP.S800x480;

public final class DataBlob {
    byte[] data;

    public DataBlob() {
        data = null;
    }

    public DataBlob(byte[] bytes) {
        // Copies bytes so later writes to the caller's array don't change this blob.
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
    }
}
