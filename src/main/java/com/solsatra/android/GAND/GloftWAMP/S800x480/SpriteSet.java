/*
 * Loads one PNG per sprite id from the assets and answers every frame and animation query from
 * that single image, so frame numbers change nothing in the rects or the drawing. Rects, points
 * and drawing all centre the image's width on x and put its bottom on y. Collision rects are
 * groups of four ints shared by all frames. paintFrame picks a colour filter from GLLib's effect
 * 19 or from the tint.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.InputStream;

import a.a.b.af;

/**
 * One sprite's art: a single image, assets/sprites/<id>.png, shown by every frame. A frame is
 * anchored at its bottom centre. Each animation has ANIM_FRAMES frames of FRAME_TIME ms.
 */
public final class SpriteSet
{
    static final int ANIM_FRAMES = 4;
    static final int FRAME_TIME = 100;

    private final Bitmap image;
    /** Collision rects as x, y, w, h from the anchor, the same for every frame. */
    private final int[] collisionRects;
    /**
     * A tint of 0 means none, so paintFrame then draws with no filter.
     */
    private int tint;

    SpriteSet(Bitmap image, int[] collisionRects) {
        this.image = image;
        this.collisionRects = collisionRects;
    }

    static SpriteSet load(int id, int[] collisionRects) {
        try {
            InputStream in = AndroidWrapper.getContext().getAssets().open("sprites/" + id + ".png");
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            return new SpriteSet(image, collisionRects);
        } catch (Exception e) {
            GLLib.log("Missing sprite " + id);
            return null;
        }
    }

    /**
     * The frame's point: its top centre, relative to the anchor.
     */
    public final void getFramePoint(int frame, int[] out, int index, int mod) {
        out[0] = 0;
        out[1] = -image.getHeight();
    }

    public final int getFrameHeight(int frame) {
        return image.getHeight();
    }

    /**
     * left, top, right, bottom of the frame anchored at x, y.
     */
    public final void getFrameRect(int[] out, int frame, int x, int y, int flags) {
        // For a 40 x 60 image at 100, 200, this gives left 80, top 140, right 120, bottom 200.
        out[0] = x - image.getWidth() / 2;
        out[1] = y - image.getHeight();
        out[2] = out[0] + image.getWidth();
        out[3] = y;
    }

    public final void getAnimRect(int[] out, int anim, int frame, int x, int y, int flags) {
        getFrameRect(out, getAnimFrame(anim, frame), x, y, flags);
    }

    public final int getAnimFrame(int anim, int frame) {
        // There are four frames per animation, so anim 2 frame 1 is frame 9, though every frame
        // draws the same image.
        return anim * ANIM_FRAMES + frame;
    }

    public final int getCollisionRectCount(int frame) {
        return collisionRects == null ? 0 : collisionRects.length / 4;
    }

    /**
     * x, y, w, h from the anchor into out at offset; flip mirrors it left to right.
     */
    public final void getAnimCollisionRect(int anim, int frame, int index, int[] out, int offset, boolean flip) {
        getCollisionRect(getAnimFrame(anim, frame), index, out, offset);
        if (flip) {
            // Mirrors about the anchor: x -10 with w 30 covers -10 to 20, and becomes x -20,
            // covering -20 to 10.
            out[offset] = -(out[offset] + out[offset + 2]);
        }
    }

    public final void getCollisionRect(int frame, int index, int[] out, int offset) {
        // This needs a non-null table and an index below getCollisionRectCount; frame is ignored.
        System.arraycopy(collisionRects, index * 4, out, offset, 4);
    }

    /**
     * While GLLib's render effect 19 is on, the frame is drawn as its shape in the colour
     * GLLib.effectParams[19][0]; otherwise in its own colours, multiplied by the tint when one is
     * set.
     */
    public final void paintFrame(af g, int frame, int x, int y, int flags) {
        ColorFilter filter = null;
        if (GLLib.isEffectOn(19)) {
            // SRC_IN keeps the sprite's alpha and replaces its colour, which gives a solid
            // silhouette.
            filter = new PorterDuffColorFilter(GLLib.effectParams[19][0], PorterDuff.Mode.SRC_IN);
        } else if (tint != 0) {
            // Multiplies each colour channel by the tint's matching channel over 255.
            filter = new LightingColorFilter(tint, 0);
        }
        g.drawBitmap(image, x - image.getWidth() / 2, y - image.getHeight(), filter);
    }

    /**
     * The placeholder art has one palette, so there is nothing to choose.
     */
    public final void setPalette(int palette) {
    }

    public final void setTint(int tint) {
        this.tint = tint;
    }

    /**
     * The placeholder art is always held decoded, so there is nothing to cache.
     */
    public final void setCacheEnabled(boolean enabled) {
    }
}
