/*
 * Robolectric tests of buildings on the map: deploying once their cost has run, automatic actions
 * in battle mode 6, handing attached units on to inventory, items or army, support cooldowns and
 * the prorated cost kept after a cancel. hasText is shared with BattleTest to check the floating
 * labels in Game.texts.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BuildingTest extends GameTestBase {
    static boolean hasText(String text) {
        // Every slot is scanned for an exact match; null slots cause no error because equals is
        // called on the argument.
        for (int i = 0; i < Game.texts.length; i++) {
            if (text.equals(Game.texts[i])) {
                return true;
            }
        }
        return false;
    }

    private static BattleUnit building(int id) {
        // Creates unit id at 12,1, then adds it to mapUnits and places it in its cell.
        BattleUnit unit = Game.create(id, 12, 1);
        unit.resetPosition();
        Game.mapUnits.addElement(unit);
        Game.placeUnit(unit);
        return unit;
    }

    @Test
    public void theBuildingDeploysAfterItsCostThenIsSelected() {
        BattleUnit unit = unitOfType(2);
        unit.startWatch();
        step(40);
        // startWatch makes the building wait as a tower whose cost is 10,000 ms.
        assertTrue(unit.isWaitingTower());
        assertEquals(10000, unit.getCost());
        // While stunned the building stays in state 3 even past its 10,000 ms cost.
        unit.stunned = true;
        step(11000);
        assertEquals(3, unit.state);
        unit.stunned = false;
        // nor while no capacity is left
        Game.capacity = Game.getUsed();
        step(11000);
        Game.capacity = 20;
        assertEquals(3, unit.state);
        // With capacity back at 20, ten more seconds complete the deploy: state 0, and the
        // building is selected.
        step(10000);
        assertEquals(0, unit.state);
        assertSame(unit, Game.selectedUnit);
    }

    @Test
    public void autoActionFiresInBattleModeSixThenWatches() {
        BattleUnit tower = building(11);
        // battleMode is static, so it is set back to 0 at the end of the test.
        Game.battleMode = 6;
        tower.startAutoAction(false);
        step(1000);
        // The tower fires in state 4 and is watching in state 3 again 600 ms later, showing a "-"
        // label with the rolled value.
        assertEquals(4, tower.state);
        step(600);
        assertEquals(3, tower.state);
        assertTrue(hasText("-" + tower.rollSlot()));
        // the extra label of stat 20
        assertTrue(hasText("+" + Game.getSecondaryValue(2)));
        Game.battleMode = 0;
    }

    @Test
    public void collectingHandsTheAttachedUnitOnByItsType() {
        BattleUnit farm = building(12);
        // Kinds 10, 9 and 6 go to inventory, items and army in that order; the first two hand on
        // the attached unit itself, kind 6 a new unit of the same kind.
        int[] kinds = { 10, 9, 6 };
        ObjectVector[] lists = { Game.inventory, Game.items, Game.armyUnits };
        for (int i = 0; i < kinds.length; i++) {
            BattleUnit attached = Game.create(kinds[i], 0, 0);
            farm.attached = attached;
            farm.startAutoAction(false);
            step(40);
            assertEquals(0, farm.state);
            assertEquals(null, farm.attached);
            assertEquals(1, lists[i].size());
            BattleUnit handed = (BattleUnit)lists[i].elementAt(0);
            assertEquals(kinds[i], handed.getStat(0));
            assertEquals(i < 2, handed == attached);
        }
        // The collect message, text 2305 formatted with "1", is shown.
        assertTrue(hasText(Game.formatText(2305, "1")));
    }

    @Test
    public void supportUnitsCoolDownThenIdle() {
        BattleUnit shrine = building(12);
        // With attribute 6 at 45 the building cools down in state 25 for about 1.5 s, then idles.
        shrine.setAttribute(6, 45);
        shrine.startAutoAction(false);
        step(40);
        assertEquals(25, shrine.state);
        step(1500);
        assertEquals(0, shrine.state);
    }

    @Test
    public void cancelActionKeepsTheProratedCostForOneDelay() {
        BattleUnit unit = building(12);
        unit.setAttribute(6, 37);
        unit.setTimer(4000);
        unit.cancelAction();
        assertEquals(0, unit.moveTimer);
        unit.startAutoAction(false);
        // With attribute 6 at 37, the next auto action costs the amount prorated for the 4000 ms
        // left, and the one after falls back to computeCost(0).
        assertEquals(unit.scaleByPct(unit.computeCost(4000)), unit.rollSlot());
        unit.startAutoAction(false);
        assertEquals(unit.scaleByPct(unit.computeCost(0)), unit.rollSlot());

        // With attribute 6 at 32 a cancel keeps no prorated cost, and the roll uses stat 22.
        unit.setAttribute(6, 32);
        unit.cancelAction();
        unit.startAutoAction(false);
        assertEquals(unit.scaleByPct(unit.getStat(22)), unit.rollSlot());
    }
}
