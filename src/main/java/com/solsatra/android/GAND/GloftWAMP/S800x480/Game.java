/*
 * Holds the whole game world in static fields, with the rules that units call into. init loads the
 * art, fills the catalogue with templates, builds the map and places the first units through
 * create, which copies catalogue entries. update then advances input, units, effects and texts
 * each frame, and paint draws them in layer order. Units live in ObjectVector lists, and each map
 * cell records one occupant through placeUnit and releaseUnit. Timers and sound ends are measured
 * against gameTime, which only update advances, and the save buffer is walked through savePos and
 * saveBitIndex, so reads must follow the order of the writes.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import android.content.Context;
import android.preference.PreferenceManager;

import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.EventNotifier;

import java.util.Arrays;

import a.a.b.af;

/**
 * The world and the rules that the units call: a staggered iso map whose cell col, row lies at x =
 * row * 2 * tileStepX (plus tileStepX on odd cols) and y = col * tileStepY, the unit lists, the
 * battle screen, the economy totals, effects, texts, sounds and the save buffer.
 */
public final class Game
{
    public static int screenWidth = Config.screenWidth;
    public static int screenHeight = Config.screenHeight;
    public static int halfScreenHeight = Config.screenHeight / 2;

    public static int tileStepX = 32;
    public static int tileStepY = 16;
    public static int tileSize = 32;
    public static int mapCols = 20;
    public static int mapRows = 9;
    /**
     * Static fields are set in the order they are written, so mapRows and tileStepX are already
     * set here. 9 * 2 * 32 + 32 gives 608; the last tileStepX makes room for odd cols, which sit
     * half a step further right.
     */
    public static int mapWidth = mapRows * 2 * tileStepX + tileStepX;
    /**
     * 20 cols * 16 gives 320.
     */
    public static int mapHeight = mapCols * tileStepY;
    public static MapCell[][] mapCells;
    /** The camera's world position: the map is centred on the screen. */
    public static int cameraX = (mapWidth - Config.screenWidth) / 2;
    public static int cameraY = (mapHeight - Config.screenHeight) / 2;

    public static ObjectVector mapUnits = new ObjectVector();
    public static ObjectVector projectiles = new ObjectVector();
    public static ObjectVector playerBattleUnits = new ObjectVector();
    public static ObjectVector enemyBattleUnits = new ObjectVector();
    public static ObjectVector tempUnits = new ObjectVector();
    public static ObjectVector removalQueue = new ObjectVector();
    /** The unit templates: one of each kind the game places. */
    public static ObjectVector catalogue = new ObjectVector();
    public static ObjectVector inventory = new ObjectVector();
    public static ObjectVector items = new ObjectVector();
    public static ObjectVector armyUnits = new ObjectVector();
    /** Living battle units: [0] the player's, [1] the enemy's. */
    public static int[] unitCounts = new int[2];
    public static int slotCount = 6;
    public static BattleUnit selectedUnit;

    public static int battleMode;
    /** -1 while the battle goes on, 1 when the player won, 0 when the player lost. */
    public static int battleResult = -1;
    /** Power a projectile's chain hit spends per kill is damageStep[1]. */
    public static int[] damageStep = { 5, 10 };
    /**
     * init sets every entry to -1, the never-started mark that isTimerDone checks; ids must be
     * below 32.
     */
    private static long[] timerEnds = new long[32];
    private static long gameTime;

    public static int powerTotal;
    public static int armorTotal;
    public static int incomeTotal;
    public static int capacity = 20;
    public static int tapCount;
    public static int[] tapRewards = new int[2];
    public static int coinsCollected;
    public static int pointsCollected;
    public static int gemsCollected;
    public static int[] counters = new int[16];
    public static int level;
    public static int progress;
    /** Per level: number, xp, cost, reserved, shots. */
    public static int[][] levels = { { 1, 100, 200, 0, 5 }, { 2, 250, 300, 0, 6 } };
    /** Per lane: product, cost, yield, time in seconds, rate; masked like stats. */
    public static int[][] productionTable = {
        { mask(0), mask(10), mask(20), mask(30), mask(4) },
        { mask(1), mask(20), mask(45), mask(60), mask(6) }
    };
    /**
     * Rebuilt by refreshPanel on every paint.
     */
    public static String panelText = "";

    /**
     * 158 slots, so the highest id in SPRITE_IDS, 157, fits. Only those ids are loaded and the
     * others stay null.
     */
    public static SpriteSet[] sprites = new SpriteSet[158];
    public static SpriteInstance[] iconSprites = new SpriteInstance[7];
    public static SpriteInstance[] effects = new SpriteInstance[32];
    public static int[] effectX = new int[32];
    public static int[] effectY = new int[32];
    /**
     * texts, textX, textY, textTime, textColor and textOnScreen are parallel; a null text marks a
     * free slot.
     */
    static String[] texts = new String[16];
    static int[] textX = new int[16];
    static int[] textY = new int[16];
    static int[] textTime = new int[16];
    static int[] textColor = new int[16];
    static boolean[] textOnScreen = new boolean[16];
    public static int tipId = -1;
    public static int hintId = -1;
    public static int queuedType = -1;
    public static int queuedValue = -1;
    /**
     * Indexed by sound id, so ids must be below 256.
     */
    private static long[] soundEnds = new long[256];
    static final int SOUND_MS = 300;

    public static boolean editMode;
    public static boolean moveMode;
    public static boolean fastMode;
    public static boolean tutorial;
    public static boolean inputEnabled = true;
    public static boolean isRemote;
    public static boolean autoSelectEnabled = true;
    public static boolean projectileHintPending = true;
    /** Preference keys: sound, vibration and the player's level. */
    public static String[] configValues = { "sound", "vibration", "level" };

    public static final int walkEvent = 1;

    /**
     * 4096 bytes; a write past the end throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] saveBuffer = new byte[4096];
    public static int savePos;
    /**
     * The next bit within the byte at savePos; 0 means no bit byte is open.
     */
    public static int saveBitIndex;

    /** Unit kinds, bits of stat 4. */
    static final int KIND_LIVING = 1;
    /**
     * Each kind is its own bit, so a unit can be several at once, such as KIND_LIVING |
     * KIND_HUMANOID for the walker.
     */
    static final int KIND_LEADER = 2;
    static final int KIND_BEAST = 4;
    static final int KIND_HUMANOID = 8;
    static final int KIND_FLYING = 16;
    static final int KIND_MECHANICAL = 32;
    static final int KIND_STATIC = 64;

    /** The stats each type stores, type 0..11. */
    private static final int[][] TYPE_STATS = {
        { 0 },
        { 0, 3, 4, 7, 8, 18, 24 },
        { 0, 1, 2, 3, 4, 6, 7, 8, 20, 21, 22, 24 },
        { 0 },
        { 0, 3, 4, 6, 7, 8, 11 },
        { 0, 3, 4, 6, 7, 8 },
        { 0, 4, 6, 7, 8 },
        { 0, 2, 3, 4, 6, 7, 8, 18, 21, 22, 24, 25, 28, 32, 33, 34, 54, 56, 61, 62 },
        { 0, 1, 4, 6, 7, 8, 37, 38 },
        { 0, 4, 6, 39 },
        { 0 },
        { 0, 3, 4, 6, 7, 8, 41, 42, 43, 44, 45, 46, 47 }
    };

    /** The sprite ids that have art, and the generator's collision rects (base, whole). */
    private static final int[] SPRITE_IDS = { 3, 5, 11, 12, 16, 20, 21, 22, 23, 24, 25, 26, 27, 28, 73, 110, 113, 115, 116, 157 };
    /**
     * Passed only for sprite 24, the art of the road piece and generator templates.
     */
    private static final int[] GENERATOR_RECTS = { -16, -12, 32, 12, -16, -40, 32, 40 };

    static {
        // Runs once when Game is first loaded, before init, so the table exists before any
        // template or create sets an attribute.
        buildUnitAttributes();
    }

    static int mask(int value) {
        // A fixed XOR, so applying mask twice gives back the original value.
        return value ^ 0xFFFFFFEF;
    }

    /**
     * Builds BattleUnit.unitAttributes from TYPE_STATS: each row maps a stat to its slot or -1, and
     * its last entry holds the number of stored stats.
     */
    private static void buildUnitAttributes() {
        // 64 columns: stats up to 62 fit and column 63 is kept for the count. Type 9 stores 0, 4,
        // 6, 39, so its row has row[0] 0, row[4] 1, row[6] 2, row[39] 3, row[63] 4 and -1
        // everywhere else.
        BattleUnit.unitAttributes = new byte[TYPE_STATS.length][64];
        for (int type = 0; type < TYPE_STATS.length; type++) {
            byte[] row = BattleUnit.unitAttributes[type];
            // -1 marks every stat the type does not store.
            Arrays.fill(row, (byte)-1);
            for (int i = 0; i < TYPE_STATS[type].length; i++) {
                row[TYPE_STATS[type][i]] = (byte)i;
            }
            row[63] = (byte)TYPE_STATS[type].length;
        }
    }

    /**
     * Adds a catalogue unit; stats are pairs of stat and value.
     */
    private static void template(int spriteId, int type, int... stats) {
        // Each template stays at 0, 0; create places only the copies. stats must come in pairs, as
        // an odd count would index past the end.
        BattleUnit unit = new BattleUnit(spriteId, 0, 0, type);
        for (int i = 0; i < stats.length; i += 2) {
            unit.setAttribute(stats[i], stats[i + 1]);
        }
        catalogue.addElement(unit);
    }

    /**
     * A copy of the catalogue's unit whose stat 0 is id, at col, row.
     */
    static BattleUnit create(int id, int col, int row) {
        // A linear scan that returns the first template whose stat 0 matches. An unknown id gives
        // null, and init uses the result without a check, so its ids must be in the catalogue.
        for (int i = 0; i < catalogue.count; i++) {
            BattleUnit unit = (BattleUnit)catalogue.elements[i];
            if (unit.getStat(0) == id) {
                // The template is copied, so placing or changing the result never touches the
                // catalogue.
                BattleUnit copy = unit.copy();
                copy.placeAt(col, row);
                return copy;
            }
        }
        return null;
    }

    /**
     * Builds the world: the art, the catalogue, the map, and the units put going through their own
     * calls.
     */
    public static void init() {
        // Every other entry of sprites stays null, so paintFrame and addEffect must be given an id
        // from SPRITE_IDS.
        for (int i = 0; i < SPRITE_IDS.length; i++) {
            sprites[SPRITE_IDS[i]] = SpriteSet.load(SPRITE_IDS[i], SPRITE_IDS[i] == 24 ? GENERATOR_RECTS : null);
        }
        // Icon i plays animation i of sprite 12.
        for (int i = 0; i < iconSprites.length; i++) {
            iconSprites[i] = new SpriteInstance();
            iconSprites[i].setSpriteSet(sprites[12]);
            iconSprites[i].setAnimation(i, -1);
        }
        // Cleared before the catalogue is filled again, so a second init does not add a second set
        // of templates that create would never reach.
        ObjectVector[] lists = { mapUnits, projectiles, playerBattleUnits, enemyBattleUnits, tempUnits, removalQueue, catalogue, inventory, items, armyUnits };
        for (int i = 0; i < lists.length; i++) {
            lists[i].removeAllElements();
        }
        Arrays.fill(effects, null);
        Arrays.fill(texts, null);
        // -1 is the never-started mark.
        Arrays.fill(timerEnds, -1);
        powerTotal = armorTotal = incomeTotal = 0;
        battleResult = -1;

        // the catalogue; stat 0 is the kind's id
        // 0: the road piece whose stat 38 each walkable road cell beside a unit gives
        template(24, 8, 0, 0, 1, 1, 4, KIND_STATIC, 6, 0, 7, 0, 8, 0, 37, 0, 38, 2);
        // 1: a generator
        template(24, 8, 0, 1, 1, 1, 4, KIND_STATIC, 6, 0, 7, 0, 8, 0, 37, 7, 38, 10);
        // 2: a barracks (stat 21 8: its bonus goes to the power and armor totals)
        template(20, 2, 0, 2, 1, 1, 2, 10, 3, 0, 4, 0, 6, 30, 7, 0, 8, 1, 20, 0, 21, 8, 22, 100, 24, 10);
        // 3: a walker
        template(21, 4, 0, 3, 3, 1, 4, KIND_LIVING | KIND_HUMANOID, 6, 0, 7, 0, 8, 1, 11, 600);
        // 4: a flyer
        template(22, 5, 0, 4, 3, 2, 4, KIND_FLYING, 6, 0, 7, 0, 8, 1);
        // 5: a production lane
        template(23, 6, 0, 5, 4, KIND_STATIC, 6, 0, 7, 0, 8, 1);
        // 6: a player soldier
        template(25, 7, 0, 6, 2, 10, 3, 1, 4, KIND_LIVING | KIND_HUMANOID, 6, 0, 7, 1, 8, 1, 18, 60, 21, 0, 22, 8, 24, 10, 25, 0, 28, 100, 32, 1, 33, 2, 34, 1, 54, 0, 56, 0);
        // 7: an enemy soldier
        template(26, 7, 0, 7, 2, 10, 3, 1, 4, KIND_LIVING | KIND_BEAST, 6, 0, 7, 0, 8, 1, 18, 60, 21, 0, 22, 8, 24, 10, 25, 1, 28, 80, 32, 2, 33, 2, 34, 1, 54, 0, 56, 1);
        // 8: a projectile
        template(27, 11, 0, 8, 3, 0, 4, 0, 6, 0, 7, 0, 8, 1, 41, 3, 42, 5, 43, 0, 44, 1, 45, 30, 46, 1, 47, 3);
        // 9: an item
        template(28, 9, 0, 9, 4, 0, 6, 0, 39, 1);
        // 10: a recruit
        template(21, 1, 0, 10, 3, 1, 4, KIND_LIVING, 7, 0, 8, 1, 18, 50, 24, 20);
        // 11: a tower (stat 21 0: it fires)
        template(20, 2, 0, 11, 1, 1, 2, 10, 3, 0, 4, 0, 6, 31, 7, 0, 8, 1, 20, 2, 21, 0, 22, 6, 24, 10);
        // 12: a farm (stat 21 2: it collects)
        template(20, 2, 0, 12, 1, 1, 2, 10, 3, 0, 4, 0, 6, 32, 7, 0, 8, 1, 20, 0, 21, 2, 22, 6, 24, 10);

        // the map: two roads crossing at the centre, a path zone around the crossing, a blocked pond
        mapCells = new MapCell[mapCols][mapRows];
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                // The third argument cycles 0..3 over the grid: col 1, row 2 gives 9 % 4, which is
                // 1.
                mapCells[col][row] = new MapCell(col, row, (col * 7 + row) % 4);
            }
        }
        // Col 10, row 4.
        MapCell centre = mapCells[mapCols / 2][mapRows / 2];
        centre.setFlag(MapCell.FLAG_ROAD, true);
        centre.setFlag(MapCell.FLAG_PATH_ZONE, true);
        for (int dir = 0; dir < 4; dir++) {
            // From centre 10, 4, dir 0 on an even col steps to 11, 3. The neighbour of that cell
            // in dir 1, on an odd col, is 12, 4, and it also joins the path zone.
            MapCell cell = neighbor(centre, dir);
            cell.setFlag(MapCell.FLAG_PATH_ZONE, true);
            neighbor(cell, (dir + 1) % 4).setFlag(MapCell.FLAG_PATH_ZONE, true);
            // roads end a cell before the border, so every road cell has all four neighbours
            for (; neighbor(cell, dir) != null; cell = neighbor(cell, dir)) {
                cell.setFlag(MapCell.FLAG_ROAD, true);
            }
        }
        // Cols 9 to 11 of row 7.
        for (int col = 9; col <= 11; col++) {
            mapCells[col][7].setFlag(MapCell.FLAG_BLOCKED, true);
        }

        // two walkers on the roads
        for (int i = 0; i < 2; i++) {
            MapCell cell = randomFreeCell(true);
            // Bits 16 and 24 of a cell hold its col and row, as neighbor also reads them. Walkers
            // are added to mapUnits without placeUnit, so they are never a cell's occupant.
            BattleUnit walker = create(3, cell.getBits(16), cell.getBits(24));
            walker.resetPosition();
            mapUnits.addElement(walker);
        }
        // a production lane
        BattleUnit lane = create(5, 16, 5);
        // Set up from the cell it stands on, 16, 5.
        lane.initFromCell(0, mapCells[16][5]);
        // The lane becomes its cell's occupant, so isFreeCell treats that cell as taken.
        addToMap(lane);
        // a flyer
        BattleUnit flyer = create(4, 0, 0);
        flyer.resetPosition();
        flyer.chooseSpawnCell(true);
        mapUnits.addElement(flyer);
        // a building deploying beside a generator, whose bonus reaches it
        BattleUnit building = create(2, 4, 3);
        building.resetPosition();
        building.startWatch();
        addToMap(building);
        BattleUnit generator = create(1, 6, 3);
        generator.resetPosition();
        addToMap(generator);
        // Runs after both units are in mapUnits, so the building is already on the map when the
        // generator applies its bonus.
        generator.updateAreaBonus(false, true);
    }

    /**
     * Adds the unit to mapUnits and makes it its cell's occupant; releaseUnit undoes both.
     */
    private static void addToMap(BattleUnit unit) {
        mapUnits.addElement(unit);
        placeUnit(unit);
    }

    /**
     * Updates the input, timers, every unit in the lists, effects and texts, then takes the units
     * in the removal queue out of mapUnits.
     */
    public static void update(int dt) {
        // Input comes first, so every unit sees the same pointer state for the whole frame.
        GLLib.updateInput();
        // Advanced before the units run, so timers started or checked during this frame measure
        // against the new time.
        gameTime += dt;
        ObjectVector[] lists = { mapUnits, playerBattleUnits, enemyBattleUnits, projectiles };
        for (int l = 0; l < lists.length; l++) {
            // backwards, as a unit may take itself out of its list
            for (int i = lists[l].count - 1; i >= 0; i--) {
                ((BattleUnit)lists[l].elements[i]).update(dt);
            }
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                // A finished effect frees its slot for the next addEffect.
                effects[i].update(dt);
                if (effects[i].isFinished()) {
                    effects[i] = null;
                }
            }
        }
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                textTime[i] -= dt;
                // Integer division: a dt under 20 moves nothing, while dt 33 lifts the text by 1
                // pixel.
                textY[i] -= dt / 20;
                if (textTime[i] <= 0) {
                    texts[i] = null;
                }
            }
        }
        // Units queued during this frame leave mapUnits only after every list has been walked.
        for (int i = 0; i < removalQueue.count; i++) {
            mapUnits.removeElement(removalQueue.elements[i]);
        }
        removalQueue.removeAllElements();
    }

    /**
     * Map, map units, battle units and projectiles, effects, texts and the HUD.
     */
    public static void paint(af g) {
        // Set first, as the effects' paint takes no graphics argument and draws into
        // GLLib.graphics.
        GLLib.graphics = g;
        g.setColor(0xFF1E2A1E);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                MapCell cell = mapCells[col][row];
                // A cell that is not walkable gets its colour first, whatever its flags, and road
                // comes before path zone.
                int color = !cell.isWalkable() ? 0xFF3050A0 : cell.hasFlag(MapCell.FLAG_ROAD) ? 0xFF9A9A9A : cell.hasFlag(MapCell.FLAG_PATH_ZONE) ? 0xFFC8B070 : 0xFF3C7830;
                g.setColor(color);
                // Each cell is a tileStepX - 1 by tileStepY - 1 rect centred on its point, which
                // leaves a 1-pixel gap between cells. Cell 1, 0 is centred at world 32, 0.
                g.fillRect(screenX(cellToX(col, row)) - tileStepX / 2, screenY(cellToY(col)) - tileStepY / 2, tileStepX - 1, tileStepY - 1);
            }
        }
        for (int i = 0; i < mapUnits.count; i++) {
            ((BattleUnit)mapUnits.elements[i]).draw(g);
        }
        ObjectVector[] lists = { playerBattleUnits, enemyBattleUnits, projectiles };
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].count; i++) {
                ((BattleUnit)lists[l].elements[i]).drawOverlay(g);
            }
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                // The slot's position is copied in on every paint, so moveEffect shows on the next
                // frame.
                effects[i].x = effectX[i];
                effects[i].y = effectY[i];
                effects[i].paint();
            }
        }
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                g.setColor(textColor[i]);
                g.setTextSize(18);
                // Screen texts are drawn at their stored coordinates; world texts go through the
                // camera.
                g.drawString(texts[i], textOnScreen[i] ? textX[i] : screenX(textX[i]), textOnScreen[i] ? textY[i] : screenY(textY[i]), af.HCENTER | af.VCENTER);
            }
        }
        Hud.paint(g);
        // Run every frame, so the totals line always shows the current powerTotal, armorTotal and
        // incomeTotal.
        refreshPanel(0, true);
        Hud.drawText(0, panelText + "  Coins " + coinsCollected + "  Points " + pointsCollected + "  Gems " + gemsCollected, 8, 6, 0);
    }

    public static int cellToX(int col, int row) {
        // Col 3, row 2 gives 2 * 64 + 32, which is 160.
        return row * 2 * tileStepX + (col & 1) * tileStepX;
    }

    public static int cellToY(int col) {
        return col * tileStepY;
    }

    public static boolean isInMap(int col, int row) {
        return (col >= 0) && (col < mapCols) && (row >= 0) && (row < mapRows);
    }

    /**
     * The col and row step to the neighbour in dir: 0 down-left, 1 down-right, 2 up-right, 3
     * up-left. Odd cols lie half a tile to the right, so the row step depends on the col.
     */
    public static void getNeighborOffset(int col, int dir, int[] out) {
        boolean odd = (col & 1) != 0;
        out[0] = dir < 2 ? 1 : -1;
        // Col 4 (even) with dir 0 gives 1, -1; col 5 (odd) with dir 0 gives 1, 0; col 4 with dir 2
        // gives -1, 0.
        out[1] = (dir == 0) || (dir == 3) ? (odd ? 0 : -1) : (odd ? 1 : 0);
    }

    /**
     * Scratch output for neighbor, overwritten by each call.
     */
    private static int[] offset = new int[2];

    /**
     * The neighbour in dir, or null outside the map.
     */
    public static MapCell neighbor(MapCell cell, int dir) {
        int col = cell.getBits(16);
        getNeighborOffset(col, dir, offset);
        int nextCol = col + offset[0];
        int nextRow = cell.getBits(24) + offset[1];
        return isInMap(nextCol, nextRow) ? mapCells[nextCol][nextRow] : null;
    }

    /**
     * 0 and 2, 1 and 3 are opposite; -1 stays -1.
     */
    public static int oppositeDirection(int dir) {
        // 0 gives 2, 1 gives 3, 3 gives 1.
        return dir == -1 ? -1 : (dir + 2) % 4;
    }

    /**
     * Positive when px, py lies left of the line from x1, y1 to x2, y2 (screen y grows down), 0 on
     * it.
     */
    public static int sideOf(int x1, int y1, int x2, int y2, int px, int py) {
        // The 2-D cross product. For the line from 0, 0 to 10, 0 the point 0, -5 gives 50: above
        // the line on screen, which is left when facing along +x.
        return (px - x1) * (y2 - y1) - (py - y1) * (x2 - x1);
    }

    /**
     * from at t 0 to to at t dur, clamped.
     */
    public static int interpolate(int from, int to, int t, int dur, boolean ease) {
        if (dur <= 0 || t >= dur) {
            return to;
        }
        // The long product keeps (to - from) * t from overflowing, and a negative t counts as 0.
        // From 0 to 100 at t 25 of 100 gives 25.
        return from + (int)((long)(to - from) * Math.max(0, t) / dur);
    }

    public static int screenX(int x) {
        return x - cameraX;
    }

    public static int screenY(int y) {
        return y - cameraY;
    }

    public static void toScreen(int x, int y, int[] out, boolean clamp) {
        out[0] = screenX(x);
        out[1] = screenY(y);
    }

    public static void project(int x, int y, int[] out) {
        toScreen(x, y, out, false);
    }

    /**
     * True when the unit's anchor lies within a tile of the screen.
     */
    public static boolean isOnScreen(BattleUnit unit) {
        int x = screenX(unit.posX);
        int y = screenY(unit.posY);
        // The margin is one tile on the left, top and right but two tiles below, so y may reach
        // screenHeight + 64.
        return (x >= -tileSize) && (x <= screenWidth + tileSize) && (y >= -tileSize) && (y <= screenHeight + 2 * tileSize);
    }

    public static boolean isLowRes() {
        return screenWidth < 480;
    }

    /**
     * The first unit of that type whose stat equals value, from the catalogue or from the placed
     * units.
     */
    public static BattleUnit findUnit(int type, int stat, int value, boolean fromCatalogue) {
        // The first match in list order wins.
        ObjectVector list = fromCatalogue ? catalogue : mapUnits;
        for (int i = 0; i < list.count; i++) {
            BattleUnit unit = (BattleUnit)list.elements[i];
            if ((unit.type == type) && (unit.getStat(stat) == value)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The nearest unit of the other side, a living one when alive is set.
     */
    public static BattleUnit findTarget(BattleUnit from, boolean alive) {
        // A unit targets the list of the other side. The result is null when that list is empty,
        // or when alive is set and nothing in it is alive.
        ObjectVector list = from.enemy ? playerBattleUnits : enemyBattleUnits;
        BattleUnit best = null;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < list.count; i++) {
            BattleUnit unit = (BattleUnit)list.elements[i];
            long dx = unit.posX - from.posX;
            long dy = unit.posY - from.posY;
            // Squared distances in long avoid int overflow. The strict < keeps the earlier unit on
            // a tie.
            if ((!alive || unit.isAlive()) && (dx * dx + dy * dy < bestDist)) {
                best = unit;
                bestDist = dx * dx + dy * dy;
            }
        }
        return best;
    }

    public static boolean listContains(ObjectVector list, Object object, int mode) {
        return list.indexOf(object) >= 0;
    }

    public static BattleUnit unitAtSlot(boolean enemy, int slot) {
        ObjectVector list = enemy ? enemyBattleUnits : playerBattleUnits;
        for (int i = 0; i < list.count; i++) {
            BattleUnit unit = (BattleUnit)list.elements[i];
            // Hidden units are skipped, so a slot whose only unit is hidden reads as empty.
            if ((unit.slot == slot) && !unit.isHidden()) {
                return unit;
            }
        }
        return null;
    }

    public static void placeUnit(BattleUnit unit) {
        // Overwrites whatever occupant the cell had and leaves any cell the unit held before as it
        // was.
        mapCells[unit.col][unit.row].occupant = unit;
    }

    /**
     * Takes a unit off the map and frees its cell.
     */
    public static void releaseUnit(BattleUnit unit) {
        mapUnits.removeElement(unit);
        // The cell is cleared only while this unit is still its occupant, so a unit that another
        // placeUnit displaced does not free the newcomer's cell.
        if (isInMap(unit.col, unit.row) && (mapCells[unit.col][unit.row].occupant == unit)) {
            mapCells[unit.col][unit.row].occupant = null;
        }
    }

    public static void addUnit(BattleUnit unit, int count) {
        for (int i = 0; i < count; i++) {
            // The first entry is the unit itself and the rest are copies; a count of 0 adds
            // nothing.
            armyUnits.addElement(i == 0 ? unit : unit.copy());
        }
    }

    public static void addToInventory(BattleUnit unit, byte tier) {
        inventory.addElement(unit);
    }

    public static void collectItem(BattleUnit unit, boolean show, boolean sell, boolean quick) {
        items.addElement(unit);
    }

    /**
     * In the map, walkable, no road, not reserved and unoccupied.
     */
    public static boolean isFreeCell(int col, int row) {
        if (!isInMap(col, row)) {
            return false;
        }
        MapCell cell = mapCells[col][row];
        return cell.isWalkable() && !cell.hasFlag(MapCell.FLAG_ROAD) && !cell.isReserved() && (cell.occupant == null);
    }

    /**
     * A random free road cell that no walker has locked, or a random free cell; null when none.
     */
    public static MapCell randomFreeCell(boolean road) {
        ObjectVector cells = new ObjectVector();
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                MapCell cell = mapCells[col][row];
                // isFreeCell rejects road cells, so the two modes pick from cells that never
                // overlap.
                if (road ? cell.hasFlag(MapCell.FLAG_ROAD) && cell.isWalkable() && !cell.hasFlag(MapCell.FLAG_STEP_LOCK) && (cell.occupant == null) : isFreeCell(col, row)) {
                    cells.addElement(cell);
                }
            }
        }
        // randomRange(0, count) gives an index from 0 to count - 1.
        return (MapCell)cells.elementAt(GLLib.randomRange(0, cells.count));
    }

    /**
     * Nothing lands while the player arranges the map.
     */
    public static boolean isSpawnBlocked() {
        return editMode || moveMode;
    }

    /**
     * Drops the step locks of cells that no walking walker stands on, such as the one a respawned
     * walker left.
     */
    public static void resetWalker() {
        // Every lock is cleared first, so a cell that a walker has left loses its lock.
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapRows; row++) {
                mapCells[col][row].setFlag(MapCell.FLAG_STEP_LOCK, false);
            }
        }
        for (int i = 0; i < mapUnits.count; i++) {
            BattleUnit unit = (BattleUnit)mapUnits.elements[i];
            // Type 4 is the walker template's type. Only walkers in state 1 lock their cell again.
            if ((unit.type == 4) && (unit.state == 1)) {
                mapCells[unit.col][unit.row].setFlag(MapCell.FLAG_STEP_LOCK, true);
            }
        }
    }

    /**
     * A transform has shown: the unit goes on as its kind does after an action.
     */
    public static void transformUnit(BattleUnit unit) {
        unit.finishAction();
        refreshStats(true, true);
    }

    public static void onUnitSpawned(BattleUnit unit) {
        // Records the sprite id and owner slot of the new unit.
        trackEvent(39268, new int[] { unit.spriteId, unit.ownerSlot });
    }

    public static boolean isBattleMode() {
        return battleMode != 0;
    }

    /**
     * Takes power from the target's hit points (stat 28); true when it falls, that is when this
     * damage takes a unit that still had hit points down to 0.
     */
    public static boolean applyDamage(BattleUnit attacker, BattleUnit target, int power) {
        int before = target.getStat(28);
        int hp = Math.max(0, before - power);
        target.setAttribute(28, hp);
        // 30 hit points hit for 50 fall to 0 and give true; a second hit on that 0 gives false, so
        // a kill is reported only once.
        return before > 0 && hp == 0;
    }

    /**
     * Ends the battle when a side has no living unit left.
     */
    public static void checkBattleEnd() {
        if ((battleResult == -1) && ((unitCounts[0] == 0) || (unitCounts[1] == 0))) {
            // When both sides reach 0 together, the enemy count is 0 and the player wins. The
            // check runs only while battleResult is -1, so the result is set once.
            battleResult = unitCounts[1] == 0 ? 1 : 0;
            logEvent(new int[] { 50, battleResult });
        }
    }

    /**
     * The duel is over for the unit: it goes back to what it did before.
     */
    public static void endDuel(BattleUnit unit) {
        unit.restoreState();
    }

    public static void onUnitLost(boolean enemy) {
        int side = enemy ? 1 : 0;
        // Never goes below 0.
        unitCounts[side] = Math.max(0, unitCounts[side] - 1);
    }

    /**
     * The last enemy fell in a boss battle: the player wins.
     */
    public static void onLastEnemy(BattleUnit unit) {
        checkBattleEnd();
    }

    public static void updateArmies() {
        updateStats();
    }

    /**
     * Derived stats of the battle units: 61 the hit points (stat 28) and 62 the power (stat 22),
     * the player's raised by the armor and power totals in percent.
     */
    public static void updateStats() {
        ObjectVector[] lists = { playerBattleUnits, enemyBattleUnits };
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].count; i++) {
                BattleUnit unit = (BattleUnit)lists[l].elements[i];
                int armor = unit.enemy ? 0 : armorTotal;
                int power = unit.enemy ? 0 : powerTotal;
                // Computed from the base stats each time, so repeated calls do not compound. 80
                // hit points with armorTotal 25 give 80 * 125 / 100, which is 100; the division
                // truncates.
                unit.setAttribute(61, unit.getStat(28) * (100 + armor) / 100);
                unit.setAttribute(62, unit.getStat(22) * (100 + power) / 100);
            }
        }
    }

    public static void startTimer(int id, long ms) {
        // Starting a running timer again restarts it from now.
        timerEnds[id] = gameTime + ms;
    }

    /**
     * False while the timer runs or was never started.
     */
    public static boolean isTimerDone(int id) {
        return (timerEnds[id] >= 0) && (gameTime >= timerEnds[id]);
    }

    public static boolean isLiving(BattleUnit unit) {
        return (unit.getStat(4) & KIND_LIVING) != 0;
    }

    public static boolean isLeader(BattleUnit unit) {
        return (unit.getStat(4) & KIND_LEADER) != 0;
    }

    public static boolean isBeast(BattleUnit unit) {
        return (unit.getStat(4) & KIND_BEAST) != 0;
    }

    public static boolean isHumanoid(BattleUnit unit) {
        return (unit.getStat(4) & KIND_HUMANOID) != 0;
    }

    public static boolean isFlying(BattleUnit unit) {
        return (unit.getStat(4) & KIND_FLYING) != 0;
    }

    public static boolean isMechanical(BattleUnit unit) {
        return (unit.getStat(4) & KIND_MECHANICAL) != 0;
    }

    public static boolean isStatic(BattleUnit unit) {
        return (unit.getStat(4) & KIND_STATIC) != 0;
    }

    public static void addPower(int value) {
        powerTotal += value;
    }

    public static void addArmor(int value) {
        armorTotal += value;
    }

    public static void addIncome(int value) {
        incomeTotal += value;
    }

    public static int getCapacity() {
        return capacity;
    }

    public static int getUsed() {
        // Each inventory entry takes one place against capacity.
        return inventory.count;
    }

    public static void addTapReward(int side, int power) {
        tapRewards[side] += power;
    }

    /**
     * Recounts the living battle units of both sides.
     */
    public static void refreshUnits() {
        ObjectVector[] lists = { playerBattleUnits, enemyBattleUnits };
        for (int l = 0; l < lists.length; l++) {
            // The recount replaces whatever onUnitLost has counted down.
            unitCounts[l] = 0;
            for (int i = 0; i < lists[l].count; i++) {
                if (((BattleUnit)lists[l].elements[i]).isAlive()) {
                    unitCounts[l]++;
                }
            }
        }
    }

    public static void refreshStats(boolean units, boolean panel) {
        updateStats();
    }

    /**
     * Rebuilds the HUD's line of totals; paint calls it before each frame's line is drawn.
     */
    public static void refreshPanel(int panel, boolean show) {
        panelText = "Power " + powerTotal + "  Armor " + armorTotal + "  Income " + incomeTotal;
    }

    public static void incrementCounter(int id, int n) {
        counters[id] += n;
    }

    public static int getLevel() {
        return level;
    }

    public static int getLevelValue(int level, int index) {
        // Rows are indexed from 0, so getLevelValue(0, 1) is 100, the xp entry of the row for
        // level 1.
        return levels[level][index];
    }

    public static boolean hasProgress() {
        return progress > 0;
    }

    public static int getProgress() {
        return progress;
    }

    /**
     * To the nearest multiple of 5; values under 5 stay.
     */
    public static int roundValue(int value) {
        // (value + 2) / 5 * 5 turns 12 into 10 and 13 into 15.
        return value < 5 ? value : (value + 2) / 5 * 5;
    }

    /**
     * A unit with a bonus deploys at a discount.
     */
    public static boolean hasDiscount(BattleUnit unit) {
        return unit.getBonus() > 0;
    }

    /**
     * The extra label's value grows with the level.
     */
    public static int getSecondaryValue(int value) {
        // At level 0 the value stays as it is; at level 2 it triples.
        return value * (level + 1);
    }

    /**
     * Healing is half the damage roll, at least 1.
     */
    public static int convertDamage(int value) {
        // 7 gives 3, and 1 gives 1.
        return Math.max(1, value / 2);
    }

    public static void paintFrame(af g, int spriteId, int frame, int x, int y, int flags) {
        sprites[spriteId].paintFrame(g, frame, x, y, flags);
    }

    /**
     * Plays an animation of a sprite at screen x, y in a free slot, which is freed when it
     * finishes; -1 when all slots are taken.
     */
    public static int addEffect(int spriteId, int palette, int anim, int x, int y, int loops, int flags, int clipX, int clipY, int clipW, int clipH, int layer) {
        // The first free slot is used. Of the arguments, only spriteId, anim, loops, x and y are
        // read.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                SpriteInstance effect = new SpriteInstance();
                effect.setSpriteSet(sprites[spriteId]);
                effect.setAnimation(anim, loops);
                effects[i] = effect;
                moveEffect(i, x, y);
                return i;
            }
        }
        return -1;
    }

    public static void moveEffect(int slot, int x, int y) {
        // slot must be one that addEffect returned; paint copies these values into the effect each
        // frame.
        effectX[slot] = x;
        effectY[slot] = y;
    }

    /**
     * A text that rises for duration * 10 ms; colour 0 coins, 1 damage, 2 points, 3 gems, others
     * plain. Screen texts are placed on the screen, the others in the world.
     */
    public static void addFloatingText(String text, int x, int y, int anchor, int color, int speed, int alpha, int delay, int duration, boolean wrap, boolean onScreen) {
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null) {
                texts[i] = text;
                textX[i] = x;
                textY[i] = y;
                // In ms, the unit that update takes off with dt: a duration of 100 lasts 1000 ms.
                // A text arriving when all 16 slots are taken is not shown.
                textTime[i] = duration * 10;
                textColor[i] = color == 0 ? 0xFFFFD700 : color == 1 ? 0xFFFF4040 : color == 2 ? 0xFF40FF40 : color == 3 ? 0xFF40E0FF : 0xFFFFFFFF;
                textOnScreen[i] = onScreen;
                return;
            }
        }
    }

    /**
     * action 0 shows damage, 2 healing, 1 the extra label.
     */
    public static void showDamage(int action, int value, int x, int y, int kind, boolean onScreen, boolean auto) {
        // Any action but 0 gets a plus sign and colour 2. Action 0 with value 12 shows -12 in
        // colour 1 for 1000 ms.
        addFloatingText((action == 0 ? "-" : "+") + value, x, y, 3, action == 0 ? 1 : 2, 10, 255, 0, 100, false, onScreen);
    }

    /**
     * Text id as the string resource text_<id>, with arg in it.
     */
    public static String formatText(int id, String arg) {
        Context context = AndroidWrapper.getContext();
        // Id 5 names the resource text_5. getIdentifier gives 0 when no such resource exists, and
        // getString then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier("text_" + id, "string", context.getPackageName()), arg);
    }

    /**
     * value, capped at max, with thousands separators when grouped.
     */
    public static String formatNumber(int value, boolean grouped, int max) {
        value = Math.min(value, max);
        // The separator follows the default locale: 12345 shows as 12,345 in English.
        return grouped ? String.format("%,d", value) : String.valueOf(value);
    }

    public static void showTip(int id) {
        tipId = id;
    }

    public static void setHint(int id) {
        hintId = id;
    }

    /**
     * Hands a game event to the app's event queue.
     */
    public static void triggerEvent(int value, boolean now) {
        // now is posted boxed as a Boolean.
        EventNotifier.postEvent(value, Boolean.valueOf(now));
    }

    /**
     * Plays the placeholder sound for sound id, which counts as playing for SOUND_MS.
     */
    public static void playSound(int id, int channel) {
        // The same loaded sound plays for every id.
        if (GameEngine.soundPool != null) {
            GameEngine.soundPool.play(GameEngine.soundId, 1f, 1f, channel, 0, 1f);
        }
        // Set even when no sound pool exists, so isSoundPlaying still answers for SOUND_MS.
        soundEnds[id] = gameTime + SOUND_MS;
    }

    public static void playSfx(int id) {
        playSound(id, 1);
    }

    public static boolean isSoundPlaying(int id) {
        // A sound played at gameTime 1000 counts as playing up to 1299.
        return soundEnds[id] > gameTime;
    }

    public static String describe(int layer) {
        return "layer " + layer;
    }

    public static boolean isEditMode() {
        return editMode;
    }

    public static boolean isMoveMode() {
        return moveMode;
    }

    public static boolean isFastMode() {
        return fastMode;
    }

    public static boolean isTutorial() {
        return tutorial;
    }

    public static boolean isInputEnabled() {
        return inputEnabled;
    }

    public static void selectUnit(BattleUnit unit, boolean show) {
        selectedUnit = unit;
    }

    public static String readSetting(String key) {
        // A key that is not yet stored gives "0".
        return PreferenceManager.getDefaultSharedPreferences(AndroidWrapper.getContext()).getString(key, "0");
    }

    // The analytics and remote-session servers are not rebuilt, so the records go to the debug
    // log.

    public static void logEvent(int[] values) {
        // Written through GLLib.log to the debug log.
        GLLib.log("logEvent " + Arrays.toString(values));
    }

    public static void trackEvent(int id, int[] values) {
        GLLib.log("trackEvent " + id + " " + Arrays.toString(values));
    }

    public static void trackEventText(int id, String[] values) {
        GLLib.log("trackEventText " + id + " " + Arrays.toString(values));
    }

    public static void sendEvent(int[] values, boolean remote) {
        GLLib.log("sendEvent " + Arrays.toString(values));
    }

    public static void signal(int event) {
        GLLib.log("signal " + event);
    }

    // Save buffer: bytes big-endian, booleans packed 8 to a byte from bit 0.

    /**
     * A byte write first closes a part-used bit byte.
     */
    private static void closeBits() {
        // After three booleans saveBitIndex is 3. Closing moves past that byte, so the next byte
        // is written at savePos + 1.
        if (saveBitIndex != 0) {
            saveBitIndex = 0;
            savePos += 1;
        }
    }

    public static void writeByte(int value) {
        closeBits();
        saveBuffer[savePos++] = (byte)value;
    }

    public static void writeShort(int value) {
        // High byte first; the byte cast keeps the low 8 bits of each shifted value.
        writeByte(value >> 8);
        writeByte(value);
    }

    public static void writeInt(int value) {
        // High half first, so an int takes four bytes, big-endian.
        writeShort(value >> 16);
        writeShort(value);
    }

    /**
     * A 2-byte count, then 4 bytes each.
     */
    public static void writeInts(int[] values) {
        // The count is stored in 16 bits, so readInts gets it back only for up to 65535 values.
        writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            writeInt(values[i]);
        }
    }

    public static void writeBoolean(boolean value) {
        if (saveBitIndex == 0) {
            // A new bit byte is cleared first, because the buffer may still hold an earlier save
            // and the OR below only sets bits.
            saveBuffer[savePos] = 0;
        }
        if (value) {
            saveBuffer[savePos] |= (byte)(1 << saveBitIndex);
        }
        // After eight booleans the byte is full and savePos moves on without closeBits.
        if (++saveBitIndex == 8) {
            saveBitIndex = 0;
            savePos += 1;
        }
    }

    /**
     * Unsigned; pos -1 reads at savePos and moves past it, another pos only reads there.
     */
    public static int readShort(int pos) {
        if (pos != -1) {
            // The masks make the result unsigned: bytes 0x12, 0x34 give 4660, and a short written
            // as -1 reads back as 65535.
            return ((saveBuffer[pos] & 0xFF) << 8) | (saveBuffer[pos + 1] & 0xFF);
        }
        // Mirrors the write side, which closed any open bit byte before a byte write, so both
        // sides skip the same bits.
        closeBits();
        int value = readShort(savePos);
        savePos += 2;
        return value;
    }

    public static int readInt(int pos) {
        if (pos != -1) {
            // The unsigned high half shifted left by 16 restores the sign, so -1 round-trips.
            return (readShort(pos) << 16) | readShort(pos + 2);
        }
        closeBits();
        int value = readInt(savePos);
        savePos += 4;
        return value;
    }

    public static int[] readInts() {
        // Reads the 2-byte count, then that many ints, in the order writeInts wrote them.
        int[] values = new int[readShort(-1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = readInt(-1);
        }
        return values;
    }

    public static boolean readBoolean() {
        // Takes the bits in the order writeBoolean set them, from bit 0 of the byte at savePos.
        boolean value = (saveBuffer[savePos] & (1 << saveBitIndex)) != 0;
        if (++saveBitIndex == 8) {
            saveBitIndex = 0;
            savePos += 1;
        }
        return value;
    }
}
