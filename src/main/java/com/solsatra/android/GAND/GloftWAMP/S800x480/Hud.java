/*
 * Holds fixed screen positions as tables of x, y, sprite, frame entries. locate copies one entry
 * into the four public result fields, and setMarker switches an entry on so that paint draws that
 * entry's sprite frame there. Only layouts 30, 40 and 92 are filled. markers gets an array of the
 * same length for each filled layout and stays null elsewhere.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import a.a.b.af;

/**
 * Screen layouts: each entry of a layout table is x, y, sprite, frame. locate answers through the
 * result fields.
 */
public final class Hud
{
    public static int resultX;
    public static int resultY;
    public static int resultSprite;
    public static int resultFrame;

    private static final int[][][] layouts = new int[93][][];
    static final boolean[][] markers = new boolean[93][];

    static {
        // 40: the battle screen. Enemy slots 0..5 on the upper row, player slots 6..11 on the lower
        // row and the player's bases 29..34 below them; bases show sprite 5 frame 2 as marker.
        int[][] battle = new int[35][];
        for (int i = 0; i < 6; i++) {
            // Slots are 100 px apart, starting from x 150: index 8 (i = 2) sits at 350, 350 with
            // sprite 25, frame 0.
            battle[i] = new int[] { 150 + i * 100, 190, 26, 0 };
            battle[6 + i] = new int[] { 150 + i * 100, 350, 25, 0 };
            // Indices 12 to 28 stay null in this table.
            battle[29 + i] = new int[] { 150 + i * 100, 460, 5, 2 };
        }
        layouts[40] = battle;
        // 30 and 92: the top panel's pieces.
        layouts[30] = new int[][] { { 400, 0, 3, 0 }, { 400, 0, 3, 1 } };
        layouts[92] = new int[][] { { 400, 24, 3, 2 } };
        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i] != null) {
                markers[i] = new boolean[layouts[i].length];
            }
        }
    }

    /**
     * layout must be one of the filled tables and index one of its non-null entries.
     */
    public static void locate(int layout, int index) {
        int[] entry = layouts[layout][index];
        resultX = entry[0];
        resultY = entry[1];
        resultSprite = entry[2];
        resultFrame = entry[3];
    }

    /**
     * A marker is drawn at the entry while it is on.
     */
    public static void setMarker(int layout, int index, boolean on) {
        markers[layout][index] = on;
    }

    /**
     * Font 0 is the small text, others the large one; the anchor is af's.
     */
    public static void drawText(int font, String text, int x, int y, int anchor) {
        af g = GLLib.graphics;
        g.setColor(0xFFFFFFFF);
        // The text is always opaque white, at size 16 for font 0 and 22 for any other font.
        g.setTextSize(font == 0 ? 16 : 22);
        g.drawString(text, x, y, anchor);
    }

    static void paint(af g) {
        for (int layout = 0; layout < layouts.length; layout++) {
            // The null check skips layouts that have no table.
            for (int i = 0; markers[layout] != null && i < markers[layout].length; i++) {
                if (markers[layout][i]) {
                    locate(layout, i);
                    Game.sprites[resultSprite].paintFrame(g, resultFrame, resultX, resultY, 0);
                }
            }
        }
    }
}
