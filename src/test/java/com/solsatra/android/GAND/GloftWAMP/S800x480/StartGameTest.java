/*
 * Runs the whole game under Robolectric through Launch.start and samples every map unit once per
 * second while holding the engine's monitor. It then stops the activity and saves the engine's
 * frame as a PNG. It passes when there are at least six units and the last sample differs from the
 * first.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.solsatra.android.GAND.GloftWAMP.GameActivity;
import com.solsatra.android.GAND.GloftWAMP.Launch;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platform.micro.ui.DisplayProvider;

/**
 * The start: runs GameActivity for a few seconds (-Dplay.seconds), prints where the map units are
 * each second and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    @Test
    public void gameRunsAndUnitsMove() throws Exception {
        ActivityController<GameActivity> controller = Launch.start();
        GameEngine engine = (GameEngine)DisplayProvider.getDisplay(GloftWAMP.instance).getCurrent();
        // With the default of 3, samples are taken at 0.3, 1.3, 2.3 and 3.3 s, four in all.
        int seconds = Integer.getInteger("play.seconds", 3);
        String first = null;
        String last = null;
        for (int s = 0; s <= seconds; s++) {
            Thread.sleep(s == 0 ? 300 : 1000);
            // Reads under the engine's monitor, so the description is never taken while code
            // synchronized on the engine is running.
            synchronized (engine) {
                last = describeUnits();
            }
            System.out.println("t=" + s + "s " + last);
            first = first == null ? last : first;
        }
        controller.pause().stop().destroy();
        File png = new File("target/screen.png");
        synchronized (engine) {
            FileOutputStream out = new FileOutputStream(png);
            engine.getFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        assertTrue(Game.mapUnits.size() >= 6);
        // first and last are compared as whole strings, so any change of state or position in any
        // unit shows the loop ran.
        assertNotEquals(first, last);
    }

    private static String describeUnits() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Game.mapUnits.size(); i++) {
            BattleUnit unit = (BattleUnit)Game.mapUnits.elementAt(i);
            sb.append("[type ").append(unit.type).append(" state ").append(unit.state).append(" at ").append(unit.posX).append(',').append(unit.posY).append("] ");
        }
        return sb.toString();
    }
}
