/*
 * Models one game unit whose behaviour is chosen by its type and driven by update(dt). Callers set
 * state and phaseTicks, directly or through helpers such as beginAttack, strike, die and
 * startWatch; update copies state into prevState and runs that state's branch, so a new state
 * takes effect from the next update. Timed states share moveTimer and moveDuration, which setTimer
 * arms and tick counts down. Stats sit XOR-masked in statValues and are reached only through the
 * per-type index table unitAttributes, via getStat and setAttribute. serialize writes, in a fixed
 * order, the fields that deserialize reads back, and getSaveSize counts the same bytes.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import a.a.b.af;

public final class BattleUnit
{
  public static boolean debugMode;
  /**
   * Indexed first by unit type, then by attribute number. Each entry is that attribute's slot in
   * statValues, or -1 when the type lacks it. The last entry holds the slot count the constructor
   * allocates.
   */
  public static byte[][] unitAttributes;
  /**
   * Scratch arrays shared by every unit. Any bounds or frame-point lookup overwrites them, so a
   * caller must read the results before the next such call.
   */
  static int[] tmpBounds = new int[4];
  private static int[] tmpPoint = new int[4];
  /**
   * getStat replaces attribute 58 with 107671 when the attribute's low 16 bits equal this value.
   */
  private static int hashSalt = 7671;
  /**
   * Offset of the secondary value label that fire draws, measured from the unit's frame point.
   */
  private static int labelDx = -35;
  private static int labelDy = 50;
  SpriteInstance sprite;
  /**
   * Counts down in milliseconds from moveDuration. tick clamps it at 0, and most timed states test
   * for 0 before moving on.
   */
  int moveTimer;
  boolean stunned;
  boolean frozen;
  private int cardSlot;
  int rageLevel;
  boolean rageActive;
  boolean autoPlay;
  public int shotCount;
  int altSprite;
  int savedMapX;
  int savedMapY;
  int carried;
  int altFrame;
  int altSet;
  private int bonus;
  private int rate;
  private int laneIndex;
  public BattleUnit attached;
  boolean blocked;
  boolean guarded;
  int layer;
  /**
   * update copies state into prevState and dispatches on prevState. Code that tests prevState
   * therefore sees the state that ran during the last update, not a request made since.
   */
  public int state;
  int nextState;
  int nextSubstate;
  /**
   * The substate written together with state; phase follows it one update later. In state 7 it
   * selects a fight stage, and in other states 0 marks a fresh entry.
   */
  public int phaseTicks;
  private int actionType;
  private int actionParam;
  public int effectId;
  boolean marked;
  boolean hidden;
  boolean invulnerable;
  boolean enemy;
  boolean retreating;
  private boolean fromAttacker;
  private boolean effectFollows;
  private boolean initialized;
  int hpMax;
  /**
   * Sprite set, action, param and mode that spawnAt defers until its intro animation in state 10
   * ends.
   */
  private int nextAction;
  private int nextParam;
  private int nextMode;
  private int nextSprite;
  int ownerSlot;
  public BattleUnit owner;
  /**
   * Last value rollSlot drew for a type 4 unit.
   */
  private int randomSlot;
  boolean shielded;
  boolean forceCarry;
  /**
   * Number of further steps for which pickNextCell keeps the current lastDir; -1 forces a random
   * pick.
   */
  private int retryCount;
  private int targetX;
  private int targetY;
  private int targetCol;
  private int targetRow;
  public int slot;
  int spawnX;
  int spawnY;
  int destX;
  int destY;
  int startX;
  int startY;
  int cooldown;
  private int waitTimer;
  public boolean hasMarker;
  BattleUnit target;
  boolean pathing;
  boolean rushing;
  int rushTimer;
  private int nextCol;
  private int nextRow;
  /**
   * Bits 0 to 3 mark the directions pickNextCell has drawn at random during the current call, so
   * 15 means all four were tried.
   */
  private int triedMask;
  /**
   * Endpoints that the walking and flying states interpolate between over moveDuration.
   */
  private int fromX;
  private int toX;
  private int fromY;
  private int toY;
  public int[] tmpStats;
  /**
   * Stat slots, each held XORed with 0xFFFFFFEF. The field is null for units built with the
   * no-argument constructor, which makes every getStat call return 0.
   */
  private int[] statValues;
  int moveDuration;
  int frame;
  int aux;
  int aux2;
  boolean engaged;
  boolean deployed;
  ObjectVector children;
  int colorOverride;
  /**
   * Delay saved by cancelAction and returned once by readDelay; -1 means none is saved.
   */
  private int pendingAction;
  public byte direction;
  boolean dead;
  boolean visible;
  int rangeTimer;
  /**
   * Direction of the last step taken, 0 to 3, or -1 when there is none.
   */
  private int lastDir;
  private boolean magnetUsed;
  private boolean bonusCollected;
  /**
   * Arrival counter for the flight in state 8; it cycles from 0 to 14.
   */
  private int targetCount;
  public boolean pendingRetreat;
  int heat;
  private boolean reachedTarget;
  private boolean reachedBase;
  int spriteId;
  int posX;
  int posY;
  int row;
  int col;
  public int type;
  int phase;
  int prevState;
  
  /**
   * Leaves statValues null and type 0, so getStat returns 0 for every attribute until deserialize
   * fills statValues.
   */
  public BattleUnit() {
    tmpStats = new int[4];
    statValues = null;
    moveDuration = 100;
    frame = 0;
    aux = 0;
    aux2 = 0;
    engaged = false;
    deployed = false;
    children = null;
    colorOverride = -1;
    pendingAction = -1;
    direction = -1;
    dead = false;
    visible = true;
    rangeTimer = -1;
    lastDir = -1;
    magnetUsed = false;
    bonusCollected = false;
    targetCount = 0;
    pendingRetreat = false;
    heat = 0;
    reachedTarget = false;
    reachedBase = false;
  }
  
  /**
   * Places the unit at cell (col, row) and sizes statValues from the type's table. phase and
   * prevState start at -1, so the first update counts as a state change.
   */
  public BattleUnit(int spriteId, int col, int row, int unitType) {
    tmpStats = new int[4];
    statValues = null;
    moveDuration = 100;
    frame = 0;
    aux = 0;
    aux2 = 0;
    engaged = false;
    deployed = false;
    children = null;
    colorOverride = -1;
    pendingAction = -1;
    direction = -1;
    dead = false;
    visible = true;
    rangeTimer = -1;
    lastDir = -1;
    magnetUsed = false;
    bonusCollected = false;
    targetCount = 0;
    pendingRetreat = false;
    heat = 0;
    reachedTarget = false;
    reachedBase = false;
    
    // the last entry of a type's attribute table holds the number of stored values
    int attrCount = unitAttributes[unitType][(unitAttributes[unitType].length - 1)];
    if (attrCount > 0) {
      statValues = new int[attrCount];
      for (int i = 0; i < statValues.length; i++) {
        // Each slot gets raw 16, which getStat unmasks like any other stored value.
        statValues[i] = 16;
      }
    }
    
    this.spriteId = spriteId;
    posX = Game.cellToX(col, row);
    posY = Game.cellToY(col);
    this.row = row;
    this.col = col;
    type = unitType;
    phase = -1;
    prevState = -1;
  }
  
  /**
   * Starts a screen effect at the unit and keeps its id in effectId. With follow set, the flags
   * add 8 for an enemy or 4 for a player to 3, and drawOverlay then re-sends the effect's own
   * stored point instead of the unit's position.
   */
  private void spawnEffect(int animation, boolean follow) {
    effectFollows = follow;
    int flags = follow ? (enemy ? 8 : 4) | 3 : 3;
    effectId = Game.addEffect(16, 0, animation, posX, posY, 1, flags, 0, 0, Game.screenWidth, Game.screenHeight, 10);
  }
  
  /**
   * Settles a tapped or landed projectile. With no target it pays out area damage or a tap reward
   * and then loot; with a target it hits that unit. Both paths end with onDefeat(false) and state
   * 19, where update drops the unit from Game.projectiles once its animation ends.
   */
  private void resolveAttack(BattleUnit target) {
    int power = getStat(45);
    if (target == null) {
      switch (actionType) {
      case 0: 
      case 4: {
        Game.showTip(42);
        int range = getStat(41) * Game.tileSize;
        // Each kill lowers power by Game.damageStep[1]: with power 30 and a step of 10, at most
        // three units die. The loop also stops when no target is within range or applyDamage
        // returns false.
        do {
          BattleUnit unit = Game.findTarget(this, true);
          // Range is stat 41 in tiles times tileSize, compared with GLLib.sqrt of the squared
          // distance.
          if ((unit == null) || (GLLib.sqrt((posX - unit.posX) * (posX - unit.posX) + (posY - unit.posY) * (posY - unit.posY)) > range) || (!Game.applyDamage(this, unit, power))) {
            break;
          }
          unit.die();
          power -= Game.damageStep[1];
        } while (power > 0);
        Game.refreshUnits();
        Game.checkBattleEnd();
        break;
      }
      case 1: 
      case 2: 
      case 5: 
      case 6: 
        // Action types 2 and 6 log 0; types 1 and 5 log 1.
        if ((actionType != 2) && (actionType != 6)) {
          Game.logEvent(new int[] { 43, 1 });
        } else {
          Game.logEvent(new int[] { 43, 0 });
        }
        Game.tapCount += 1;
        // Only the player's tap reward is paid here; an enemy's is paid in the branch that has a
        // target.
        if ((power > 0) && (!enemy)) {
          GLLib.log("Tap reward for player");
          Game.addTapReward(0, power);
          Game.addEffect(110, 0, 0, posX, posY, 1, 5, 0, 0, Game.screenWidth, Game.screenHeight, 10);
        }
        break;
      }
      
      // Coins are rolled between stat 46 and stat 47; the +1 covers randomRange's exclusive upper
      // bound.
      int coins = GLLib.randomRange(getStat(46), getStat(47) + 1);
      int offsetY;
      if (coins > 0) {
        Game.coinsCollected += coins;
        Game.addFloatingText(Game.formatText(2305, 
          Game.formatNumber(coins, false, Integer.MAX_VALUE)), posX, 
          posY, 3, 0, 10, 255, 0, 100, false, true);
        // Each reward shown pushes the next floating text 30 pixels lower. With both coins and
        // points, gems appear at posY + 60.
        offsetY = 30;
      } else {
        offsetY = 0;
      }
      
      int value = getStat(42);
      if (value > 0) {
        Game.pointsCollected += value;
        Game.addFloatingText(Game.formatText(2305, String.valueOf(value)), posX, posY + offsetY, 3, 2, 10, 255, 0, 100, false, true);
        offsetY += 30;
      }
      
      value = GLLib.randomRange(getStat(43), getStat(44) + 1);
      if (value > 0) {
        Game.gemsCollected += value;
        Game.addFloatingText(Game.formatText(2305, String.valueOf(value)), posX, posY + offsetY, 3, 3, 10, 255, 0, 100, false, true);
        Game.trackEvent(39268, new int[] { 0, value, 48594 });
      }
    }
    else {
      // With a target, action types 1, 2, 5 and 6 give an enemy tap reward. Types 3 and 7 deal
      // power to the target and kill it when applyDamage returns true.
      switch (actionType) {
      case 1: 
      case 2: 
      case 5: 
      case 6: 
        if ((power > 0) && (enemy)) {
          GLLib.log("Tap reward for enemy");
          Game.addTapReward(1, power);
          Game.addEffect(110, 0, 0, posX, posY, 1, 9, 0, 0, Game.screenWidth, Game.screenHeight, 10);
        }
        break;
      case 3: 
      case 7: 
        setSprite(16, 0, 1);
        if (Game.applyDamage(this, target, power)) {
          target.die();
          Game.checkBattleEnd();
        }
        break;
      }
    }
    
    onDefeat(false);
    state = 19;
    phaseTicks = 0;
  }
  
  /**
   * Chooses the neighbour cell for the next walking step, or returns null when none qualifies. A
   * kept direction is tried first; otherwise random directions are drawn, and the reverse of
   * lastDir is refused.
   */
  private MapCell pickNextCell(MapCell current)
  {
    // retryCount is the number of further steps that keep lastDir. Below 0, a new direction comes
    // from GLLib.randomRange(0, 4) and its bit is set in triedMask.
    if (retryCount >= 0) retryCount -= 1;
    triedMask = 0;
    MapCell nextCell = null;
    while (nextCell == null)
    {
      // every direction has been tried
      if (triedMask == 15) {
        // When the first full round fails, lastDir is cleared and all four directions are tried
        // again. A second full failure, with lastDir already -1, returns null.
        if (lastDir == -1) {
          retryCount = -1;
          return null;
        }
        lastDir = -1;
        triedMask = 0;
      }
      
      int nextDir;
      if (retryCount < 0) {
        nextDir = GLLib.randomRange(0, 4);
        triedMask |= 1 << nextDir;
        // The reverse is refused, but its bit stays set in triedMask so the round can still end.
        if (Game.oppositeDirection(lastDir) == nextDir) {
          continue;
        }
        // A newly drawn direction is then kept for GLLib.randomRange(1, 6) further steps.
        retryCount = GLLib.randomRange(1, 6);
      } else {
        nextDir = lastDir;
      }
      
      nextCell = Game.neighbor(current, nextDir);
      if (nextCell != null) {
        // While pathing, the cell must be free of the step lock, unreserved and unoccupied, and
        // must be road or path zone.
        if (pathing) {
          if ((nextCell.hasFlag(MapCell.FLAG_STEP_LOCK)) || (nextCell.isReserved()) || (nextCell.occupant != null))
          {
            retryCount = -1;
            nextCell = null;
          }
          if ((nextCell != null) && (!nextCell.hasFlag(MapCell.FLAG_ROAD)) && (!nextCell.hasFlag(MapCell.FLAG_PATH_ZONE)))
          {
            retryCount = -1;
            nextCell = null;
          }
        }
        else {
          // Off the path, the cell must be road, be walkable and lack the step lock.
          if (!nextCell.hasFlag(MapCell.FLAG_ROAD)) {
            retryCount = -1;
            nextCell = null;
          }
          if ((nextCell != null) && ((!nextCell.isWalkable()) || (nextCell.hasFlag(MapCell.FLAG_STEP_LOCK))))
          {
            retryCount = -1;
            nextCell = null;
          }
        }
      }
      else {
        // off the map: a kept direction is dropped too
        retryCount = -1;
      }
      if (nextCell != null) {
        // lastDir changes only on success, so a failed kept direction leaves it in place for the
        // reverse check.
        lastDir = nextDir;
        break;
      }
    }
    
    return nextCell;
  }
  
  /**
   * Slot of the attribute index for this type, or -1. Both getStat and setAttribute go through it.
   */
  private int attribute(int index) {
    return unitAttributes[type][index];
  }
  
  /**
   * Position is computed from the elapsed time before this update's tick, so it trails the timer
   * by one tick.
   */
  private void interpolatePosition(int dt)
  {
    posX = Game.interpolate(fromX, toX, moveDuration - moveTimer, moveDuration, false);
    posY = Game.interpolate(fromY, toY, moveDuration - moveTimer, moveDuration, false);
    tick(dt);
    
    // rushTimer stops counting once it is negative. The walking state rearms it to 60000 when a
    // rushing unit starts a step with the timer at or below 0.
    if (rushTimer >= 0) rushTimer -= dt;
  }
  
  /**
   * Removes this unit's current share, getTravelTime() minus stat 22, from the totals kept for
   * stat 21 values 8 and 10. Must be paired with addShare around a bonus change.
   */
  private void removeShare()
  {
    int delta = getTravelTime() - getStat(22);
    switch (getStat(21)) {
    case 8: 
      Game.addPower(-delta);
      Game.addArmor(-delta);
      break;
    case 10: 
      Game.addIncome(-delta);
    }
  }
  
  /**
   * Mirrors removeShare. getTravelTime scales by getBonus(), so the delta added here differs from
   * the one removed by exactly the bonus change made between the two calls.
   */
  private void addShare()
  {
    int base = getStat(22);
    int delta = getTravelTime() - base;
    
    switch (getStat(21)) {
    case 8: 
      Game.addPower(delta);
      Game.addArmor(delta);
      break;
    case 10: 
      Game.addIncome(delta);
    }
  }
  
  /**
   * Returns the delay saved by cancelAction once and then clears it. A later call falls back to
   * stat 22, or to computeCost(0) for a type 2 unit whose stat 6 is 37. getTravelTime also goes
   * through here, so it consumes a saved delay too.
   */
  private int readDelay() {
    int delay;
    if (pendingAction != -1) {
      delay = pendingAction;
      pendingAction = -1;
    }
    else {
      delay = (type == 2) && (getStat(6) == 37) ? computeCost(0) : getStat(22);
    }
    return delay;
  }
  
  /**
   * True for stat 0 values 27 to 29; such units take the alternate sounds in strike and in fight
   * substate 3.
   */
  private boolean isRangedType() {
    int t = getStat(0);
    return (t == 27) || (t == 28) || (t == 29);
  }
  
  private boolean isSpecialType()
  {
    int t = getStat(0);
    return (t == 18) || (t == 19) || (t == 20);
  }
  
  private void removeFromList()
  {
    Game.projectiles.removeElement(this);
  }
  
  /**
   * With track set, the change is wrapped in the share pair so the game totals move by the same
   * amount as the bonus.
   */
  public final void addScore(int value, boolean track) {
    if (track) removeShare();
    bonus += value;
    if (track) addShare();
  }
  
  /**
   * actionType is stored even without a sprite, but actionParam only when a sprite exists. The
   * animation is reset to -1 first so that setting the same index restarts it. Any exception from
   * the sprite is swallowed.
   */
  public final void setAction(int index, int param) {
    actionType = index;
    if (sprite != null) {
      actionParam = param;
      try
      {
        sprite.setAnimation(-1, 1);
        sprite.setAnimation(index, param);
      }
      catch (Exception ignored) {}
    }
  }
  
  /**
   * Needs a non-null sprite; spawnAt and initSprite create it.
   */
  public final void setSprite(int index, int mode, int param) {
    spriteId = index;
    sprite.setSpriteSet(Game.sprites[spriteId]);
    setAction(mode, param);
  }
  
  /**
   * Paints icon sprite index at (x, y) shifted by the unit's frame point. For low col values the
   * icon is pinned below two HUD elements instead. The limit is (size - 2) * 2 + 11, so with stat
   * 1 equal to 2 that holds for col up to 11.
   */
  final void placeIcon(int x, int y, int index) {
    Game.sprites[spriteId].getFramePoint(frame, tmpBounds, 0, 0);
    int iconX = x + tmpBounds[0];
    int iconY = tmpBounds[1] + y;
    Hud.locate(30, 1);
    int height = Game.sprites[Hud.resultSprite].getFrameHeight(Hud.resultFrame);
    Hud.locate(92, 0);
    int top = height + Game.sprites[Hud.resultSprite].getFrameHeight(Hud.resultFrame);
    int size = getStat(1);
    int drawY = col <= (size - 2 << 1) + 11 ? Game.sprites[3].getFrameHeight(6) + top - Game.cameraY : iconY;
    SpriteInstance icon = Game.iconSprites[index];
    icon.x = iconX;
    icon.y = drawY;
    icon.paint();
  }
  
  /**
   * Sets up the drift that fight substate 2 interpolates from the current position to (destX,
   * destY). cooldown is its length: 3000 ms when stat 3 is 0 and 1500 otherwise. wait is how long
   * the unit keeps retrying the neighbouring slot before drifting again.
   */
  public final void setDestination(int destX, int destY, int wait) {
    startX = posX;
    startY = posY;
    this.destX = destX;
    this.destY = destY;
    
    cooldown = (getStat(3) == 0 ? 3000 : 1500);
    waitTimer = wait;
  }
  
  /**
   * Creates the sprite and enters state 10. That state plays spawnSprite, or destSprite when
   * spawnSprite is -1, then switches to the deferred destSprite, action and param. With a spawn
   * sprite and a player owner, the owner shows its marker through a 1500 ms intro; otherwise the
   * intro timer is 1 ms.
   */
  public final void spawnAt(int x, int y, int spawnSprite, int mode, int destSprite, int action, int param, int ownerSlot, BattleUnit owner)
  {
    this.owner = owner;
    nextSprite = destSprite;
    nextAction = action;
    nextParam = param;
    this.ownerSlot = ownerSlot;
    nextMode = mode;
    hpMax = getStat(28);
    posX = x;
    posY = y;
    sprite = new SpriteInstance();
    spriteId = (spawnSprite != -1 ? spawnSprite : destSprite);
    sprite.setSpriteSet(Game.sprites[spriteId]);
    sprite.x = x;
    sprite.y = y;
    state = 10;
    phaseTicks = 0;
    if ((spawnSprite != -1) && (this.owner != null) && (!this.owner.enemy)) {
      this.owner.hasMarker = true;
      setTimer(1500);
    } else {
      setTimer(1);
    }
    if ((spawnSprite == 115) && (mode == 0)) {
      Game.playSound(78, 4);
    }
  }
  
  /**
   * Starts the timed cycle of state 16 for a cell. The lane's production row is unmasked with the
   * same XOR as the stats: entry 3 gives seconds, and entry 4 gives the rate that estimateTurns
   * uses. Cell bits 16 and 24 give col and row.
   */
  public final void initFromCell(int laneIndex, MapCell cell)
  {
    carried = cell.getBits(40);
    setTimer((Game.productionTable[laneIndex][3] ^ 0xFFFFFFEF) * 1000);
    rate = (Game.productionTable[laneIndex][4] ^ 0xFFFFFFEF);
    col = cell.getBits(16);
    row = cell.getBits(24);
    state = 16;
    phaseTicks = 0;
    resetPosition();
    setAction(0, -1);
    
    this.laneIndex = laneIndex;
  }
  
  /**
   * Draws the unit and returns true when its bounds overlap the rectangle (px, py, w, h), edges
   * included. With no graphics context it tests world sprite bounds and draw returns at once; with
   * one it tests screen bounds.
   */
  public final boolean hitTest(af g, int px, int py, int w, int h) {
    boolean result = true;
    if (g == null) {
      getSpriteBounds(tmpBounds);
    } else {
      getBounds(tmpBounds, false);
    }
    int x1 = tmpBounds[0];
    int y1 = tmpBounds[1];
    int x2 = tmpBounds[0] + tmpBounds[2];
    int y2 = tmpBounds[1] + tmpBounds[3];
    
    if ((x2 >= px) && (x1 <= px + w) && (y2 >= py) && (y1 <= py + h)) {
      draw(g);
    } else {
      result = false;
    }
    return result;
  }
  
  /**
   * Recentres the unit on its cell, rebuilds the sprite and clears effectId. Type 1 goes idle, and
   * type 4 starts walking in state 1 with a stat 11 timer, not yet pathing.
   */
  public final void resetPosition() {
    posX = Game.cellToX(col, row);
    posY = Game.cellToY(col);
    
    initSprite();
    if (!Game.isRemote) {
      visible = true;
    }
    effectId = -1;
    
    switch (type) {
    case 1: 
      state = 0;
      phaseTicks = 0;
      break;
    case 4: 
      setTimer(getStat(11));
      state = 1;
      phaseTicks = 0;
      pathing = false;
    }
  }
  
  public final void update(int dt) {
    if (state != prevState) {
      if (state == 0) Game.showTip(79);
      prevState = state;
    }
    
    // phase trails phaseTicks by one update. When both are 0, phaseTicks becomes 1, so a handler
    // sees phase 0 on one update after a reset and phase 1 from then on. If phase is already 0
    // when the reset happens, it goes straight to 1. Non-zero substates, such as those of state 7,
    // stay put.
    if (phase != phaseTicks) {
      phase = phaseTicks;
    }
    else if (phase == 0) {
      phaseTicks += 1;
      phase = phaseTicks;
    }
    
    if (sprite != null) {
      try {
        sprite.update(dt);
      } catch (Exception e) {
        GLLib.log(e.getMessage());
      }
    }
    
    // Dispatches on prevState; any state assigned below runs from the next update.
    switch (prevState)
    {
    // Walking: plan a step from the current cell, then slide to the next cell over moveDuration.
    // The stat 11 timer set when pathing starts, or in resetPosition, is the step length that
    // arrival rearms.
    case 1: {
      MapCell nextCell = null;
      // initialized marks that a step toward nextCol and nextRow is under way. It is cleared on
      // arrival so the next update plans a new step.
      if (!initialized) {
        MapCell cell = Game.isInMap(col, row) ? Game.mapCells[col][row] : null;
        // A pathing unit on a path zone cell that is not road turns back and pauses in state 12. A
        // unit not yet pathing starts pathing there.
        if (cell.hasFlag(MapCell.FLAG_PATH_ZONE)) {
          if (!cell.hasFlag(MapCell.FLAG_ROAD)) {
            if (pathing) {
              pathing = false;
              lastDir = Game.oppositeDirection(lastDir);
              cell.setFlag(MapCell.FLAG_STEP_LOCK, false);
              state = 12;
              phaseTicks = 0;
              break;
            }
            nextCell = pickNextCell(cell);
            if (nextCell == null) {
              lastDir = Game.oppositeDirection(lastDir);
              state = 12;
              phaseTicks = 0;
              break;
            }
            pathing = true;
            setTimer(getStat(11));
          }
          else if (!pathing) {
            pathing = true;
            setTimer(getStat(11));
          }
        }
        // The step lock is set on both the cell being left and the one being entered, so
        // pickNextCell rejects both for other walkers while the step lasts. The old cell's lock is
        // cleared on arrival.
        cell.setFlag(MapCell.FLAG_STEP_LOCK, true);
        if (nextCell == null) {
          nextCell = pickNextCell(cell);
        }
        // With no usable neighbour, the unit keeps its lock and tries again on the next update.
        if (nextCell == null) {
          break;
        }
        
        Game.signal(Game.walkEvent);
        if ((rushing) && (rushTimer <= 0)) {
          rushTimer = 60000;
        }
        nextCell.setFlag(MapCell.FLAG_STEP_LOCK, true);
        
        fromX = Game.cellToX(cell.getBits(16), cell.getBits(24));
        fromY = Game.cellToY(cell.getBits(16));
        toX = Game.cellToX(nextCell.getBits(16), nextCell.getBits(24));
        toY = Game.cellToY(nextCell.getBits(16));
        
        nextCol = nextCell.getBits(16);
        nextRow = nextCell.getBits(24);
        
        // The step direction picks the walking animation: 0 uses action 9, 1 uses action 0, 2 uses
        // action 8, and 3 uses action 1.
        if (lastDir != -1) {
          int action = 1;
          switch (lastDir) {
          case 0: 
            action = 9;
            break;
          case 1: 
            action = 0;
            break;
          case 2: 
            action = 8;
          }
          
          setAction(action, -1);
        }
        
        initialized = true;
      }
      
      interpolatePosition(dt);
      // On arrival, rearm the step timer, release the lock on the cell left behind, and take the
      // next cell as the unit's own.
      if (moveTimer == 0) {
        moveTimer = moveDuration;
        MapCell cell = Game.isInMap(col, row) ? Game.mapCells[col][row] : null;
        cell.setFlag(MapCell.FLAG_STEP_LOCK, false);
        col = nextCol;
        row = nextRow;
        MapCell arrived = Game.isInMap(col, row) ? Game.mapCells[col][row] : null;
        // Without rushing, the unit looks one cell ahead and one cell behind along lastDir. It
        // keeps pathing only if a side neighbour (directions side1 and side2) of either cell is
        // road. A sampled cell missing a side neighbour counts as false.
        if (!rushing) {
          int side1 = 0;
          int side2 = 1;
          switch (lastDir) {
          case 0: 
            side1 = 1;
            side2 = 3;
            break;
          case 1: 
            side1 = 0;
            side2 = 2;
            break;
          case 2: 
            side1 = 1;
            side2 = 3;
            break;
          case 3: 
            side1 = 2;
            side2 = 0;
          }
          
          boolean found = false;
          for (int i = 0; i < 2; i++) {
            int dir = i == 0 ? lastDir : Game.oppositeDirection(lastDir);
            MapCell sample = Game.neighbor(arrived, dir);
            if (sample != null)
            {
              MapCell left = Game.neighbor(sample, side1);
              MapCell right = Game.neighbor(sample, side2);
              
              if ((left == null) || (right == null)) {
                found = false;
              }
              else {
                found = (left.hasFlag(MapCell.FLAG_ROAD)) || (right.hasFlag(MapCell.FLAG_ROAD));
                if (found)
                  break;
              }
            }
          }
          pathing = found;
        }
        else {
          // A rushing unit keeps pathing while rushTimer lasts. When it runs out, respawn moves
          // the unit to a random free cell and pauses it in state 12.
          pathing = (rushTimer > 0);
          if (!pathing) {
            respawn();
          }
        }
        initialized = false;
      }
      break;
    }
    
    case 3: 
      // Deploy wait: phase 0 arms the timer with getCost(). The timer does not run while blocked,
      // guarded or stunned, nor, with a nonzero stat 21, while no capacity is left.
      if (phase == 0) {
        setTimer(getCost());
        break;
      }
      if (((getStat(21) == 0) || (Game.getCapacity() - Game.getUsed() > 0)) && (!stunned)) {
        if ((!blocked) && (!guarded)) {
          tick(dt);
        }
        if (moveTimer == 0) {
          finishDeploy();
        }
      }
      break;
    
    // Runs only in battle mode 6. After 1500 ms the unit fires and returns to the deploy wait of
    // state 3.
    case 4: 
      if (Game.battleMode != 6)
        break;
      if (phase == 0) {
        setTimer(1500);
      }
      tick(dt);
      if (moveTimer <= 0) {
        fire(-1);
        startWatch();
      }
      break;
    
    // On entry the carried unit is released and handed over by its type: type 1 goes to the
    // inventory, type 9 is collected, and type 7 is copied into the army. Stat 21 values 2 to 5
    // then show a floating "1" in their own colour. The unit is set idle on the same update.
    case 5: 
      if (phase == 0) {
        Game.releaseUnit(attached);
        if (attached.type == 1) {
          Game.addToInventory(attached, attached.getTier());
          Game.logEvent(new int[] { 16, attached.getStat(0), attached.getStat(3) });
        } else if (attached.type == 9) {
          Game.collectItem(attached, false, false, false);
        } else if (attached.type == 7) {
          Game.addUnit(attached.copy(), 1);
          Game.logEvent(new int[] { 25, attached.getStat(32) });
        }
        
        int color = -1;
        switch (getStat(21)) {
        case 2: 
          color = 141;
          break;
        case 3: 
          color = 165;
          break;
        case 4: 
          color = 166;
          break;
        case 5: 
          color = 167;
        }
        
        if (color != -1) {
          Game.sprites[spriteId].getFramePoint(frame, tmpBounds, 0, 0);
          Game.addFloatingText(Game.formatText(2305, "1"), posX + tmpBounds[0], posY + tmpBounds[1], 3, color, 3, 255, 0, 100, false, false);
        }
        
        fire(-1);
        attached = null;
        retreating = false;
      }
      
      state = 0;
      phaseTicks = 0;
      break;
    
    // State 7 is a fight whose stage lives in phase: 2 drifts near the slot, 3 strikes, 4 is
    // dying, 5 is a short delay before dying, and 7 and 8 are the duel countdown.
    case 7: 
      switch (phase) {
      case 2: {
        cooldown -= dt;
        if (cooldown <= 0) {
          // The unit tries the neighbouring slot inward from either half. With 6 slots, slot 2
          // tries 3 and slot 4 also tries 3.
          int destSlot = (slot >= Game.slotCount / 2 ? -1 : 1) + slot;
          boolean found;
          if (Game.unitAtSlot(enemy, destSlot) == null)
          {
            setSlot(destSlot);
            found = true;
          } else {
            found = false;
          }
          
          // If that slot is taken, the unit waits out waitTimer, then drifts to a random point
          // within 10 pixels of its spawn position.
          if (!found) {
            if (waitTimer > 0) {
              waitTimer -= dt;
              break;
            }
            setDestination(GLLib.randomRange(spawnX - 10, spawnX + 10), GLLib.randomRange(spawnY - 10, spawnY + 10), 0);
          }
        }
        
        // Must equal the cooldown that setDestination arms, or the drift ends early or late.
        int dur = getStat(3) == 0 ? 3000 : 1500;
        posX = Game.interpolate(startX, destX, dur - cooldown, dur, false);
        posY = Game.interpolate(startY, destY, dur - cooldown, dur, false);
        break;
      }
      
      // Once the strike animation ends, a unit still alive returns to substate 2, and a living
      // target gets a hit effect. With fromAttacker, the effect is 15 for a target whose stat 3 is
      // 0, otherwise 21 or 22 by side, and it does not follow. Without fromAttacker, the effect is
      // a random one from 1 to 8 or from 11 to 14, and it follows.
      case 3: 
        if (sprite.isFinished()) {
          if (isAlive()) {
            beginAttack(false);
          }
          if (target.isAlive()) {
            int index;
            if (fromAttacker) {
              switch (getStat(3)) {
              case 0: 
                if ((!isRangedType()) && (!isSpecialType())) {
                  if ((Game.isLiving(target)) && (!isRangedType())) {
                    if (Game.isLeader(target)) {
                      Game.playSound(105, 2);
                      break;
                    }
                    Game.playSound(38, 4);
                  }
                  break;
                }
                Game.playSound(55, 1);
                break;
              case 1: 
                if (Game.isBeast(this)) {
                  Game.playSound(83, 1);
                }
                if (Game.isHumanoid(this)) {
                  if (Game.isLiving(target)) {
                    if (Game.isLeader(target)) {
                      Game.playSound(105, 2);
                      break;
                    }
                    Game.playSound(38, 4);
                  }
                  break;
                }
                Game.playSound(83, 1);
                break;
              case 2: 
                if (Game.isFlying(this)) {
                  Game.playSound(38, 4);
                  break;
                }
                Game.playSound(83, 1);
                break;
              }
              
              switch (target.getStat(3)) {
              case 0: 
                index = 15;
                break;
              default: 
                index = target.enemy ? 21 : 22;
              }
            }
            else
            {
              switch (getStat(3)) {
              case 0: 
                if ((!isRangedType()) && (!isSpecialType())) {
                  Game.playSound(37, 4);
                } else {
                  Game.playSound(56, 1);
                }
                index = GLLib.randomRange(0, 8) + 1;
                break;
              default: 
                if (Game.isBeast(this)) {
                  Game.playSound(83, 1);
                } else if (Game.isHumanoid(this)) {
                  Game.playSound(37, 4);
                } else {
                  Game.playSound(94, 1);
                }
                index = GLLib.randomRange(11, 15);
              }
            }
            
            target.spawnEffect(index, !fromAttacker);
          }
        }
        break;
      
      // Dying after die(): when stat 3 is 0, the unit switches to its side's fallen action once
      // the animation ends. After the 2500 ms timer it moves to substate 6 through startRecover.
      case 4: 
        tick(dt);
        if ((getStat(3) == 0) && 
          (sprite.isFinished())) {
          setAction(enemy ? 6 : 7, -1);
        }
        
        if (moveTimer == 0) {
          startRecover();
        }
        break;
      
      // Waits out startDelay's 500 ms, then calls die().
      case 5: 
        tick(dt);
        if (moveTimer == 0) {
          die();
        }
        break;
      
      // Duel countdown: waits for Game timer 16 (enemy) or 14 (player), shows frame 1 of effect
      // 157, moves to substate 8, and starts timer 17 or 15 for 1000 ms.
      case 7: 
        if (enemy ? Game.isTimerDone(16) : Game.isTimerDone(14)) {
          clearEffect();
          effectId = Game.addEffect(157, 0, 1, posX, posY, -1, 3, 0, 0, Game.screenWidth, Game.screenHeight, 10);
          
          if (!enemy) {
            Game.showTip(58);
          }
          state = 7;
          phaseTicks = 8;
          Game.startTimer(enemy ? 17 : 15, 1000L);
        }
        break;
      
      // When the second timer ends, an enemy ends the duel and a player unit attacks. A tap on the
      // unit is checked afterwards: it makes an enemy attack, and makes a player unit with
      // pendingRetreat end the duel. pendingRetreat is cleared either way.
      case 8: 
        if (enemy ? Game.isTimerDone(17) : Game.isTimerDone(15)) {
          clearEffect();
          Game.playSound(18, 3);
          if (enemy) {
            effectId = Game.addEffect(157, 0, 2, posX, posY, 1, 3, 0, 0, Game.screenWidth, Game.screenHeight, 10);
            Game.endDuel(this);
          }
          else {
            effectId = Game.addEffect(157, 0, 3, posX, posY, 1, 3, 0, 0, Game.screenWidth, Game.screenHeight, 10);
            beginAttack(false);
          }
        }
        
        if (isPressedOrHeld()) {
          clearEffect();
          
          if (enemy) {
            Game.playSound(18, 3);
            effectId = Game.addEffect(157, 0, 3, posX, posY, 1, 3, 0, 0, Game.screenWidth, Game.screenHeight, 10);
            beginAttack(false);
          } else if (pendingRetreat) {
            Game.playSound(19, 2);
            effectId = Game.addEffect(157, 0, 2, posX, posY, 1, 3, 0, 0, Game.screenWidth, Game.screenHeight, 10);
            Game.endDuel(this);
          }
          
          pendingRetreat = false;
        }
        break;
      }
      break;
    
    // Flight to the cell chosen by chooseSpawnCell. reachedBase plays sound 40 on the first update
    // the unit is on screen. reachedTarget fires once the unit is within one tile step of the
    // target on both axes.
    case 8: 
      interpolatePosition(dt);
      if ((!reachedBase) && (posX > Game.cameraX) && (posX < Game.cameraX + Game.screenWidth) && (posY > Game.cameraY) && (posY < Game.cameraY + Game.screenHeight))
      {
        Game.playSfx(40);
        reachedBase = true;
      }
      if ((!reachedTarget) && (posX >= targetX - Game.tileStepX) && (posX <= targetX + Game.tileStepX) && (posY >= targetY - Game.tileStepY) && (posY <= targetY + Game.tileStepY))
      {
        reachedTarget = true;
        
        GLLib.log("TARGET");
        // A unit lands only when targetCount is 0, and the counter cycles from 0 to 14, so after
        // the first landing the next one comes 15 arrivals later. The new type 8 unit gets
        // attribute 37 = 68, so isHome() holds for it, and it plays sprite 115 in state 21.
        if ((!Game.isSpawnBlocked()) && 
          (Game.isFreeCell(targetCol, targetRow)) && 
          (!Game.isRemote) && (targetCount == 0)) {
          BattleUnit crater = new BattleUnit(113, targetCol, targetRow, 8);
          crater.setAttribute(1, 1);
          crater.setAttribute(37, 68);
          crater.sprite = new SpriteInstance();
          crater.setSprite(115, 0, 1);
          
          crater.state = 21;
          crater.phaseTicks = 0;
          
          Game.playSfx(78);
          Game.mapUnits.addElement(crater);
          Game.placeUnit(crater);
          Game.refreshPanel(3, true);
        }
        
        targetCount = ((targetCount + 1) % 15);
      }
      
      // Flight over: the unit waits 5 to 15 seconds in state 9, which draw skips, before choosing
      // a new target.
      if (moveTimer == 0) {
        state = 9;
        phaseTicks = 0;
        setTimer(GLLib.randomRange(5000, 15000));
      }
      break;
    
    case 9: 
      tick(dt);
      if (moveTimer == 0) {
        engaged = false;
        chooseSpawnCell(true);
        state = 8;
        phaseTicks = 0;
      }
      break;
    
    // Intro from spawnAt: wait out the intro timer, then switch to spriteId with nextMode. When
    // that animation finishes, go to state 11 with the deferred sprite for stat 33 seconds, or
    // idle when nextAction is -1, and clear the owner's marker.
    case 10: 
      if (moveTimer > 0) {
        tick(dt);
        if (moveTimer != 0) {
          break;
        }
        if ((nextMode == 0) || (nextMode == 1)) {
          magnetUsed = false;
        }
        setSprite(spriteId, nextMode, 1);
      }
      
      if (sprite.isFinished()) {
        if (nextAction != -1) {
          state = 11;
          phaseTicks = 0;
          setSprite(nextSprite, nextAction, nextParam);
          setTimer(getStat(33) * 1000);
          Game.onUnitSpawned(this);
        } else {
          state = 0;
          phaseTicks = 0;
        }
        
        if (owner != null) {
          owner.hasMarker = false;
        }
        break;
      }
      
      // With sprite 116 in mode 0 or 1, sounds 67 and 45 start once per intro from frame 3 unless
      // already playing. magnetUsed is rearmed when the intro timer ends.
      if ((spriteId == 116) && ((nextMode == 0) || (nextMode == 1)) && (!magnetUsed) && (owner != null) && (sprite.frame >= 3)) {
        magnetUsed = true;
        if (!Game.isSoundPlaying(67)) {
          GLLib.log("Magnet");
          Game.playSound(67, 3);
        }
        
        if (!Game.isSoundPlaying(45)) {
          Game.playSound(45, 1);
        }
      }
      break;
    
    // Holds the deferred animation for the stat 33 timer, then goes idle. Sound cues play while
    // the animation runs, and the sprite 117 cue plays only once.
    case 11: 
      tick(dt);
      if (moveTimer == 0) {
        state = 0;
        phaseTicks = 0;
      }
      
      if (!sprite.isFinished()) {
        if ((nextSprite == 16) && (nextAction == 24)) {
          if (!Game.isSoundPlaying(52)) {
            Game.playSound(52, 4);
          }
        } else if ((nextSprite == 124) && (nextAction == 0)) {
          if (!Game.isSoundPlaying(47)) {
            Game.playSound(47, 1);
          }
        } else if ((!bonusCollected) && (nextSprite == 117) && (nextAction == 0)) {
          bonusCollected = true;
          if (!Game.isSoundPlaying(54)) {
            Game.playSound(54, 1);
          }
        }
      }
      break;
    
    case 12: 
      // Pause of GLLib.randomRange(5, 10) seconds before walking again. Rushing is cleared on exit.
      if (phase == 0) {
        setTimer(GLLib.randomRange(5, 10) * 1000);
        break;
      }
      tick(dt);
      if (moveTimer <= 0) {
        rushing = false;
        state = 1;
        phaseTicks = 0;
      }
      break;
    
    // The timer runs only while invulnerable; leaving state 13 is up to restoreState or another
    // caller.
    case 13: 
      if (invulnerable) {
        tick(dt);
      }
      break;
    
    // Runs the timer unless frozen, then moves to state 15.
    case 14: 
      if (!frozen) {
        tick(dt);
        if (moveTimer == 0) {
          state = 15;
          phaseTicks = 0;
        }
      }
      break;
    
    // On entry: send an event when Game.isRemote is set, close hint 7 and fire a queued type 5
    // event, then take spriteId and frame from savedMapX and savedMapY and rebuild the sprite
    // before Game.transformUnit.
    case 15: 
      if (phase == 0) {
        if (Game.isRemote) {
          Game.sendEvent(new int[] { 7, getStat(6), getStat(22), 
            getStat(21) }, Game.isRemote);
        }
        Game.playSfx(32);
        if (Game.hintId == 7) {
          Game.setHint(-1);
          if ((Game.queuedType != -1) && (Game.queuedValue != -1)) {
            if ((Game.queuedType == 5) && (Game.queuedValue != -1)) {
              Game.triggerEvent(Game.queuedValue, true);
              Game.queuedValue = -1;
              Game.queuedType = -1;
            }
          }
        }
        
        spriteId = savedMapX;
        frame = savedMapY;
        initSprite();
        Game.transformUnit(this);
      }
      break;
    
    // Runs the timer set by initFromCell; sound 49 plays while the sprite is on frame 0. When the
    // timer ends the unit goes to state 17 with action 1, and hint 6 is closed with any queued
    // type 5 event fired.
    case 16: 
      tick(dt);
      if (sprite.frame == 0) Game.playSfx(49);
      if (moveTimer <= 0) {
        state = 17;
        phaseTicks = 0;
        setAction(1, -1);
        if (Game.hintId == 6) {
          if ((Game.queuedType != -1) && (Game.queuedValue != -1)) {
            if ((Game.queuedType == 5) && (Game.queuedValue != -1)) {
              Game.triggerEvent(Game.queuedValue, true);
              Game.queuedValue = -1;
              Game.queuedType = -1;
            }
          }
          Game.setHint(-1);
        }
      }
      break;
    
    // Projectile: a tap resolves it with no target. While on screen it resolves against the first
    // unit of the matching list whose corners contain its position; getBounds with full set gives
    // x1, y1, x2, y2. Off screen it is removed.
    case 18: 
      if (isPressedOrHeld()) {
        resolveAttack(null);
        break;
      }
      if ((posX >= 0) && (posX <= Game.screenWidth) && (posY >= 0) && (posY <= Game.screenHeight)) {
        ObjectVector units = enemy ? Game.enemyBattleUnits : Game.playerBattleUnits;
        for (int i = 0; i < units.count; i++) {
          BattleUnit other = (BattleUnit)units.elements[i];
          other.getBounds(tmpBounds, true);
          if ((posX >= tmpBounds[0]) && (posX <= tmpBounds[2]) && (posY >= tmpBounds[1]) && (posY <= tmpBounds[3]))
          {
            resolveAttack(other);
            break;
          }
        }
        break;
      }
      removeFromList();
      break;
    
    case 19: 
      if (sprite.isFinished()) {
        removeFromList();
      }
      break;
    
    case 20: 
      tick(dt);
      if (moveTimer == 0) {
        Hud.setMarker(40, slot + 29, false);
        state = 18;
        phaseTicks = 0;
      }
      break;
    
    // After the landing animation the unit keeps no sprite and draws frame 0 of set 113 in state
    // 22.
    case 21: 
      if (sprite.isFinished()) {
        sprite = null;
        spriteId = 113;
        frame = 0;
        state = 22;
        phaseTicks = 0;
      }
      break;
    
    // Frees the cell and queues the unit for removal once its animation ends.
    case 23: 
      if (sprite.isFinished()) {
        Game.mapCells[col][row].occupant = null;
        Game.removalQueue.addElement(this);
      }
      break;
    
    // Waits 1500 ms, then goes idle.
    case 25: 
      if (phase == 0) {
        setTimer(1500);
      }
      tick(dt);
      if (moveTimer <= 0) {
        state = 0;
        phaseTicks = 0;
      }
      break;
    }
  }
  
  /**
   * Byte count of what serialize writes for the same branch. A summary is 6 bytes for type 2 with
   * stat 6 = 37, which adds the shotCount byte, and 5 otherwise. A full record is 4 per stat plus
   * 27, then 18 more for type 2 (20 with attached) or 4 for type 6. With 10 stats, a type 2 unit
   * with attached needs 40 + 27 + 20 = 87.
   */
  public final int getSaveSize(boolean summary) {
    int size = 6;
    if (summary) {
      if ((type != 2) || (getStat(6) != 37)) {
        size = 5;
      }
    }
    else
    {
      size = (statValues.length << 2) + 2 + 8 + 2 + 13 + 2;
      switch (type) {
      case 2: 
        size += 4;
        size = size + 6 + 6 + 1;
        if (attached != null) {
          size += 2;
        }
        size++;
        break;
      case 6: 
        size += 2;
        size += 2;
        break;
      }
    }
    return size;
  }
  
  /**
   * Writes either the short summary or the full record that deserialize reads back. The order of
   * the full record must match deserialize field for field.
   */
  public final void serialize(boolean summary) {
    int attr = 0;
    if (summary) {
      Game.writeByte(type);
      Game.writeByte(col);
      Game.writeByte(row);
      
      int variant;
      switch (type) {
      case 2: 
        variant = getStat(6);
        break;
      case 8: 
        variant = getStat(37);
        break;
      case 9: 
        variant = getStat(39);
        break;
      default: 
        variant = 0;
      }
      
      Game.writeByte(variant);
      Game.writeBoolean(blocked);
      Game.writeBoolean(guarded);
      
      // Booleans are packed into bits. The bit index is reset and the position advanced so the
      // next byte starts on a byte boundary.
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      
      if ((type == 2) && (getStat(6) == 37)) {
        Game.writeByte(shotCount);
      }
    } else {
      Game.writeInts(statValues);
      Game.writeInt(moveTimer);
      Game.writeInt(moveDuration);
      Game.writeShort(layer);
      Game.writeByte(frame);
      Game.writeByte(row);
      Game.writeByte(col);
      Game.writeByte(type);
      Game.writeByte(prevState);
      Game.writeByte(state);
      Game.writeByte(nextState);
      Game.writeByte(nextSubstate);
      Game.writeByte(phase);
      Game.writeByte(phaseTicks);
      Game.writeByte(spriteId);
      Game.writeByte(actionType);
      Game.writeByte(actionParam);
      Game.writeBoolean(invulnerable);
      Game.writeBoolean(enemy);
      Game.writeBoolean(retreating);
      Game.writeBoolean(effectFollows);
      Game.writeBoolean(initialized);
      Game.writeBoolean(pathing);
      Game.writeBoolean(rushing);
      Game.writeBoolean(stunned);
      Game.writeBoolean(frozen);
      Game.writeBoolean(blocked);
      Game.writeBoolean(guarded);
      Game.writeBoolean(dead);
      Game.writeBoolean(deployed);
      Game.writeBoolean(visible);
      switch (type) {
      case 2: 
        Game.writeInt(cardSlot);
        Game.writeByte(altSprite);
        Game.writeByte(savedMapX);
        Game.writeByte(savedMapY);
        Game.writeByte(carried);
        Game.writeByte(altFrame);
        Game.writeByte(altSet);
        Game.writeShort(bonus);
        Game.writeShort(rate);
        Game.writeShort(pendingAction);
        // attached is stored as its type plus one identifying stat: attribute 32 for type 7, 39
        // for type 9, and 0 otherwise. deserialize passes that value to Game.findUnit.
        Game.writeByte(attached == null ? -1 : attached.type);
        if (attached != null) {
          switch (attached.type) {
          case 7: 
            attr = 32;
            break;
          case 9: 
            attr = 39;
          }
          
          Game.writeShort(attached.getStat(attr));
        }
        
        Game.writeByte(shotCount);
        break;
      case 6: 
        Game.writeByte(carried);
        Game.writeByte(laneIndex);
        Game.writeShort(rate);
        break;
      }
    }
  }
  
  /**
   * Never true for home units. With flag set, it is also false for type 6 and for a unit in its
   * disabled state.
   */
  public final boolean canTarget(boolean flag) {
    if (isHome()) {
      return false;
    }
    if (flag) {
      return (type != 6) && (!isDisabledState());
    }
    return true;
  }
  
  /**
   * Plays the end animation for the action type: sprite 16 with action 23 for types 0 and 3 to 7,
   * and action 8 for types 1 and 2. drop also clears the unit's HUD marker at slot + 29.
   */
  public final void onDefeat(boolean drop)
  {
    switch (actionType) {
    case 0: 
    case 3: 
    case 4: 
    case 5: 
    case 6: 
    case 7: 
      Game.playSound(11, 1);
      setSprite(16, 23, 1);
      break;
    case 1: 
    case 2: 
      Game.playSfx(44);
      setAction(8, 1);
    }
    
    if (drop) {
      Hud.setMarker(40, slot + 29, false);
    }
  }
  
  /**
   * True when both have the same stat 0; false for null.
   */
  public final boolean isSameKind(BattleUnit other) {
    return (other != null) && (getStat(0) == other.getStat(0));
  }
  
  /**
   * Estimate scaled by max HP. With getMaxHp() of 100, 30 seconds left on other and stat 18 of 60,
   * it returns 100 * 30 / 60 + 1 = 51. The long cast keeps the product from overflowing.
   */
  public final int turnsToReach(BattleUnit other) {
    int duration = getStat(18);
    int secondsLeft = other.moveTimer / 1000;
    return (int)((long)getMaxHp() * secondsLeft / duration) + 1;
  }
  
  public final void setVisible(boolean visible) {
    this.visible = visible;
  }
  
  /**
   * Non-support units store their bonus-scaled delay in cardSlot, which rollSlot returns. Stat 21
   * values 2 to 6 then go to state 5 to hand over the carried unit, and others go to state 4.
   * Support units wait in state 25.
   */
  public final void startAutoAction(boolean auto) {
    autoPlay = auto;
    if (!isSupport()) {
      cardSlot = scaleByPct(readDelay());
      boolean action = false;
      switch (getStat(21)) {
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
        action = true;
        break;
      }
      
      if (action) {
        state = 5;
        phaseTicks = 0;
      }
      else {
        state = 4;
        phaseTicks = 0;
      }
    }
    else
    {
      state = 25;
      phaseTicks = 0;
    }
  }
  
  /**
   * Same as updateAreaBonus with pushState set, so the change also moves the game totals.
   */
  public final void applyBonus(boolean drained) {
    updateAreaBonus(drained, true);
  }
  
  /**
   * Support units only: pending parks the unit in state 24, which update does not act on. Clearing
   * it returns the unit to idle unless it is in state 25.
   */
  public final void setPending(boolean pending) {
    if (isSupport()) {
      if (pending) {
        state = 24;
        phaseTicks = 0;
      } else if (prevState != 25) {
        state = 0;
        phaseTicks = 0;
      }
    }
  }
  
  /**
   * Switches to fight substate 2, or 1 with skipSound, using the side's idle action.
   */
  public final void beginAttack(boolean skipSound) {
    int action = enemy ? 0 : 1;
    setAction(action, -1);
    int ticks = 2;
    if (skipSound) {
      ticks = 1;
    }
    state = 7;
    phaseTicks = ticks;
  }
  
  /**
   * Picks a landing cell and starts a flight toward it in state 8. Free cells are used unless
   * spawning is blocked or none exist, in which case road cells are used instead.
   */
  public final void chooseSpawnCell(boolean fromSky) {
    ObjectVector freeCells = new ObjectVector();
    ObjectVector walkCells = new ObjectVector();
    
    boolean hasOpen = false;
    if (!Game.isSpawnBlocked()) {
      for (int i = 0; i < Game.mapCols; i++) {
        for (int j = 0; j < Game.mapRows; j++) {
          if (Game.isFreeCell(i, j)) {
            freeCells.addElement(Game.mapCells[i][j]);
            hasOpen = true;
          }
        }
      }
    }
    
    if (!hasOpen) {
      for (int i = 0; i < Game.mapCols; i++) {
        for (int j = 0; j < Game.mapRows; j++) {
          if (Game.mapCells[i][j].hasFlag(MapCell.FLAG_ROAD)) {
            walkCells.addElement(Game.mapCells[i][j]);
          }
        }
      }
    }
    
    // When no free cell was gathered, the pick from freeCells is null and a road cell is picked
    // instead.
    int idx = GLLib.randomRange(0, freeCells.count);
    MapCell selected = (MapCell)freeCells.elements[idx];
    if (selected == null) {
      idx = GLLib.randomRange(0, walkCells.count);
      selected = (MapCell)walkCells.elements[idx];
    }
    
    int cellCol = selected.getBits(16);
    int cellRow = row = selected.getBits(24);
    col = cellCol;
    
    int targetX = Game.cellToX(col, row);
    int targetY = Game.cellToY(col);
    this.targetX = targetX;
    this.targetY = targetY;
    targetCol = cellCol;
    targetRow = cellRow;
    reachedTarget = false;
    reachedBase = false;
    
    // start outside the map and fly across it towards the target cell
    int endCol = Game.mapCols - 1;
    int startRow = Game.mapRows - 1;
    int endRow;
    int startCol;
    // Which side of the line from (0, mapHeight) to (mapWidth, 0) the target lies on chooses one
    // of two pairs of start and end cells.
    if (Game.sideOf(0, Game.mapHeight, Game.mapWidth, 0, targetX, targetY) >= 0) {
      endCol = col + targetX / Game.tileStepX;
      endRow = 0;
      startRow = endCol >> 1;
      startCol = 0;
    } else {
      endRow = row - (Game.mapHeight - targetY) / (Game.tileStepY << 1);
      startCol = (endRow << 1) + 1;
    }
    
    posX = (fromX = Game.cellToX(startCol, startRow));
    posY = (fromY = Game.cellToY(startCol));
    
    toX = Game.cellToX(endCol, endRow);
    toY = Game.cellToY(endCol);
    
    setAction(0, -1);
    
    // With a path 480 long and a tileSize of 48, the flight takes 480 * 200 / 48 = 2000 ms.
    int dx = fromX - toX;
    int dy = fromY - toY;
    // Flight time is GLLib.sqrt of the squared length, times 200, divided by tileSize.
    setTimer(GLLib.sqrt(dx * dx + dy * dy) * 200 / Game.tileSize);
    
    state = 8;
    phaseTicks = 0;
    
    freeCells.removeAllElements();
    walkCells.removeAllElements();
  }
  
  /**
   * Turning rage off also zeroes rageLevel.
   */
  public final void setRage(boolean active) {
    rageActive = active;
    if (!rageActive) {
      rageLevel = 0;
    }
  }
  
  /**
   * Paints frame iconFrame of sprite set 3 at the unit's frame point plus the given offsets.
   */
  final void drawAt(af g, int adj, int iconFrame, int offsetX, int offsetY) {
    Game.sprites[spriteId].getFramePoint(frame, tmpBounds, 0, 0);
    Game.paintFrame(g, 3, iconFrame, offsetX + tmpBounds[0], offsetY + tmpBounds[1], 0);
  }
  
  /**
   * Fills bounds with x, y, width and height, or with the two corners when full is true. Types 1,
   * 7 and 11 use posX and posY as given; the others are converted to screen space first. Type 2
   * merges its first action frame with its static frame.
   */
  public final void getBounds(int[] bounds, boolean full) {
    int x = posX;
    int y = posY;
    
    if ((type != 7) && (type != 11) && (type != 1)) {
      Game.toScreen(posX, posY, tmpPoint, false);
      x = tmpPoint[0];
      y = tmpPoint[1];
    }
    
    SpriteSet set = Game.sprites[spriteId];
    
    if ((sprite == null) || (spriteId == 66)) {
      set.getFrameRect(bounds, frame, x, y, 0);
    }
    else if (type == 2) {
      set.getAnimRect(bounds, actionType, 0, x, y, 0);
      
      set.getFrameRect(tmpPoint, frame, x, y, 0);
      GLLib.growRect(bounds, tmpPoint[0], tmpPoint[1], tmpPoint[2], tmpPoint[3]);
    } else if (type == 7) {
      if (set.getCollisionRectCount(set.getAnimFrame(actionType, sprite.frame)) > 0) {
        if (Config.useCollisionRects) {
          set.getAnimCollisionRect(actionType, sprite.frame, 0, bounds, 0, false);
        }
        bounds[0] += x;
        bounds[1] += y;
        // The collision rect path always counts as full, so it skips the width conversion.
        full = true;
      } else {
        set.getAnimRect(bounds, actionType, sprite.frame, x, y, 0);
      }
    } else {
      set.getAnimRect(bounds, actionType, sprite.frame, x, y, 0);
    }
    
    if (!full) {
      bounds[2] -= bounds[0];
      bounds[3] -= bounds[1];
    }
  }
  
  /**
   * Returns to the state and substate kept in nextState and nextSubstate.
   */
  public final void restoreState() {
    state = nextState;
    phaseTicks = nextSubstate;
  }
  
  /**
   * Stores value under the same mask that getStat removes, so getStat(key) reads it back. The
   * type's table must contain key.
   */
  public final void setAttribute(int key, int value)
  {
    statValues[attribute(key)] = value ^ 0xFFFFFFEF;
  }
  
  /**
   * Moves by (dx, dy) only a unit whose phase or phaseTicks is 4 or 6 and not 5, or a type 11 unit
   * outside state 20. Tip 54 is shown once, for a lone type 11 projectile in state 18 that reaches
   * its own third while both sides still have units.
   */
  public final void move(int dx, int dy) {
    if (((!isAlive()) && (!isSlowed())) || ((type == 11) && (prevState != 20)))
    {
      posX += dx;
      posY += dy;
      if ((type == 11) && (prevState == 18) && (Game.unitCounts[0] > 0) && (Game.unitCounts[1] > 0) && (Game.projectiles.count == 1) && (Game.projectileHintPending) && (isInOwnHalf())) {
        Game.projectileHintPending = false;
        Game.showTip(54);
      }
    }
  }
  
  public final void placeAt(int toCol, int toRow) {
    col = toCol;
    row = toRow;
    posX = Game.cellToX(col, row);
    posY = Game.cellToY(col);
  }
  
  public final boolean isIdle()
  {
    return (prevState == 0) || (state == 0);
  }
  
  /**
   * Starts a strike, fight substate 3, against target with the side's attack action. The sound
   * depends on stat 3, the unit's kind and heavy. fromAttacker decides which hit effect update
   * picks when the animation ends.
   */
  public final void strike(BattleUnit target, boolean fromAttacker, boolean heavy) {
    this.fromAttacker = fromAttacker;
    int action = enemy ? 2 : 3;
    state = 7;
    phaseTicks = 3;
    setAction(action, 1);
    this.target = target;
    int kind = getStat(3);
    if (kind == 1) {
      if (Game.isBeast(this)) {
        if (heavy) {
          Game.playSound(82, 1);
        } else {
          Game.playSound(84, 1);
        }
      } else if (Game.isHumanoid(this)) {
        if (heavy) {
          Game.playSound(63, 1);
        } else {
          Game.playSound(66, 1);
        }
      } else if (heavy) {
        Game.playSound(39, 1);
      } else {
        Game.playSound(93, 1);
      }
    } else if (kind == 0) {
      if ((!isRangedType()) && (!isSpecialType())) {
        if (heavy) {
          Game.playSound(63, 1);
        } else {
          Game.playSound(65, 1);
        }
      } else if (heavy) {
        Game.playSound(82, 1);
      } else {
        Game.playSound(57, 1);
      }
    } else if (kind == 2) {
      if (Game.isFlying(this)) {
        if (heavy) {
          Game.playSound(63, 1);
        } else {
          Game.playSound(64, 1);
        }
      } else if (heavy) {
        Game.playSound(82, 1);
      } else {
        Game.playSfx(87);
      }
    }
  }
  
  /**
   * Recomputes the bonus from neighbours. drained on a unit that is not type 8 removes its whole
   * bonus through the share pair. Otherwise, type 8 units give stat 38 to each distinct targetable
   * neighbour within stat 1 rings, taking it back when drained. Other units gather a total from
   * the 4 rings around them.
   */
  public final void updateAreaBonus(boolean drained, boolean pushState) {
    if (!isTargetable()) {
      return;
    }
    
    if ((drained) && (type != 8)) {
      addScore(-bonus, true);
      bonus = 0;
    }
    else {
      boolean isGenerator = type == 8;
      
      int distance = !isGenerator ? 4 : getStat(1);
      
      int total = 0;
      BattleUnit firstTarget = null;
      
      // tempUnits keeps the units already counted, so a unit spread over several cells counts
      // once.
      Game.tempUnits.removeAllElements();
      
      BattleUnit proto = Game.findUnit(8, 37, 0, true);
      
      int ring = 0;
      // walk the rings of cells around this unit
      for (int cols = 2; cols <= distance << 1; cols += 2) {
        ring++;
        
        Game.getNeighborOffset(col + cols, 3, tmpBounds);
        int cellX = col + cols + tmpBounds[0];
        int cellY = tmpBounds[1] + row;
        for (int i = 3; i >= 0; i--) {
          for (int j = 1; j < getStat(1) + cols; j++) {
            MapCell cell = Game.isInMap(cellX, cellY) ? Game.mapCells[cellX][cellY]
            : null;
            
            // Only the first ring counts walkable road cells, each worth stat 38 of the unit
            // Game.findUnit(8, 37, 0, true) returns.
            if ((!isGenerator) && (ring == 1) && (cell != null) && (cell.hasFlag(MapCell.FLAG_ROAD)) && (cell.isWalkable()))
            {
              total += proto.getStat(38);
            }
            
            if ((cell != null) && (cell.occupant != null) && (cell.occupant.isTargetable())) {
              boolean found;
              if (firstTarget == null) {
                firstTarget = cell.occupant;
                Game.tempUnits.addElement(firstTarget);
                found = false;
              }
              else
              {
                found = Game.listContains(Game.tempUnits, cell.occupant, 4);
                if (!found) {
                  firstTarget = cell.occupant;
                  Game.tempUnits.addElement(firstTarget);
                }
              }
              // A neighbouring type 8 unit adds its stat 38 only while the current ring is within
              // its own stat 1. With stat 1 of 2, it counts in rings 1 and 2 but not in ring 3.
              if (!found) {
                if ((!isGenerator) && (cell.occupant.type == 8) && (ring <= firstTarget.getStat(1)))
                {
                  total += firstTarget.getStat(38);
                }
                
                if ((isGenerator) && (firstTarget.type != 8) && (!firstTarget.isDisabledState()) && (!firstTarget.isSplashing()))
                {
                  firstTarget.addScore(drained ? -getStat(38) : getStat(38), pushState);
                }
              }
            }
            
            // Steps along the current side except after its last cell; the turn to the next side
            // comes after the inner loop.
            if (j < getStat(1) + cols - 1) {
              Game.getNeighborOffset(cellX, i, tmpBounds);
              cellX += tmpBounds[0];
              cellY += tmpBounds[1];
            }
          }
          
          if (i > 0) {
            Game.getNeighborOffset(cellX, i - 1, tmpBounds);
            cellX += tmpBounds[0];
            cellY += tmpBounds[1];
          }
        }
      }
      // Non-generators add the gathered total on top of bonus, inside the share pair when
      // pushState is set.
      if (type != 8) {
        if (pushState) {
          removeShare();
        }
        
        bonus += total;
        
        if (pushState) {
          addShare();
        }
      }
      
      // Derived stats are refreshed only when the change was pushed to the totals.
      if (pushState) {
        Game.refreshStats(true, true);
      }
    }
  }
  
  /**
   * Returns 0 when statValues is null or the type lacks the attribute.
   */
  public final int getStat(int index) {
    int idx = attribute(index);
    if ((statValues == null) || (idx == -1)) {
      return 0;
    }
    
    // values are kept XOR-masked in memory
    int value = statValues[idx] ^ 0xFFFFFFEF;
    if (index == 58) {
      value &= 0xFFFF;
      if (value == hashSalt) {
        value = 107671;
      }
    }
    return value;
  }
  
  public final boolean hasSlot(int slot) {
    int attr = attribute(21);
    return attr != -1;
  }
  
  /**
   * Shows the unit's output at its frame point. With stat 21 of 0, it shows param, or rollSlot(),
   * as action 0; with stat 21 of 1, it converts the value and shows it as action 2. Both are
   * tracked as dealt or healed. A stat 20 above 0 adds a secondary label at labelDx, labelDy; for
   * stat 6 = 37 that happens only when getTravelTime() equals param.
   */
  final void fire(int param) {
    int action;
    switch (getStat(21)) {
    case 0: 
      if (param == -1)
        param = rollSlot();
      action = 0;
      break;
    case 1: 
      if (param == -1)
        param = Game.convertDamage(rollSlot());
      action = 2;
      break;
    default: 
      action = -1;
    }
    
    if (action != -1) {
      Game.sprites[spriteId].getFramePoint(frame, tmpBounds, 0, 0);
      Game.showDamage(action, param, posX + tmpBounds[0], posY + tmpBounds[1], getStat(6), false, autoPlay);
      int healed = action == 2 ? param : 0;
      int dealt = action == 0 ? param : 0;
      Game.trackEvent(39268, new int[] { dealt, healed, 48593 });
      Game.trackEventText(39268, new String[] { String.valueOf(dealt), String.valueOf(healed), "48593" });
    }
    
    // getTravelTime goes through readDelay, which clears a saved delay.
    if ((getStat(20) > 0) && ((getStat(6) != 37) || (getTravelTime() == param))) {
      Game.sprites[spriteId].getFramePoint(frame, tmpBounds, 0, 0);
      int extra = Game.getSecondaryValue(getStat(20));
      int x = posX + tmpBounds[0];
      int y = posY + tmpBounds[1];
      Game.showDamage(1, extra, labelDx + x, labelDy + y, getStat(6), false, autoPlay);
    }
  }
  
  /**
   * Scales level value 2 by the share of stat 2 seconds left after time. If the level value is 600
   * after any progress cut and stat 2 is 60, then time 30000 gives s = 600, (60000 - 30000) / 600
   * = 50, and 600 * 50 / 100 = 300. With progress, cost 1000, level value 4 equal to 10 and
   * progress 4 give 100 * 6 = 600.
   */
  public final int computeCost(int time)
  {
    int cost = Game.getLevelValue(Game.getLevel(), 2);
    int scaled = Game.hasProgress() ? cost / Game.getLevelValue(Game.getLevel(), 4) * (Game.getLevelValue(Game.getLevel(), 4) - Game.getProgress()) : cost;
    
    int s = getStat(2) * 1000 / 100;
    return scaled * ((getStat(2) * 1000 - time) / s) / 100;
  }
  
  /**
   * Logs a non-positive time but sets it anyway. moveDuration keeps the start value for
   * interpolation.
   */
  public final void setTimer(int time) {
    if (time <= 0) {
      GLLib.log("Incorrect time value: " + time);
    }
    moveDuration = time;
    moveTimer = time;
  }
  
  /**
   * Units with stat 6 = 37 count down only after progress reaches level value 4. The clamp at 0
   * lets callers compare with 0.
   */
  public final void tick(int dt) {
    if ((getStat(6) != 37) || 
      (Game.getProgress() >= Game.getLevelValue(Game.getLevel(), 4))) {
      moveTimer -= dt;
      if (moveTimer < 0) {
        moveTimer = 0;
      }
    }
  }
  
  /**
   * Sets the home position to entry slot of HUD group 40, plus 6 for player units, and starts
   * drifting there.
   */
  public final void setSlot(int slot) {
    Hud.locate(40, (enemy ? 0 : 6) + slot);
    spawnX = Hud.resultX;
    spawnY = Hud.resultY;
    this.slot = slot;
    setDestination(spawnX, spawnY, 0);
  }
  
  /**
   * Draws bonus plus oldBonus at the centre point that getScreenBounds finds.
   */
  public final void drawLabel(int oldBonus) {
    getScreenBounds(tmpBounds);
    Hud.drawText(1, Game.formatText(2324, String.valueOf(getBonus() + oldBonus)), tmpBounds[0], tmpBounds[1], 3);
  }
  
  /**
   * Adds getBonus() percent, rounded to nearest. With a bonus of 25 and a value of 200, (5000 +
   * 50) / 100 + 200 = 250.
   */
  public final int scaleByPct(int value) {
    return (getBonus() * value + 50) / 100 + value;
  }
  
  /**
   * Never drops below 0, and reaching 0 turns rage off: a level of 2 with n = -5 gives 0 and calls
   * setRage(false).
   */
  public final void addRage(int n)
  {
    rageLevel = Math.max(0, rageLevel + n);
    if (rageLevel == 0)
      setRage(false);
  }
  
  /**
   * Draws nothing while prevState is 9. Type 2 units are drawn even off screen. An outlined unit
   * first gets four copies, offset 3 pixels diagonally, under effect 19, and then the main frame.
   */
  public final void draw(af g) {
    if (g == null)
      return;
    int drawX = Game.screenX(posX);
    int drawY = Game.screenY(posY);
    
    if (prevState == 9) {
      return;
    }
    if ((type == 2) || (Game.isOnScreen(this))) {
      boolean outlined = !((!blocked) && (!guarded) && ((!Game.isMoveMode()) || (!blocked)) && (Game.selectedUnit != this) && (!shielded));
      
      int frmId = frame;
      // The frame follows the shot share of level value 4, one step per 20 percent. With a level
      // value of 10, 3 shots give frame 1 and 10 shots give step 5, drawn as frame 4.
      if ((getStat(6) == 37) && (shotCount > 0)) {
        int level = (!Game.isBattleMode()) && (!Game.isTutorial()) ? Integer.parseInt(Game.readSetting(Game.configValues[2])) : Game.getLevel();
        int pct = shotCount * 100 / Game.getLevelValue(level, 4);
        int step = getStat(6) == 37 ? pct / 20 : -1;
        frmId = step >= 5 ? step - 1 : step;
      }
      
      if (outlined) {
        GLLib.enableEffect(19, false);
        // Blocked takes the first colour, neither shielded nor guarded takes the second, and any
        // other case takes the third.
        int color = blocked ? -16776961 : (!shielded) && (!guarded) ? -3738881 : -65536;
        GLLib.effectParams[19][0] = color;
        int adjFrame = colorOverride != -1 ? colorOverride : frmId;
        
        Game.paintFrame(g, spriteId, adjFrame, drawX + 3, drawY + 3, 0);
        Game.paintFrame(g, spriteId, adjFrame, drawX - 3, drawY - 3, 0);
        Game.paintFrame(g, spriteId, adjFrame, drawX - 3, drawY + 3, 0);
        Game.paintFrame(g, spriteId, adjFrame, drawX + 3, drawY - 3, 0);
        
        GLLib.disableEffect(19, false);
      }
      
      // State 14 draws the static frame only. State 15 draws altSet under the unit and altFrame
      // over it, except when Game.isRemote is set.
      switch (prevState) {
      case 14: 
        Game.paintFrame(g, spriteId, frmId, drawX, drawY, 0);
        break;
      case 15: 
        if (!Game.isRemote) {
          Game.paintFrame(g, altSprite, altSet, drawX, drawY, 0);
        }
        
        Game.paintFrame(g, spriteId, frmId, drawX, drawY, 0);
        if (!Game.isRemote) {
          Game.paintFrame(g, altSprite, altFrame, drawX, drawY, 0);
        }
        break;
      default: 
        Game.paintFrame(g, spriteId, colorOverride != -1 ? colorOverride : frmId, drawX, drawY, 0);
      }
    }
    
    boolean clicked = false;
    // Type 4 units not rushing and type 5 units not engaged get the press highlight while the
    // pointer is held on them. The highlight is switched off after painting.
    if ((((type == 4) && (!rushing)) || ((type == 5) && (!engaged))) && (Game.isInputEnabled())) {
      getBounds(tmpBounds, false);
      if ((GLLib.isPointerDown(0)) && (GLLib.isPointerInRect(tmpBounds))) {
        GLLib.enableEffect(19, false);
        GLLib.effectParams[19][1] = 1;
        GLLib.effectParams[19][0] = -2130706433;
        clicked = true;
      }
    }
    
    // A live sprite is painted except in state 14 and for sprite 66 in state 13; otherwise type 8
    // and type 9 units fall back to the static frame.
    if ((sprite != null) && (prevState != 14) && ((prevState != 13) || (spriteId != 66))) {
      sprite.x = drawX;
      sprite.y = drawY;
      sprite.paint();
    } else if ((type == 8) || (type == 9)) {
      Game.paintFrame(g, spriteId, frame, drawX, drawY, 0);
    }
    
    // In battle mode, type 4 units with rangeTimer running show icon 2 at frame point 1.
    if ((type == 4) && (rangeTimer >= 0) && (Game.isBattleMode())) {
      Game.sprites[spriteId].getFramePoint(1, tmpBounds, 0, 2);
      placeIcon(tmpBounds[0] + drawX, tmpBounds[1] + drawY, 2);
    }
    
    if (clicked)
      GLLib.disableEffect(19, false);
  }
  
  /**
   * Paints the sprite at the unit's raw position with the stat 56 palette and, when stat 3 is 0,
   * the stat 54 tint, plus the owner's marker. In phase 1 a badge from set 11, frame stat 25 + 15,
   * sits beside the frame, left for a player and right for an enemy. A stack count from set 3 is
   * added when stat 34 exceeds 1.
   */
  public final void drawOverlay(af g) {
    if (!isHidden()) {
      if (hasMarker) {
        Game.sprites[5].paintFrame(g, 2, posX, posY, 0);
      }
      
      sprite.spriteSet.setPalette(getStat(56));
      if (getStat(3) == 0) {
        sprite.spriteSet.setTint(getStat(54));
      }
      
      sprite.x = posX;
      sprite.y = posY;
      sprite.paint();
      
      if (phase == 1) {
        Game.sprites[spriteId].getFrameRect(tmpBounds, frame, posX, posY, 0);
        int frmH = tmpBounds[3] - tmpBounds[1];
        int frmW = tmpBounds[2] - tmpBounds[0];
        int wx;
        int wy;
        if (enemy) {
          wx = posX + frmW / 2;
          wy = posY - frmH + frmH / 3;
        } else {
          wx = posX - frmW / 2;
          wy = posY - frmH / 4;
        }
        Game.sprites[11].paintFrame(g, getStat(25) + 15, wx, wy, 0);
        
        int stack = getStat(34);
        if (stack > 1) {
          Game.sprites[3].paintFrame(g, stack + 168 - 2, wx, (frmH >> 1) + wy, 0);
        }
      }
    }
    // An effect cleared elsewhere drops its id here. A live effect is moved to its own stored
    // point or, unless the unit is hidden, to the unit.
    if (effectId != -1) {
      if (Game.effects[effectId] == null) {
        effectId = -1;
      } else if (effectFollows) {
        Game.moveEffect(effectId, Game.effectX[effectId], Game.effectY[effectId]);
      } else if (!isHidden()) {
        Game.moveEffect(effectId, posX, posY);
      }
    }
  }
  
  /**
   * Re-enters the deploy wait of state 3 and clears retreating.
   */
  public final void startWatch() {
    retreating = false;
    state = 3;
    phaseTicks = 0;
  }
  
  public final boolean isWaiting() {
    return prevState == 3;
  }
  
  /**
   * Type 8 units count unless they are home. Other units count unless stat 6 is 38, 43, 44 or 45,
   * Game.isStatic holds, or they are home.
   */
  public final boolean isTargetable()
  {
    return ((type == 8) && (!isHome())) || ((getStat(6) != 38) && (getStat(6) != 44) && (getStat(6) != 45) && (getStat(6) != 43) && (!Game.isStatic(this)) && (!isHome()));
  }
  
  /**
   * Zero while disabled, or while splashing unless forceCarry is set.
   */
  public final int getBonus() {
    if ((isDisabledState()) || ((isSplashing()) && (!forceCarry))) {
      return 0;
    }
    return bonus;
  }
  
  /**
   * Type 4 units roll a fresh value with GLLib.randomRange(1, 11) and remember it; other units
   * return the cardSlot set by startAutoAction.
   */
  public final int rollSlot() {
    if (type == 4) {
      randomSlot = GLLib.randomRange(1, 11);
      return randomSlot;
    }
    return cardSlot;
  }
  
  public final boolean isDisabled() {
    return prevState == 19;
  }
  
  /**
   * Uses the HUD point of slot + 29 as the base. With the base in the top half, an enemy counts
   * when above baseY minus a third, so for baseY 300 when posY is below 200, and a player unit
   * counts when left of baseX minus a third. Otherwise the enemy must be past a third of the way
   * from baseX to the right edge, and the player past a third of the way from baseY to the bottom.
   */
  public final boolean isInOwnHalf() {
    Hud.locate(40, slot + 29);
    int baseX = Hud.resultX;
    int baseY = Hud.resultY;
    
    if (enemy) {
      if (baseY <= Game.halfScreenHeight)
        return posY < baseY - baseY / 3;
      return posX > baseX + (Game.screenWidth - baseX) / 3;
    }
    if (baseY <= Game.halfScreenHeight)
      return posX < baseX - baseX / 3;
    return posY > baseY + (Game.screenHeight - baseY) / 3;
  }
  
  /**
   * Pointer test on the unit's icon rather than its body: type 2 only while retreating, type 4
   * only while rangeTimer runs. The icon's first animation frame is placed at the unit's frame
   * point, which is point 1 of mode 2 for type 4.
   */
  public final boolean hitTestSprite()
  {
    boolean collides = false;
    
    int frm = frame;
    int mod;
    
    if (type == 2) {
      if (!retreating)
        return collides;
    }
    
    if (type == 4) {
      if (rangeTimer < 0) {
        return collides;
      }
      mod = 2;
      frm = 1;
    } else {
      mod = 0;
    }
    
    Game.project(posX, posY, tmpBounds);
    int x = tmpBounds[0];
    int y = tmpBounds[1];
    
    Game.sprites[spriteId].getFramePoint(frm, tmpBounds, 0, mod);
    int x1 = x + tmpBounds[0];
    int y1 = y + tmpBounds[1];
    
    if (type == 2) {
      Game.iconSprites[getStat(21)].spriteSet.getAnimRect(tmpBounds, Game.iconSprites[getStat(21)].animation, 0, 
        x1, y1, 0);
    }
    
    if (type == 4) {
      Game.iconSprites[2].spriteSet.getAnimRect(tmpBounds, Game.iconSprites[2].animation, 0, x1, y1, 0);
    }
    
    tmpBounds[2] -= tmpBounds[0];
    tmpBounds[3] -= tmpBounds[1];
    
    collides = GLLib.isPointerInRect(tmpBounds);
    
    return collides;
  }
  
  /**
   * True when the pointer is released over the unit this frame.
   */
  public final boolean isTapped() {
    getBounds(tmpBounds, false);
    return (GLLib.isPointerReleased(0)) && (GLLib.isPointerInRect(tmpBounds));
  }
  
  /**
   * True when the pointer is pressed or dragged over the unit.
   */
  public final boolean isPressedOrHeld() {
    getBounds(tmpBounds, false);
    return ((GLLib.isPointerPressed(0)) || (GLLib.isPointerMoved(0))) && (GLLib.isPointerInRect(tmpBounds));
  }
  
  /**
   * True when state 4 is requested or ran last update.
   */
  public final boolean isMoving() {
    return (prevState == 4) || (state == 4);
  }
  
  public final boolean isWaitingTower() {
    return (type == 2) && (prevState == 3);
  }
  
  public final boolean isTransforming() {
    return (type == 2) && ((prevState == 14) || (prevState == 15));
  }
  
  /**
   * While in state 13, checks nextState, the state that restoreState returns to.
   */
  public final boolean isDisabledState() {
    switch (type) {
    case 2: 
      return (prevState == 13 ? nextState : prevState) == 14;
    case 6: 
      return (prevState == 13 ? nextState : prevState) == 16;
    }
    return false;
  }
  
  public final boolean isHome() {
    return (type == 8) && (getStat(37) == 68);
  }
  
  /**
   * Units with stat 6 = 37 keep the cost of the time left for readDelay. Zeroing moveTimer ends
   * the running timed state on the next update.
   */
  public final void cancelAction() {
    if (getStat(6) == 37) {
      pendingAction = computeCost(moveTimer);
    } else {
      pendingAction = -1;
    }
    moveTimer = 0;
  }
  
  public final boolean isEnemy() {
    return enemy;
  }
  
  public final boolean isAttacking() {
    return phase == 3;
  }
  
  /**
   * False in fight substates 4 and 6 and while slowed (5). Both phase and phaseTicks are checked,
   * so a change shows at once.
   */
  public final boolean isAlive() {
    return (phase != 4) && (phase != 6) && (phaseTicks != 4) && (phaseTicks != 6) && (!isSlowed());
  }
  
  public final boolean isBlocked() {
    return (phase == 4) || (phaseTicks == 4) || (isSlowed());
  }
  
  public final boolean isSlowed() {
    return (phase == 5) || (phaseTicks == 5);
  }
  
  /**
   * Reads the full record that serialize writes, in the same order. Bytes read with & 0xFF come
   * back unsigned, while type, states, substates, actionParam, carried and shotCount stay signed
   * so that -1 survives.
   */
  public final void deserialize()
  {
    statValues = Game.readInts();
    moveTimer = Game.readInt(-1);
    moveDuration = Game.readInt(-1);
    layer = Game.readShort(-1);
    
    // Realigns to a byte boundary after the bit-packed booleans before each byte, as serialize
    // does.
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    frame = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    row = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    col = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    type = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    prevState = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    state = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    nextState = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    nextSubstate = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    phase = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    phaseTicks = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    spriteId = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    actionType = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
    
    if (Game.saveBitIndex != 0) {
      Game.saveBitIndex = 0;
      Game.savePos += 1;
    }
    actionParam = Game.saveBuffer[Game.savePos];Game.savePos += 1;
    
    invulnerable = Game.readBoolean();
    enemy = Game.readBoolean();
    retreating = Game.readBoolean();
    effectFollows = Game.readBoolean();
    initialized = Game.readBoolean();
    pathing = Game.readBoolean();
    rushing = Game.readBoolean();
    stunned = Game.readBoolean();
    frozen = Game.readBoolean();
    blocked = Game.readBoolean();
    guarded = Game.readBoolean();
    dead = Game.readBoolean();
    deployed = Game.readBoolean();
    visible = Game.readBoolean();
    
    switch (type)
    {
    case 2: 
      cardSlot = Game.readInt(-1);
      
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      altSprite = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
      
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      savedMapX = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
      
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      savedMapY = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
      
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      carried = Game.saveBuffer[Game.savePos];Game.savePos += 1;
      
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      altFrame = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
      
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      altSet = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
      
      bonus = Game.readShort(-1);
      rate = Game.readShort(-1);
      // The short cast restores negative values such as -1.
      pendingAction = ((short)Game.readShort(-1));
      
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      byte attachType = Game.saveBuffer[Game.savePos];Game.savePos += 1;
      if (attachType != -1)
      {
        int attr;
        switch (attachType) {
        case 7: 
          attr = 32;
          break;
        case 9: 
          attr = 39;
          break;
        default: 
          attr = 0;
        }
        
        // attached is rebuilt by finding the unit of that type whose stat matches the saved value.
        attached = Game.findUnit(attachType, attr, (short)Game.readShort(-1), false);
      }
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      shotCount = Game.saveBuffer[Game.savePos];Game.savePos += 1;
      break;
    case 6: 
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      carried = Game.saveBuffer[Game.savePos];Game.savePos += 1;
      if (Game.saveBitIndex != 0) {
        Game.saveBitIndex = 0;
        Game.savePos += 1;
      }
      laneIndex = (Game.saveBuffer[Game.savePos] & 0xFF);Game.savePos += 1;
      rate = Game.readShort(-1);
      break;
    }
  }
  
  /**
   * Builds a new unit of the same type with a copy of the stat slots, position, frame and a few
   * flags. sprite, state, timers, bonus and links are not copied.
   */
  public final BattleUnit copy() {
    BattleUnit u = new BattleUnit(spriteId, col, row, type);
    System.arraycopy(statValues, 0, u.statValues, 0, statValues.length);
    
    u.frame = frame;
    u.layer = layer;
    u.enemy = enemy;
    u.effectId = effectId;
    u.posX = posX;
    u.posY = posY;
    u.spriteId = spriteId;
    u.prevState = prevState;
    u.phase = phase;
    u.dead = dead;
    u.deployed = deployed;
    
    return u;
  }
  
  /**
   * Units with a sprite start on the frame GLLib.randomRange picks over the frame count when there
   * is more than one frame. Type 8 units on screen enable caching.
   */
  public final void initSprite() {
    // Sprites are built for units that are not disabled and have stat 8 = 1, and always for types
    // 1, 4, 5 and 6. The action comes from stat 7.
    if (((!isDisabledState()) && (getStat(8) == 1)) || (type == 6) || (type == 1) || (type == 4) || (type == 5)) {
      if (sprite == null) {
        sprite = new SpriteInstance();
      }
      sprite.setSpriteSet(Game.sprites[spriteId]);
      setAction(getStat(7), -1);
      int frameIndex = sprite.getFrameCount() > 1 ? GLLib.randomRange(0, sprite.getFrameCount()) : 0;
      sprite.setFrame(frameIndex);
    }
    if ((type == 8) && (Game.isOnScreen(this))) {
      Game.sprites[spriteId].setCacheEnabled(true);
    }
  }
  
  /**
   * In edit or move mode the unit always goes idle. Type 2 units with stat 21 of 0 or 1 go to
   * state 3 unless stat 6 is 38. Other stat 21 values, stat 6 = 38 and support units go idle, and
   * that last check overrides the first.
   */
  public final void finishAction()
  {
    if ((Game.isEditMode()) || (Game.isMoveMode())) {
      state = 0;
      phaseTicks = 0;
    }
    else
    {
      if (type == 2)
      {
        if (hasSlot(21)) {
          switch (getStat(21)) {
          case 0: 
          case 1: 
            if (getStat(6) != 38) startWatch();
            break;
          default: 
            state = 0;
            phaseTicks = 0;
          }
        }
        if ((getStat(6) == 38) || (isSupport())) {
          state = 0;
          phaseTicks = 0;
        }
      } else {
        state = 0;
        phaseTicks = 0;
      }
    }
  }
  
  public final boolean isSupport() {
    // True for type 2 units whose stat 6 is 44 or 45.
    return (type == 2) && ((getStat(6) == 45) || (getStat(6) == 44));
  }
  
  public final boolean isUpgrading() {
    return prevState == 11;
  }
  
  public final boolean isHidden()
  {
    return (phase == 6) || (phaseTicks == 6);
  }
  
  /**
   * Clears a duel effect first when busy, then dies after 500 ms in substate 5.
   */
  public final void startDelay() {
    if (isBusy()) {
      clearEffect();
    }
    state = 7;
    phaseTicks = 5;
    setTimer(500);
  }
  
  /**
   * Plays the death cue by kind, sets substate 4 with a 2500 ms timer and reports the loss. Kind 0
   * uses a following effect 4 or 5. Other kinds use sprite 73, with the action chosen by side or,
   * for mechanical units in fast mode, the current action, and a fixed effect 0.
   */
  public final void die()
  {
    int action = 2;
    GLLib.log("BattleSetDie enemy:" + enemy + " slot:" + slot);
    switch (getStat(3)) {
    case 0: 
      Game.playSound(89, 2);
      spawnEffect(enemy ? 4 : 5, true);
      break;
    default: 
      if (Game.isLiving(this)) {
        if (Game.isLeader(this)) {
          Game.playSound(107, 1);
        } else {
          Game.playSound(11, 1);
        }
        action = 0;
        setSprite(73, action, 1);
      } else if (Game.isMechanical(this)) {
        Game.playSound(13, 3);
        if (Game.isFastMode()) {
          setAction(actionType, 1);
        } else {
          if (enemy) {
            action = 1;
          }
          setSprite(73, action, 1);
        }
      }
      
      spawnEffect(0, false);
    }
    
    if ((Game.battleMode != 11) && (!enemy)) {
      Game.incrementCounter(9, 1);
    }
    
    setTimer(2500);
    state = 7;
    phaseTicks = 4;
    Game.onUnitLost(enemy);
    Game.updateArmies();
    
    if ((Game.battleMode == 10) && (enemy) && (Game.unitCounts[1] == 0)) {
      Game.onLastEnemy(this);
    }
  }
  
  public final void startRecover() {
    state = 7;
    phaseTicks = 6;
  }
  
  /**
   * Reverses lastDir, resets the walk state and puts the unit on a random free cell, where it
   * pauses in state 12.
   */
  void respawn() {
    pathing = false;
    initialized = false;
    lastDir = Game.oppositeDirection(lastDir);
    state = 12;
    phaseTicks = 0;
    Game.resetWalker();
    MapCell cell = Game.randomFreeCell(true);
    col = cell.getBits(16);
    row = cell.getBits(24);
  }
  
  public final boolean isSplashing() {
    return prevState == 15;
  }
  
  /**
   * Integer division: a heat of 57 gives 5.
   */
  public final byte getHeat() {
    return (byte)(heat / 10);
  }
  
  /**
   * Integer division of stat 24: 57 gives tier 5.
   */
  public final byte getTier() {
    return (byte)(getStat(24) / 10);
  }
  
  /**
   * Milliseconds for the deploy wait. Without attached it is stat 2 seconds. With attached it is
   * that unit's stat 18, cut to 80 percent with a discount, so 50 becomes 40 before
   * Game.roundValue.
   */
  public final int getCost() {
    int seconds;
    if (attached == null) {
      seconds = getStat(2);
    } else {
      int time = attached.getStat(18);
      seconds = Game.roundValue(Game.hasDiscount(this) ? time * 80 / 100 : time);
    }
    
    return seconds * 1000;
  }
  
  public final boolean isReady() {
    return (prevState == 16) || (prevState == 17);
  }
  
  /**
   * Whole seconds left scaled by rate over the lane's unmasked entry 3. With 30 seconds left, a
   * rate of 4 and an entry of 60, it returns 30 * 4 / 60 + 1 = 3.
   */
  final int estimateTurns()
  {
    return (int)((long)(moveTimer / 1000) * rate / (Game.productionTable[laneIndex][3] ^ 0xFFFFFFEF)) + 1;
  }
  
  /**
   * Marks retreating, which enables hitTestSprite for type 2. For the selected unit it closes hint
   * 5 when something is attached, or hint 8 otherwise, then goes idle. A unit with nothing
   * attached is selected when auto-select is on.
   */
  public final void finishDeploy()
  {
    retreating = true;
    if (attached != null) {
      Game.logEvent(new int[] { 9, -1, -1, -1, -1 });
      Game.logEvent(new int[] { 8, attached.getStat(0) });
      if ((Game.selectedUnit != null) && (Game.selectedUnit == this) && (Game.hintId == 5)) {
        Game.setHint(-1);
        if ((Game.queuedType != -1) && (Game.queuedValue != -1)) {
          if ((Game.queuedType == 5) && (Game.queuedValue != -1)) {
            Game.triggerEvent(Game.queuedValue, true);
            Game.queuedValue = -1;
            Game.queuedType = -1;
          }
        }
      }
      
      Game.playSfx(106);
    } else {
      if ((Game.selectedUnit != null) && (Game.selectedUnit == this) && (Game.hintId == 8)) {
        Game.setHint(-1);
        if ((Game.queuedType != -1) && (Game.queuedValue != -1)) {
          if ((Game.queuedType == 5) && (Game.queuedValue != -1)) {
            Game.triggerEvent(Game.queuedValue, true);
            Game.queuedValue = -1;
            Game.queuedType = -1;
          }
        }
      }
      
      Game.playSfx(43);
    }
    
    state = 0;
    phaseTicks = 0;
    if ((attached == null) && (Game.autoSelectEnabled)) {
      Game.selectUnit(this, false);
    }
  }
  
  public final boolean isAttackable()
  {
    return (!guarded) && (!blocked);
  }
  
  /**
   * Type 2 units with stat 6 = 37 use level value 2, and all others use readDelay; both are scaled
   * by bonus.
   */
  public final int getTravelTime() {
    return scaleByPct(type == 2 ? getStat(6) == 37 ? Game.getLevelValue(Game.getLevel(), 2) : readDelay() : readDelay());
  }
  
  /**
   * True in duel substates 7 and 8.
   */
  public final boolean isBusy() {
    return (phase == 7) || (phase == 8) || (phaseTicks == 7) || (phaseTicks == 8);
  }
  
  /**
   * Frees the effect slot but leaves effectId set; drawOverlay resets it to -1 once it sees the
   * empty slot.
   */
  public final void clearEffect() {
    if (effectId != -1) {
      Game.effects[effectId] = null;
    }
  }
  
  /**
   * Refreshes derived stats before reading stat 61.
   */
  public final int getMaxHp() {
    Game.updateStats();
    return getStat(61);
  }
  
  /**
   * With stat 21 of 1, damage scales stat 62 by the share of stat 2 left. Otherwise stat 22 is
   * doubled past half time and scaled below it: with stat 2 of 60 and stat 22 of 10, 45 seconds
   * left gives 20 and 15 seconds gives 10 * 15 / 30 + 1 = 6.
   */
  public final int computeDamage() {
    int total = getStat(2);
    int secs = moveTimer / 1000;
    Game.updateStats();
    int damage;
    if (getStat(21) == 1) {
      damage = (int)((long)getStat(62) * secs / total) + 1;
    } else {
      int half = total / 2;
      damage = secs > half ? getStat(22) << 1 : (int)((long)getStat(22) * secs / half) + 1;
    }
    return damage;
  }
  
  /**
   * Sum of computeDamage over children; 0 when there are none.
   */
  public final int getTotalDamage() {
    int total = 0;
    if (children != null) {
      for (int i = 0; i < children.count; i++) {
        total += ((BattleUnit)children.elements[i]).computeDamage();
      }
    }
    
    return total;
  }
  
  /**
   * Leaves the centre point in bounds[0] and bounds[1]. GLLib.effectParams[18][5] is set to 0
   * around the lookup on low-res screens and back to 1 afterwards.
   */
  public final void getScreenBounds(int[] bounds) {
    int drawX;
    int drawY;
    if (type == 7) {
      drawX = posX;
      drawY = posY;
    } else {
      drawX = Game.screenX(posX);
      drawY = Game.screenY(posY);
    }
    
    if (Game.isLowRes()) {
      GLLib.effectParams[18][5] = 0;
    }
    
    boolean located = true;
    
    if ((sprite != null) && (type != 2) && (type != 8)) {
      int frm = Game.sprites[spriteId].getAnimFrame(actionType, sprite.frame);
      if (Game.sprites[spriteId].getCollisionRectCount(frm) > 0)
      {
        SpriteSet set = Game.sprites[spriteId];
        if (Config.useCollisionRects) {
          set.getAnimCollisionRect(actionType, sprite.frame, 0, bounds, 0, false);
        }
        
        // This path treats bounds[2] and bounds[3] as sizes and adds half of each here.
        bounds[0] += (bounds[2] >> 1) + drawX;
        bounds[1] += (bounds[3] >> 1) + drawY;
        located = false;
      } else {
        Game.sprites[spriteId].getAnimRect(bounds, actionType, sprite.frame, drawX, drawY, 0);
      }
    } else {
      Game.sprites[spriteId].getFrameRect(bounds, frame, drawX, drawY, 0);
    }
    
    if (Game.isLowRes()) GLLib.effectParams[18][5] = 1;
    
    // Rect corners become their midpoint: (100, 50, 140, 90) gives (120, 70).
    if (located) {
      bounds[0] += bounds[2] - bounds[0] >> 1;
      bounds[1] += bounds[3] - bounds[1] >> 1;
    }
  }
  
  public final void getBounds(int[] bounds) {
    getBounds(bounds, false);
  }
  
  /**
   * Like getBounds, but in world coordinates, returning x, y, width and height. Splashing units
   * grow the box by both alt frames.
   */
  public final void getSpriteBounds(int[] bounds) {
    if (Game.isLowRes()) {
      GLLib.effectParams[18][5] = 0;
    }
    
    boolean sized;
    if (sprite != null) {
      if ((type != 2) && (type != 8)) {
        Game.sprites[spriteId].getAnimRect(bounds, actionType, sprite.frame, posX, posY, 0);
        sized = true;
      } else {
        Game.sprites[spriteId].getAnimRect(bounds, actionType, 0, posX, posY, 0);
        Game.sprites[spriteId].getFrameRect(tmpPoint, frame, posX, posY, 0);
        GLLib.growRect(bounds, tmpPoint[0], tmpPoint[1], tmpPoint[2], tmpPoint[3]);
        sized = true;
      }
    } else if ((type == 8) && ((getStat(37) == 7) || (getStat(37) == 6)) && (Game.sprites[spriteId].getCollisionRectCount(frame) > 0)) {
      Game.sprites[spriteId].getCollisionRect(frame, 1, bounds, 0);
      bounds[0] += posX;
      bounds[1] += posY;
      sized = false;
    } else {
      Game.sprites[spriteId].getFrameRect(bounds, frame, posX, posY, 0);
      sized = true;
    }
    
    if (isSplashing()) {
      Game.sprites[altSprite].getFrameRect(tmpPoint, altSet, posX, posY, 0);
      GLLib.growRect(bounds, tmpPoint[0], tmpPoint[1], tmpPoint[2], tmpPoint[3]);
      Game.sprites[altSprite].getFrameRect(tmpPoint, altFrame, posX, posY, 0);
      GLLib.growRect(bounds, tmpPoint[0], tmpPoint[1], tmpPoint[2], tmpPoint[3]);
    }
    
    if (Game.isLowRes()) {
      GLLib.effectParams[18][5] = 1;
    }
    
    if (sized) {
      bounds[2] -= bounds[0];
      bounds[3] -= bounds[1];
    }
  }
  
  @Override
  public final String toString() {
    return "< Unit: " + Game.describe(layer) + ">";
  }
}
