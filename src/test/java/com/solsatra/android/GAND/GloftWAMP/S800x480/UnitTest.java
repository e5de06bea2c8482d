/*
 * Checks BattleUnit in the running game. This covers area bonuses against the power and armor
 * totals, the painted totals line and label, and save and load through Game's shared save buffer.
 * It also covers outline colours, bounds, hit tests and touch handling. Drawing is done through af
 * onto 800x480 ARGB bitmaps whose pixels are read back.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;

import a.a.b.af;

public class UnitTest extends GameTestBase {
    @Test
    public void bonusesMoveTheTotalsByTheSameAmount() {
        BattleUnit building = unitOfType(2);
        BattleUnit generator = unitOfType(8);
        // The building's bonus of 10 is all of powerTotal. The generator's updateAreaBonus(true,
        // true) drains it and both totals to 0, and applyBonus(false) puts 10 back into power and
        // armor.
        assertEquals(10, building.getBonus());
        assertEquals(10, Game.powerTotal);
        generator.updateAreaBonus(true, true);
        assertEquals(0, building.getBonus());
        assertEquals(0, Game.powerTotal);
        assertEquals(0, Game.armorTotal);
        building.applyBonus(false);
        assertEquals(10, building.getBonus());
        assertEquals(10, Game.powerTotal);
        assertEquals(10, Game.armorTotal);
        // a drained unit gives its whole bonus back
        building.updateAreaBonus(true, true);
        assertEquals(0, Game.powerTotal);

        Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        // the next frame's totals line shows the drained totals
        Game.paint(new af(new Canvas(screen)));
        assertTrue(Game.panelText.startsWith("Power 0  Armor 0  Income "));
        screen.eraseColor(0);
        GLLib.graphics = new af(new Canvas(screen));
        building.drawLabel(25);
        int[] centre = new int[4];
        building.getScreenBounds(centre);
        int lit = 0;
        // Counts pixels equal to 0xFFFFFFFF in a 60 by 24 box around the first two values
        // getScreenBounds wrote; more than 20 shows the label was drawn there.
        for (int x = centre[0] - 30; x < centre[0] + 30; x++) {
            for (int y = centre[1] - 12; y < centre[1] + 12; y++) {
                lit += screen.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        assertTrue(lit > 20);
    }

    /**
     * Writes the unit and checks the length against getSaveSize, then reads a fresh BattleUnit
     * back. It compares all 63 stats plus position, state, sprite, timer, blocked and visible.
     * Both cursors are reset before each pass, so writing and reading each start at byte 0, bit 0.
     */
    private static BattleUnit roundTrip(BattleUnit unit) {
        Game.savePos = 0;
        Game.saveBitIndex = 0;
        unit.serialize(false);
        // A partly filled last byte counts as one: savePos 5 with saveBitIndex 3 is a size of 6.
        assertEquals(unit.getSaveSize(false), Game.savePos + (Game.saveBitIndex != 0 ? 1 : 0));
        Game.savePos = 0;
        Game.saveBitIndex = 0;
        BattleUnit copy = new BattleUnit();
        copy.deserialize();
        for (int stat = 0; stat < 63; stat++) {
            assertEquals(unit.getStat(stat), copy.getStat(stat));
        }
        assertEquals(unit.col, copy.col);
        assertEquals(unit.row, copy.row);
        assertEquals(unit.state, copy.state);
        assertEquals(unit.spriteId, copy.spriteId);
        assertEquals(unit.moveTimer, copy.moveTimer);
        assertEquals(unit.blocked, copy.blocked);
        assertEquals(unit.visible, copy.visible);
        return copy;
    }

    @Test
    public void serializeThenDeserializeGivesTheUnitBack() {
        BattleUnit item = Game.create(9, 4, 4);
        item.setAttribute(39, 300);
        Game.mapUnits.addElement(item);
        BattleUnit building = unitOfType(2);
        building.attached = item;
        building.blocked = true;
        building.shotCount = 3;
        building.cancelAction();
        BattleUnit copy = roundTrip(building);
        // The attached item comes back as the very object added to mapUnits above, not a new one.
        assertSame(item, copy.attached);
        assertEquals(3, copy.shotCount);
        assertEquals(building.getBonus(), copy.getBonus());
        roundTrip(unitOfType(6));
        roundTrip(unitOfType(4));

        // the summary: type, col, row, the kind's variant, two flags, and shots for stat 6 of 37
        building.setAttribute(6, 37);
        Game.savePos = 0;
        Game.saveBitIndex = 0;
        building.serialize(true);
        // For the summary, savePos alone must equal getSaveSize(true), so it ends on a whole byte.
        assertEquals(building.getSaveSize(true), Game.savePos);
        assertArrayEquals(new byte[] { 2, (byte)building.col, (byte)building.row, 37, 1, 3 }, java.util.Arrays.copyOf(Game.saveBuffer, 6));
    }

    @Test
    public void outlinesShowBlockedGuardedAndSelectedUnits() {
        BattleUnit building = unitOfType(2);
        int[] colours = { 0xFF0000FF, 0xFFFF0000, 0xFFC6F2FF };
        // Each pass sets exactly one of blocked, guarded or selected and expects colours[i] at the
        // sampled pixel.
        for (int i = 0; i < 3; i++) {
            building.blocked = i == 0;
            building.guarded = i == 1;
            Game.selectedUnit = i == 2 ? building : null;
            Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            building.draw(new af(new Canvas(screen)));
            // the outline copies stand 3 pixels out from the frame's corners
            int x = Game.screenX(building.posX) + 14 + 2;
            int y = Game.screenY(building.posY) + 2;
            assertEquals(colours[i], screen.getPixel(x, y));
        }
    }

    @Test
    public void overlaysBoundsAndHitTests() {
        BattleUnit unit = battleUnit(false, 2);
        int[] bounds = new int[4];
        unit.getBounds(bounds, false);
        // Without the flag the result is x, y, width, height of a 36 by 36 box whose bottom centre
        // is the unit's position. With the flag, the last two values become right and bottom
        // instead.
        assertArrayEquals(new int[] { unit.posX - 18, unit.posY - 36, 36, 36 }, bounds);
        unit.getBounds(bounds, true);
        assertArrayEquals(new int[] { unit.posX - 18, unit.posY - 36, unit.posX + 18, unit.posY }, bounds);

        Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        af g = new af(new Canvas(screen));
        GLLib.graphics = g;
        // addEffect returns the effect slot stored in effectId. drawOverlay must move that effect
        // to the unit's x and paint the given pixel.
        unit.effectId = Game.addEffect(16, 0, 0, 0, 0, -1, 3, 0, 0, 800, 480, 10);
        unit.drawOverlay(g);
        assertEquals(unit.posX, Game.effectX[unit.effectId]);
        assertEquals(0xFF285AFF, screen.getPixel(unit.posX, unit.posY - 2));

        BattleUnit building = unitOfType(2);
        int x = Game.screenX(building.posX);
        int y = Game.screenY(building.posY);
        // With a graphics context the boxes are in screen coordinates: one above-left of the
        // building hits, one below-right misses. The null case is given posX, posY - 5 directly
        // and must hit.
        assertTrue(building.hitTest(g, x - 20, y - 35, 10, 10));
        assertFalse(building.hitTest(g, x + 20, y + 5, 10, 10));
        assertTrue(building.hitTest(null, building.posX, building.posY - 5, 1, 1));
    }

    @Test
    public void touchesOnTheViewTapAndPress() {
        BattleUnit unit = battleUnit(false, 2);
        int x = unit.posX;
        int y = unit.posY - 10;
        // A press shows at once but is not a tap, and one update clears it. A 2-pixel move presses
        // again, and lifting there taps. A press and lift 100 pixels to the right gives no tap.
        touch(MotionEvent.ACTION_DOWN, x, y);
        assertTrue(unit.isPressedOrHeld());
        assertFalse(unit.isTapped());
        Game.update(20);
        assertFalse(unit.isPressedOrHeld());
        touch(MotionEvent.ACTION_MOVE, x + 2, y);
        assertTrue(unit.isPressedOrHeld());
        touch(MotionEvent.ACTION_UP, x + 2, y);
        assertTrue(unit.isTapped());
        touch(MotionEvent.ACTION_DOWN, x + 100, y);
        touch(MotionEvent.ACTION_UP, x + 100, y);
        assertFalse(unit.isTapped());
    }
}
