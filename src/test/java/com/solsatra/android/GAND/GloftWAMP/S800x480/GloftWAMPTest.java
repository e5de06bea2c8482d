/*
 * Checks the app lifecycle: destroyApp shuts the engine's worker down, and a start after the reset
 * builds a new engine and repeats the 800x480 setup. A second start keeps that engine, and a pause
 * stops the update loop.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import platform.micro.ui.DisplayProvider;

public class GloftWAMPTest extends GameTestBase {
    @Test
    public void destroyThenStartBuildsANewEngineWithTheOneTimeSetup() throws Exception {
        GloftWAMP app = GloftWAMP.instance;
        app.destroyApp();
        assertTrue(GameEngine.worker.isShutdown());

        // These are the flags the asserts below read back, so initState going from -1 to 0 shows
        // the setup ran again in this start.
        GLLib.initState = -1;
        GLLib.crcTableReady = false;
        app.startApp();
        Object newEngine = DisplayProvider.getDisplay(app).getCurrent();
        assertNotSame(engine, newEngine);
        assertFalse(GameEngine.worker.isShutdown());
        assertEquals(800, GLLib.screenWidth);
        assertEquals(480, GLLib.screenHeight);
        assertEquals(GLLib.bufferSize, GLLib.primaryBuffer.length);
        assertEquals(GLLib.bufferSize, GLLib.secondaryBuffer.length);
        assertEquals(0x77073096, GLLib.crcTable[1]);
        assertNotNull(GLLib.random);
        assertEquals(0, GLLib.initState);

        // a later start keeps the engine; a pause stops the loop
        app.startApp();
        assertSame(newEngine, DisplayProvider.getDisplay(app).getCurrent());
        Thread.sleep(300);
        app.pauseApp();
        BattleUnit probe = Game.create(2, 0, 0);
        Game.mapUnits.addElement(probe);
        Thread.sleep(300);
        // The probe joined after the pause, and its prevState is still -1 after 300 ms, so no loop
        // is stepping units. One manual 20 ms update sets it to 0.
        assertEquals(-1, probe.prevState);
        Game.update(20);
        assertEquals(0, probe.prevState);
    }
}
