/*
 * Robolectric tests of battle units, each one driving Game.update in 20 ms ticks from GameTestBase
 * and checking state numbers, timers and side effects. They cover spawning, transforms, removal,
 * slot movement, strikes, deaths and the end of a battle, the duel countdown and touches on units,
 * and projectiles that are launched, pressed or in flight. Each test builds its own fighters with
 * battleUnit or projectile on top of the world the base class starts.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class BattleTest extends GameTestBase {
    @Test
    public void spawnAtPlaysTheSpawnThenTheActionThenIdles() {
        BattleUnit owner = battleUnit(false, 0);
        BattleUnit unit = battleUnit(false, 1);
        // The unit spawns at 300,300 and takes sprite 25 for its action; the owner passed last
        // shows a marker while the spawn plays.
        unit.spawnAt(300, 300, 116, 0, 25, 0, -1, 0, owner);
        step(40);
        assertEquals(10, unit.state);
        assertTrue(owner.hasMarker);
        // 1500 ms plus four sprite frames plus two ticks of slack covers the spawn, after which
        // the action runs in state 11 and the owner's marker is gone.
        step(1500 + 4 * SpriteSet.FRAME_TIME + 40);
        assertEquals(11, unit.state);
        assertEquals(25, unit.spriteId);
        assertFalse(owner.hasMarker);
        step(2000);
        // After the action the unit returns to state 0.
        assertEquals(0, unit.state);
    }

    @Test
    public void aTransformWaitsWhileFrozenThenShowsTheSavedSprite() {
        // unitOfType(2) returns the first type-2 unit of the world the base class built; savedMapX
        // holds the sprite the transform switches to.
        BattleUnit building = unitOfType(2);
        building.savedMapX = 24;
        building.state = 14;
        building.setTimer(1000);
        building.frozen = true;
        step(2000);
        // While frozen the timer runs out but the transform does not finish.
        assertTrue(building.isTransforming());
        building.frozen = false;
        step(1060);
        // Once unfrozen, the saved sprite shows within 1060 ms, and one more tick leaves prevState
        // at 0.
        assertEquals(24, building.spriteId);
        step(40);
        assertEquals(0, building.prevState);
    }

    @Test
    public void removalFreesTheCellAndLeavesTheMap() {
        BattleUnit building = unitOfType(2);
        MapCell cell = Game.mapCells[building.col][building.row];
        building.setAction(0, 1);
        // State 23 with action 0 removes the building: within 600 ms its cell has no occupant and
        // it is no longer in mapUnits.
        building.state = 23;
        step(600);
        assertEquals(null, cell.occupant);
        assertFalse(Game.mapUnits.indexOf(building) >= 0);
    }

    @Test
    public void aLoneUnitWalksTowardTheMiddleSlot() {
        BattleUnit unit = battleUnit(false, 4);
        // A lone player unit that starts an attack is given slot 3 within 1600 ms, then walks
        // until posX lies between 450 and 550.
        unit.beginAttack(false);
        step(1600);
        assertEquals(3, unit.slot);
        step(1000);
        assertTrue(unit.posX < 550 && unit.posX > 450);
    }

    @Test
    public void strikeHitsALivingTargetWhenTheAnimationEnds() {
        BattleUnit player = battleUnit(false, 2);
        BattleUnit enemy = battleUnit(true, 2);
        player.strike(enemy, true, false);
        // strike sets phaseTicks to 3 at once, and the enemy gets no effect until the animation's
        // four frames end.
        assertEquals(3, player.phaseTicks);
        assertEquals(-1, enemy.effectId);
        // Four frames plus 60 ms of slack.
        step(4 * SpriteSet.FRAME_TIME + 60);
        assertNotEquals(-1, enemy.effectId);
        // effectId indexes Game.effects.
        assertNotNull(Game.effects[enemy.effectId]);
        assertEquals(2, player.phase);
    }

    @Test
    public void dyingUnitsCountDownHideAndEndTheBattle() {
        BattleUnit player = battleUnit(false, 2);
        BattleUnit enemy = battleUnit(true, 2);
        // unitCounts[1] counts living enemies, and die lowers it at once.
        assertEquals(1, Game.unitCounts[1]);
        enemy.die();
        assertFalse(enemy.isAlive());
        assertEquals(0, Game.unitCounts[1]);
        Game.checkBattleEnd();
        // With no enemy left, checkBattleEnd records result 1.
        assertEquals(1, Game.battleResult);
        // The fallen enemy stays visible for at least 2400 ms and is hidden by 2600 ms.
        step(2400);
        assertFalse(enemy.isHidden());
        step(200);
        assertTrue(enemy.isHidden());

        // startDelay slows the unit on the next tick and blocks it within about half a second.
        player.startDelay();
        step(40);
        assertTrue(player.isSlowed());
        step(500);
        assertTrue(player.isBlocked());
    }

    @Test
    public void theDuelCountdownEndsInAnAttackOrTheEnemysEscape() {
        BattleUnit player = battleUnit(false, 2);
        BattleUnit enemy = battleUnit(true, 2);
        // Both units sit in duel state 7 with seven ticks left, and timers 14 and 16 start at 100
        // ms.
        player.state = enemy.state = 7;
        player.phaseTicks = enemy.phaseTicks = 7;
        Game.startTimer(14, 100);
        Game.startTimer(16, 100);
        step(160);
        // After 160 ms both units are busy and the player shows an effect.
        assertTrue(player.isBusy() && enemy.isBusy());
        assertNotEquals(-1, player.effectId);
        step(1000);
        // the player's countdown ends in its attack, the enemy's in the end of its duel
        assertEquals(2, player.phase);
        assertEquals(0, enemy.state);
    }

    @Test
    public void pressesAnswerTheDuel() {
        BattleUnit player = battleUnit(false, 1);
        BattleUnit enemy = battleUnit(true, 4);
        BattleUnit[] units = { enemy, player };
        for (BattleUnit unit : units) {
            unit.state = 7;
            unit.phaseTicks = 8;
            unit.pendingRetreat = true;
            // Timer 17 for the enemy and 15 for the player, each long enough not to run out during
            // the test.
            Game.startTimer(unit.enemy ? 17 : 15, 60000);
            step(40);
            int[] bounds = new int[4];
            unit.getBounds(bounds, false);
            touch(MotionEvent.ACTION_DOWN, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
            touch(MotionEvent.ACTION_UP, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
            // A press and release on the unit's centre must clear pendingRetreat.
            assertFalse(unit.pendingRetreat);
            step(20);
        }
        // the pressed enemy attacks, the player with a retreat pending ends its duel
        assertEquals(7, enemy.state);
        assertEquals(2, enemy.phase);
        assertEquals(0, player.state);
    }

    private static BattleUnit projectile(int action, int x, int y) {
        // Builds a catalogue-8 unit with sprite 27 and the given action at x,y, in state 18, and
        // adds it to Game.projectiles so the game loop sees it.
        BattleUnit unit = Game.create(8, 0, 0);
        unit.sprite = new SpriteInstance();
        unit.setSprite(27, action, -1);
        unit.posX = x;
        unit.posY = y;
        unit.state = 18;
        Game.projectiles.addElement(unit);
        return unit;
    }

    @Test
    public void theLaunchCountdownClearsTheBaseMarker() {
        BattleUnit unit = projectile(0, 150, 460);
        // The marker at 40,29 must be cleared when the countdown of state 20 ends, with the unit
        // back in state 18.
        Hud.setMarker(40, 29, true);
        unit.state = 20;
        unit.setTimer(500);
        step(540);
        assertFalse(Hud.markers[40][29]);
        assertEquals(18, unit.state);
    }

    @Test
    public void aPressedProjectilePaysAndChainHitsEnemiesInRange() {
        BattleUnit near = battleUnit(true, 1);
        BattleUnit far = battleUnit(true, 5);
        // One hit takes stat 28 from 80 to 50 in the next test, so a value of 20 leaves near one
        // hit from death.
        near.setAttribute(28, 20);
        BattleUnit unit = projectile(0, near.posX + 40, near.posY);
        int points = Game.pointsCollected;
        int coins = Game.coinsCollected;
        // Pressing the projectile chain-hits enemies in range: near, 40 pixels away, dies while
        // far, in slot 5, survives.
        touch(MotionEvent.ACTION_DOWN, unit.posX, unit.posY - 7);
        assertFalse(near.isAlive());
        assertTrue(far.isAlive());
        // Five points are paid and shown as a "+5" text, with some coins as well.
        assertEquals(points + 5, Game.pointsCollected);
        assertTrue(Game.coinsCollected > coins);
        assertTrue(BuildingTest.hasText("+5"));
        assertEquals(1, Game.unitCounts[1]);
        step(600);
        // Within 600 ms the pressed projectile is removed.
        assertEquals(0, Game.projectiles.size());
    }

    @Test
    public void aProjectileHitsTheEnemyItReachesOrLeavesTheScreen() {
        BattleUnit enemy = battleUnit(true, 2);
        // a projectile collides with the units of the side its flag names
        BattleUnit hit = projectile(3, enemy.posX, enemy.posY - 5);
        hit.enemy = true;
        // A projectile at x = -20 is off the screen and is dropped on the next tick.
        BattleUnit away = projectile(3, -20, 200);
        step(20);
        // The hit costs 30 of stat 28, from 80 to 50, and puts the projectile in state 19.
        assertEquals(80 - 30, enemy.getStat(28));
        assertEquals(19, hit.state);
        assertEquals(-1, Game.projectiles.indexOf(away));
    }

    @Test
    public void aSecondHitOnAFallenEnemyChangesNothing() {
        battleUnit(false, 2);
        BattleUnit fallen = battleUnit(true, 2);
        battleUnit(true, 4);
        fallen.setAttribute(28, 20);
        // The same fallen unit is hit twice; the second hit must change neither the count nor the
        // result.
        for (int shot = 0; shot < 2; shot++) {
            BattleUnit hit = projectile(3, fallen.posX, fallen.posY - 5);
            hit.enemy = true;
            step(20);
            assertEquals(19, hit.state);
            assertFalse(fallen.isAlive());
            assertEquals(1, Game.unitCounts[1]);
            // battleResult stays -1 because the unit in slot 4 is still alive.
            assertEquals(-1, Game.battleResult);
        }
    }
}
