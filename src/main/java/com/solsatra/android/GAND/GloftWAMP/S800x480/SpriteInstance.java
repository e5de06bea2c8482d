/*
 * Steps an animation frame by frame. setAnimation resets the frame and clock, update advances one
 * frame per SpriteSet.FRAME_TIME of elapsed time, and paint draws the current frame through the
 * set's getAnimFrame numbering. A spriteSet must be set before paint is called with an animation.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

/**
 * A playing animation of a SpriteSet at x, y.
 */
public final class SpriteInstance
{
    public int x;
    public int y;
    public int frame;
    public int animation = -1;
    public SpriteSet spriteSet;
    private int loops;
    private int time;
    private boolean finished = true;

    public final void setSpriteSet(SpriteSet set) {
        spriteSet = set;
    }

    /**
     * Animation -1 stops. loops 1 plays once, -1 (or 0) forever.
     */
    public final void setAnimation(int anim, int loops) {
        animation = anim;
        this.loops = loops;
        frame = 0;
        time = 0;
        finished = anim < 0;
    }

    /**
     * A finished animation stays on its last frame.
     */
    public final void update(int dt) {
        if (finished) {
            return;
        }
        time += dt;
        // Leftover time carries over: with dt 250, two frames pass and 50 ms remain.
        while (time >= SpriteSet.FRAME_TIME) {
            time -= SpriteSet.FRAME_TIME;
            if (frame + 1 < getFrameCount()) {
                frame++;
            } else if ((loops > 0) && (--loops == 0)) {
                finished = true;
                return;
            } else {
                frame = 0;
            }
        }
    }

    /**
     * Into GLLib's current graphics.
     */
    public final void paint() {
        if (animation >= 0) {
            spriteSet.paintFrame(GLLib.graphics, spriteSet.getAnimFrame(animation, frame), x, y, 0);
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getFrameCount() {
        return SpriteSet.ANIM_FRAMES;
    }

    public final void setFrame(int i) {
        frame = i;
    }
}
