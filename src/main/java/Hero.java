/*
 * Runs one combatant: the player when kind is 0, or an enemy or boss for other kinds. updateState
 * is the per-update entry. It applies the state queued in nextState, then runs updateAction for
 * the player, or updateSpriteAnim followed by updateAi for enemies, and rebuilds drawX and drawY
 * from x, y and the anchors. draw then resets size and anchors in loadFrameTables, rebuilds the
 * hit boxes and paints sprite, bars and shadow. Key handlers, damage methods and AI only call
 * setState, which writes nextState, so every state change lands at the start of the next
 * updateState. The Game reference, dirty, hitOffsetY, minY and bottomMargin are static and shared
 * by every Hero.
 */
import app.audio.Actor;
import app.audio.Gfx;
import app.audio.Screen;

public final class Hero extends Actor {
    /**
     * The update, input and damage code compares state with literal numbers such as 8, 9, 10, 21,
     * 42 and 43. Several of these constants share one value, for example 6 for STATE_ATTACK,
     * STATE_CAST and STATE_ENTER.
     */
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_WALK = 1;
    public static final byte STATE_GUARD = 2;
    public static final byte STATE_HIT = 3;
    public static final byte STATE_FALL = 4;
    public static final byte STATE_RISE = 5;
    public static final byte STATE_ATTACK = 6;
    public static final byte STATE_SKILL_A = 9;
    public static final byte STATE_SKILL_B = 10;
    public static final byte STATE_SKILL_C = 11;
    public static final byte STATE_SKILL_D = 12;
    public static final byte STATE_RECOVER = 21;
    public static final byte STATE_DEAD = 22;
    public static final byte STATE_CHARGE = 13;
    public static final byte STATE_JUMP = 14;
    public static final byte STATE_LAND = 15;
    public static final byte STATE_STUN = 16;
    public static final byte STATE_BLOCK = 17;
    public static final byte STATE_DODGE = 18;
    public static final byte STATE_DEFEATED = 19;
    public static final byte STATE_SPECIAL = 20;

    public static final int MAX_FRAMES = 23;

    public static final byte STATE_RETREAT = 8;
    public static final byte STATE_CAST = 6;
    public static final byte STATE_ENTER = 6;
    public static final byte STATE_EXIT = 16;

    /**
     * Static and shared by every Hero; it is added to the y of hit boxes and hit effects.
     */
    public static byte hitOffsetY = 0;
    boolean flagUnused;
    /**
     * Read from slot 5 of the spawn record. updateSpriteAnim spends one each time the down
     * animation of state 8 ends, and at 0 the actor parks in state 19 instead of respawning.
     */
    int spawnsLeft = 0;
    /**
     * updateAction sets attacking at step 16 of state 10, and sets charging, spinning and guarding
     * in state 64. It clears charging and spinning at the top of every call.
     */
    public boolean attacking = false,
                   guarding = false,
                   charging = false,
                   spinning = false,
                   blocking = false;
    public int[] rangeX = new int[4];
    public int[] rangeY = new int[4];

    /**
     * Every constructor call overwrites this, so the Game passed to the most recently built Hero
     * is the one all Heroes use.
     */
    public static Game game;
    /**
     * Raised by moveBy, moveAndClamp and resetBattle. Because it is static, a move by any Hero
     * sets it for all of them.
     */
    public static boolean dirty = true;
    public byte animFrame;
    /**
     * updateState copies this into state and restarts frameStep at 0 when the two differ. A
     * request made during one update therefore takes effect on the next.
     */
    public byte nextState; // 下一个状态
    public byte comboLevel;
    public long startTime;
    public long lastTime;

    /**
     * Values stored in direction. The walk states move by them, and moveAndClamp swaps LEFT with
     * RIGHT and UP with DOWN when an edge is hit.
     */
    public static final byte

        DIR_LEFT = 0, // 左
        DIR_RIGHT = 1, // 右
        DIR_UP = 2, // 上
        DIR_DOWN = 3; // 下

    /**
     * Gates damage. attack sets it to 4 and takeDamage to 15 after a hit, updateState lowers it by
     * one per call, and both ignore hits until it is back to 0. States 43 and 73 set it to 1 on
     * every update.
     */
    byte cooldown;

    /**
     * Set in updateAction when hp runs out and cleared by resetBattle. onKeyReleased returns at
     * once while it is set.
     */
    boolean dead = false;
    /**
     * The sprite frame taken from the current frame-table row as row[2 + frameStep].
     * applyFrameData, applyAttackFrameData, loadFrameTables and draw all index by it, and attack
     * reads the player's value to launch an enemy on frames 41 and 49.
     */
    byte frameIndex;

    /**
     * handleInput sets this whenever any of the four horizontal key codes is down.
     */
    boolean inputPending = true;

    boolean paused = false;
    /**
     * Used as the per-frame step in pixels for AI walking (state 21) and for the vertical move in
     * state 71; set per kind in loadFromSpawn.
     */
    public byte walkSpeed;
    /**
     * setLevel derives these from attack as 1.5x, 1.8x and 3x with integer division. Attack 105
     * gives 157, 189 and 315.
     */
    public int nearRange, farRange, maxRange;
    /**
     * restorePosition copies these back into x and y.
     */
    int savedX;
    int savedY;
    /**
     * Crit stat: setLevel resets it to 0 and GameUi.applyEquipBonuses adds the boots' bonus.
     */
    int skillStat;
    int maxRage;
    /**
     * Vertical bounds shared by all Heroes. moveBy and moveAndClamp keep y within
     * minY..levelHeight - bottomMargin, and a minY of 190 or more also moves kind 22's summons 30
     * pixels down.
     */
    static int minY;
    static int bottomMargin;
    /**
     * Per-step offsets rebuilt while in state 73 and cleared at the start of each updateState.
     * pendingBytes does the same job for state 43.
     */
    byte[] hitPattern = null;
    byte[] pendingBytes = null;
    int prevFrame = -2;

    /**
     * drawHpBar passes row 0 whole to Gfx.draw and uses its third value, 29, to centre the bar, so
     * it starts at x - 14. Row 1's third value, 27, scales the fill: at half hp the fill is 27 *
     * hp / maxHp = 13.
     */
    int[][] barLayout = {
        {0, 0, 29, 7},
        {0, 8, 27, 5}
    };
    int hitCount = 0;
    /**
     * The attack step at which state 10 returns to idle. Each extra attack press during the swing
     * raises it through comboStep1..comboStep5 (6, 11, 24, 30, 36), which makes the swing longer.
     */
    byte comboCount;
    final byte comboStep1 = 6;
    final byte comboStep2 = 11;
    final byte comboStep3 = 24;
    final byte comboStep4 = 30;
    final byte comboStep5 = 36;
    boolean active = false;
    boolean blink;
    int targetSlot = -1;
    int idleTicks;
    /**
     * True while trackTarget steers toward the saved targetX and targetY. False while it waits
     * attackInterval updates for its next decision. moveAndClamp clears it whenever an edge turns
     * the actor around.
     */
    boolean tracking;
    /**
     * The number of updates trackTarget waits before deciding. loadFromSpawn and state 42 both set
     * it from game.randomRange(15, 25).
     */
    int attackInterval = 20;
    /**
     * One counter shared by several states: the player's skill pulses, the idle and wander waits,
     * and trackTarget. updateState does not reset it on a state change, so a new state can begin
     * with a partly counted timer.
     */
    int actionTimer;
    /**
     * A snapshot of the player's position taken when tracking starts or after a knock-up ends.
     * trackTarget chases this copy, not the player's live position.
     */
    int targetX;
    int targetY;
    /**
     * An extra vertical offset added to enemy drawing. States 43 and 73 subtract 5 per step, while
     * 45 and 71 set it back to 0.
     */
    int pushOffset;
    int bobOffset;
    boolean hitFlag;
    int stepCount;
    int chaseDelay = 15;
    /**
     * In levelId 55 each respawn increments this and assigns it to kind, so the fighter that
     * returns after a defeat uses the next kind number.
     */
    byte bossStage;
    /**
     * Kind 22's summon in state 45 uses row i for actor slot i. x is added when facing right and
     * subtracted when facing left, and y gets 30 more when minY is at least 190. For slot 1,
     * facing left, with minY 200, the spawn point is (x - 60, y - 30 + 30) = (x - 60, y).
     */
    int[][] spawnOffsets = {{0, 0}, {60, -30}, {60, 30}, {60, 50}, {60, -50}};

    public Hero(Game game){
        Hero.game = game;
    }
    /**
     * 恢复保存的坐标，并重设精灵
     */
    public void restorePosition() {
          x = savedX;// 恢复坐标
          y = savedY;
          // Reinstalls frameTable, spriteData and spriteId for the current kind. A kind with no
          // case in setSpriteForKind keeps whatever tables it already had.
          setSpriteForKind(kind);
    }

    public void resetBattle(int type) {
          // state and nextState are both set to 9, so the next updateState sees no change and
          // keeps the frameStep of 0 set here.
          state = 9;
          nextState = 9;
          kind = 0;
          frameStep = 0;// 重置帧索引
          cooldown = 0;
          active = false;
          dirty = true;
          // Equipment bonuses are applied before the refill so that hp and mp reach the current
          // maxima.
          Game.canvas.playerStats.applyEquipBonuses();
          hp = maxHp;// 满血
          mp = maxMp;// 满法力
          // Taken before y is set to 220, so it holds the y from before the reset.
          spawnY = y;// 记录初始坐标
          dead = false;// 重置死亡状态
          x = 30;// 设置初始位置
          y = 220;
          // drawX and drawY match the new position at once, until the next updateState rebuilds
          // them.
          drawX = x;
          drawY = y;
    }

    /**
     * Moves without edge bounce. The clamp below runs only while gameStatus is 7. It keeps x in
     * 10..levelWidth - width, capped at 780 in levelId 55 and 480 otherwise, and y in
     * minY..levelHeight - bottomMargin.
     */
    public void moveBy(int dx, int dy) {
          MapView mapView = game.screen;// 获取地图对象
          x += dx;// 更新角色坐标
          dirty = true;
          y += dy;
          dirty = true;
          if (GameCanvas.gameStatus == 7) {// 如果游戏状态为 7
              x = Math.max(10, x);// 限制 X 坐标不小于 10
              // The clamps run in order: the floor of 10, then levelWidth - width, then minY and
              // the bottom, and last the fixed 480 or 780 cap. With levelWidth 300 and width 41, x
              // = 400 becomes 259.
              x = Math.min(x, mapView.levelWidth - this.width);
              y = Math.max(minY, y);
              y = Math.min(y, mapView.levelHeight - bottomMargin);
              if (game.levelId == 55) {// 如果游戏模式为 55
                  if (x > 780) {
                      x = 780;
                  }
              } else if (x > 480) {
                  x = 480;
              }
          }
    }

    /**
     * Used only for kind 13. It sets a fixed size of 41 by 57 and takes anchorX and anchorY from
     * columns 0 and 1 of the row for frameIndex, so frameIndex must be 0..15. Frame 9 gives
     * anchors 22 and 0, and frame 13 gives 0 and 117.
     */
    public void applyFrameData() {
          int[][] table = {
              {6, 11, 9, 0},
              {6, 11, 8, 0},
              {6, 11, 13, 0},
              {6, 11, 12, 0},
              {6, 11, 11, 0},
              {6, 11, 13, 0},
              {6, 11, 12, 0},
              {6, 11, 11, 0},
              {6, 11, 8, 0},
              {22, 0, 6, 0},
              {22, 0, 6, 0},
              {0, 49, 2, 0},
              {0, 82, 2, 0},
              {0, 117, 2, 0},
              {0, 137, 2, 0},
              {0, 146, 2, 0}
          };

          this.width = 41;
          this.height = 57;
          anchorX = table[frameIndex][0];
          anchorY = table[frameIndex][1];
    }

    /**
     * 应用动画帧数据，根据当前动画帧
     */
    public void applyAttackFrameData() {
          // Used for kind 14, so frameIndex must be 0..12. Columns 0 and 1 become the anchors, and
          // columns 2 and 3 become spriteDx and footDy and are also added to the base height of
          // 56. Frame 9 gives height 56 + 35 + 0 = 91, and frame 11 gives 56 - 5 + 10 = 61.
          byte[][] table = {
              {9, 10, 12, 0},
              {9, 10, 11, 0},
              {10, 10, 15, 0},
              {10, 10, 14, 0},
              {10, 10, 13, 0},
              {10, 10, 15, 0},
              {10, 10, 14, 0},
              {10, 10, 13, 0},
              {14, 4, 9, 0},
              {44, 1, 35, 0},
              {0, 58, 11, 10},
              {0, 58, -5, 10},
              {0, 58, -5, 10}
          };
          width = 43;
          height = 56 + table[frameIndex][2] + table[frameIndex][3];// 计算高度
          anchorX = table[frameIndex][0];
          anchorY = table[frameIndex][1];
          spriteDx = table[frameIndex][2];
          footDy = table[frameIndex][3];
    }

    /**
     * Selects the frame table, sprite data and sprite id for a kind. Kinds 6, 7, 8, 13, 14 and any
     * other value without a case change nothing and keep the tables already set.
     */
    public void setSpriteForKind(int kind) {
          switch (kind) {
          case 0:
            this.frameTable = SpriteTable.frames0;
            this.spriteData = SpriteTable.sprites0;
            this.spriteId = 131;
            break;
          case 1:
            this.frameTable = SpriteTable.frames1;
            this.spriteData = SpriteTable.sprites1;
            this.spriteId = 15;
            break;
          case 2:
            this.frameTable = SpriteTable.frames2;
            this.spriteData = SpriteTable.sprites2;
            this.spriteId = 41;
            break;
          case 3:
            this.frameTable = SpriteTable.frames3;
            this.spriteData = SpriteTable.sprites3;
            this.spriteId = 134;
            break;
          case 4:
            this.frameTable = SpriteTable.frames4;
            this.spriteData = SpriteTable.sprites4;
            this.spriteId = 63;
            break;
          case 5:
            this.frameTable = SpriteTable.frames5;
            this.spriteData = SpriteTable.sprites5;
            this.spriteId = 113;
            break;
          case 9:
            this.frameTable = SpriteTable.frames9;
            this.spriteData = SpriteTable.sprites9;
            this.spriteId = 10;
            break;
          case 10:
            this.frameTable = SpriteTable.frames10;
            this.spriteData = SpriteTable.sprites10;
            this.spriteId = 11;
            break;
          case 11:
            this.frameTable = SpriteTable.frames11;
            this.spriteData = SpriteTable.sprites11;
            this.spriteId = 12;
            break;
          case 12:
            this.frameTable = SpriteTable.frames12;
            this.spriteData = SpriteTable.sprites12;
            this.spriteId = 13;
            break;
          case 15:
            this.frameTable = SpriteTable.frames15;
            this.spriteData = SpriteTable.sprites15;
            this.spriteId = 25;
            break;
          case 16:
            this.frameTable = SpriteTable.frames16;
            this.spriteData = SpriteTable.sprites16;
            this.spriteId = 22;
            break;
          case 17:
            this.frameTable = SpriteTable.frames17;
            this.spriteData = SpriteTable.sprites17;
            this.spriteId = 128;
            break;
          case 18:
            this.frameTable = SpriteTable.frames18;
            this.spriteData = SpriteTable.sprites18;
            this.spriteId = 127;
            break;
          case 19:
            this.frameTable = SpriteTable.frames19;
            this.spriteData = SpriteTable.sprites19;
            this.spriteId = 135;
            break;
          case 20:
            this.frameTable = SpriteTable.frames20;
            this.spriteData = SpriteTable.sprites20;
            this.spriteId = 24;
            break;
          case 21:
            this.frameTable = SpriteTable.frames21;
            this.spriteData = SpriteTable.sprites21;
            this.spriteId = 174;
            break;
          case 22:
            this.frameTable = SpriteTable.frames22;
            this.spriteData = SpriteTable.sprites22;
            this.spriteId = 45;
            break;
          case 23:
            this.frameTable = SpriteTable.frames23;
            this.spriteData = SpriteTable.sprites23;
            this.spriteId = 28;
            break;
          default:
            break;
          }
    }

    /**
     * Returns a label for each numeric state used by the update code, or the default label for any
     * other value. updateState prints it for kind 12 whenever its state changes.
     */
    String stateName(int state) {
          String result = "其他状态";
          switch (state) {
            case 8:
                result = "倒地";
                break;

            case 9:
                result = "待机";
                break;

            case 10:
                result = "攻击";
                break;

            case 12:
                result = "技能1";
                break;

            case 13:
                result = "技能2";
                break;

            case 17:
                result = "受伤";
                break;

            case 20:
                result = "技能4";
                break;

            case 21:
                result = "移动";
                break;

            case 24:
                result = "准备攻击";
                break;

            case 40:
                result = "停止";
                break;

            case 42:
                result = "准备";
                break;

            case 43:
                result = "浮空";
                break;

            case 63:
                result = "技能3";
                break;

            case 67:
                result = "停止0";
                break;

            case 71:
                result = "起身";
                break;

            case 73:
                result = "击飞";
                break;

            case 74:
                result = "击飞结束";
                break;

            default:
                break;
            }
          return result;
    }

    /**
     * 根据帧表更新状态，调用对应更新逻辑
     */
    public void updateState() {
          // These per-update fields are cleared first. drawX and drawY are rebuilt from zero
          // below, so their values last only until the next updateState.
          hitPattern = null;// 重置受击图案
          pendingBytes = null;// 重置待定字节
          frameTable = null;// 重置帧表
          drawY = 0;
          drawX = 0;
          // Applies a pending setState request and restarts the animation at step 0. Requesting
          // the current state again leaves frameStep running.
          if (nextState != state){
            frameStep = 0;// 重置步骤
            state = nextState;// 更新状态
            if (kind == 12) {
                System.out.println(new StringBuffer().append("游戏状态：：").append(stateName(state)).toString());
            }
        }

        // The damage cooldown counts down here on every call, even while the actor is in state 19.
        if(cooldown > 0){
            cooldown--;
        }
        // State 19 freezes the actor: no animation, AI or position composition runs, so drawX and
        // drawY stay at the 0 set above.
        if (state != Hero.STATE_DEFEATED) {
                switch (kind) {
                // The player's animation comes from updateAction. No anchor is subtracted for it,
                // so drawX is x and drawY is y + footDy.
                case 0:
                    updateAction();
                    drawX += x;
                    drawY += y + footDy;
                    break;

                // Each enemy kind passes its own table to updateSpriteAnim and a trigger distance
                // to updateAi. Kind 2 attacks once the centres are within 100 pixels, kind 13
                // within 80, and others within 60 or 50. updateSpriteAnim runs first, so a
                // direction chosen by the AI takes effect on the next update.
                case 1:
                    updateSpriteAnim(SpriteTable.frames1);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    // These kinds subtract anchorX when facingLeft and anchorY otherwise; kinds
                    // 13 and 14 swap the two.
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 2:
                    updateSpriteAnim(SpriteTable.frames2);
                    updateAi(this, game.player, 100);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 3:
                    updateSpriteAnim(SpriteTable.frames3);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 4:
                    updateSpriteAnim(SpriteTable.frames4);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 5:
                    updateSpriteAnim(SpriteTable.frames5);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                // Kind 6 animates from frames12, the same table kind 12 uses. Like kinds 1, 9..12,
                // 21 and 22, it is placed at y without footDy.
                case 6:
                    updateSpriteAnim(SpriteTable.frames12);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 9:
                    updateSpriteAnim(SpriteTable.frames9);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 10:
                    updateSpriteAnim(SpriteTable.frames10);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 11:
                    updateSpriteAnim(SpriteTable.frames11);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 12:
                    updateSpriteAnim(SpriteTable.frames12);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                // applyFrameData runs after the animation step so its anchors match the frameIndex
                // just chosen.
                case 13:
                    updateSpriteAnim(SpriteTable.frames13);
                    updateAi(this, game.player, 80);
                    applyFrameData();
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorY : -anchorX;
                    break;

                // applyAttackFrameData also sets footDy from the new frame, and that value is
                // added to drawY in the same update. Frame 10 lowers the sprite by 10.
                case 14:
                    updateSpriteAnim(SpriteTable.frames14);
                    updateAi(this, game.player, 50);
                    applyAttackFrameData();
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorY : -anchorX;
                    break;

                case 15:
                    updateSpriteAnim(SpriteTable.frames15);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 16:
                    updateSpriteAnim(SpriteTable.frames16);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 17:
                    updateSpriteAnim(SpriteTable.frames17);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 18:
                    updateSpriteAnim(SpriteTable.frames18);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 19:
                    updateSpriteAnim(SpriteTable.frames19);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 20:
                    updateSpriteAnim(SpriteTable.frames20);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 21:
                    updateSpriteAnim(SpriteTable.frames21);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 22:
                    updateSpriteAnim(SpriteTable.frames22);
                    updateAi(this, game.player, 60);
                    drawX += x;
                    drawY += y;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                case 23:
                    updateSpriteAnim(SpriteTable.frames23);
                    updateAi(this, game.player, 50);
                    drawX += x;
                    drawY += y + footDy;
                    drawX += facingLeft?-anchorX : -anchorY;
                    break;

                default:
                    break;
                }
        }
    }

    /**
     * 累加怒气，满时目标升级
     * @param target
     */
    public void accumulateRage(Hero target) {
        // Nothing is gained in levelId 55.
        if (game.levelId == 55) {
              // The function returns before any rage is handed over.
              return;
        }

        // The defeated actor's rage is the reward, doubled while GameUi.buyCounts[1] is positive.
        // loadFromSpawn sets rage to 4 * level, so a level 3 kill gives 12, or 24 when doubled.
        if (GameUi.buyCounts[1] > 0) {
            target.rage += rage * 2;
        } else{
            target.rage += rage;
        }
        // At most one level is gained per call, and any surplus is dropped. With rage 28 and a
        // gain of 12 the total reaches 40 against a rageMax of 30, the player levels up, and rage
        // restarts at 0, not 10.
        if (target.rage >= target.rageMax) {
            ++target.level;
            target.rage = 0;
            // applyEquipBonuses runs before the refill so hp and mp reach the new level's maxima.
            Game.canvas.playerStats.applyEquipBonuses();
            target.hp = target.maxHp;
            target.mp = target.maxMp;
            // Setting effectFrame to 0 and effectsPending to true starts the sparkles that draw
            // plays through drawSparkles for the player.
            game.effectFrame = 0;
            game.effectsPending = true;
        }
    }

    /**
     * 按概率产生特效
     */
    public void dropCoin() {
          // A game.rollPercent(30) check gates the drop. The pickup is added at the actor's
          // horizontal centre, 10 pixels above y. updateSpriteAnim calls this on step 0 of state
          // 8, once per defeat.
          if (game.rollPercent(30)) {
            game.addPickup(x + width / 2, y - 10, -3, 0);
          }
    }

    /**
     * Codes 52 and -3 are the left keys and 54 and -4 the right keys, matching onKeyPressed. Only
     * from a settled idle, with state and nextState both 9, does a held key turn the actor and
     * request walk state 21. Left wins when both are held because of the early return.
     */
    public void handleInput() {
          if (GameCanvas.isKeyDown(52) || GameCanvas.isKeyDown(-3) || GameCanvas.isKeyDown(54) || GameCanvas.isKeyDown(-4)) {
            inputPending = true;
          }
          
          if (state == 9 && nextState == 9) {
            if (GameCanvas.isKeyDown(52) || GameCanvas.isKeyDown(-3)) {
                facingLeft = true;
                setState((byte)21);
                  return;
            }
            if (GameCanvas.isKeyDown(54) || GameCanvas.isKeyDown(-4)) {
                facingLeft = false;
                setState((byte)21);
            }
          }
    }

    /**
     * 查找帧表中对应当前状态的行
     * @param currentState
     * @param frameTable
     * @return 行号，找不到时为 -1
     */
    public int findTableRow(int currentState, byte[][] frameTable) {
          // A linear scan on column 0 in which the first matching row wins, so a later row for the
          // same state is never used. updateSpriteAnim checks for -1, while updateAction relies on
          // a row existing.
          for (int i = 0; i < frameTable.length; i++) {
            if (frameTable[i][0] == currentState) {
                return i;
            }
          }
          return -1;
    }

    /**
     * 主角自主行动
     */
    public void updateAction() {
              // The death check comes before the frame lookup. Since setState only queues state 8,
              // this update still animates the old state.
              if (state != 8 && hp <= 0) {// 如果状态不是倒地且生命值 <= 0
                      dead = true;
                      hp = 0;
                      setState((byte)8);
              }
              // Cleared on every update, so charging and spinning are only true between updates
              // spent in state 64.
              charging = false;// 重置状态
              spinning = false; // 重置状态
              // The current state must have a row in frames0, and frameStep must stay below
              // that row's length minus 2.
              int rowIndex = findTableRow(state, SpriteTable.frames0);
              // 设置帧索引
              frameIndex = SpriteTable.frames0[rowIndex][2 + frameStep];

              // Per-state side effects for the player. Each timed effect fires when actionTimer
              // passes its limit. State 12 fires on its 9th update (9 > 8) and every 9th update
              // after that.
              switch (state) {
           case 9:
                   moveBy(0, 0);
                   break;
           case 10:
                   if (frameStep == 16) {
                           attacking = true;// 设置攻击状态
                   }

                   // Ends the swing at the combo step. With no extra presses comboCount is 6, so
                   // the player goes back to idle at step 6. Four extra presses push the end to
                   // step 36. comboCount returns to 6 for the next attack.
                   if (frameStep == comboCount) {// 如果当前步骤为连击步骤
                           setState((byte)9);
                           comboCount = comboStep1;// 设置连击步骤
                   }
                   break;
           case 12:
                   if(++actionTimer > 8){// 计数器加 1
                           actionTimer = 0;// 重置计数器
                           // explosionActive stops onKeyPressed from starting walks, hides the
                           // player in draw and makes key -6 do nothing.
                           game.explosionActive = true;
                           game.addAnimation(x, y, (byte)18, 0, 0, 0);
                   }
                   break;
           case 13:
                   if(++actionTimer > 10){// 计数器加 1
                           actionTimer = 0;// 重置计数器
                           game.quakeActive = true;
                           // The quake animation is placed relative to the camera, 120 right and
                           // 160 down, not at the player. While quakeActive is set, draw uses
                           // frame 75 for the player.
                           game.addAnimation(Screen.cameraX + 120, Screen.cameraY + 160, (byte)17, 0, 0, 0);
                   }
                   break;
           case 20:
                   if(++actionTimer > 6){// 计数器加 1
                           actionTimer = 0;// 重置计数器
                           // In state 20 a 5-count screen shake restarts every 7 updates.
                           game.shaking = true;// 设置屏幕晃动
                           game.screen.shakeCount = 5;// 设置晃动持续时间
                   }
                   break;
           // Walking moves 12 pixels sideways or 10 vertically per update through moveBy, which
           // clamps only when gameStatus is 7. State 31, entered by pressing a horizontal key
           // again while walking, moves 12 on both axes.
           case 21:
                    switch ( direction )
                    {
                        case DIR_LEFT:
                            moveBy(-12, 0);
                            break;

                        case DIR_RIGHT:
                            moveBy(12, 0);
                            break;

                        case DIR_UP:
                            moveBy(0, -10);
                            break;

                        case DIR_DOWN:
                            moveBy(0, 10);
                            break;

                        default:
                            break;
                    }
                    break;
           case 31:
                    switch ( direction )
                    {
                        case DIR_LEFT:
                            moveBy(-12, 0);
                            break;

                        case DIR_RIGHT:
                            moveBy(12, 0);
                            break;

                        case DIR_UP:
                            moveBy(0, -12);
                            break;

                        case DIR_DOWN:
                            moveBy(0, 12);
                            break;

                        default:
                            break;
                    }
                    break;
           // skillPulse is raised every 9 updates while state 63 lasts. updateAi sends enemies
           // walking in state 21 to 42 while the player is in 63, 64 or 65.
           case 63:
                   if(++actionTimer > 8){
                           actionTimer = 0;
                           game.skillPulse = true;
                   }
                   break;
           // State 64 holds charging, spinning and guarding for 13 updates (13 > 12), then moves
           // to 65. State 65 drops charging and returns to 63.
           case 64:
                    charging = true;
                    spinning = true;
                    guarding = true;
                    if ( ++actionTimer > 12 ) // 如果计数器增加后大于12
                    {
                        actionTimer = 0; // 重置计数器为0
                        setState((byte) 65); // 设置行为状态为65
                    }
                    break;
           case 65:
                    charging = false; // 设置charging为false
                    setState((byte)63); // 设置行为状态为63
                    break;
            default:
                    break;
              }
              // frameStep advances after the effects above, so a row of n + 2 columns plays steps
              // 0..n-1. The code below runs once the last step has been used.
              if (++frameStep != SpriteTable.frames0[rowIndex].length - 2) {
                  return;
              }
                GameMIDlet.frameDelay = 100;
              // When the down animation ends the game status is set to 15. Otherwise, a row whose
              // columns 0 and 1 match loops from step 0, and any other row hands over to the state
              // named in column 1.
              if (state == 8) {
                      drawX += x;
                      drawY += y;
                      GameCanvas.setStatus((byte)15);
              } else if ( SpriteTable.frames0[rowIndex][0] == SpriteTable.frames0[rowIndex][1]){
                      frameStep = 0;// 重置步骤
              }else{
                      // For example, a row beginning {10, 9, ...} returns the player to idle after
                      // its last frame. updateState resets frameStep when it applies the new
                      // state.
                      setState(SpriteTable.frames0[rowIndex][1]);// 切换到帧表中的下一状态
              }
    }

    /**
     * Draws the frame centred on x, then the fill one pixel inside it, scaled to 27 pixels. 30 of
     * 120 hp gives a fill 27 * 30 / 120 = 6 wide. This actor's y is passed as the last argument of
     * both calls.
     */
    public void drawHpBar(int x, int y) {
        // 血量条
        Gfx.draw(35, x - barLayout[0][2] / 2, y, barLayout[0], 20, (byte) 0, this.y);
        Gfx.draw(35, x - barLayout[0][2] / 2 + 1, y + 1, 0, 8, (barLayout[1][2]*hp/maxHp), 5, 20, (byte) 0, this.y);
    }

    /**
     * The fill width is 155 * hp / maxHp: 6500 of 13000 hp gives 77. The 171 by 13 frame is drawn
     * at x, y, and the two calls pass 1001 and 1000 as their last arguments.
     */
    public void drawBossHpBar(int x, int y) {
        // 屏幕固定位置的大血量条
        Gfx.draw(164, x + 8, y + 4, 0, 0, (155*hp/maxHp), 5, 20, (byte) 0, 1000+1);
        Gfx.draw(164, x, y, 0, 5, 171, 13, 20, (byte) 0, 1000+0);
    }

    public void draw(){
              // This runs first, so size, anchors, footDy and spriteDx are back to their defaults
              // for the draw calls below. The values set during updateState have already shaped
              // drawX and drawY. The hit boxes are also rebuilt here from the current frameIndex.
              this.loadFrameTables();
              // Outside scripts every enemy gets a bar. Kinds 10, 11, 12, 13, 21 and 22 use the
              // fixed bar at camera + (40, 50). The others get a small bar at their position,
              // except in states 8, 19, 61, 62 and 72.
              if(!game.scriptRunning && kind != 0) { //
                   if(kind != 12 && kind != 10 && kind != 22 && kind != 11 && kind != 21 && kind != 13){
                      if(state != 19 && state != 8 && state != 61 && state != 62 && state != 61 && state != 72){
                          drawHpBar(drawX, drawY + footDy);
                      }
                   }else{
                      drawBossHpBar(Screen.cameraX + 40, Screen.cameraY + 50);
                   }
              }
              // Kind 2 draws only its sprite, with no shadow and no onUpdateEmpty call. Kind 11
              // adds 1000 to the last argument. Kind 15 is not drawn at all in states 61 and 72.
              // Kinds with no case, including 7, 8, 13 and 14, draw nothing here.
              switch(this.kind) {
              case 0:
                    // While explosionActive is set the player is not drawn, and because of the
                    // early return the level-up sparkles below are skipped too.
                    if(game.explosionActive) { return; }
                    if (game.quakeActive) {
                        // During the quake, frame 75 (the dialog pose) is drawn instead of the
                        // animation frame.
                        Gfx.draw(this.spriteId, 75, drawX, drawY, this.spriteData, this.facingLeft, false, drawY + this.spriteDx, 0, 0);
                    } else {
                        Gfx.draw(this.spriteId, this.frameIndex, drawX, drawY, this.spriteData, this.facingLeft, false, drawY + this.spriteDx, 0, 0);
                    }
                    this.onUpdateEmpty();
                    game.drawFootShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                    break;
              case 1:
              case 3:
              case 4:
              case 5:
              case 6:
              case 9:
              case 10:
              case 12:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
              case 21:
              case 22:
              case 23:
                    // Enemies are drawn at drawY + footDy + pushOffset. Since footDy is 0 after
                    // loadFrameTables, the vertical shift comes from pushOffset, which is negative
                    // while the actor is knocked up in states 43 and 73.
                    Gfx.draw(this.spriteId, this.frameIndex, drawX, drawY + footDy + pushOffset, this.spriteData, this.facingLeft, false, drawY + spriteDx, 0, 0);
                    // The shadow is left out while down or defeated, in states 61 and 62, and in
                    // states 12, 13 and 63..65.
                    if(state != 19 && state != 8 && state != 61 && state != 62 && state != 12 && state != 13 && state != 63 && state != 64 && state != 65){
                          game.drawFootShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                    }
                    this.onUpdateEmpty();
                    break;
              case 2:
                    Gfx.draw(this.spriteId, this.frameIndex, drawX, drawY + footDy + pushOffset, this.spriteData, this.facingLeft, false, drawY + spriteDx, 0, 0);
                    break;
              case 11:
                    Gfx.draw(this.spriteId, this.frameIndex, drawX, drawY + footDy + pushOffset, this.spriteData, this.facingLeft, false, drawY + spriteDx + 1000, 0, 0);
                    if(state != 19 && state != 8 && state != 61 && state != 62 && state != 12 && state != 13 && state != 63 && state != 64 && state != 65){
                          game.drawFootShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                    }
                    this.onUpdateEmpty();
                    break;
              case 15:
                    if(state != 61 && state != 72){
                        Gfx.draw(this.spriteId, this.frameIndex, drawX, drawY + footDy + pushOffset, this.spriteData, this.facingLeft, false, drawY + spriteDx, 0, 0);
                            if(state != 19 && state != 8 && state != 61 && state != 62 && state != 12 && state != 13 && state != 63 && state != 64 && state != 65){
                                game.drawFootShadow(drawX - 10, drawY, 25, 10, drawY - 30);
                            }
                        this.onUpdateEmpty();
                    }
                    break;
              default:
                    break;
                    }
            // 绘制升级特效
            if (kind ==0 && game.effectsPending) {
                  drawSparkles();
            }
    }

    /**
     * Advances one frame per draw through 9 entries, holding frame 6 for the last three, then
     * clears effectsPending. game.effectFrame must be 0..8 on entry; accumulateRage sets it to 0.
     */
    void drawSparkles() {
            byte[] frames = {
                0, 1, 2, 3, 4, 5, 6, 6, 6
            };
            // Sparkles are placed at x and y, not at drawX and drawY.
            Gfx.draw(160, frames[game.effectFrame], x, y, SpriteTable.sparkle, false, false, y + 2, 0, 0);
            if(++game.effectFrame == frames.length) {
                game.effectFrame = 0;// 重置计数器
                game.effectsPending = false;// 设置清除标志
            }
    }

    /**
     * Every key goes first to GameCanvas.onKeyEvent, unless a script is running, in which case the
     * player ignores keys entirely. Each case pairs a negative code with a digit code, such as -5
     * and 53 for attack. Movement and skills only queue states, which updateState applies on its
     * next call.
     */
    public void onKeyPressed(int key) {
          if(game.scriptRunning) {
                  return;
          }
          GameCanvas.onKeyEvent(key);
          switch (key) {
          case -7:
          case 48:// 0
                  // Keys -7 and 48 clear forgeOpened, clamp the camera and switch to status 13,
                  // except in levelId 55.
                  if (game.levelId == 55) {
                        return;
                    }
                  GameCanvas.forgeOpened = false;
                  game.screen.clampCamera();
                  GameCanvas.setStatus((byte)13);
                    break;
        case -6:
                    if (game.explosionActive) {
            break;
                    }
                    // Key -6 does nothing in gameStatus 43. Otherwise it empties game.effects and
                    // switches to status 11.
                    if (GameCanvas.gameStatus == 43){
            return;
                    }
                    game.effects.removeAllElements();// 清空敌人列表
                    GameCanvas.setStatus((byte)11);
                    break;
          case -5:
          case 53:// 5 - 攻击
                  // The triggers at the hero's current pointer are checked on every attack press,
                  // whatever the state.
                  game.screen.checkTriggers(game.screen.heroTriggers[game.screen.curPointer]);
                  // From idle a press starts state 10 with comboCount 6. Each later press during
                  // state 10 lifts comboCount one step (6, 11, 24, 30, 36) and stops at 36. Two
                  // presses before the next update both still see state 9, so comboCount stays at
                  // 6.
                  if (state == 9) {
                      setState((byte)10);
                      comboCount = comboStep1;// 重置连击计数
                      break;
                  }
                  if (state == 10 && comboCount != comboStep5){
                      if (comboCount == comboStep1) {
                          comboCount = comboStep2;
                          break;
                      }
                      if (comboCount == comboStep2) {
                          comboCount = comboStep3;
                          break;
                      }
                      if (comboCount == comboStep3) {
                          comboCount = comboStep4;
                          break;
                      }
                      if (comboCount == comboStep4){
                          comboCount = comboStep5;
                      }
                  }
                  break;
          case -4:
          case 54:// 6 - 向右移动
                  if (game.inputLocked) {// 如果输入被锁定
                          return;// 直接返回
                  }
                  // From idle the first press sets the direction and queues walk state 21, unless
                  // an explosion or quake is active. A press while state is already 21 queues
                  // state 31. Both checks cannot pass in one call, because state only changes in
                  // updateState.
                  if (state == 9) {
                      direction = DIR_RIGHT;
                      facingLeft = false;
                      if (!game.explosionActive && !game.quakeActive) {
                            setState((byte)21);
                      }
                  }
                  if (state == 21) {
                      direction = DIR_RIGHT;
                      facingLeft = false;
                      setState((byte)31);
                  }
            break;
          case -3:
          case 52:// 4 - 向左移动
                  if (game.inputLocked) {// 如果输入被锁定
                          return;// 直接返回
                  }
                  if (state == 9) {
                      direction = DIR_LEFT;
                      facingLeft = true;
                      if (!game.explosionActive && !game.quakeActive) {
                            setState((byte)21);
                      }
                  }
                  if (state == 21) {
                      direction = DIR_LEFT;
                      facingLeft = true;
                      setState((byte)31);
                  }
            break;
          case -2:
          case 56:// 8 - 向下移动
                  // Up and down have no input-lock check and no step to state 31.
                  if (state == 9) {
                      direction = DIR_DOWN;
                      if (!game.explosionActive && !game.quakeActive) {
                              setState((byte)21);
                      }
                  }
            break;
          case -1:
          case 50:// 2 - 向上移动
                  if (state == 9) {
                      direction = DIR_UP;
                      if (!game.explosionActive && !game.quakeActive) {
                              setState((byte)21);
                      }
                  }
            break;
          case 55:// 7
                  // A skill needs its ready flag plus enough mp, and the flag is cleared whether
                  // or not the skill fired. Costs: 45 for state 12 (mp above 45), 50 for 13 (above
                  // 50), 30 for 20 (at least 30), and 15 for 63 (above 15). With mp exactly 15,
                  // key 49 only uses up readyA.
                  if (mp > 45 && game.readyC){
                          mp -= 45;// 扣除 45 点蓝量
                          setState((byte)12);
                  }
                  game.readyC = false;// 重置技能准备状态
            break;
          case 57:// 9
                  if (mp > 50 && game.readyD) {
                          mp -= 50;// 扣除 50 点蓝量
                          setState((byte)13);
                  }
                  game.readyD = false;// 重置技能准备状态
            break;
          case 51:// 3
                  if (mp >= 30 && game.readyB) {
                          mp -= 30;// 扣除 30 点蓝量
                          setState((byte)20);
                  }
                  game.readyB = false;// 重置技能准备状态
            break;
          case 49:// 1
                  if (mp > 15 && game.readyA) {
                          mp -= 15;// 扣除 15 点蓝量
                          setState((byte)63);
                  }
          game.readyA = false;// 重置技能准备状态
            break;
          default:
            break;
        }
    }

    /**
     * Releasing any key, not only a movement key, while walking in state 21 or 31 queues idle
     * state 9. The moveBy(0, 0) that follows just reapplies the clamp.
     */
    public void onKeyReleased(int key) {
          if (dead) {
                  return;
          }
          if (state != 10 && nextState != 10 || !GameCanvas.isKeyDown(-5) && !GameCanvas.isKeyDown(53) || comboCount == comboStep5) {}
          if (state == 21 || state == 31) {
            setState((byte)9);
            moveBy(0, 0);// 重置移动
          }
    }

    /**
     * 设置连击步骤
     */
    public void resetComboStep() {
          // Maps the current attack step to the step at which the swing ends. Steps 0..6 give 6,
          // steps 7..11 give 11, and later steps give 36. At step 9 the swing will end at step 11.
          if (frameStep <= 6) {
            comboCount = comboStep1;
          } else if (frameStep <= 11) {
            comboCount = comboStep2;
          } else {
            comboCount = comboStep5;
          }
    } 

    /**
     * 设置主角状态
     * @param newState 新状态
     */
    public void setState(byte newState){
          // Only nextState is written, and updateState applies it. When a non-player actor is sent
          // to the down state 8, the player's hp and mp are first cut back to their maxima.
          if (newState == 8 && kind != 0) {
              if (game.player.hp > game.player.maxHp) {
                  game.player.hp = game.player.maxHp;
              }
              if (game.player.mp > game.player.maxMp) {
                  game.player.mp = game.player.maxMp;
              }
          } 
          if (newState == 9 && state != 21) {
          }
          nextState = newState;
    }

    /**
     * Damage from the player to this actor. It is skipped during cooldown, in states 8, 19, 43,
     * 61, 62, 64, 65 and 73, with hp at or below 0, and for kind 22 in state 45.
     */
    public void attack(boolean abd, int value) {
          if(cooldown > 0){
              return;
          }
          if(state == 19 || state == 8 || state == 43 || state == 73 || state == 61 || state == 62 || state == 64 || state == 65 || hp <= 0) {
                  return;// 直接返回
          }
          if(kind == 22){
              if(state == 45 ) {
                return;
              }
          }
          // The base is game.randomRange(value, value + value / 5) minus defense, with a floor of
          // 1. With value 110 and defense 70 the call is randomRange(110, 132), so damage lands
          // around 40..62.
          int damage = game.randomRange(value, value + value / 5) - defense;
          if(damage < 1) {
              damage = 1;
          }
          
          if(cooldown == 0) {
              // On a 15% roll, effect 15 shows double the value and hp is reduced here and again
              // below, so that hit removes 2 * damage. Otherwise effect 2 shows the plain value.
              if(game.rollPercent(15)) {
                game.addAnimation(x - 20, y - height - 50, (byte)15, 0, 0, damage * 2);// 产生效果
                hp -= damage;
              } else {// 否则
                game.addAnimation(x - 20, y - height - 50, (byte)2, 0, 0, damage);// 产生效果
              }
                  hp -= damage;
              // Hits are ignored for the next four updates while updateState counts this down.
              cooldown = 4;
              // A kill queues state 8 and gives this actor's rage to the player. Player frames 41
              // and 49 launch the actor into state 43. Any other hit pushes it 20 pixels opposite
              // the way it faces.
              if(hp <= 0){// 如果生命值小于等于0
                  setState((byte)8);accumulateRage(game.player);// 设置状态为倒地
              }else if(game.player.frameIndex == 41){// 如果角色帧为 41
                  setState((byte)43);// 设置状态为浮空
              }else if(game.player.frameIndex == 49){// 如果角色帧为 49
                  setState((byte)43);// 设置状态为浮空
              }else{// 否则
                  moveAndClamp(facingLeft ? 20 : -20, 0);// 移动
              }
              game.addAnimation(drawX, drawY + hitOffsetY, (byte)8, (facingLeft?1:0), 0, 0);// 产生效果
              game.addAnimation(x + 30 + (facingLeft?10:-65), y + hitOffsetY, (byte)9, (facingLeft?1:0), 0, 0);// 产生效果
              // Every landed hit extends game.hitCombo, raises maxCombo if it is passed, and
              // restarts comboTimer and comboBannerX at -100.
              game.hitCombo++;
              if(game.maxCombo < game.hitCombo) {
                  game.maxCombo = game.hitCombo;
              }
              game.comboTimer = 0;
              game.comboBannerX = -100;
          }
    }

    /**
     * Damage is power - armour, at least 1, applied only when cooldown is 0, after which 15 updates
     * pass before the next. Ignored in states 8, 12, 13, 19, 63, 64 or while
     * game.invulnerableTicks is positive.
     */
    public void takeDamage(int power, int armour) {
          if(state == 19 || state == 8 || state == 12 || state == 13 || state == 64 ||  state == 64 || state == 63 || game.invulnerableTicks > 0){
              return;
          }
          // Power 110 against armour 45 removes 65 hp, and power 40 against armour 45 still
          // removes 1.
          int damage = power - armour;
          if(damage < 1){
              damage = 1;
          }
          if (cooldown == 0) {
            hp -= damage;
              cooldown = 15;
              game.addAnimation(x - 5, y + hitOffsetY + 10, (byte)8, facingLeft?1:0, 0, 0);
              if (hp <= 0) {
                setState((byte)8);
              } else {
                setState((byte)17);
              }
          }
    }

    /**
     * Player stats from level plus the GameUi bonuses. At level 2 with no bonuses: maxHp 210,
     * attack 60, defense 25, rageMax 30, speed 7. maxMp is always 100.
     */
    public void setLevel(int level) {
          maxHp = 150 + level * 30 + GameUi.defenseBonus;
          maxMp = 100;
          attack = 30 + level * 15 + GameUi.baseAttack + GameUi.attackBonus;
          defense = 15 + level * 5 + GameUi.baseDefense;
          skillStat = 0;
          nearRange = attack * 15 / 10;
          farRange = attack * 18 / 10;
          maxRange = attack * 3;
          rageMax = 10 + 5 * level * level;
          speed = 5 + level;
    }

    /**
     * 从数据中加载角色信息
     */
    public void loadFromSpawn(short record[]){
          // Record layout: [0] x, [1] y, [2] kind, [3] 0 for facingLeft false and anything else
          // for true, [4] level, [5] respawns left, [6] starting state.
          attackInterval = game.randomRange(15, 25);
          // attackInterval is drawn before anything else, so each spawned enemy waits its own
          // 15..25 updates before its first approach.
          spawnsLeft = record[5];
          drawX = x = record[0];
          y = record[1];
          drawY = y;
          // record[2] is cast to a byte first, so only its low 8 bits select the kind.
          kind = (short)(byte)record[2];
          setSpriteForKind(kind);
          if(record[3] == 0){
              facingLeft = false;
          }else{
              facingLeft = true;
          }
          level = record[4];
          // state is written directly, and the setState call below only queues nextState. Most
          // kinds therefore switch to 42 with frameStep 0 on the first update. Kind 15 re-queues
          // its recorded state and keeps going, and a kind with no case keeps whatever nextState
          // it already had.
          state = (byte)record[6];
          spawnX = x;
          spawnY = y;
          switch(kind) {
        case 1:
                    setState((byte)42);
                    walkSpeed = 4;
                    width = 60;
                    break;
        case 2:
                    setState((byte)42);
                    walkSpeed = 4;
                    break;
        case 15:
                    setState((byte)record[6]);
                    walkSpeed = 5;
                    break;
        case 3:
                    setState((byte)42);
                    walkSpeed = 5;
                    break;
        case 5:
                    setState((byte)42);
                    walkSpeed = 5;
                    break;
        case 4:
                    setState((byte)42);
                    walkSpeed = 4;
                    break;
        case 21:
                    setState((byte)42);
                    walkSpeed = 4;
                    width = 60;
                    break;
        case 22:
                    setState((byte)42);
              walkSpeed = 6;
              width = 60;
              break;
        case 13:
                    setState((byte)42);
              walkSpeed = 4;
              break;
        case 11:
                    setState((byte)42);
              walkSpeed = 4;
              width = 60;
              break;
        case 12:
                    setState((byte)42);
                    walkSpeed = 4;
                    width = 60;
                    break;
        case 6:
                    setState((byte)42);
                    walkSpeed = 4;
                    width = 60;
                    break;
        case 10:
                    setState((byte)42);
                    walkSpeed = 4;
                    width = 60;
                        break;
        case 23:
                    setState((byte)42);
                    walkSpeed = 5;
                        break;
        case 9:
                    setState((byte)42);
                    walkSpeed = 4;
                    width = 60;
                    break;
        case 16:
                    setState((byte)42);
                    walkSpeed = 5;
                    break;
        case 17:
                    setState((byte)42);
                    walkSpeed = 5;
                    break;
        case 18:
                    setState((byte)42);
                    walkSpeed = 5;
                    break;
        case 19:
                    setState((byte)42);
                    walkSpeed = 5;
                        break;
        case 20:
                    setState((byte)42);
                    walkSpeed = 5;
                    break;
        case 14:
                    setState((byte)42);
                    walkSpeed = 4;
                        break;
        default:
                    break;
          }
          // Enemy strength follows the player's level, and the record's level is overwritten here.
          level = game.player.level;
          maxHp = 400 + level * 100;
          // From this block only the larger maxHp remains in effect, because attack and defense
          // are assigned again below for every kind.
          if (kind == 9 || kind == 10 || kind == 11 || kind == 12 || kind == 14 || kind == 13 || kind == 21 || kind == 22) {
                maxHp = 10000 + level * 1000;
                defense = level * 5 + 40;
                attack = 120 + level * 20;
          }
          // For level 3: maxHp 700 (13000 for the listed kinds), damage 110, maxMp 75, attack
          // 110, defense 70, rage 12.
          game.damage = 80 + level * 10;
          maxMp = 60 + level * 5;
          attack = 80 + level * 10;
          defense = level * 10 + 40;
          rage = 4 * level;
          // hp is filled only after the final maxHp is known.
          hp = maxHp;
    }

    /**
     * 追踪主角，并行动
     * @param result
     * @param target
     * @param fx 触发攻击的横向距离
     */
    public void trackTarget(Actor result, Actor target, int fx) {
          // Only the walk states 21 and 66 steer. result is read for its state and x, while facing
          // and direction are written on this actor.
          if (result.state != 21 && result.state != 66) {// 如果结果状态不是 21 且不是 66
                  return;
          }
          if(game.scriptRunning) {
                  return;
          }
          // When not tracking, after attackInterval + 1 updates it goes back to wandering in state
          // 42 20% of the time. Otherwise it saves the player's position and starts tracking.
          if(!tracking){
              if(++actionTimer > attackInterval) {
                      actionTimer = 0;
                      if(game.rollPercent(20)) {
                        setState((byte)42);
                      } else {
                              tracking = true;
                              targetX = game.player.x;
                              targetY = game.player.y;
                      }
              }
              return;
          }
          int ownCenter = x + width / 2;
          int targetCenter = targetX + game.player.width / 2;

          // The vertical axis comes first. While more than 4 pixels off the target row the actor
          // walks up or down. Within 4 it snaps y onto targetY and walks sideways, and once the
          // centres are closer than fx it queues state 24 and stops tracking. With fx 60, own
          // centre 200 and target centre 250, 50 < 60, so it attacks.
          if(Math.abs(targetY - y) > 4) {
              if(targetY > y){
                  setDirection(DIR_DOWN);
              } else {
                  setDirection(DIR_UP);
              }
          } else {
              y = targetY;
              if(result.x < targetX) {
                  setDirection(DIR_RIGHT);
                  facingLeft = false;
              } else {
                  setDirection(DIR_LEFT);
                  facingLeft = true;
              }
              if (Math.abs(ownCenter - targetCenter) < fx) {
                  setState((byte)24);
                  tracking = false;
              }
          }
    }

    /**
     * AI 行为逻辑，处理攻击，移动等动作
     * @param result
     * @param target
     * @param fx
     */
    public void updateAi(Actor result, Actor target, int fx) {
          // Actors with hp at or below 0 make no decisions. updateState passes this actor as
          // result, so the switch reads its own state.
          if(hp <= 0) {
            return;
          }
          switch(result.state) {
          case 9:
                  // On every 6th idle update, rollPercent(50) leads to 42; otherwise rollPercent(80)
                  // leads to 24, else 42.
                  if (++actionTimer > 5) {// 计数器加 1
                        actionTimer = 0;// 重置计数器
                        if (game.rollPercent(50)) {
                              setState((byte)42);
                              break;
                        }
                        if (game.rollPercent(80)) {
                              setState((byte)24);
                              return;
                        }
                        setState((byte)42);
                  }
                  break;
          case 10:
                  // Tracking is cleared, so after the attack trackTarget waits attackInterval
                  // again before the next approach.
                  tracking = false;
                  break;
          case 21:
                  // An actor more than 200 pixels right of the target goes idle, and otherwise it
                  // tracks. A player skill in state 63, 64 or 65 overrides both by queueing 42.
                  if (result.x > target.x + 200) {
                      setState((byte)9);
                  } else {
                      trackTarget(this, game.player, fx);
                  }
                  if (game.player.state == 64 || game.player.state == 65 || game.player.state == 63) {
                     setState((byte)42);
                  }
                  break;
          case 42:
                  if(++actionTimer >= 15) {// 计数器加 1
                      actionTimer = 0;
                      // x + 1 is compared, so an actor whose x equals the target's centre counts
                      // as right of it and faces left.
                      chooseDirection(x + 1, y, target.x + target.width / 2, target.y);
                      setState((byte)21);
                      attackInterval = game.randomRange(15, 25);// 设置攻击间隔
                  }
                  break;
          case 43:
                  // 浮空
                  pendingBytes = new byte[] { -5, -5, -5, -5, -5 };
                  if(frameStep >= pendingBytes.length) {
                          setState((byte)71);
                          tracking = true;
                          targetX = game.player.x;
                          targetY = game.player.y;
                  } else {
                          pushOffset += pendingBytes[frameStep];
                          moveAndClamp(facingLeft ? 10 : -10, 0);
                  }
                  cooldown = 1;
                  break;
          case 69:
                  // State 69 waits until the player is attacking in state 10, then is launched
                  // into 43.
                  if(game.player.state == 10) {
                      setState((byte)43);
                  }
                  break;
          default:
                break;
          }
    }

    /**
     * The enemy counterpart of updateAction. It finds the row for state in the given table, sets
     * frameIndex, runs the state's effects, then advances frameStep and handles the row end. With
     * no row it logs and returns without advancing, so the actor stays put until something else
     * changes its state.
     */
    public void updateSpriteAnim(byte[][] table){
        int rowIndex = findTableRow(state, table);// 查找当前状态对应的帧索引
        if (rowIndex == -1) {// 如果没有找到
            System.out.println(new StringBuffer().append("敌人数据====").append(state).append("怪物动作").append(frameStep).toString());
                  return;// 直接返回
        }
        frameIndex = table[rowIndex][2 + frameStep];// 设置当前帧索引
        switch (state) {
      case 8:
                // Step 0 of the down state drops at most one coin per defeat. Kind 15 also refills
                // its hp at once and queues 61 instead of staying down.
                if (frameStep == 0) {
                    dropCoin();
                }
                if (kind == 15) {
                    hp = maxHp;
                    setState((byte)61);
                }
                break;
      case 10:
                // Each passing roll overwrites nextState, so a later roll that passes replaces an
                // earlier one. For kind 22, summonPending stays set even if its state 45 is
                // replaced.
                switch (kind) {
                case 2:
                      // Kind 2 fires one bullet on step 8, placed 45 pixels to the left when
                      // facing left or 55 to the right when facing right. The speed argument
                      // follows the facing.
                      if(frameStep == 8) {
                          game.addEffect(x + (facingLeft ? -45 : 55), y, Game.EFFECT_BULLET, !facingLeft, facingLeft ? -15 : 15, 0, 36, 20, 0, game.effects);
                      }
                    break;
                case 10:
                      if (game.rollPercent(40)) {
                          setState((byte)45);
                      }
                      if (game.rollPercent(20)) {
                          setState((byte)73);
                      }
                      if (game.rollPercent(50)) {
                          setState((byte)10);
                      }
                    break;
                case 11:
                      setState((byte)45);
                    break;
                case 12:
                      if(frameStep == 5) {
                        game.addAnimation(game.player.x - 10, game.player.y, (byte)29, 0, 0, 0);
                          System.out.println("攻击--------------------------");
                      }
                    break;
                case 21:
                      if (game.rollPercent(40)) {
                        setState((byte)45);
                      }
                      if (game.rollPercent(50)) {
                        setState((byte)10);
                      }
                    break;
                case 22:
                      if (game.rollPercent(40)) {
                            game.summonPending = true;
                        setState((byte)45);
                      }
                      if (game.rollPercent(50)) {
                        setState((byte)10);
                      }
                    break;
                default:
                    break;
                }
            break;
      case 17:
                // A hurt actor is launched into 73 when the player is in skill 63 showing frame
                // 24, 25, 26 or 28.
                if(game.player.state == 63 && (game.player.frameIndex == 24 || game.player.frameIndex == 25 || game.player.frameIndex == 26 || game.player.frameIndex == 28)){
                      setState((byte)73);
                }
                break;
      case 21:// 移动
                  // Walking moves walkSpeed per update through moveAndClamp, which can reverse
                  // direction at an edge. Horizontal steps also update facing.
                  switch (direction) {
                case DIR_LEFT:
                          moveAndClamp(-walkSpeed, 0);// 向左移动
                          facingLeft = true;
                          break;
                case DIR_RIGHT:
                          moveAndClamp(walkSpeed, 0);// 向右移动
                          facingLeft = false;
                          break;
                case DIR_UP:
                          moveAndClamp(0, -walkSpeed);// 向上移动
                          break;
                case DIR_DOWN:
                            moveAndClamp(0, walkSpeed);// 向下移动
                            break;
                default:
                          break;
                  }
                    break;
      case 43:
                  moveAndClamp(facingLeft?4 : -4, 0);// 设置移动量
                  break;
      case 45:
                  // Skill state 45 resets pushOffset and fires a kind-specific effect on the
                  // player at fixed steps. Kind 11 fires at steps 3, 22, 40, 59 and 78.
                  pushOffset = 0;// 设置偏移量
                    switch (kind) {
                          case 11:
                            if(frameStep == 3 || frameStep == 22 || frameStep == 40 || frameStep == 59 || frameStep == 78) {
                                game.addAnimation(game.player.x - 10, game.player.y, (byte)26, 0, 0, 0);// 产生效果
                            }
                              break;
                          case 12:
                            if(frameStep == 5) {
                                game.addAnimation(game.player.x - 10, game.player.y, (byte)29, 0, 0, 0);// 产生效果
                            }
                              break;
                          case 21:
                                if(frameStep == 14) {
                                      game.addAnimation(game.player.x - 10, game.player.y, (byte)30, 0, 0, 0);// 产生效果
                                }
                              break;
                          case 22:
                                // Kind 22 uses up summonPending at step 7. When actor slot 5 or 6
                                // is in state 61, both are set to 62 and a spawn effect is added
                                // for the current loop index i, placed by spawnOffsets[i].
                                if(frameStep == 7) {
                                    System.out.println("AAAAAAAAAAAAAAA");
                                    if (game.summonPending) {
                                        game.summonPending = false;
                                        for (int i = 0; i < game.actors.length; i++) {
                                            if (game.actors[5].state == 61|| game.actors[6].state == 61) {
                                                  game.actors[5].state = 62;
                                                  game.actors[6].state = 62;
                                                  int offsetX;
                                                  int offsetY;
                                                  if (minY >= 190) {
                                                      offsetX = spawnOffsets[i][0];
                                                      offsetY = spawnOffsets[i][1] + 30;
                                                  } else {
                                                      offsetX = spawnOffsets[i][0];
                                                      offsetY = spawnOffsets[i][1];
                                                  }
                                                  if (facingLeft == false) {
                                                    game.addSpawnEffect(x + offsetX, y + offsetY, i, 9, facingLeft);
                                                  } else {
                                                    game.addSpawnEffect(x - offsetX, y + offsetY, i, 9, facingLeft);
                                                  }
                                            }
                                        }
                                    }
                                }
                            break;
                          default:
                            break;
                            }
                  break;
      case 66:
                        // A respawned actor walks in from beyond the camera by changing x directly
                        // by 4 per update, with no clamp, so it can move outside the level bounds.
                        switch (direction) {
                  case DIR_LEFT:
                                x -= 4;
                                facingLeft = true;
                                break;

                  case DIR_RIGHT:
                              x += 4;
                              facingLeft = false;
                              break;

                  default:
                              break;
                        }
                  break;
      case 71:
                  // At most one landing step runs. If pushOffset is negative the actor moves 8
                  // backwards and walkSpeed downwards, and pushOffset ends the update at 0 in
                  // every case.
                  if (pushOffset < 0) {
                            pushOffset += 4;
                            moveAndClamp(facingLeft?8 : -8, walkSpeed);
                  }
                  if (pushOffset >= 0) {
                        pushOffset = 0;// 设置偏移量
                  }
                  pushOffset = 0;// 设置偏移量
                  break;
      case 73:
                  // The same knock-up as state 43 in updateAi, driven by hitPattern. The
                  // horizontal push of 10 pixels is again opposite to the facing.
                  hitPattern = new byte[] { -5, -5, -5, -5, -5 };
                  if (frameStep >= hitPattern.length) {
                          setState((byte)71);
                          tracking = true;
                          targetX = game.player.x;
                          targetY = game.player.y;
                  } else {
                        pushOffset += hitPattern[frameStep];// 设置偏移量
                          moveAndClamp((!facingLeft?-10 : 10), 0);
                  }
                  cooldown = 1;
                    break;
        default:
            break;
        }

        // The row-end rule matches updateAction: a row of n + 2 columns plays n steps, and the
        // block below runs after the last one.
        if (++frameStep != (table[rowIndex].length - 2)) {
            return;
        }
        // At the end of the down animation, a remaining respawn revives the actor at full hp just
        // outside the camera. It appears at cameraX - 60 heading right or cameraX + 290 heading
        // left, with y in 200..290, then walks in through state 66. In levelId 55 each respawn
        // also advances bossStage and uses it as the new kind. With no respawns left it parks in
        // state 19.
        if (state == 8) {
                if (spawnsLeft > 0) {
                        if (game.levelId == 55) {
                                bossStage++;
                                kind = bossStage;
                        }
                        int rand = game.randomRange(200, 290);
                        hp = maxHp;
                        if (game.rollPercent(50)) {
                    x = Screen.cameraX - 60;
                    y = rand;
                        direction = DIR_RIGHT;
          } else {
                    x = Screen.cameraX + 240 + 50;
                    y = rand;
                        direction = DIR_LEFT;
                        }
                        if (game.levelId == 55) {
                                GameCanvas.killCount++;
                        }
                        setState((byte)66);
                        spawnsLeft--;
                } else {
                    setState((byte)19);
                }
          } else if (table[rowIndex][0] == table[rowIndex][1]) {
            frameStep = 0;
          } else {
            this.setState(table[rowIndex][1]);
          }
          // frameStep is cleared after every row end, including respawn and the move to state 19,
          // so the next lookup starts at the first frame.
          frameStep = 0;
    }

    /**
     * Moves like moveBy but bounces at the edges. At each bound the position is put one pixel
     * inside, and if the actor was heading into that edge its direction reverses and tracking
     * stops. With minY 150, a move to y 148 while heading up gives y 151 heading down. When
     * gameStatus is 7 the moveBy clamp runs as well and can pull x back to 480 or 780.
     */
    public void moveAndClamp(int x, int y) {
          MapView mapView = game.screen;// 获取地图对象
          this.x += x;
          dirty = true;
          this.y += y;
          dirty = true;
          if (this.y <= minY) {
              this.y = minY + 1;
              if (direction == DIR_UP) {
                this.setDirection(DIR_DOWN);
                tracking = false;
              }
          }
          if (this.y >= mapView.levelHeight -bottomMargin) {
            this.y = mapView.levelHeight -bottomMargin - 1;
              if (direction == DIR_DOWN) {
                this.setDirection(DIR_UP);
                tracking = false;
              }
          }
          if (this.x <= 10) {
              this.x = 11;
              if (direction == DIR_LEFT) {
                this.setDirection(DIR_RIGHT);
                tracking = false;
              }
          }
          if (this.x >= mapView.levelWidth - this.width) {
            this.x = mapView.levelWidth - this.width - 1;
              if (direction == DIR_RIGHT) {
                this.setDirection(DIR_LEFT);
                tracking = false;
              }
          }
          if (GameCanvas.gameStatus == 7) {// 如果游戏状态为 7
              this.x = Math.max(10, this.x);// 限制 X 坐标不小于 10
              this.x = Math.min(this.x, mapView.levelWidth -this.width);
              this.y = Math.max(minY, this.y);
              this.y = Math.min(this.y, mapView.levelHeight -bottomMargin);
              if (game.levelId == 55) {
                  if (this.x > 780) {
                    this.x = 780;
                  }
              } else if (this.x > 480) {
                this.x = 480;
              }
          }


    }

    /**
     * 设置方向
     * @param dir
     */
    public void setDirection(byte dir) {
          this.direction = dir;
    }

    /**
     * 选择方向
     * @param heroX
     * @param heroY
     * @param targetX
     * @param targetY
     */
    public void chooseDirection(int heroX, int heroY, int targetX, int targetY) {
          // facingLeft follows which side the target is on; game.rollPercent(50) then picks
          // between the two directions in each branch.
          if (heroX > targetX) {
                facingLeft = true;
                if (heroY < targetY) {
                  if (game.rollPercent(50)) {
                    setDirection(DIR_LEFT);
                  } else {
                    setDirection(DIR_DOWN);
                  }
                } else if (game.rollPercent(50)) {
                    setDirection(DIR_LEFT);
                } else {
                    setDirection(DIR_UP);
                }
          } else {
                facingLeft = false;
                if (heroY < targetY) {
                  if (game.rollPercent(50)) {
                    setDirection(DIR_RIGHT);
                  } else {
                    setDirection(DIR_DOWN);
                  }
                } else if (game.rollPercent(50)) {
                  setDirection(DIR_RIGHT);
                } else {
                  setDirection(DIR_UP);
                }
          }
    }

    /**
     * Cycles through three source rectangles using GameCanvas.frameCounter % 3 and nudges the
     * position by the matching offsets. At counter 5, index 2 draws {49, 0, 20, 15} at (x + 3, y -
     * 1).
     */
    public void drawIcon(int x, int y, int frame){
          byte[] positionOffsets = { 0, 1, 3 };
          byte[] yOffsets = { 0, -1, -1 };
          short[][] frameOffsets = { { 0, 0, 26, 16 }, { 26, 0, 23, 15 }, { 49, 0, 20, 15 } };
          byte index = (byte)(GameCanvas.frameCounter % 3);
          Gfx.draw(51, x + positionOffsets[index], y + yOffsets[index], frameOffsets[index], 36, (byte) 0, frame);
    }

    /**
     * Reads a byte as unsigned: -1 becomes 255, -128 becomes 128, and non-negative values are
     * unchanged.
     */
    public static int unsignedByte(byte b){
          int value = b;
          if (b < 0) {
            value += 256;
          }
          return value;
    }

    /**
     * Walks data in 5-byte records. [0] selects the palettes row, read unsigned, and that row's
     * four values are also read unsigned. [1] is added to y, or [3] when mirrored. [2] is added to
     * palette. [4] has its low bit flipped when mirrored. data.length must be a multiple of 5.
     */
    public static void drawSprites(int x, int y, int palette, boolean mirrored, byte[][] palettes, byte[] data, int i) {
          for (int a = 0; a < data.length; a += 5) {
            Gfx.draw(x, y + data[a + (mirrored ? 3 : 1)], palette + data[a + 2], unsignedByte(palettes[unsignedByte(data[a])][0]), unsignedByte(palettes[unsignedByte(data[a])][1]), unsignedByte(palettes[unsignedByte(data[a])][2]),  unsignedByte(palettes[unsignedByte(data[a])][3]), 36, mirrored ? (byte) (data[a + 4] ^ 1) : data[a + 4], i);
          }
    }

    /**
     * The same 5-value records held in shorts. Here data[a] indexes palettes as it is, so it must
     * be non-negative, and [4] is narrowed to a byte.
     */
    public static void drawSpritesShort(int x, int y, int palette, boolean mirrored, byte[][] palettes, short[] data, int i) {
          for (int a = 0; a < data.length; a += 5) {
            Gfx.draw(x, y + data[a + (mirrored ? 3 : 1)], palette + data[a + 2], unsignedByte(palettes[data[a]][0]), unsignedByte(palettes[data[a]][1]), unsignedByte(palettes[data[a]][2]), unsignedByte(palettes[data[a]][3]), 36, mirrored ? (byte) (data[a + 4] ^ 1) : (byte) data[a + 4], i);
          }
    }

    public void loadFrameTables() {
          // The defaults are both anchors 18, width 30, height 40 and shadowW 8, with footDy and
          // spriteDx set to 0.
          this.anchorY = 0x12;
          this.anchorX = 0x12;
          this.width = 0x1e;
          this.shadowW = 8;
          this.footDy = 0;
          this.spriteDx = 0;
          this.height = 0x28;

      // Boxes come from spriteData[1] for the current frameIndex, mirrored when facingLeft is
      // false. A failure is logged with kind and frame, and a box not rebuilt keeps its old value.
      try {
        hitBox = Actor.buildBox(this.spriteData[1], this.frameIndex, true, !this.facingLeft);
        this.hurtBox = Actor.buildBox(this.spriteData[1], this.frameIndex, false, !this.facingLeft);
      } catch (Exception e) {
            System.out.println(new StringBuffer().append("type:").
                          append(this.kind).append("   ").
                          append(this.frameIndex).toString());
      }


    }

    /**
     * draw calls this after the sprite for the player and for most enemy kinds. The body is empty.
     */
    public void onUpdateEmpty() {
    }
}
