/*
 * Shares a fixed table of 34 integer ids; the array reference is final, but its elements can still
 * be written.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

public interface ResourceIds {
   	public final static int[] res = {
        39313, 39323, 39293, 39294, 39295, 39296, 39297, 39302, 39303, 39304, 39305, 39306, 39307, 39308, 39309,
        39310, 39312, 39299, 39298, 43422, 43423, 43430, 39314, 39321, 39319, 39324, 39326, 39327, 39328, 39325,
        39322, 43424, 43425, 43431
	};
}
