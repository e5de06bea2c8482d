/*
 * Base for the game tests. Before each test it clears Game.mapCells, launches GameActivity and
 * waits until the game's first tick has rebuilt mapCells, then pauses the activity so only the
 * test advances the game. step and touch run Game.update in fixed 20 ms ticks, and the unit
 * helpers build units the way the map or a battle holds them.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftWAMP.GameActivity;
import com.solsatra.android.GAND.GloftWAMP.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platform.micro.ui.DisplayProvider;

/**
 * Starts the game, lets its first tick build the world, then pauses the loop so that a test
 * steps Game.update itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    ActivityController<GameActivity> controller;
    GameEngine engine;

    @Before
    public void startGame() throws Exception {
        // Clearing first makes the wait below detect a freshly built world rather than one left by
        // an earlier test.
        Game.mapCells = null;
        controller = Launch.start();
        engine = (GameEngine)DisplayProvider.getDisplay(GloftWAMP.instance).getCurrent();
        // Polls every 10 ms with no timeout, so a world that never builds leaves the test waiting.
        while (Game.mapCells == null) {
            Thread.sleep(10);
        }
        controller.pause();
    }

    @After
    public void stopGame() {
        // Stopping and destroying after each test lets the next one launch a fresh activity.
        controller.stop().destroy();
    }

    static void step(int ms) {
        // ms is rounded up to whole ticks: step(50) runs three updates, that is 60 ms, and step(0)
        // runs none.
        for (int t = 0; t < ms; t += 20) {
            Game.update(20);
        }
    }

    /**
     * Touches the game's view at a point of the game's screen (action: MotionEvent's), then runs a
     * frame so the game takes it.
     */
    void touch(int action, int x, int y) {
        // Game coordinates on an 800x480 screen are scaled to view pixels, e.g. x = 400 on a
        // 1600-pixel-wide view becomes 800.
        engine.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * engine.getWidth() / 800f, y * engine.getHeight() / 480f, 0));
        Game.update(20);
    }

    static BattleUnit unitOfType(int type) {
        for (int i = 0; i < Game.mapUnits.size(); i++) {
            BattleUnit unit = (BattleUnit)Game.mapUnits.elementAt(i);
            if (unit.type == type) {
                return unit;
            }
        }
        // null when no unit of that type is on the map.
        return null;
    }

    /**
     * A battle unit (catalogue 6 for the player, 7 for the enemy) in its slot, the way a battle
     * sets one up.
     */
    static BattleUnit battleUnit(boolean enemy, int slot) {
        BattleUnit unit = Game.create(enemy ? 7 : 6, 0, 0);
        unit.enemy = enemy;
        unit.resetPosition();
        unit.setSlot(slot);
        // The unit starts on its slot's spawn point rather than walking there.
        unit.posX = unit.spawnX;
        unit.posY = unit.spawnY;
        (enemy ? Game.enemyBattleUnits : Game.playerBattleUnits).addElement(unit);
        // refreshUnits runs after the unit joins its side's list, so one added enemy gives
        // Game.unitCounts[1] of 1, as BattleTest checks.
        Game.refreshUnits();
        return unit;
    }
}
