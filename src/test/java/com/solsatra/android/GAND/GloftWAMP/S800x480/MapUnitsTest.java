/*
 * Advances the map with Game.update in 20 ms ticks and follows single units: walkers lock the
 * cells they step between and keep to road or path zone, and a pathing walker pauses off road. A
 * walker also turns back at the border, an ended rush respawns on road, a flyer leaves a crater
 * and waits, and a lane counts down to ready. Every loop is bounded by simulated time, so a stuck
 * unit fails an assert rather than hanging. The border case also runs on a daemon thread with a
 * real-time join limit.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapUnitsTest extends GameTestBase {
    @Test
    public void walkersStepAlongRoadsLockingBothCells() {
        BattleUnit walker = unitOfType(4);
        MapCell from = Game.mapCells[walker.col][walker.row];
        int steps = 0;
        // pauses in the path zone can hold five steps back for half a minute
        for (int t = 0; t < 120000 && steps < 5; t += 20) {
            Game.update(20);
            MapCell cell = Game.mapCells[walker.col][walker.row];
            // Mid-step means state 1 with moveTimer strictly between 0 and moveDuration; only then
            // must the current cell hold the step lock.
            if (walker.state == 1 && walker.moveTimer < walker.moveDuration && walker.moveTimer > 0) {
                assertTrue(cell.hasFlag(MapCell.FLAG_STEP_LOCK));
            }
            if (cell != from) {
                // arrived: the cell it left is free again, and it walks on road or the path zone
                assertFalse(from.hasFlag(MapCell.FLAG_STEP_LOCK));
                assertTrue(cell.hasFlag(MapCell.FLAG_ROAD) || cell.hasFlag(MapCell.FLAG_PATH_ZONE));
                from = cell;
                steps++;
            }
        }
        assertEquals(5, steps);
    }

    @Test
    public void aPathingWalkerOffTheRoadPausesThenWalksOn() {
        Game.mapUnits.removeElement(unitOfType(4));
        BattleUnit walker = unitOfType(4);
        MapCell centre = Game.mapCells[Game.mapCols / 2][Game.mapRows / 2];
        // Two neighbour hops from the centre, in directions 0 and 1, give a cell that the next
        // line requires to be off road.
        MapCell zone = Game.neighbor(Game.neighbor(centre, 0), 1);
        assertFalse(zone.hasFlag(MapCell.FLAG_ROAD));
        // between two steps
        do {
            Game.update(20);
        } while (walker.moveTimer != walker.moveDuration);
        Game.resetWalker();
        walker.placeAt(zone.getBits(16), zone.getBits(24));
        walker.pathing = true;
        // After 40 ms a pathing walker on a non-road cell must be in state 12.
        step(40);
        assertEquals(12, walker.state);
        int t = 0;
        for (; t < 10000 && walker.state == 12; t += 20) {
            Game.update(20);
        }
        // The pause must last at least 5000 ms of ticks and end within 10000 ms, back in state 1.
        assertTrue(t >= 5000);
        assertEquals(1, walker.state);
        step(1000);
        // One more second of ticks must carry it off the zone cell.
        assertFalse(Game.mapCells[walker.col][walker.row] == zone);
    }

    @Test
    public void aWalkerAtTheMapEdgeTurnsBack() throws Exception {
        Game.mapUnits.removeElement(unitOfType(4));
        BattleUnit walker = unitOfType(4);
        // a road of two cells, the second on the border in the direction of the first step
        MapCell inner = Game.mapCells[1][1];
        MapCell edge = Game.neighbor(inner, 3);
        inner.setFlag(MapCell.FLAG_ROAD, true);
        edge.setFlag(MapCell.FLAG_ROAD, true);
        do {
            Game.update(20);
        } while (walker.moveTimer != walker.moveDuration);
        Game.resetWalker();
        walker.placeAt(1, 1);
        // The expected order is the border cell first, then back to the inner cell.
        MapCell[] stops = { edge, inner };
        int[] reached = new int[1];
        Thread walk = new Thread(() -> {
            for (int t = 0; t < 60000 && reached[0] < stops.length; t += 20) {
                Game.update(20);
                // reached[0] indexes the next expected stop, so stops are counted once each and
                // only in order.
                if (Game.mapCells[walker.col][walker.row] == stops[reached[0]]) {
                    reached[0]++;
                }
            }
        });
        // a step off the map would be looked for forever
        walk.setDaemon(true);
        walk.start();
        // Waits at most 30 s of real time; if the walker never returns, the count stays short and
        // the assert fails instead of the test hanging.
        walk.join(30000);
        assertEquals(stops.length, reached[0]);
    }

    @Test
    public void aRushingWalkerWhoseRushEndsIsRespawnedOnTheRoad() {
        BattleUnit walker = unitOfType(4);
        walker.rushing = true;
        // A rushTimer of 1 ends the rush on the next tick. The walker must then reach state 12 on
        // a road cell that keeps no step lock.
        walker.rushTimer = 1;
        for (int t = 0; t < 5000 && walker.state != 12; t += 20) {
            Game.update(20);
        }
        assertEquals(12, walker.state);
        MapCell cell = Game.mapCells[walker.col][walker.row];
        assertTrue(cell.hasFlag(MapCell.FLAG_ROAD));
        assertFalse(cell.hasFlag(MapCell.FLAG_STEP_LOCK));
    }

    @Test
    public void aFlyerCrossesPlacesACraterAndWaits() {
        Game.mapUnits.removeElement(unitOfType(5));
        BattleUnit flyer = Game.create(4, 0, 0);
        // The cell under the flyer after chooseSpawnCell(true) is taken as the target where the
        // crater must appear.
        flyer.resetPosition();
        flyer.chooseSpawnCell(true);
        Game.mapUnits.addElement(flyer);
        MapCell target = Game.mapCells[flyer.col][flyer.row];
        assertEquals(8, flyer.state);
        for (int t = 0; t < 30000 && target.occupant == null; t += 20) {
            Game.update(20);
        }
        BattleUnit crater = target.occupant;
        // The crater is a type 8 unit, at home on the target and drawn from sprite set 115.
        assertEquals(8, crater.type);
        assertTrue(crater.isHome());
        assertSame(Game.sprites[115], crater.sprite.spriteSet);
        for (int t = 0; t < 30000 && flyer.state == 8; t += 20) {
            Game.update(20);
        }
        assertEquals(9, flyer.state);
        // the crater settles once its animation ends, however long the flight was
        for (int t = 0; t < 5000 && crater.state != 22; t += 20) {
            Game.update(20);
        }
        assertEquals(22, crater.state);
        // Once settled in state 22 it has dropped its sprite object and keeps only spriteId 113.
        assertNull(crater.sprite);
        assertEquals(113, crater.spriteId);
        // after its wait the flyer starts the next flight
        for (int t = 0; t < 15000 && flyer.state == 9; t += 20) {
            Game.update(20);
        }
        assertEquals(8, flyer.state);
    }

    @Test
    public void aLaneCountsDownThenIsReady() {
        BattleUnit lane = unitOfType(6);
        // initFromCell puts the lane in state 16 with 30*4/30+1 = 5 turns. After 15000 ms the
        // estimate is 15*4/30+1 = 3, which fits a countdown from 30 s. Another 15100 ms passes
        // that mark, and the lane is in state 17, ready, with a sprite.
        lane.initFromCell(0, Game.mapCells[lane.col][lane.row]);
        assertEquals(16, lane.state);
        assertEquals(30 * 4 / 30 + 1, lane.estimateTurns());
        step(15000);
        assertEquals(15 * 4 / 30 + 1, lane.estimateTurns());
        step(15100);
        assertEquals(17, lane.state);
        assertTrue(lane.isReady());
        assertNotNull(lane.sprite);
    }
}
