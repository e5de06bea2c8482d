package com.solsatra.android.GAND.GloftWAMP.S800x480;

public final class DataBlob {
    byte[] data;

    public DataBlob() {
        data = null;
    }

    public DataBlob(byte[] bs) {
        // Copies bs so later writes to the caller's array don't change this blob.
        data = new byte[bs.length];
        System.arraycopy(bs, 0, data, 0, bs.length);
    }
}
