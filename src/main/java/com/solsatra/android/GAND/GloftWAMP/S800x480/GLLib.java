/*
 * Static state shared by the game: screen size, buffers, a Random, render effect switches and
 * parameters, the graphics that Game.paint hands over, and touch input for two pointers. Input is
 * double-buffered. touch writes pending flags under a lock on pointerDown. updateInput, which
 * Game.update calls once per frame, copies them into the flags the isPointer methods read and
 * clears the one-frame events. So a press, move or release shows for exactly one frame, while down
 * lasts until an up arrives.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import a.a.b.af;

/**
 * The game's library: screen and buffers set up once per process, random numbers, render effects,
 * the current graphics and the pointer input that the view feeds.
 */
public final class GLLib
{
    public static int screenWidth;
    public static int screenHeight;
    /**
     * 0x4000 is 16384 bytes.
     */
    public static int bufferSize = 0x4000;
    public static byte[] primaryBuffer;
    public static byte[] secondaryBuffer;
    public static int[] crcTable;
    public static boolean crcTableReady;
    /**
     * Null until it is assigned; randomRange needs it set.
     */
    public static Random random;
    /** Negative until the one-time setup in GloftWAMP.startApp has run. */
    public static int initState = -1;
    public static boolean running;
    /**
     * Render effect parameters. Effect 19 draws shapes in the colour effectParams[19][0];
     * effectParams[18][5] is 1 for full-resolution lookups.
     */
    public static int[][] effectParams = new int[20][6];

    /** The graphics that SpriteInstance.paint draws into during Game.paint. */
    static af graphics;

    private static final boolean[] effectOn = new boolean[20];

    /**
     * Pointer indices passed to the isPointer methods and to touch must be 0 or 1.
     */
    private static final int POINTERS = 2;
    private static final boolean[] pointerDown = new boolean[POINTERS];
    private static final boolean[] pointerPressed = new boolean[POINTERS];
    private static final boolean[] pointerReleased = new boolean[POINTERS];
    private static final boolean[] pointerMoved = new boolean[POINTERS];
    private static final boolean[] pendingDown = new boolean[POINTERS];
    private static final boolean[] pendingPressed = new boolean[POINTERS];
    private static final boolean[] pendingReleased = new boolean[POINTERS];
    private static final boolean[] pendingMoved = new boolean[POINTERS];
    private static final int[] pointerX = new int[POINTERS];
    private static final int[] pointerY = new int[POINTERS];

    /**
     * Turns every render effect off and sets the full-resolution lookup parameter.
     */
    public static void setup() {
        for (int i = 0; i < effectOn.length; i++) {
            effectOn[i] = false;
        }
        effectParams[18][5] = 1;
    }

    /**
     * Random in [min, max); min when max <= min.
     */
    public static int randomRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        // randomRange(2, 5) gives 2, 3 or 4.
        return min + random.nextInt(max - min);
    }

    /**
     * Integer square root.
     */
    public static int sqrt(int n) {
        // The cast truncates, so sqrt(10) is 3; a negative n gives NaN, which casts to 0.
        return (int)Math.sqrt(n);
    }

    public static void log(String message) {
        Log.d("GLLib", String.valueOf(message));
    }

    /**
     * Grows the corner rect (left, top, right, bottom) to hold the corner rect x1, y1, x2, y2.
     */
    public static void growRect(int[] rect, int x1, int y1, int x2, int y2) {
        // rect must already hold a valid rect. Growing {0, 0, 10, 10} by 5, -3, 20, 8 gives {0,
        // -3, 20, 10}.
        rect[0] = Math.min(rect[0], x1);
        rect[1] = Math.min(rect[1], y1);
        rect[2] = Math.max(rect[2], x2);
        rect[3] = Math.max(rect[3], y2);
    }

    /**
     * Turns a render effect on.
     */
    public static void enableEffect(int effect, boolean flag) {
        effectOn[effect] = true;
    }

    /**
     * Turns a render effect off.
     */
    public static void disableEffect(int effect, boolean flag) {
        effectOn[effect] = false;
    }

    static boolean isEffectOn(int effect) {
        return effectOn[effect];
    }

    /**
     * True when pointer 0 lies inside the rect x, y, w, h (edges included).
     */
    public static boolean isPointerInRect(int[] xywh) {
        int x = pointerX[0];
        int y = pointerY[0];
        // Only pointer 0 is tested, whether or not it is down. Both edges count, so a width of 10
        // covers 11 pixels.
        return (x >= xywh[0]) && (x <= xywh[0] + xywh[2]) && (y >= xywh[1]) && (y <= xywh[1] + xywh[3]);
    }

    /** Released this frame: a tap. */
    public static boolean isPointerReleased(int p) {
        return pointerReleased[p];
    }

    /** Pressed this frame. */
    public static boolean isPointerPressed(int p) {
        return pointerPressed[p];
    }

    /** Held and moved this frame. */
    public static boolean isPointerMoved(int p) {
        return pointerMoved[p];
    }

    /** Down now. */
    public static boolean isPointerDown(int p) {
        return pointerDown[p];
    }

    /**
     * Called by the view: action 0 down, 1 move, 2 up, at screen coordinates.
     */
    static void touch(int p, int action, int x, int y) {
        // The lock on pointerDown guards the pending arrays, which updateInput also reads and
        // clears.
        synchronized (pointerDown) {
            pointerX[p] = x;
            pointerY[p] = y;
            switch (action) {
            case 0:
                pendingDown[p] = true;
                pendingPressed[p] = true;
                break;
            case 1:
                // A move counts only while the pointer is pending down; a move after an up leaves
                // moved false.
                pendingMoved[p] = pendingDown[p];
                break;
            case 2:
                // Pressed is not cleared here, so a down and an up within one frame report both
                // pressed and released, with down false.
                pendingDown[p] = false;
                pendingReleased[p] = true;
                break;
            }
        }
    }

    /**
     * Takes the touches that arrived since the last frame as this frame's pointer state.
     */
    static void updateInput() {
        synchronized (pointerDown) {
            for (int p = 0; p < POINTERS; p++) {
                pointerDown[p] = pendingDown[p];
                pointerPressed[p] = pendingPressed[p];
                pointerReleased[p] = pendingReleased[p];
                pointerMoved[p] = pendingMoved[p];
                // pendingDown is left as it is, so a held pointer stays down in every later frame
                // until an up arrives.
                pendingPressed[p] = pendingReleased[p] = pendingMoved[p] = false;
            }
        }
    }

    /**
     * Four big-endian bytes per int.
     */
    public static byte[] intsToBytes(int[] values) {
        byte[] bytes = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            // 0x01020304 becomes the bytes 1, 2, 3, 4.
            bytes[i * 4] = (byte)(values[i] >> 24);
            bytes[i * 4 + 1] = (byte)(values[i] >> 16);
            bytes[i * 4 + 2] = (byte)(values[i] >> 8);
            bytes[i * 4 + 3] = (byte)values[i];
        }
        return bytes;
    }

    /**
     * One char per byte.
     */
    public static String bytesToString(byte[] bytes) {
        // ISO-8859-1 maps each byte 0..255 to the char with the same code, so no byte value is
        // lost.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
