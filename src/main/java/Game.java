/*
 * Runs one level of a side-scrolling fight: it builds enemy actors from per-level spawn tables,
 * moves them with the player, projectiles, coins and a list of timed animations, and draws the
 * map, HUD and effects. update() steps the actors, player, projectiles, camera, shake, coin pickup
 * and respawns. render() draws everything and also advances the scripted steps, resolves
 * collisions and places spawning actors, so game logic is split across both calls. Scripted steps
 * live in scriptFlags: checkScriptTrigger starts the first unfinished step once the level and map
 * frame match, runScript plays it tick by tick through stepCount, and completeScriptStep marks it
 * done. The effect, pickup and spawn-effect vectors come from onSceneChange(4), and actors from
 * scene 8, and each must exist before the code that indexes it runs.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.audio.Gfx;
import app.audio.Screen;

/**
 * One game session; the constructor stores itself in the static instance and creates the static
 * player and screen, so a second Game would replace these for every static helper and every caller
 * that reads them.
 */
public final class Game {
    /**
     * Read from GameCanvas.instance when the constructor runs, so the canvas must already exist;
     * scene 2 clears its lastKey so a key held before the scene change is not carried over.
     */
    static GameCanvas canvas; // 序列画布
    /**
     * Built by the constructor at 240 by 320 with this game as owner; scene 8 loads the level into
     * it, render paints it and update drags and shakes its camera.
     */
    static MapView screen; // 地图画面
    /**
     * One Hero per spawnTable row, built by spawnActors; null before the first spawn and after
     * clearActors. Script steps, respawnActors and animation types 17 to 21 index it without a
     * null or length check, so each step's frame must spawn enough rows: step 22, for example,
     * touches actors[6] and its frame spawns seven.
     */
    static Hero[] actors;
    /**
     * Working table for spawnActors only: the matching case fills it, each row becomes an actor,
     * and it is set back to null at the end of the same call.
     */
    short[][] spawnTable;
    Hero[] reserveActors;
    short[][] spawnRows;
    /**
     * Projectile records of nine ints made by addEffect: x, y, type, facing sign, dx, dy, width,
     * height, ticks. advanceEffects moves them, drawEffects draws and culls them, and
     * checkBulletHits tests them against the player.
     */
    static Vector effects;
    /**
     * Ground items as ten-int records from addPickup; drawPickups animates and draws the coins and
     * collectPickup removes the one the player touches. Scene 5 replaces it with an empty vector.
     */
    static Vector pickups;
    static Vector rewards;
    static Vector markers;
    /**
     * Spawn-in effects queued by addSpawnEffect and played out by updateSpawnEffects at the end of
     * each render.
     */
    static Vector spawnEffects;
    /**
     * Counts flash renders while the player's attacking or guarding flag is set; render clears
     * both flags and resets it once it reaches 3.
     */
    public static int flashTimer = 0;
    public static int pageIndex = 0;
    public static int layoutMode = 0;
    /**
     * Rebuilt from platformData on every render call, one AnimSprite per row, and drawn after the
     * background and flashes.
     */
    AnimSprite[] platforms;
    /**
     * Rows handed to AnimSprite; loadPlatforms sets it to an empty array for level 0, frame 1, in
     * which case render builds and draws no platforms.
     */
    short[][] platformData;
    /**
     * Chooses spawn tables, script steps and whether scene 2 resets the bag; level 55 builds its
     * rows from challengeX and challengeY and makes addPickup drop every pickup.
     */
    static int levelId = 0; // 大地图
    /**
     * Rows added to level 55's base eight; each level-completing script step sets it back to 0.
     */
    static byte extraSlots = 0;
    /**
     * Shared by rollPercent, randomBelow and randomRange; each shifts nextInt() right by one
     * without sign so the value is non-negative before the modulo.
     */
    static Random random = new Random();
    /**
     * Raised once per render; its parity limits the attack flash to even frames.
     */
    static int frameCounter = 0;
    /**
     * Shown by updateBanner while above 0 and cleared there once comboTimer reaches 20.
     */
    int hitCombo = 0;
    int idleTicks;
    /**
     * Banner x relative to cameraX: it starts off-screen at -100 and slides in to 80.
     */
    int comboBannerX = -100;
    int comboTimer = 0;
    int maxCombo = 0;
    /**
     * Level-up sparkle: Hero.accumulateRage sets effectFrame to 0 and effectsPending, and
     * Hero.drawSparkles advances the frame (0..8) and clears the flag.
     */
    int effectFrame = 0;
    boolean effectsPending = false;
    boolean skillPulse = false;
    boolean summonPending = false;
    /**
     * While above 0, Hero.takeDamage is ignored.
     */
    int invulnerableTicks = 0;
    /**
     * While set, Hero ignores the left and right keys.
     */
    boolean inputLocked = false;
    /**
     * Saved with the game (GameUi.saveGame). While 0, an unenhanced item can't be used or sold
     * (GameUi.canEnhance), and its first enhancement always succeeds.
     */
    int firstEnhanceDone = 0;
    boolean screenFlagA = false;
    static Game instance;
    public static final int DEFAULT_LIMIT = 40;
    static boolean shaking = false;
    int shakeTick = 0;
    /**
     * Cooldown flags for the four HUD skill slots. While one is false and player.mp is over 15,
     * drawHud draws a shrinking cover over that slot and sets the flag true again after 89 calls.
     */
    static boolean readyA = true;
    static boolean readyB = true;
    static boolean readyC = true;
    static boolean readyD = true;
    /**
     * Cleared when a type-18 explosion plays its last frame.
     */
    static boolean explosionActive = false;
    static boolean warned = false;
    /**
     * While set, updateShake queues a type-17 animation on every even shake tick; it switches
     * itself off after 31 of them.
     */
    static boolean quakeActive = false;
    static boolean bossAlive = false;
    int shakeCount;
    /**
     * Counts the type-17 animations queued during one quake and is reset to 0 when it passes 30.
     */
    int blinkCount;
    /**
     * Progress of slot A's cooldown cover in drawHud, one per call: the cover drops value/4 pixels
     * and the slot is ready once the value passes 88. animB, animC and animD do the same for the
     * other three slots.
     */
    int animA;
    int animB;
    int animC;
    int animD;
    /**
     * Created once by the constructor and kept across levels; scene 6 resets it for battle and
     * scene 8 reloads its sprite for its kind.
     */
    static Hero player;
    static int surplusLimit = 0;
    static boolean debugMode = false;
    boolean levelStarted = false;
    /**
     * While below 1 and the map is not shaking, render paints the map; otherwise it calls
     * drawBackground. Scene 2 resets it to 0.
     */
    int subState;
    /**
     * Seven {x, y, w, h} cells of image 165, drawn one per call by updateSpawnEffects; the array
     * length decides on which call the actor is placed.
     */
    static int[][] spawnFrames = {{0, 0, 80, 83}, {81, 3, 93, 85}, {175, 3, 101, 85}, {0, 88, 80, 70}, {83, 90, 86, 68},
            {177, 89, 89, 64}, {1, 161, 90, 56}};
    /**
     * Only entry 0 is read in this class, as the kind of every level-55 row.
     */
    byte[] spriteIds = {3, 1, 5, 2, 4, 15, 16, 17, 18, 19, 20, 23};
    /**
     * X positions of level-55 rows, read with the same index as challengeY; their 13 entries are
     * the most rows that level can build.
     */
    int[] challengeX = {150, 150, 150, 150, 150, 500, 550, 500, 500, 500, 500, 500, 500};
    int[] challengeY = {200, 220, 240, 250, 210, 200, 250, 240, 230, 220, 210, 260, 270};
    byte maxStage;
    /**
     * Set to -1 by every level-completing script step.
     */
    byte bossPhase;
    short[][] savedSpawns;
    /**
     * Set to 40 at the start of each spawnActors call and to 0 by frames that allow respawns.
     * update calls respawnActors only while it is 20 or less, and each reload adds 1, so with one
     * reload per call a frame set to 0 gets 21 reloads (counts 0 to 20); several actors reloaded
     * in one call can push it further past 20.
     */
    int respawnCount = 40;
    /**
     * Seven values, the same length as the spawn table rows passed to Hero.loadFromSpawn.
     */
    short[] spriteParams = new short[7];
    byte difficulty;
    /**
     * Damage passed to player.takeDamage by type-54 projectiles and by enemy animation types 22 to
     * 28; no method in this class assigns it.
     */
    int damage;
    static short counter = 0;
    byte tipIndex = 0;
    /**
     * Four 22 by 21 cells of image 69, drawn by drawHud as the skill-slot icons in the order 1, 3,
     * 0, 2 for slots 0 to 3.
     */
    int[][] pickupFrames = {{0, 0, 22, 21}, {21, 0, 22, 21}, {43, 0, 22, 21}, {65, 0, 22, 21}};
    /**
     * Four 3 by 5 cells of image 65, one small label per HUD slot, picked by slot index.
     */
    int[][] digitFrames = {
        {0, 0, 3, 5},
        {4, 0, 3, 5},
        {8, 0, 3, 5},
        {12, 0, 3, 5}};
    /**
     * Cells of image 163: 0 the top panel, 1 the slot frame, 2 the slot badge, 3 and 4 the hp and
     * mp bars, whose 58-pixel width drawHud scales by current over maximum.
     */
    int[][] hudFrames = {
        {0, 0, 111, 46},
        {0, 47, 25, 25},
        {26, 47, 12, 12},
        {39, 48, 58, 10},
        {39, 62, 58, 10},};
    /**
     * Gold granted by the last coin collectPickup took; the type-14 popup it queues carries the
     * same amount.
     */
    static int lastBonus;

    public static final byte STATE_IDLE = 0;
    public static final byte STATE_RUN = 1;
    public static final byte STATE_JUMP = 2;
    public static final byte STATE_FALL = 3;
    public static final byte STATE_HIT = 4;
    public static final byte STATE_DEAD = 5;
    public static final byte STATE_SPAWN = 6;
    public static final byte STATE_FACE = 7;
    public static final byte STATE_TURN = 8;
    public static final byte STATE_SLEEP = 9;
    public static final byte STATE_WAIT = 10;
    public static final byte STATE_ALERT = 11;
    public static final byte STATE_ATTACK_START = 12;
    public static final byte STATE_ATTACK = 13;
    public static final byte STATE_GUARD = 14;
    public static final byte STATE_STUN = 15;
    public static final byte STATE_RECOVER = 16;
    public static final byte STATE_CAPTURED = 17;
    public static final byte STATE_RESCUED = 18;
    public static final byte STATE_SAVED = 19;
    public static final byte STATE_FLEE = 20;
    public static final byte STATE_CHARGE = 21;
    public static final byte STATE_LAND = 22;
    public static final byte STATE_BOUNCE = 23;
    public static final byte STATE_SPIN = 24;
    public static final byte STATE_FALLING_OUT = 25;
    public static final byte STATE_THROW = 26;
    public static final byte STATE_PULL = 27;
    public static final byte STATE_SHOOT = 28;
    public static final byte STATE_RELOAD = 29;
    public static final byte STATE_FINISH = 30;

    /**
     * Timed animation records {x, y, frame, type, p4, p5, p6}, plus a trailing parameter when
     * built by addAnimationWithParam. drawAnimations advances each one frame per render and
     * removes it when its sequence ends; scene 4 empties the list.
     */
    public static Vector animations = new Vector();
    static byte lastEvent = 0;
    /**
     * The only effect type that advanceEffects moves, drawEffects draws and checkBulletHits tests;
     * effects of other types are only culled when off-screen.
     */
    public static final byte EFFECT_BULLET = 54;
    /**
     * Index of the first scriptFlags entry still 0, set by checkScriptTrigger and initScriptFlags;
     * runScript plays that step and completeScriptStep marks it done.
     */
    int nextScriptStep;
    /**
     * Ticks into the current step: reset to 0 when a step starts or completes, raised once per
     * call by runScript and checkScriptTrigger while gameStatus is 7, and raised once more by
     * every startDialog.
     */
    int stepCount;
    /**
     * Done flags for the script steps, 0 pending and 1 done; spawnActors reads them too, so
     * completing a step changes what the next spawn in that frame builds.
     */
    byte[] scriptFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0};
    /**
     * Set when a step's trigger matches and cleared by completeScriptStep or scene 5. While set,
     * update skips respawnActors and checkScriptTrigger returns at once.
     */
    boolean scriptRunning;
    /**
     * drawHud draws nothing while this is false; runScript clears it when some of its dialogs
     * start.
     */
    boolean showDialog = true;
    static byte firstTime = 1;
    /**
     * How many leading script flags initScriptFlags marks done; with 8, steps 0 to 7, all of them
     * on level 0, are skipped.
     */
    static byte initialFlagCount = 8;
    static byte pendingEventType = 0;
    /**
     * Cleared when step 0 starts, and set at tick 20 of step 0 and by completeScriptStep.
     */
    static boolean hasRestarted;
    /**
     * While set, update drags the camera after actors[0] instead of the player; steps 0 and 1 set
     * it and completeScriptStep clears it.
     */
    boolean cameraOnActor;
    public static short[][] starPositions; // 星星位置
    public static byte[] starSpeeds;
    /**
     * Star-field renders left: while above 0 render draws stars instead of the map and counts
     * down, so initStars' value of 50 lasts 50 renders.
     */
    static int starTimer;
    public static final int STAR_COUNT = 50;
    /**
     * Added to every star's length and doubled in its per-call motion, so raising it makes all
     * stars longer and faster.
     */
    public static int starSpeedBase = 12;
    /**
     * Exclusive upper bound of the random y given to a star that wraps back to the right edge.
     */
    int starHeight = 320;
    /**
     * Vertical shift for drawn stars; drawStars applies half of it.
     */
    int starOffset = 0;
    /**
     * Cloud offsets for the star transition; updateStars moves entry 0 right by 30 per call and
     * stops it at 0.
     */
    static int[] cloudOffsets;
    short[][] tempSpawns;

    /**
     * instance is set first, so Game.instance already refers to this game while MapView and Hero
     * are built with it.
     */
    public Game() {
        instance = this;
        canvas = GameCanvas.instance;
        screen = new MapView(240, 320, this);
        player = new Hero(this);
    }

    /**
     * Scene setup hook. Scene 4 creates effects, rewards, markers, spawnEffects and pickups. update
     * and render use these vectors without null checks, so scene 4 has to run before either of
     * them.
     */
    public void onSceneChange(int scene) { // 根据状态执行相应初始化
        // Every scene change resets the map's fromStep, including scenes with no case below.
        screen.fromStep = 0;
        switch (scene) {
            case 2:
                tempSpawns = null;
                subState = 0;
                starTimer = 0;
                canvas.lastKey = 0;
                idleTicks = 0;
                // Only the first level clears the bag and grants the two starting items.
                if (levelId == 0) {
                    GameUi.clearItems();
                    GameUi.addItem(0, GameUi.bag, (byte) 0, (byte) 0);
                    GameUi.addItem(1, GameUi.bag, (byte) 32, (byte) 0);
                }
                break;
            case 4:
                levelStarted = false;
                // animations is static, so entries left from the previous level are dropped here
                // before the new vectors are created.
                animations.removeAllElements();
                Screen.releaseImages();
                effects = new Vector();
                rewards = new Vector();
                markers = new Vector();
                spawnEffects = new Vector();
                pickups = new Vector();
                // Images are released first, then image 60 is preloaded for the new level.
                Screen.preloadImage(60);
                break;
            case 5:
                // Drops all coins and stops any running step without marking its flag, so
                // checkScriptTrigger can start that same step again.
                resetPickups();
                scriptRunning = false;
                break;
            case 6:
                // Resets the player for the current levelId, so levelId must be set before scene
                // 6.
                player.resetBattle(levelId);
                break;
            case 7:
                player.paused = false;
                break;
            // spawnActors picks its table from levelId and MapView.curPointer, so both must
            // already be current when this scene runs.
            case 8:
                player.setSpriteForKind(player.kind);
                screen.loadLevel(levelId);
                spawnActors();
                break;
            case 9:
                // Loads the images this class draws with (panel, icons, effects, breath and spear
                // sheets) before play starts.
                Screen.preloadImage(131);
                Screen.preloadImage(0);
                Screen.preloadImage(1);
                Screen.preloadImage(3);
                Screen.preloadImage(0);
                Screen.preloadImage(14);
                Screen.preloadImage(15);
                Screen.preloadImage(20);
                Screen.preloadImage(21);
                Screen.preloadImage(25);
                Screen.preloadImage(27);
                Screen.preloadImage(38);
                Screen.preloadImage(41);
                Screen.preloadImage(42);
                Screen.preloadImage(40);
                Screen.preloadImage(46);
                Screen.preloadImage(47);
                Screen.preloadImage(48);
                Screen.preloadImage(139);
                Screen.preloadImage(140);
                Screen.preloadImage(141);
                Screen.preloadImage(145);
                break;
            default:
                break;
        }
    }

    public void handleEvent(int event) { // 事件处理
        switch (event) {
            // Every event falls to this default, so the call has no effect.
            default:
                return;
        }
    }

    /**
     * Only level 0, frame 1 sets platformData, to an empty array; any other level or frame leaves
     * it unchanged.
     */
    private void loadPlatforms() {
        switch (levelId) {
            case 0:
                switch (MapView.curPointer) {
                    case 1:
                        platformData = new short[0][];
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Queues a spawn-in effect for an actor. The record is {x, y, frame, actor index, state to
     * set, facing flag}, stored in a nine-slot array. updateSpawnEffects plays the seven
     * spawnFrames and then places the actor.
     */
    public void addSpawnEffect(int x, int y, int actorIndex, int nextState, boolean facingLeft) {
        // Slots 0 to 5 are written and the frame counter in slot 2 starts at 0.
        int[] effect = new int[9];
        effect[0] = x;
        effect[1] = y;
        effect[2] = 0;
        effect[3] = actorIndex;
        effect[4] = nextState;
        effect[5] = facingLeft ? 1 : 0;
        spawnEffects.addElement(effect);
    }

    /**
     * Walked from the end so that removal is safe. Each call draws one of the seven spawnFrames.
     * After the last frame, the actor at effect[3] is moved to the effect's position and given the
     * stored state and full hp. Its target is set to the player's current position, and the effect
     * is dropped. effect[3] must be a valid index into the current actors array. If actors is null
     * by then, the effect is simply dropped.
     */
    public void updateSpawnEffects() {
        for (int i = spawnEffects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) spawnEffects.elementAt(i);
            // The frame drawn is effect[2] before the increment below, at depth 2000 with anchor
            // 40.
            Gfx.draw(165, effect[0], effect[1], spawnFrames[effect[2]], 40, (byte) 0, 2000);
            // After frame 6 is drawn the counter becomes 7, equal to spawnFrames.length, so
            // placement happens on the seventh call and index 7 is never drawn.
            if (++effect[2] == spawnFrames.length) {
                if (actors != null) {
                    actors[effect[3]].x = effect[0];
                    actors[effect[3]].y = effect[1];
                    actors[effect[3]].setState((byte) effect[4]);
                    actors[effect[3]].hp = actors[effect[3]].maxHp;
                    // The target is the player's position when the actor is placed, not when the
                    // effect was queued.
                    actors[effect[3]].targetX = player.x;
                    actors[effect[3]].targetY = player.y;
                    actors[effect[3]].facingLeft = effect[5] != 0;
                }
                spawnEffects.removeElementAt(i);
            }
        }
    }

    // 设定刷怪参数
    public void spawnActors() {
        // Default that keeps update from respawning; frames that allow respawns set it to 0 below.
        respawnCount = 40;
        // Debug output of the level and map frame being spawned.
        System.out.println("进入刷怪点。。。。。。。。。。。。");
        System.out.println("大地图关卡=========" + levelId + "小地图=====" + MapView.curPointer);
        // Level 55 builds 8 + extraSlots rows from challengeX and challengeY, which hold 13
        // entries each, so extraSlots must stay at 5 or less. Like the other rows, these carry
        // seven values, ending in the starting state 42. No case in the switch below replaces
        // them, since 55 falls to the default.
        if (levelId == 55) {
            spawnTable = new short[8 + extraSlots][];
            for (int i = 0; i < 8 + extraSlots; i++) {
                // Worked: extraSlots 2 gives ten rows, the tenth taken from index 9 at (500, 220).
                spawnTable[i] = new short[]{(short) challengeX[i], (short) challengeY[i], spriteIds[0], 1,
                        (short) player.level, 5, 42};
            }
        }
        // Tables are chosen by levelId and MapView.curPointer. Each frame with a scripted step has
        // two variants, selected by that step's scriptFlags entry: the first is used before the
        // step completes, the second after. Each row is the record passed to Hero.loadFromSpawn, in
        // the order reloadActor fills its own: x, y, kind, facing, then three more values.
        switch (levelId) {
            case 0:
                switch (MapView.curPointer) {
                    case 0:
                        if (scriptFlags[0] == 0) {
                            // Before step 0 completes, this frame holds a single actor. Step 0
                            // drives it as actors[0], and update() follows it with the camera
                            // while cameraOnActor is set.
                            spawnTable = new short[][]{{330, 220, 9, 1, 100, 0, 21}};
                        } else {
                            // After step 0 this frame spawns three actors at x 450, each taking
                            // player.level as value 5 and starting in state 42.
                            spawnTable = new short[][]{{450, 200, 18, 1, (short) player.level, 0, 42},
                                    {450, 230, 18, 1, (short) player.level, 0, 42},
                                    {450, 150, 2, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 1:
                        if (scriptFlags[1] == 0) {
                            // Before step 1, a single actor at (200, 300); step 1 walks it left as
                            // actors[0] while the camera follows it.
                            spawnTable = new short[][]{{200, 300, 9, 1, 2, 0, 21}};
                        } else {
                            respawnCount = 0;
                            // Steps 2 and 3 touch actors[4], so the five-row table below is built
                            // while either is pending; once both are done the frame has four rows.
                            if (scriptFlags[2] != 0 && scriptFlags[3] != 0) {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42}};
                            } else {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 2, 1, (short) player.level, 0, 42},
                                        {490, 220, 2, 1, (short) player.level, 0, 42}};
                            }
                        }
                        break;
                    case 2:
                        // Step 4 sets actors 2 to 4 and step 5 waits on them, so both variants
                        // keep five rows and differ only in the kinds of the last two.
                        respawnCount = 0;
                        if (scriptFlags[4] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 2, 1, (short) player.level, 0, 42},
                                    {430, 290, 2, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 3:
                        // Step 6 sets all six actors to state 21 and step 7 waits on actors[3], so
                        // both variants have six rows.
                        if (scriptFlags[6] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {300, 250, 1, 1, (short) player.level, 0, 42},
                                    {350, 200, 12, 1, (short) player.level, 0, 42},
                                    {350, 290, 1, 1, (short) player.level, 0, 42},
                                    {350, 240, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {300, 250, 1, 1, (short) player.level, 0, 42},
                                    {350, 200, 1, 1, (short) player.level, 0, 42},
                                    {350, 290, 1, 1, (short) player.level, 0, 42},
                                    {350, 240, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (MapView.curPointer) {
                    case 0:
                        // Before step 8, three actors starting in state 9 at x 40, 230 and -10;
                        // step 8 holds them in state 9 and sends them right one after another.
                        if (scriptFlags[8] == 0) {
                            spawnTable = new short[][]{{40, 250, 9, 0, (short) player.level, 0, 9},
                                    {230, 220, 23, 1, 100, 0, 9}, {-10, 250, 1, 1, 100, 0, 9}};
                        } else {
                            spawnTable = new short[][]{{450, 200, 18, 1, (short) player.level, 0, 42},
                                    {450, 230, 18, 1, (short) player.level, 0, 42},
                                    {450, 150, 2, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 1:
                        respawnCount = 0;
                        // Steps 9 and 10 drive actors 0 to 4, so five rows are built until steps
                        // 10 and 11 are both done, after which four remain.
                        if (scriptFlags[9] == 0) {
                            spawnTable = new short[][]{{200, 250, 18, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 17, 1, (short) player.level, 0, 42},
                                    {490, 220, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            respawnCount = 0;
                            if (scriptFlags[10] != 0 && scriptFlags[11] != 0) {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42}};
                            } else {
                                spawnTable = new short[][]{{200, 250, 3, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 16, 1, (short) player.level, 0, 42},
                                        {430, 220, 4, 1, (short) player.level, 0, 42},
                                        {490, 220, 1, 1, (short) player.level, 0, 42}};
                            }
                        }
                        break;
                    case 2:
                        respawnCount = 0;
                        if (scriptFlags[12] == 0) {
                            spawnTable = new short[][]{{200, 250, 16, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 2, 1, (short) player.level, 0, 42},
                                    {430, 290, 2, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 2, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 3:
                        respawnCount = 0;
                        if (scriptFlags[13] == 0) {
                            spawnTable = new short[][]{{200, 250, 2, 1, (short) player.level, 0, 42},
                                    {200, 250, 3, 1, (short) player.level, 0, 42},
                                    {410, 250, 17, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 2, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    // Frames 4 to 7 of level 1 have no script step, so their table is fixed and
                    // respawning is on.
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        respawnCount = 0;
                        spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                {200, 250, 1, 1, (short) player.level, 0, 42},
                                {410, 250, 2, 1, (short) player.level, 0, 42},
                                {430, 220, 1, 1, (short) player.level, 0, 42},
                                {430, 290, 1, 1, (short) player.level, 0, 42}};
                        break;
                    case 8:
                        // Step 15 sets actors 2 to 5, so this frame spawns six rows before it
                        // completes.
                        if (scriptFlags[15] == 0) {
                            spawnTable = new short[][]{{200, 250, 16, 1, (short) player.level, 0, 42},
                                    {200, 250, 16, 1, (short) player.level, 0, 42},
                                    {300, 250, 10, 1, (short) player.level, 0, 42},
                                    {350, 200, 1, 1, (short) player.level, 0, 42},
                                    {350, 290, 1, 1, (short) player.level, 0, 42},
                                    {350, 240, 2, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {300, 250, 1, 1, (short) player.level, 0, 42},
                                    {350, 200, 2, 1, (short) player.level, 0, 42},
                                    {350, 290, 1, 1, (short) player.level, 0, 42},
                                    {350, 240, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (MapView.curPointer) {
                    case 0:
                        if (scriptFlags[17] == 0) {
                            // Level 2 opens with one actor that step 17 holds in state 9 and then
                            // sends right.
                            spawnTable = new short[][]{{230, 220, 10, 1, 100, 0, 9}};
                        } else {
                            spawnTable = new short[][]{{230, 230, 10, 1, (short) player.level, 1, 42}};
                        }
                        break;
                    case 1:
                        respawnCount = 0;
                        if (scriptFlags[18] == 0) {
                            spawnTable = new short[][]{{200, 250, 16, 1, (short) player.level, 0, 42},
                                    {200, 250, 16, 1, (short) player.level, 0, 42},
                                    {410, 250, 5, 1, (short) player.level, 0, 42},
                                    {430, 220, 5, 1, (short) player.level, 0, 42},
                                    {490, 220, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            respawnCount = 0;
                            if (scriptFlags[19] != 0 && scriptFlags[20] != 0) {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42}};
                            } else {
                                spawnTable = new short[][]{{200, 250, 5, 1, (short) player.level, 0, 42},
                                        {200, 250, 5, 1, (short) player.level, 0, 42},
                                        {410, 250, 4, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42},
                                        {490, 220, 1, 1, (short) player.level, 0, 42}};
                            }
                        }
                        break;
                    case 2:
                        respawnCount = 0;
                        if (scriptFlags[21] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 3:
                        respawnCount = 0;
                        if (scriptFlags[22] == 0) {
                            spawnTable = new short[][]{{200, 250, 16, 1, (short) player.level, 0, 42},
                                    {200, 250, 16, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            // In this variant the fifth actor starts in state 21 where the others
                            // start in 42.
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 21}};
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        respawnCount = 0;
                        spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                {200, 250, 1, 1, (short) player.level, 0, 42},
                                {410, 250, 2, 1, (short) player.level, 0, 42},
                                {430, 220, 1, 1, (short) player.level, 0, 42},
                                {430, 290, 1, 1, (short) player.level, 0, 42}};
                        break;
                    case 8:
                        if (scriptFlags[23] == 0) {
                            // Step 22 sets actors 0 to 6, so seven rows are built before it
                            // completes. The last two start in state 61, which drawActors skips,
                            // so they are not drawn until their state changes; step 23 then waits
                            // on actors[4].
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {300, 250, 1, 1, (short) player.level, 0, 42},
                                    {350, 200, 1, 1, (short) player.level, 0, 42},
                                    {230, 230, 22, 1, (short) player.level, 1, 42},
                                    {230, 190, 15, 1, (short) player.level, 1, 61},
                                    {350, 243, 15, 1, (short) player.level, 1, 61}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {300, 250, 1, 1, (short) player.level, 0, 42},
                                    {350, 200, 1, 1, (short) player.level, 0, 42},
                                    {350, 290, 1, 1, (short) player.level, 0, 42},
                                    {350, 240, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (MapView.curPointer) {
                    case 0:
                        if (scriptFlags[24] == 0) {
                            // Step 24 drives actors 0 and 1, the two rows here.
                            spawnTable = new short[][]{{230, 230, 9, 1, 100, 0, 9}, {230, 220, 23, 1, 100, 0, 9}};
                        } else {
                            spawnTable = new short[][]{{450, 200, 18, 1, (short) player.level, 0, 42},
                                    {450, 230, 18, 1, (short) player.level, 0, 42},
                                    {450, 150, 2, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 1:
                    case 2:
                        respawnCount = 0;
                        spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                {200, 250, 1, 1, (short) player.level, 0, 42},
                                {410, 250, 2, 1, (short) player.level, 0, 42},
                                {430, 220, 1, 1, (short) player.level, 0, 42},
                                {430, 290, 1, 1, (short) player.level, 0, 42}};
                        break;
                    case 3:
                        respawnCount = 0;
                        if (scriptFlags[25] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {490, 220, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            respawnCount = 0;
                            if (scriptFlags[26] != 0 && scriptFlags[27] != 0) {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42}};
                            } else {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42},
                                        {490, 220, 1, 1, (short) player.level, 0, 42}};
                            }
                        }
                        break;
                    case 4:
                        respawnCount = 0;
                        if (scriptFlags[28] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 5:
                        respawnCount = 0;
                        if (scriptFlags[29] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 6:
                    case 7:
                        respawnCount = 0;
                        spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                {200, 250, 1, 1, (short) player.level, 0, 42},
                                {410, 250, 2, 1, (short) player.level, 0, 42},
                                {430, 220, 1, 1, (short) player.level, 0, 42},
                                {430, 290, 1, 1, (short) player.level, 0, 42}};
                        break;
                    case 8:
                        // Step 31 sets actors 0 to 5 to state 42 when it completes, so six rows
                        // are built before it.
                        if (scriptFlags[31] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {300, 250, 11, 1, (short) player.level, 0, 42},
                                    {350, 200, 1, 1, (short) player.level, 0, 42},
                                    {350, 290, 1, 1, (short) player.level, 0, 42},
                                    {350, 240, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {300, 250, 1, 1, (short) player.level, 0, 42},
                                    {350, 200, 1, 1, (short) player.level, 0, 42},
                                    {350, 290, 1, 1, (short) player.level, 0, 42},
                                    {350, 240, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (MapView.curPointer) {
                    case 0:
                        if (scriptFlags[33] == 0) {
                            // One actor starting in state 21; step 33 holds every actor in state 9
                            // while it runs.
                            spawnTable = new short[][]{{230, 230, 23, 1, (short) player.level, 1, 21}};
                        } else {
                            spawnTable = new short[][]{{450, 200, 18, 1, (short) player.level, 0, 42},
                                    {450, 230, 18, 1, (short) player.level, 0, 42},
                                    {450, 150, 2, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        respawnCount = 0;
                        spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                {200, 250, 1, 1, (short) player.level, 0, 42},
                                {410, 250, 2, 1, (short) player.level, 0, 42},
                                {430, 220, 1, 1, (short) player.level, 0, 42},
                                {430, 290, 1, 1, (short) player.level, 0, 42}};
                        break;
                    case 4:
                        respawnCount = 0;
                        if (scriptFlags[34] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {490, 220, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            respawnCount = 0;
                            if (scriptFlags[35] != 0 && scriptFlags[36] != 0) {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42}};
                            } else {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42},
                                        {490, 220, 1, 1, (short) player.level, 0, 42}};
                            }
                        }
                        break;
                    case 5:
                        respawnCount = 0;
                        if (scriptFlags[37] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 6:
                    case 7:
                        respawnCount = 0;
                        spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                {200, 250, 1, 1, (short) player.level, 0, 42},
                                {410, 250, 2, 1, (short) player.level, 0, 42},
                                {430, 220, 1, 1, (short) player.level, 0, 42},
                                {430, 290, 1, 1, (short) player.level, 0, 42}};
                        break;
                    case 8:
                        if (scriptFlags[38] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {310, 250, 21, 1, (short) player.level, 0, 42},
                                    {330, 220, 1, 1, (short) player.level, 0, 42},
                                    {330, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (MapView.curPointer) {
                    case 0:
                        if (scriptFlags[40] == 0) {
                            // An empty table leaves actors as a zero-length array rather than
                            // null, so update's respawn check still passes and step 40's actor
                            // loops run zero times.
                            spawnTable = new short[0][];
                        } else {
                            spawnTable = new short[][]{{450, 200, 18, 1, (short) player.level, 0, 42},
                                    {450, 230, 18, 1, (short) player.level, 0, 42},
                                    {450, 150, 2, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 1:
                        respawnCount = 0;
                        if (scriptFlags[41] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {490, 220, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            respawnCount = 0;
                            if (scriptFlags[42] != 0 && scriptFlags[43] != 0) {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42}};
                            } else {
                                spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                        {200, 250, 1, 1, (short) player.level, 0, 42},
                                        {410, 250, 1, 1, (short) player.level, 0, 42},
                                        {430, 220, 1, 1, (short) player.level, 0, 42},
                                        {490, 220, 1, 1, (short) player.level, 0, 42}};
                            }
                        }
                        break;
                    case 2:
                        respawnCount = 0;
                        if (scriptFlags[44] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 3:
                        respawnCount = 0;
                        if (scriptFlags[45] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 4:
                        respawnCount = 0;
                        if (scriptFlags[46] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 5:
                        respawnCount = 0;
                        if (scriptFlags[47] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    case 6:
                        // Frame 6's variant follows flag 52, the step that waits on actors[2];
                        // both variants have five rows for steps 51 and 52.
                        if (scriptFlags[52] == 0) {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 9, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        } else {
                            spawnTable = new short[][]{{200, 250, 1, 1, (short) player.level, 0, 42},
                                    {200, 250, 1, 1, (short) player.level, 0, 42},
                                    {410, 250, 1, 1, (short) player.level, 0, 42},
                                    {430, 220, 1, 1, (short) player.level, 0, 42},
                                    {430, 290, 1, 1, (short) player.level, 0, 42}};
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // When no case assigned a table, spawnTable is still null from the end of the previous
        // call, so actors keeps the previous frame's array.
        if (spawnTable != null) {
            actors = new Hero[spawnTable.length];
            for (int i = 0; i < spawnTable.length; i++) {
                // Each row gets a new Hero, so no actor state carries over from an earlier spawn.
                actors[i] = new Hero(this);
                actors[i].loadFromSpawn(spawnTable[i]);
            }
        }
        spawnTable = null;
    }

    /**
     * Steps every actor in index order; spawnActors fills every element, so no element check is
     * made here.
     */
    public void updateActors() {
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i].updateState(); // 更新刷怪角色动作
            }
            return;
        }
    }

    // 绘制地图形象
    public void drawActors(Graphics g) {
        // Actors in states 19, 61 and 62 are hidden here but are still stepped by updateActors.
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null && actors[i].state != 19 && actors[i].state != 61 && actors[i].state != 62) {
                    actors[i].draw();
                }
            }
            return;
        }
    }

    /**
     * Besides drawing, this runs runScript, updateCollisions and updateSpawnEffects, so script
     * timing, hits and actor placement advance once per render rather than per update.
     */
    public void render(Graphics g, boolean color) {
        frameCounter++;
        // The platform array is rebuilt from platformData before anything else is drawn.
        if (platformData != null) {
            platforms = new AnimSprite[platformData.length];
            for (int i = 0; i < platformData.length; i++) {
                platforms[i] = new AnimSprite(this, platformData[i]);
            }
        }
        // The star transition replaces the map entirely while starTimer counts down.
        if (starTimer > 0) {
            updateStars();
            drawStars(g, 0, 0);
            starTimer--;
        } else if (subState < 1 && MapView.shakeCount < 1) {
            screen.paint(g);
        } else {
            if (MapView.shakeCount > 0) {
                screen.paint(g);
            }
            GameCanvas.drawBackground(g, 0);
        }
        // Attack flash counts flashTimer on even frames only and cancels guarding; needing three
        // even frames, it lasts 5 or 6 renders.
        if (player.attacking) {
            if (frameCounter % 2 == 0) {
                flashTimer++;
                GameCanvas.drawBackground(g, 16711680);
            }
            player.guarding = false;
        }
        // Guard flash counts on every render, so it ends after 3, and it cancels attacking.
        if (player.guarding) {
            flashTimer++;
            GameCanvas.drawBackground(g, 0);
            player.attacking = false;
        }
        // Worked: guarding from flashTimer 0 counts 1, 2, 3 over three renders and both flags are
        // cleared on the third.
        if (flashTimer >= 3) {
            player.attacking = false;
            player.guarding = false;
            flashTimer = 0;
        }
        if (platformData != null) {
            for (int i = 0; i < platforms.length; i++) {
                platforms[i].draw();
            }
        }
        drawActors(g);
        player.draw();
        drawEffects(effects); // 画效果
        drawPickups(g); // 画拾取
        updateBanner(); // 全屏动画
        drawAnimations(g); // 画角色相关动画
        runScript();
        updateCollisions();
        drawHud(g, Screen.cameraX, Screen.cameraY);
        // Spawn effects run last, after drawActors, so an actor placed here is first drawn on the
        // next render.
        updateSpawnEffects();
    }

    /**
     * Logic half of a tick, with actors stepped before the trigger check and the player; render
     * handles the script, collisions and spawn placement.
     */
    public void update() {
        updateActors();
        // Triggers are checked only while the player is in state 9; a matching step then sets the
        // player to 9 itself or leaves it there.
        if (player.state == 9) {
            checkScriptTrigger();
        }
        player.updateState();
        advanceEffects(effects);
        // Following actors[0] needs a non-null actors array with at least one row. In this class
        // cameraOnActor is only set by steps 0 and 1, whose frames always spawn at least one actor.
        if (cameraOnActor) {
            screen.dragCamera(actors[0].x, actors[0].y, actors[0].facingLeft);
        } else {
            screen.dragCamera(player.x, player.y, player.facingLeft);
        }
        screen.shakeCamera();
        updateShake();
        // At most one coin is collected per tick.
        collectPickup();
        // Respawning is off while a step runs and while respawnCount is above 20; spawnActors
        // leaves it at 40 unless the frame sets 0.
        if (actors != null && !scriptRunning && respawnCount <= 20) {
            respawnActors();
        }
    }

    /**
     * Reloads one actor from a seven-value record shaped like a spawn row. x is cameraX plus 0 to
     * 239, so the actor reappears somewhere in view, and y is the given y plus 10 to 19. Worked:
     * cameraX 300 and y 250 give x 300 to 539 and y 260 to 269.
     */
    public void reloadActor(byte index, short x, short y, byte facing, byte kind) {
        spriteParams[0] = (short) (Screen.cameraX + randomRange(0, 240));
        spriteParams[1] = (short) (y + randomRange(10, 20));
        spriteParams[2] = kind;
        spriteParams[3] = facing;
        spriteParams[4] = 1;
        spriteParams[5] = 0;
        // Value 4 is fixed at 1 and the starting state at 21, where spawn rows carry player.level
        // and mostly state 42.
        spriteParams[6] = 21;
        actors[index].loadFromSpawn(spriteParams);
    }

    // 被救下的角色重新刷出
    public void respawnActors() {
        // Each actor found in state 19 is reloaded by reloadActor and gets a type-13 animation
        // at its x and y. Each reload adds one to respawnCount, toward the limit of 20 checked in
        // update(). actors must be non-null; update() checks this before calling.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].state == 19) {
                reloadActor((byte) i, (short) actors[i].x, (short) actors[i].y, (byte) (actors[i].facingLeft ? 0 : 1),
                        (byte) actors[i].kind);
                // Read after the reload, so the type-13 burst appears wherever loadFromSpawn put
                // the actor.
                addAnimation(actors[i].x, actors[i].y, (byte) 13, 0, 0, 0);
                respawnCount++;
            }
        }
    }

    /**
     * A shake lasts 11 calls, because shakeTick counts up from 0 and shaking ends once it passes
     * 10. While quakeActive is set, every even tick queues a type-17 animation at cameraX +
     * 20..299 and cameraY + 20..99. Each of those restarts the shake when it finishes, so the
     * chain keeps going until blinkCount passes 30, which takes 31 spawns.
     */
    void updateShake() {
        if (shaking) {
            if (shakeTick % 2 == 0 && quakeActive) {
                addAnimation(Screen.cameraX + randomRange(20, 300), Screen.cameraY + randomRange(20, 100), (byte) 17, 0, 0, 0);
                if (++blinkCount > 30) {
                    blinkCount = 0;
                    quakeActive = false;
                }
            }
            if (++shakeTick > 10) {
                shakeTick = 0;
                shaking = false;
            }
        }
    }

    /**
     * Switching gameStatus to 10 stops runScript and checkScriptTrigger from counting ticks, and
     * this call adds one itself. Worked: step 0 calls it at tick 15, leaving stepCount 16 with no
     * end-of-call increment, so the same dialog cannot fire twice. It also zeroes stateTimer,
     * which type-20 animations use for their x offset.
     */
    public void startDialog(int i) {
        // Debug output of the dialog index.
        System.out.println("对话顺序============" + i);
        GameCanvas.stateTimer = 0;
        GameCanvas.gameStatus = 10;
        GameCanvas.dialogId = (byte) i;
        GameCanvas.dialogLine = 0;
        GameCanvas.textScroll = 0;
        stepCount++;
    }

    // 对玩家子弹
    private void checkBulletHits() {
        // The player must be alive and not in state 17, 19 or 8. A type-54 effect is not removed
        // when it hits, so it deals damage on each render it still overlaps unless takeDamage
        // ignores it (see invulnerableTicks).
        if (player.hp > 0 && player.state != 17 && player.state != 19 && player.state != 8) {
            for (int i = effects.size() - 1; i >= 0; i--) {
                int[] effect = (int[]) effects.elementAt(i);
                // The player box is the drawn position plus the hitBox offset, moved down by
                // Hero.hitOffsetY; the effect box is its x, y, width and height.
                int left = player.drawX + player.hitBox[0];
                int top = player.drawY + player.hitBox[1];
                if (Screen.intersects(left, top + Hero.hitOffsetY, player.hitBox[2], player.hitBox[3], effect[0], effect[1],
                        effect[6], effect[7])) {
                    switch (effect[2]) {
                        case EFFECT_BULLET:
                            player.takeDamage(damage, player.defense);
                            break;
                        default:
                            break;
                    }
                }
            }
            return;
        }
    }

    /**
     * Two passes. First the player hits each live actor that is not in state 17, 19 or 8 and
     * collides with the player, using player.attack. Then each colliding actor hurts the player
     * with its own attack, under the same state rules applied to the player.
     */
    private void checkActorCollisions() {
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i].hp > 0 && actors[i].state != 17 && actors[i].state != 19 && actors[i].state != 8
                        && Screen.collides(player, actors[i])) {
                    actors[i].attack(false, player.attack);
                }
            }
            // 对玩家伤害
            for (int i = 0; i < actors.length; i++) {
                if (player.hp > 0 && player.state != 17 && player.state != 19 && player.state != 8
                        && Screen.collides(actors[i], player)) {
                    player.takeDamage(actors[i].attack, player.defense);
                }
            }
            return;
        }
    }

    public void updateCollisions() {
        // Actor contacts are resolved before projectile hits on each render.
        checkActorCollisions();
        checkBulletHits();
        if (actors != null) {
            for (int i = 0; i < actors.length && actors[i].state == 19; i++) {}
            return;
        }
    }

    /**
     * x and y are the camera origin as render passes them; the panel and cooldown covers use them
     * while the slots read Screen.cameraX and cameraY directly, so the two must agree.
     */
    private void drawHud(Graphics g, int x, int y) {
        if (!showDialog) {
            return;
        }
        Gfx.draw(163, x, y + 2, hudFrames[0], 20, (byte) 0, 500);
        // Bar width is 58 * hp / maxHp in integer math: hp 30 of 120 gives 14 pixels. maxHp and
        // maxMp must be non-zero.
        Gfx.draw(163, x + 46, y + 19, hudFrames[3][0], hudFrames[3][1], hudFrames[3][2] * player.hp / player.maxHp,
                hudFrames[3][3], 20, (byte) 0, 1000);
        Gfx.draw(163, x + 46, y + 34, hudFrames[4][0], hudFrames[4][1], hudFrames[4][2] * player.mp / player.maxMp,
                hudFrames[4][3], 20, (byte) 0, 1000);
        GameUi.drawNumberLeft(78, player.level, x + 75, y + 15, 8, 2, 36, 1000, 9, 0, true);
        Gfx.draw(16, Screen.cameraX + 3, Screen.cameraY + 298, 0, 0, 39, 19, 20, (byte) 0, 1000);
        Gfx.draw(16, Screen.cameraX + 200, Screen.cameraY + 298, 40, 0, 39, 19, 20, (byte) 0, 1000);
        // Four skill slots at x offsets 65, 95, 125 and 155 from cameraX, each with its frame,
        // badge and digit cell.
        for (int i2 = 0; i2 < 4; i2++) {
            Gfx.draw(163, Screen.cameraX + 65 + i2 * 30, Screen.cameraY + 290, hudFrames[1], 20, (byte) 0, 1000);
            Gfx.draw(163, Screen.cameraX + 82 + i2 * 30, Screen.cameraY + 285, hudFrames[2], 20, (byte) 0, 1001);
            Gfx.draw(65, Screen.cameraX + 86 + i2 * 30, Screen.cameraY + 289, digitFrames[i2], 20, (byte) 0, 1001);
        }
        Gfx.draw(69, Screen.cameraX + 66, Screen.cameraY + 291, pickupFrames[1], 20, (byte) 0, 1000);
        Gfx.draw(69, Screen.cameraX + 66 + 30, Screen.cameraY + 291, pickupFrames[3], 20, (byte) 0, 1000);
        Gfx.draw(69, Screen.cameraX + 66 + 60, Screen.cameraY + 291, pickupFrames[0], 20, (byte) 0, 1000);
        Gfx.draw(69, Screen.cameraX + 66 + 90, Screen.cameraY + 291, pickupFrames[2], 20, (byte) 0, 1000);
        // The cover starts 21 pixels tall and moves down one pixel per four calls while shrinking,
        // so animA 40 draws it 10 pixels lower and 11 tall. It advances only while mp is over 15,
        // so a cooldown pauses while mp is low.
        if (!readyA && player.mp > 15) {
            Gfx.draw(159, x + 66, y + 291 + animA / 4, 0, 0, 22, 21 - animA / 4, 20, (byte) 0, 1000);
            if (++animA > 22 * 4) {
                animA = 0;
                readyA = true;
            }
        }
        if (!readyB && player.mp > 15) {
            Gfx.draw(159, x + 66 + 30, y + 291 + animB / 4, 0, 0, 22, 21 - animB / 4, 20, (byte) 0, 1000);
            if (++animB > 22 * 4) {
                animB = 0;
                readyB = true;
            }
        }
        if (!readyC && player.mp > 15) {
            Gfx.draw(159, x + 66 + 60, y + 291 + animC / 4, 0, 0, 22, 21 - animC / 4, 20, (byte) 0, 1000);
            if (++animC > 22 * 4) {
                animC = 0;
                readyC = true;
            }
        }
        if (!readyD && player.mp > 15) {
            Gfx.draw(159, x + 66 + 90, y + 291 + animD / 4, 0, 0, 22, 21 - animD / 4, 20, (byte) 0, 1000);
            if (++animD > 22 * 4) {
                animD = 0;
                readyD = true;
            }
        }
    }

    /**
     * Takes at most one coin per call, the last matching one in the list, and returns true when it
     * does. The test box is 15 by 10 at (coin x - 5, coin y + 10) against the player's x, y, width
     * and height, and only type -3 counts.
     */
    public boolean collectPickup() {
        int size = pickups.size();
        if (size < 0) {
            return false;
        }
        for (int i = size - 1; i >= 0; i--) {
            int[] pickup = (int[]) pickups.elementAt(i);
            if (Screen.intersects(player.x, player.y, player.width, player.height, pickup[0] - 5, pickup[1] + 10, 15, 10)
                    && pickup[2] == -3) {
                if (GameUi.buyCounts[0] > 0) {
                    // randomRange excludes its top, so the base is 2 * level to 10 * level - 1,
                    // doubled when buyCounts[0] is positive: level 3 gives 6 to 29, or 12 to 58.
                    // At level 0 both bounds are 0 and the bonus is 0.
                    lastBonus = randomRange(2 * player.level, 10 * player.level) * 2;
                } else {
                    lastBonus = randomRange(2 * player.level, 10 * player.level);
                }
                GameUi.gold += lastBonus;
                // The type-14 popup reads its amount from the eighth slot, so it has to be queued
                // with addAnimationWithParam.
                addAnimationWithParam(player.x - 20, player.y - 20, (byte) 14, lastBonus, 0, 0, 0);
                pickups.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Cells are 17 by 16 on an 18-pixel pitch: level 2 draws the cell at x 36.
     */
    public static void drawLifeIcon(int x, int y, int level) {
        Gfx.draw(60, x, y, level * 18, 0, 17, 16, 3, (byte) 0, 15);
    }

    public void resetPickups() {
        pickups = new Vector();
    }

    /**
     * Level 55 gets no pickups. Records of other types keep only x, y, p1 and p2, and drawPickups
     * and collectPickup act only on p1 == -3.
     */
    public void addPickup(int x, int y, int p1, int p2) {
        if (levelId == 55) {
            return;
        }
        int[] pickup = new int[10];
        pickup[0] = x;
        pickup[1] = y;
        pickup[2] = p1;
        pickup[3] = p2;
        // Coins start bouncing: slot 4 is the rest y, 5 the bounce flag, 6 the velocity (-8,
        // upward) and 7 the animation frame.
        if (p1 == -3) {
            pickup[4] = y;
            pickup[5] = 1;
            pickup[6] = -8;
            pickup[7] = 0;
        }
        pickups.addElement(pickup);
    }

    /**
     * Also advances each coin's animation and bounce, so coins move only while this is called.
     */
    public static void drawPickups(Graphics g) {
        for (int i = 0; i < pickups.size(); i++) {
            int[] pickup = (int[]) pickups.elementAt(i);
            switch (pickup[2]) {
                case -3: {
                    int[][] coinRect = {{0, 0, 17, 17}, {17, 0, 11, 17}, {28, 0, 5, 17}, {33, 0, 11, 17}};
                    int frameDetail;
                    // The drawn frames run 0, 1, 2, 3, 0, 0, 1: when the counter reaches 4 it
                    // draws 0 and resets to 0, so frame 0 shows twice in every five calls.
                    if (pickup[7] > 3) {
                        frameDetail = 0;
                        pickup[7] = 0;
                    } else {
                        frameDetail = pickup[7];
                        pickup[7] = frameDetail + 1;
                    }
                    Gfx.draw(66, pickup[0], pickup[1], coinRect[frameDetail], 3, (byte) 0, pickup[1] + 10);
                    // The shadow is skipped while the player is in any listed state and drawn at
                    // the rest y, so it stays put while the coin bounces.
                    if (player.state != 19 && player.state != 8 && player.state != 12 && player.state != 13
                            && player.state != 63 && player.state != 64 && player.state != 65) {
                        drawFootShadow(pickup[0], pickup[4] + 8, 12, 6, pickup[4] - 20);
                    }
                    // 金币弹起后落回原位
                    if (pickup[5] == 1) {
                        // Worked: rest y 200 and velocity -8 give 192 down to 144; at 144, not
                        // above 150, velocity becomes 8 and the coin falls back, and at 208 it is
                        // clamped to 200 and stops, 15 calls in all.
                        pickup[1] += pickup[6];
                        if (pickup[1] <= pickup[4] - 50) {
                            pickup[6] = 8;
                        }
                        if (pickup[1] > pickup[4]) {
                            pickup[1] = pickup[4];
                            pickup[5] = 0;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Fills a full 0-to-360 shape, w by h at (x, y), in one fixed color at the given depth: the
     * shadow under actors, coins and type-54 effects.
     */
    public static void drawFootShadow(int x, int y, int w, int h, int depth) {
        Gfx.draw((byte) 2, x, y, w, h, 0, 360, true, 36, 3881787, depth);
    }

    /**
     * Per-step delta from (x, y) to (x2, y2) with integer division rounding toward zero: (0, 0) to
     * (25, -7) in 5 steps gives {5, -1}. When both come out 0, as for (0, 0) to (3, 3) in 5, it
     * returns {10, 10} whatever the direction. steps must be non-zero.
     */
    public static int[] computeStep(int x, int y, int x2, int y2, int steps) {
        int[] step = new int[2];
        step[0] = (x2 - x) / steps;
        step[1] = (y2 - y) / steps;
        if (step[0] == 0 && step[1] == 0) {
            step[0] = 10;
            step[1] = 10;
        }
        return step;
    }

    /**
     * Walked from the end so removal is safe. Slot 2 is the frame, slot 3 the type, slot 4 is 0
     * for facing right, and slots 5 to 7 hold per-type parameters. A record whose type has no case
     * stays in the list undrawn.
     */
    public void drawAnimations(Graphics g) {
        for (int i = animations.size() - 1; i >= 0; i--) {
            int[] anim = (int[]) animations.elementAt(i);
            boolean right = anim[4] == 0;
            switch (anim[3]) {
                case 2:
                case 3: {
                    // Number popup: rises 6 pixels per call showing slot 6 at the player's drawn
                    // depth, and is removed after 4 calls.
                    anim[1] -= 6;
                    GameUi.drawNumberLeft(111, anim[6], anim[0], anim[1], 13, 1, 20, player.drawY + player.spriteDx + 10,
                            19, 0, true);
                    if (++anim[2] >= 4) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 4:
                    // Type 4 draws nothing and only lasts 10 calls.
                    if (++anim[2] >= 10) {
                        animations.removeElementAt(i);
                    }
                    break;
                case 8: {
                    byte[] hits = {0, 1, 2};
                    byte[] xChanges = {-6, 0, 0};
                    byte[] yChanges = {-20, 0, 0};
                    int[][] frames = {{0, 0, 23, 29}, {29, 0, 47, 94}, {76, 0, 38, 74}};
                    // Three frames of image 0, the first shifted 6 left and 20 up.
                    Gfx.draw(0, anim[0] + xChanges[anim[2]], anim[1] + yChanges[anim[2]], frames[hits[anim[2]]], 33,
                            right ? (byte) 1 : (byte) 0, 520);
                    if (++anim[2] == hits.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 9: {
                    byte[] hls = {0, 1, 2};
                    int[][] bites = {{0, 0, 44, 22}, {0, 22, 58, 27}, {0, 49, 62, 33}};
                    Gfx.draw(1, anim[0], anim[1], bites[hls[anim[2]]], 0x20 | 1, right ? (byte) 1 : (byte) 0, 520);
                    if (++anim[2] == hls.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 13: {
                    byte[] steps = {0, 1, 2, 3, 4, 5};
                    int[][] frames = {{0, 0, 27, 10}, {27, 0, 43, 27}, {70, 0, 48, 48}, {0, 27, 48, 38},
                            {48, 48, 48, 23}, {0, 71, 48, 13}};
                    Gfx.draw(27, anim[0], anim[1], frames[steps[anim[2]]], 0x20 | 1, (byte) 0, 520);
                    if (++anim[2] >= steps.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 14: {
                    // Reads slot 7, which only addAnimationWithParam fills; rises 4 pixels per
                    // call for 10 calls.
                    Gfx.draw(67, anim[0], anim[1], 36, (byte) 0, player.drawY + player.spriteDx + 10);
                    GameUi.drawNumber(68, anim[7], anim[0] + 38, anim[1], 12, 1, 36, player.drawY + player.spriteDx + 10, 14,
                            0, 0, true);
                    anim[1] -= 4;
                    if (++anim[2] == 10) {
                        animations.removeElementAt(i);
                        anim[2] = 0;
                    }
                    break;
                }
                case 15: {
                    anim[1] -= 6;
                    Gfx.draw(5, anim[0] - 17, anim[1] + 33, 36, (byte) 0, player.drawY + player.spriteDx + 10);
                    // Alternates full-screen images 3 and 4 at the camera origin on even and odd
                    // frames while the number rises, for 6 calls.
                    Gfx.draw(anim[2] % 2 == 0 ? 3 : 4, Screen.cameraX, Screen.cameraY, 20, (byte) 0, 9999);
                    GameUi.drawNumberLeft(111, anim[6], anim[0] - 3, anim[1], 13, 1, 20,
                            player.drawY + player.spriteDx + 10, 19, 0, true);
                    if (++anim[2] == 6) {
                        animations.removeElementAt(i);
                        anim[2] = 0;
                    }
                    break;
                }
                case 16:
                    // Eight frames cycling cells 0 to 3 twice.
                    Gfx.draw(20, (new byte[]{0, 1, 2, 3, 0, 1, 2, 3})[anim[2]], anim[0], anim[1], AnimData.wave, false,
                            false, 1, 0, 0);
                    if (++anim[2] == 8) {
                        animations.removeElementAt(i);
                    }
                    break;
                case 17: {
                    byte[] shake = {1, 2, 3, 4};
                    Gfx.draw(132, shake[anim[2]], anim[0], anim[1], AnimData.quake, false, false, 1, 0, 0);
                    if (++anim[2] == shake.length) {
                        // Finishing a type-17 animation sets shaking and zeroes shakeTick, which
                        // restarts updateShake's 11-tick window. It also hits every actor once
                        // with the player's attack, so actors must be non-null here.
                        shaking = true;
                        shakeTick = 0;
                        for (int a2 = 0; a2 < actors.length; a2++) {
                            actors[a2].attack(false, player.attack);
                        }
                        MapView.shakeCount = 10;
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 18: {
                    byte[] explosion = {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4};
                    int tm = 20;
                    int trans = 30;
                    // On each of 20 frames it hits every actor whose box meets a 60 by 100 area
                    // starting 20 left of x, and sets the map shake to 5 whenever there is at
                    // least one actor.
                    Gfx.draw(39, explosion[anim[2]], anim[0], anim[1], AnimData.explosion, false, false, 1, 0, 0);
                    for (int a2 = 0; a2 < actors.length; a2++) {
                        if (Screen.intersects(actors[a2].drawX + actors[a2].hitBox[0], actors[a2].drawY + actors[a2].hitBox[1],
                                actors[a2].hitBox[2], actors[a2].hitBox[3], anim[0] - 20, anim[1], 60, 100)) {
                            actors[a2].attack(false, player.attack);
                        }
                        MapView.shakeCount = 5;
                    }
                    // On the last frame it scatters four type-19 fragments moving (plus or minus
                    // 20, plus or minus 30) per call; over their 7 frames each travels 140 by 210
                    // pixels.
                    if (++anim[2] == explosion.length) {
                        MapView.shakeCount = 10;
                        animations.removeElementAt(i);
                        explosionActive = false;
                        addAnimation(anim[0], anim[1], (byte) 19, 0, tm, trans);
                        addAnimation(anim[0], anim[1], (byte) 19, 0, -tm, trans);
                        addAnimation(anim[0], anim[1], (byte) 19, 0, tm, -trans);
                        addAnimation(anim[0], anim[1], (byte) 19, 0, -tm, -trans);
                    }
                    break;
                }
                case 19: {
                    byte[] frames = {1, 2, 3, 4, 2, 3, 4};
                    // Moves before drawing, so the first fragment frame is already one step away
                    // from the burst.
                    anim[0] += anim[5];
                    anim[1] += anim[6];
                    Gfx.draw(39, frames[anim[2]], anim[0], anim[1], AnimData.explosion, false, false, 1, 0, 0);
                    for (int a2 = 0; a2 < actors.length; a2++) {
                        if (Screen.intersects(actors[a2].drawX + actors[a2].hitBox[0], actors[a2].drawY + actors[a2].hitBox[1],
                                actors[a2].hitBox[2], actors[a2].hitBox[3], anim[0] - 20, anim[1], 60, 100)) {
                            actors[a2].attack(false, player.attack);
                        }
                    }
                    if (++anim[2] == frames.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                // The drawn x cycles with GameCanvas.stateTimer, which runs 0 to 11 and wraps. The
                // offset is stateTimer * 182 / 10, so 5 gives 91 pixels and 11 gives 200.
                // stateTimer is shared with startDialog, which zeroes it. Hits here use a fixed
                // 100 in place of the player's attack.
                case 20: {
                    byte[] frames = {0, 1, 2, 3, 0, 1, 2, 3, 3, 3};
                    GameCanvas.stateTimer++;
                    if (GameCanvas.stateTimer > 11) {
                        GameCanvas.stateTimer = 0;
                    }
                    Gfx.draw(79, frames[anim[2]], anim[0] + GameCanvas.stateTimer * 182 / 10, anim[1], AnimData.slash, right,
                            false, 1000, 0, 0);
                    for (int a2 = 0; a2 < actors.length; a2++) {
                        if (Screen.intersects(actors[a2].drawX + actors[a2].hitBox[0], actors[a2].drawY + actors[a2].hitBox[1],
                                actors[a2].hitBox[2], actors[a2].hitBox[3], anim[0] - 20, anim[1], 100, 60)) {
                            actors[a2].attack(false, 100);
                        }
                        MapView.shakeCount = 5;
                    }
                    if (++anim[2] == frames.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 21: {
                    byte[] frames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
                    // Eleven frames, each hitting actors in a 100 by 100 area with a fixed 100.
                    Gfx.draw(8, frames[anim[2]], anim[0], anim[1], AnimData.lightning, right, false, 1000, 0, 0);
                    for (int a2 = 0; a2 < actors.length; a2++) {
                        if (Screen.intersects(actors[a2].drawX + actors[a2].hitBox[0], actors[a2].drawY + actors[a2].hitBox[1],
                                actors[a2].hitBox[2], actors[a2].hitBox[3], anim[0] - 20, anim[1], 100, 100)) {
                            actors[a2].attack(false, 100);
                        }
                        MapView.shakeCount = 5;
                    }
                    if (++anim[2] == frames.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 22: {
                    byte[] frames = {27, 28, 27, 28, 27, 28, 27, 28, 27, 28, 27, 28, 27, 28, 27, 28, 27, 28};
                    // The breath moves 20 pixels per frame toward +x when slot 4 is non-zero and
                    // toward -x when it is 0, so frame 5 is 100 pixels out. Touching the player
                    // deals damage and removes it at once.
                    Gfx.draw(12, frames[anim[2]], anim[0] + (!right ? anim[2] * 20 : -anim[2] * 20), anim[1],
                            AnimData.breath, right, false, 1000, 0, 0);
                    if (Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1], player.hitBox[2],
                            player.hitBox[3], anim[0] + (!right ? anim[2] * 20 : -anim[2] * 20), anim[1], 30, 10)) {
                        player.takeDamage(damage, player.defense);
                        animations.removeElementAt(i);
                        break;
                    }
                    if (++anim[2] == frames.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 23: {
                    byte[] frames = {29, 30, 31, 32, 33, 34};
                    Gfx.draw(12, frames[anim[2]], anim[0], anim[1], AnimData.breath, false, false, 1000, 0, 0);
                    if (++anim[2] == frames.length) {
                        // Only the last of six frames can hit, in a 40 by 30 box 20 left of x and
                        // 30 below y.
                        if (Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1], player.hitBox[2],
                                player.hitBox[3], anim[0] - 20, anim[1] + 30, 40, 30)) {
                            player.takeDamage(damage, player.defense);
                        }
                        MapView.shakeCount = 10;
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 24: {
                    // 延时出现
                    if (anim[6] > 0) {
                        anim[6]--;
                        break;
                    }
                    // After the delay the spike falls: its drawn y is y + frame * slot 5 over 21
                    // frames and it hurts the player on any frame it overlaps. Worked from type
                    // 29: starting at base - 20 * speed, the last drawn frame is at the base row
                    // and the type-25 impact is queued at base + speed.
                    byte[] spikeRise = {10, 11, 12, 10, 11, 12, 10, 11, 12, 10, 11, 12, 10, 11, 12, 10, 11, 12, 10, 11, 12};
                    Gfx.draw(9, spikeRise[anim[2]] - 1, anim[0], anim[1] + anim[2] * anim[5], AnimData.spike, right, false,
                            anim[1] + 20 * anim[5], 0, 0);
                    if (anim[2] < 20) {
                        // The landing shadow at y + 20 * slot 5 is shown for the first 20 frames.
                        Gfx.draw(34, anim[0] - 10, anim[1] + 20 * anim[5], 20, (byte) 0, 0);
                    }
                    if (Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1], player.hitBox[2],
                            player.hitBox[3], anim[0], anim[1] + anim[2] * anim[5], 30, 10)) {
                        player.takeDamage(damage, player.defense);
                    }
                    if (++anim[2] == spikeRise.length) {
                        addAnimation(anim[0], anim[1] + anim[2] * anim[5], (byte) 25, 0, 0, 0);
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 25: {
                    byte[] spikeDrop = {13, 13, 13, 13, 13, 13, 13, 14, 14, 14, 14, 14, 14, 14, 15, 15, 15, 15, 15, 15, 15,
                            16, 16, 16, 16, 16, 16, 16, 17, 17, 17, 17, 17, 17, 17, 18, 18, 0, 1, 2, 3, 4, 5, 6, 7,
                            8};
                    Gfx.draw(9, spikeDrop[anim[2]], anim[0], anim[1], AnimData.spike, false, false, anim[1], 0, 0);
                    // Only frames after 38 of the 46 can hurt, in a 60 by 100 area starting 30
                    // left of x.
                    if (anim[2] > 38
                            && Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1],
                            player.hitBox[2], player.hitBox[3], anim[0] - 30, anim[1], 60, 100)) {
                        player.takeDamage(damage, player.defense);
                    }
                    if (++anim[2] == spikeDrop.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 26: {
                    byte[] waves = {0, 1, 2, 3, 4};
                    // Draws image 34 for five calls, then queues a type-23 strike 10 right and 25
                    // up.
                    Gfx.draw(34, anim[0], anim[1], 20, (byte) 0, 999);
                    if (++anim[2] == waves.length) {
                        addAnimation(anim[0] + 10, anim[1] - 25, (byte) 23, 0, 0, 0);
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 27: {
                    // 延时出现
                    if (anim[6] > 0) {
                        anim[6]--;
                        break;
                    }
                    byte[] spearFrames = {6, 7, 8, 9, 6, 7, 8, 9, 6, 6, 7, 8, 9, 6, 7, 8, 9, 6, 7, 8, 9};
                    // Same fall as type 24, with 21 spear frames, a shadow for the first 15 and a
                    // type-28 impact at the end.
                    Gfx.draw(26, spearFrames[anim[2]], anim[0], anim[1] + anim[2] * anim[5], AnimData.spear, right, false,
                            1000, 0, 0);
                    if (anim[2] < 15) {
                        Gfx.draw(34, anim[0] - 10, anim[1] + 20 * anim[5], 20, (byte) 0, 999);
                    }
                    if (Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1], player.hitBox[2],
                            player.hitBox[3], anim[0], anim[1] + anim[2] * anim[5], 30, 10)) {
                        player.takeDamage(damage, player.defense);
                    }
                    if (++anim[2] == spearFrames.length) {
                        addAnimation(anim[0], anim[1] + anim[2] * anim[5], (byte) 28, 0, 0, 0);
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 28: {
                    byte[] spearRainFrames = {0, 1, 2, 3, 5};
                    Gfx.draw(26, spearRainFrames[anim[2]], anim[0], anim[1], AnimData.spear, false, false, 1000, 0, 0);
                    if (Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1], player.hitBox[2],
                            player.hitBox[3], anim[0] - 30, anim[1], 60, 100)) {
                        player.takeDamage(damage, player.defense);
                    }
                    // Shakes the map on every frame of the 5-frame impact and hurts the player on
                    // each overlapping one.
                    MapView.shakeCount = 10;
                    if (++anim[2] == spearRainFrames.length) {
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 29: {
                    byte[] blast = {0, 1, 2, 3};
                    // After four silent calls it queues four type-24 spikes 38 pixels apart
                    // starting 40 left of x, each with speed 8 to 11 in slot 5 and a delay of 0,
                    // 20, 40 or 60 calls in slot 6; rowOffset of -12 to 11 varies each row.
                    if (++anim[2] == blast.length) {
                        for (int i2 = 0; i2 < 4; i2++) {
                            int rowOffset = randomRange(-12, 12);
                            int speed = randomRange(8, 12);
                            addAnimation(anim[0] + 38 * i2 - 40, anim[1] + rowOffset - speed * 20, (byte) 24, 0, speed, 20 * i2);
                        }
                        animations.removeElementAt(i);
                    }
                    break;
                }
                case 30: {
                    byte[] spearShoot = {0, 1, 2, 3};
                    if (++anim[2] == spearShoot.length) {
                        // Same pattern with type-27 spears starting 260 above y plus 10 to 79.
                        for (int i2 = 0; i2 < 4; i2++) {
                            int rowOffset = randomRange(10, 80);
                            int speed = randomRange(8, 12);
                            addAnimation(anim[0] + 38 * i2 - 40, anim[1] - 160 - 100 + rowOffset, (byte) 27, 0, speed, 20 * i2);
                        }
                        animations.removeElementAt(i);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * While hitCombo is set, comboBannerX slides 40 pixels per call from -100 and stops at 80
     * (-60, -20, 20, 60, 80). comboTimer counts calls and is never reset in this class. Once it
     * reaches 20, every call clears hitCombo and moves comboBannerX back to -100.
     */
    void updateBanner() {
        if (hitCombo > 0) {
            comboBannerX += 40;
            if (comboBannerX >= 80) {
                comboBannerX = 80;
            }
        }
        if (++comboTimer >= 20) {
            hitCombo = 0;
            comboBannerX = -100;
        }
        // Combos from 1 to 20 draw a clipped part of image 47, and above 20 the whole image. The
        // counter always shows the hitCombo value itself.
        if (hitCombo > 0 && hitCombo <= 20) {
            Gfx.draw(47, Screen.cameraX + 40 + 50, Screen.cameraY + 100, 30, 0, 30, 42, 36, (byte) 0, 500);
            GameUi.drawNumberLeft(49, hitCombo, Screen.cameraX + comboBannerX, Screen.cameraY + 70, 15, 0, 36, 500, 20, 0, true);
        } else if (hitCombo > 20) {
            Gfx.draw(47, Screen.cameraX + 40 + 50, Screen.cameraY + 100, 36, (byte) 0, 500);
            GameUi.drawNumberLeft(49, hitCombo, Screen.cameraX + comboBannerX, Screen.cameraY + 70, 15, 0, 36, 500, 20, 0, true);
        }
    }

    /**
     * The frame slot always starts at 0. i4 becomes slot 4 (0 means facing right), i5 slot 5 and
     * state slot 6, read by type: velocity for 19, speed and delay for 24 and 27, the shown number
     * for 2, 3 and 15.
     */
    public static void addAnimation(int x, int y, byte effectType, int i4, int i5, int state) {
        animations.addElement(new int[]{x, y, 0, effectType, i4, i5, state});
    }

    /**
     * Same record with param as an eighth slot, which type 14 needs.
     */
    public static void addAnimationWithParam(int x, int y, byte effectType, int param, int i4, int i5, int state) {
        animations.addElement(new int[]{x, y, 0, effectType, i4, i5, state, param});
    }

    /**
     * Builds the nine-int record the effects vector uses: facing becomes -1 for left and 1 for
     * right, and for type 54 advanceEffects removes it when ticks reaches 20.
     */
    public static void addEffect(int x, int y, int type, boolean facingLeft, int dx, int dy, int width, int height,
            int ticks, Vector effectsVec) {
        int[] effect = new int[9];
        effect[0] = x;
        effect[1] = y;
        effect[2] = type;
        effect[3] = facingLeft ? -1 : 1;
        effect[4] = dx;
        effect[5] = dy;
        effect[6] = width;
        effect[7] = height;
        effect[8] = ticks;
        effectsVec.addElement(effect);
    }

    /**
     * Culls with a 40-pixel margin around the 240 by 320 view, so with cameraX 100 an x from 60 to
     * 380 is kept. Culling applies to every type, drawing only to type 54.
     */
    public void drawEffects(Vector effects) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            if (effect[0] <= Screen.cameraX + 240 + 40 && effect[0] >= Screen.cameraX - 40
                    && effect[1] <= Screen.cameraY + 320 + 40 && effect[1] >= Screen.cameraY - 40) {
                switch (effect[2]) {
                    case EFFECT_BULLET:
                        // The bullet image sits 18 above its y, mirrored when facing left, with
                        // its y as depth.
                        Gfx.draw(62, effect[0], effect[1] - 18, 36, effect[3] == -1 ? (byte) 1 : (byte) 0, effect[1]);
                        drawFootShadow(effect[0], effect[1], effect[4], effect[5], effect[1]);
                        break;
                    default:
                        break;
                }
            } else {
                // 离开屏幕范围则移除
                effects.removeElementAt(i);
            }
        }
    }

    /**
     * A type-54 effect moves by (dx, dy) only when ticks is above 0 before the increment. It is
     * removed when ticks reaches exactly 20. Starting from 0, an effect sits still on the first
     * call and moves on the next 19: dx 6 covers 114 pixels. An effect that starts at 20 or more
     * is never removed here, only by leaving the view in drawEffects.
     */
    public void advanceEffects(Vector effects) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            switch (effect[2]) {
                case EFFECT_BULLET:
                    if (effect[8] > 0) {
                        effect[0] += effect[4];
                        effect[1] += effect[5];
                    }
                    if (++effect[8] == 20) {
                        effects.removeElementAt(i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns at once while a step runs or outside gameStatus 7. If every flag is set,
     * nextScriptStep keeps its old value and that case's condition is tested again.
     */
    public void checkScriptTrigger() {
        if (scriptRunning) {
            return;
        }
        if (GameCanvas.gameStatus != 7) {
            return;
        }
        for (int i = 0; i < scriptFlags.length; i++) {
            if (scriptFlags[i] == 0) {
                nextScriptStep = i;
                break;
            }
        }
        switch (nextScriptStep) { // 脚本节点
            case 0:
                // Step 0 also resets the camera to x 0 and follows actor 0 from the start, because
                // cameraOnActor is set here.
                if (levelId == 0 && MapView.curPointer == 0) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    hasRestarted = false;
                    Screen.cameraX = 0;
                    scriptRunning = true;
                    cameraOnActor = true;
                    stepCount = 0;
                }
                break;
            // Step 1 starts on level 0, frame 1 after step 0; camera follow stays off until
            // runScript turns it on after tick 4.
            case 1:
                if (levelId == 0 && MapView.curPointer == 1) {
                    player.setState((byte) 9);
                    Screen.cameraX = 0;
                    player.facingLeft = false;
                    scriptRunning = true;
                    cameraOnActor = false;
                    stepCount = 0;
                }
                break;
            // Sets actors 2 to 4 to state 21 before the step runs, so this frame's table needs at
            // least five rows.
            case 2:
                if (levelId == 0 && MapView.curPointer == 1) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            // Waits until actors 2, 3 and 4 are all in state 19; until then nothing starts and the
            // search lands on step 3 again each tick.
            case 3:
                if (levelId == 0 && MapView.curPointer == 1 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 4:
                if (levelId == 0 && MapView.curPointer == 2) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 5:
                // Step 5 leaves the player's state unchanged.
                if (levelId == 0 && MapView.curPointer == 2 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 6:
                if (levelId == 0 && MapView.curPointer == 3) {
                    actors[0].setState((byte) 21);
                    actors[1].setState((byte) 21);
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    actors[5].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 7:
                if (levelId == 0 && MapView.curPointer == 3 && actors[3].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 8:
                // The first step of levels 1 to 5 (8, 17, 24, 33, 40) starts on frame 0 and resets
                // cameraX to 0.
                if (levelId == 1 && MapView.curPointer == 0) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    Screen.cameraX = 0;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 9:
                if (levelId == 1 && MapView.curPointer == 1) {
                    actors[0].setState((byte) 21);
                    actors[1].setState((byte) 21);
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 10:
                if (levelId == 1 && MapView.curPointer == 1 && actors[0].state == 19 && actors[1].state == 19
                        && actors[2].state == 19 && actors[3].state == 19 && actors[4].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 11:
                if (levelId == 1 && MapView.curPointer == 2) {
                    actors[0].setState((byte) 21);
                    actors[1].setState((byte) 21);
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 12:
                if (levelId == 1 && MapView.curPointer == 2 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 13:
                if (levelId == 1 && MapView.curPointer == 3) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 14:
                if (levelId == 1 && MapView.curPointer == 3 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 15:
                if (levelId == 1 && MapView.curPointer == 8) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    actors[5].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 16:
                if (levelId == 1 && MapView.curPointer == 8 && actors[2].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 17:
                if (levelId == 2 && MapView.curPointer == 0) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    Screen.cameraX = 0;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 18:
                if (levelId == 2 && MapView.curPointer == 2) {
                    // Step 18 sets every actor rather than fixed indices, so it works with any
                    // table size.
                    for (int actorIndex = 0; actorIndex < actors.length; actorIndex++) {
                        actors[actorIndex].setState((byte) 21);
                    }
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 19:
                if (levelId == 2 && MapView.curPointer == 2 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 20:
                if (levelId == 2 && MapView.curPointer == 3) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 21:
                if (levelId == 2 && MapView.curPointer == 3 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 22:
                // Touches indices 0 to 6, so this frame needs seven actors.
                if (levelId == 2 && MapView.curPointer == 8) {
                    actors[0].setState((byte) 21);
                    actors[1].setState((byte) 21);
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    actors[5].setState((byte) 21);
                    actors[6].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 23:
                if (levelId == 2 && MapView.curPointer == 8 && actors[4].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 24:
                if (levelId == 3 && MapView.curPointer == 0) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    Screen.cameraX = 0;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 25:
                if (levelId == 3 && MapView.curPointer == 3) {
                    actors[0].setState((byte) 21);
                    actors[1].setState((byte) 21);
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 26:
                if (levelId == 3 && MapView.curPointer == 3 && actors[0].state == 19 && actors[1].state == 19
                        && actors[2].state == 19 && actors[3].state == 19 && actors[4].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 27:
                if (levelId == 3 && MapView.curPointer == 4) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 28:
                if (levelId == 3 && MapView.curPointer == 4 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 29:
                if (levelId == 3 && MapView.curPointer == 5) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 30:
                if (levelId == 3 && MapView.curPointer == 5 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 31:
                if (levelId == 3 && MapView.curPointer == 8) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    actors[5].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 32:
                if (levelId == 3 && MapView.curPointer == 8 && actors[2].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 33:
                if (levelId == 4 && MapView.curPointer == 0) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    Screen.cameraX = 0;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 34:
                if (levelId == 4 && MapView.curPointer == 4) {
                    actors[0].setState((byte) 21);
                    actors[1].setState((byte) 21);
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 35:
                if (levelId == 4 && MapView.curPointer == 4 && actors[0].state == 19 && actors[1].state == 19
                        && actors[2].state == 19 && actors[3].state == 19 && actors[4].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 36:
                if (levelId == 4 && MapView.curPointer == 5) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 37:
                if (levelId == 4 && MapView.curPointer == 5 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 38:
                if (levelId == 4 && MapView.curPointer == 8) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 39:
                if (levelId == 4 && MapView.curPointer == 8 && actors[2].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 40:
                if (levelId == 5 && MapView.curPointer == 0) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    Screen.cameraX = 0;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 41:
                // Step 41 only stops the player; step 42 then waits on the frame's first five
                // actors.
                if (levelId == 5 && MapView.curPointer == 1) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 42:
                if (levelId == 5 && MapView.curPointer == 1 && actors[0].state == 19 && actors[1].state == 19
                        && actors[2].state == 19 && actors[3].state == 19 && actors[4].state == 19) {
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 43:
                if (levelId == 5 && MapView.curPointer == 2) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 44:
                if (levelId == 5 && MapView.curPointer == 2 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 45:
                if (levelId == 5 && MapView.curPointer == 3) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 46:
                if (levelId == 5 && MapView.curPointer == 3 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 47:
                if (levelId == 5 && MapView.curPointer == 4) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 48:
                if (levelId == 5 && MapView.curPointer == 4 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 49:
                if (levelId == 5 && MapView.curPointer == 5) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 50:
                if (levelId == 5 && MapView.curPointer == 5 && actors[2].state == 19 && actors[3].state == 19
                        && actors[4].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            case 51:
                if (levelId == 5 && MapView.curPointer == 6) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    actors[4].setState((byte) 21);
                    player.setState((byte) 9);
                    player.facingLeft = false;
                    scriptRunning = true;
                    stepCount = 0;
                }
                break;
            case 52:
                if (levelId == 5 && MapView.curPointer == 6 && actors[2].state == 19) {
                    player.facingLeft = false;
                    stepCount = 0;
                    scriptRunning = true;
                }
                break;
            default:
                break;
        }
        // Counted here too, so a step started in this call reaches runScript with stepCount 1,
        // which is why steps act on stepCount == 1.
        if (GameCanvas.gameStatus == 7) {
            stepCount++;
        }
    }

    /**
     * Marks the step at nextScriptStep done and stops it; the next checkScriptTrigger call finds
     * the following zero flag, and the next spawnActors for this frame builds its post-step table.
     */
    public void completeScriptStep() {
        scriptRunning = false;
        cameraOnActor = false;
        hasRestarted = true;
        stepCount = 0;
        scriptFlags[nextScriptStep] = 1;
    }

    /**
     * Marks the first initialFlagCount steps done and moves nextScriptStep to the first pending
     * one: with 8 and no other flag set it becomes 8, the first step of level 1. With every flag
     * set it keeps its old value.
     */
    void initScriptFlags() { // 新建地图
        for (int i = 0; i < initialFlagCount; i++) {
            scriptFlags[i] = 1;
        }
        if (firstTime > 0) {
            // On a first run it also sets canvas event 5 to 2.
            GameCanvas.eventDone[5] = 2;
        }
        for (int i = 0; i < scriptFlags.length; i++) {
            if (scriptFlags[i] == 0) {
                nextScriptStep = i;
                break;
            }
        }
    }

    /**
     * Plays the current step one tick per call using stepCount; each branch acts on specific ticks
     * and ends with completeScriptStep, often after setting the player's saved position and the
     * map's targetStep. Steps that call GameCanvas.setStatus with 52 or 53 change the canvas
     * status; the others finish in place and play continues.
     */
    public void runScript() {
        if (!scriptRunning) {
            return;
        }
        switch (nextScriptStep) {
            case 0:
                // Ticks 1 to 19 hold actor 0 in state 67; the dialog at 15 pushes stepCount to 16.
                if (stepCount > 0 && stepCount < 20) {
                    actors[0].setState((byte) 67);
                }
                if (stepCount == 15) {
                    startDialog(0); // 对话
                    showDialog = false;
                }
                // At tick 20 the camera goes back to the player, who walks right until the clamp
                // at x 240 stops it.
                if (stepCount == 20) {
                    hasRestarted = true;
                    cameraOnActor = false;
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x > 240) {
                    player.x = 240;
                    player.setState((byte) 9);
                }
                if (stepCount == 50) {
                    actors[0].setState((byte) 67);
                }
                if (stepCount == 60) {
                    startDialog(1);
                    showDialog = false;
                }
                // From tick 82 on, actor 0 is set to state 21 heading right on every tick, until
                // the step ends after tick 100.
                if (stepCount > 81) {
                    actors[0].setState((byte) 21);
                    actors[0].direction = Hero.DIR_RIGHT;
                }
                if (stepCount > 100) {
                    GameCanvas.setStatus((byte) 52);
                    completeScriptStep();
                    player.savedX = 20;
                    player.savedY = 200;
                    screen.targetStep = 0;
                }
                break;
            case 1:
                // Actor 0 walks left from tick 1, clamped at x 50, and the camera follows it once
                // stepCount passes 4.
                if (stepCount == 1) {
                    actors[0].setState((byte) 21);
                    actors[0].direction = Hero.DIR_LEFT;
                }
                if (stepCount > 4) {
                    cameraOnActor = true;
                }
                if (actors[0].x < 50) {
                    actors[0].x = 50;
                }
                if (stepCount == 30) {
                    actors[0].setState((byte) 67);
                }
                if (stepCount == 40) {
                    startDialog(3);
                    showDialog = false;
                }
                if (stepCount > 45) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (stepCount > 60) {
                    GameCanvas.setStatus((byte) 52);
                    completeScriptStep();
                    player.savedX = 50;
                    player.savedY = 200;
                    screen.targetStep = 1;
                }
                break;
            case 2:
                // The player walks right and stops at 350; after tick 45 actors 2 and 3 go to
                // state 21 and the step ends with no status change, so play goes on in this frame.
                if (stepCount == 1) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 350) {
                    player.x = 350;
                    player.setState((byte) 9);
                }
                if (stepCount == 40) {
                    startDialog(4);
                    showDialog = false;
                }
                if (stepCount > 45) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    completeScriptStep();
                }
                break;
            case 3:
                if (stepCount == 1) {
                    // On the first tick every actor not in state 19 is set to state 8.
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount > 10) {
                    completeScriptStep();
                    player.savedX = 30;
                    player.savedY = 250;
                    screen.targetStep = 2;
                }
                break;
            case 4:
                if (stepCount == 1) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 350) {
                    player.x = 350;
                    player.setState((byte) 9);
                }
                if (stepCount == 40) {
                    startDialog(5);
                    showDialog = false;
                }
                if (stepCount > 45) {
                    completeScriptStep();
                    // Actors 2 to 4 change after the flag is marked, so the step is already done
                    // when they do.
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 5:
                if (stepCount == 1) {
                    // Only actors 0 and 1 are checked here.
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount > 10) {
                    completeScriptStep();
                    player.savedX = 0;
                    player.savedY = 200;
                    screen.targetStep = 3;
                }
                break;
            case 6:
                if (stepCount == 1) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 250) {
                    player.x = 250;
                    player.setState((byte) 9);
                }
                if (stepCount == 35) {
                    startDialog(6);
                    showDialog = false;
                }
                if (stepCount > 40) {
                    completeScriptStep();
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                    actors[5].setState((byte) 42);
                }
                break;
            case 7:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                // This dialog leaves showDialog as it is.
                if (stepCount == 15) {
                    startDialog(38);
                }
                if (stepCount > 30) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                // Ends only once the player has walked to x 470 after tick 33; it sets
                // levelUnlocked entries 0 and 1 and switches to status 53.
                if (player.x >= 470 && stepCount > 33) {
                    GameCanvas.levelUnlocked[0] = 1;
                    GameCanvas.levelUnlocked[1] = 2;
                    extraSlots = 0;
                    completeScriptStep();
                    bossPhase = -1;
                    GameCanvas.setStatus((byte) 53);
                }
                break;
            case 8:
                // Every tick sets all actors to 9 first, and the later checks override it, so
                // actor 0 is in state 21 from tick 16, actor 1 from 17 and actor 2 from 66.
                if (stepCount > 0) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 9);
                    }
                }
                // Dialogs at 8, 10, 12 and 14; each startDialog adds a tick, so each fires once.
                if (stepCount == 8) {
                    startDialog(7);
                }
                if (stepCount == 10) {
                    startDialog(8);
                }
                if (stepCount == 12) {
                    startDialog(9);
                }
                if (stepCount == 14) {
                    startDialog(10);
                }
                if (stepCount > 15) {
                    actors[0].setState((byte) 21);
                    actors[0].direction = Hero.DIR_RIGHT;
                }
                if (stepCount > 16) {
                    actors[1].setState((byte) 21);
                    actors[1].direction = Hero.DIR_RIGHT;
                }
                if (stepCount > 65) {
                    actors[2].setState((byte) 21);
                    actors[2].direction = Hero.DIR_RIGHT;
                }
                if (stepCount == 75) {
                    startDialog(11);
                }
                if (stepCount > 80) {
                    GameCanvas.setStatus((byte) 52);
                    completeScriptStep();
                    player.savedX = 30;
                    player.savedY = 250;
                    screen.targetStep = 1;
                }
                break;
            case 9:
                if (stepCount > 10) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    completeScriptStep();
                }
                break;
            case 10:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                // Completes on its first run: the actors are set to 8 and the step ends in the
                // same call.
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 2;
                break;
            case 11:
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[0].setState((byte) 42);
                    actors[1].setState((byte) 42);
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 12:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount > 10) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                // Also completes on its first run.
                completeScriptStep();
                player.savedX = 0;
                player.savedY = 200;
                screen.targetStep = 3;
                break;
            case 13:
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 14:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 0;
                player.savedY = 200;
                screen.targetStep = 4;
                break;
            case 15:
                if (stepCount == 1) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 150) {
                    player.x = 150;
                    player.setState((byte) 9);
                }
                if (stepCount == 35) {
                    startDialog(12);
                    showDialog = false;
                }
                if (stepCount > 40) {
                    completeScriptStep();
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                    actors[5].setState((byte) 42);
                }
                break;
            case 16:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount == 10) {
                    // At tick 10 the player is put at the view center (cameraX + 120, y 200) and
                    // actor 2 100 pixels to its right in state 67.
                    player.x = Screen.cameraX + 240 / 2;
                    player.y = 200;
                    actors[2].setState((byte) 67);
                    actors[2].direction = Hero.DIR_RIGHT;
                    actors[2].x = player.x + 100;
                    actors[2].y = 200;
                }
                if (stepCount == 15) {
                    startDialog(13);
                }
                if (stepCount == 17) {
                    startDialog(14);
                }
                if (stepCount > 30) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 470 && stepCount > 33) {
                    GameCanvas.levelUnlocked[1] = 1;
                    GameCanvas.levelUnlocked[2] = 2;
                    extraSlots = 0;
                    completeScriptStep();
                    bossPhase = -1;
                    GameCanvas.setStatus((byte) 53);
                }
                break;
            case 17:
                if (stepCount > 0) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 9);
                    }
                }
                if (stepCount == 8) {
                    startDialog(15);
                }
                if (stepCount == 10) {
                    startDialog(16);
                }
                if (stepCount > 15) {
                    actors[0].setState((byte) 21);
                    actors[0].direction = Hero.DIR_RIGHT;
                }
                if (stepCount > 23) {
                    GameCanvas.setStatus((byte) 52);
                    completeScriptStep();
                    player.savedX = 30;
                    player.savedY = 250;
                    screen.targetStep = 1;
                }
                break;
            case 18:
                if (stepCount > 10) {
                    // All actors go to state 21 together after tick 10.
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 21);
                    }
                    completeScriptStep();
                }
                break;
            case 19:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 2;
                break;
            case 20:
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 21:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 0;
                player.savedY = 200;
                screen.targetStep = 3;
                break;
            case 22:
                if (stepCount == 1) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 150) {
                    player.x = 150;
                    player.setState((byte) 9);
                }
                // Actors are held in state 9 on every tick of this step, including the tick it
                // completes.
                if (stepCount > 0) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 9);
                    }
                }
                if (stepCount == 8) {
                    startDialog(17);
                    showDialog = false;
                }
                if (stepCount > 15) {
                    completeScriptStep();
                }
                break;
            case 23:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount == 10) {
                    player.x = Screen.cameraX + 240 / 2;
                    player.y = 200;
                    actors[4].setState((byte) 67);
                    actors[4].direction = Hero.DIR_RIGHT;
                    actors[4].x = player.x + 100;
                    actors[4].y = 200;
                }
                if (stepCount == 15) {
                    startDialog(18);
                }
                if (stepCount == 17) {
                    startDialog(19);
                }
                if (stepCount > 30) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 470 && stepCount > 33) {
                    GameCanvas.levelUnlocked[2] = 1;
                    GameCanvas.levelUnlocked[3] = 2;
                    extraSlots = 0;
                    completeScriptStep();
                    bossPhase = -1;
                    GameCanvas.setStatus((byte) 53);
                }
                break;
            case 24:
                if (stepCount > 0) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 9);
                    }
                }
                if (stepCount == 8) {
                    startDialog(20);
                }
                if (stepCount == 10) {
                    startDialog(21);
                }
                if (stepCount > 15) {
                    actors[0].setState((byte) 21);
                    actors[0].direction = Hero.DIR_RIGHT;
                    actors[1].setState((byte) 21);
                    actors[1].direction = Hero.DIR_RIGHT;
                }
                // Actor 1 moves right from tick 16, switches to state 9 facing left from 21, and
                // moves right again from 36; at tick 30 it is in state 9 facing left.
                if (stepCount > 20) {
                    actors[1].setState((byte) 9);
                    actors[1].direction = Hero.DIR_LEFT;
                }
                if (stepCount > 35) {
                    actors[1].setState((byte) 21);
                    actors[1].direction = Hero.DIR_RIGHT;
                }
                if (stepCount == 36) {
                    startDialog(22);
                }
                if (stepCount == 38) {
                    startDialog(23);
                }
                if (stepCount == 40) {
                    startDialog(24);
                }
                if (stepCount > 60) {
                    GameCanvas.setStatus((byte) 52);
                    completeScriptStep();
                    player.savedX = 30;
                    player.savedY = 250;
                    screen.targetStep = 1;
                }
                break;
            case 25:
                if (stepCount > 10) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    completeScriptStep();
                }
                break;
            case 26:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 2;
                break;
            case 27:
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[0].setState((byte) 42);
                    actors[1].setState((byte) 42);
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 28:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 0;
                player.savedY = 200;
                screen.targetStep = 3;
                break;
            case 29:
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 30:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 0;
                player.savedY = 200;
                screen.targetStep = 4;
                break;
            case 31:
                if (stepCount == 1) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 150) {
                    player.x = 150;
                    player.setState((byte) 9);
                }
                if (stepCount == 35) {
                    startDialog(27);
                    showDialog = false;
                }
                if (stepCount > 40) {
                    completeScriptStep();
                    actors[0].setState((byte) 42);
                    actors[1].setState((byte) 42);
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                    actors[5].setState((byte) 42);
                }
                break;
            case 32:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount == 10) {
                    player.x = Screen.cameraX + 240 / 2;
                    player.y = 200;
                    actors[2].setState((byte) 67);
                    actors[2].direction = Hero.DIR_RIGHT;
                    actors[2].x = player.x + 100;
                    actors[2].y = 200;
                }
                if (stepCount == 17) {
                    startDialog(28);
                }
                if (stepCount > 30) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 470 && stepCount > 33) {
                    GameCanvas.levelUnlocked[3] = 1;
                    GameCanvas.levelUnlocked[4] = 2;
                    extraSlots = 0;
                    completeScriptStep();
                    bossPhase = -1;
                    GameCanvas.setStatus((byte) 53);
                }
                break;
            case 33:
                if (stepCount > 0) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 9);
                    }
                }
                if (stepCount == 8) {
                    startDialog(30);
                }
                if (stepCount > 20) {
                    GameCanvas.setStatus((byte) 52);
                    completeScriptStep();
                    player.savedX = 30;
                    player.savedY = 250;
                    screen.targetStep = 1;
                }
                break;
            case 34:
                if (stepCount > 10) {
                    actors[2].setState((byte) 21);
                    actors[3].setState((byte) 21);
                    completeScriptStep();
                }
                break;
            case 35:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 2;
                break;
            case 36:
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 37:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 0;
                player.savedY = 200;
                screen.targetStep = 3;
                break;
            case 38:
                if (stepCount == 1) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 50) {
                    player.x = 50;
                    player.setState((byte) 9);
                }
                if (stepCount > 0) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 9);
                    }
                }
                if (stepCount == 8) {
                    startDialog(31);
                }
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[0].setState((byte) 42);
                    actors[1].setState((byte) 42);
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 39:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount == 10) {
                    player.x = Screen.cameraX + 240 / 2;
                    player.y = 200;
                    actors[2].setState((byte) 67);
                    actors[2].direction = Hero.DIR_RIGHT;
                    actors[2].x = player.x + 100;
                    actors[2].y = 200;
                }
                if (stepCount == 15) {
                    startDialog(32);
                }
                if (stepCount > 30) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                if (player.x >= 470 && stepCount > 33) {
                    GameCanvas.levelUnlocked[4] = 1;
                    GameCanvas.levelUnlocked[5] = 2;
                    extraSlots = 0;
                    completeScriptStep();
                    bossPhase = -1;
                    GameCanvas.setStatus((byte) 53);
                }
                break;
            case 40:
                // This frame's table may be empty, in which case the loop does nothing.
                if (stepCount > 0) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i].setState((byte) 9);
                    }
                }
                if (stepCount == 8) {
                    startDialog(35);
                }
                if (stepCount > 20) {
                    GameCanvas.setStatus((byte) 52);
                    completeScriptStep();
                    player.savedX = 30;
                    player.savedY = 250;
                    screen.targetStep = 1;
                }
                break;
            case 41:
                // Steps 41, 45, 47, 49 and 51 only wait past tick 10 and complete.
                if (stepCount > 10) {
                    completeScriptStep();
                }
                break;
            case 42:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 2;
                break;
            case 43:
                if (stepCount > 10) {
                    completeScriptStep();
                    actors[2].setState((byte) 42);
                    actors[3].setState((byte) 42);
                    actors[4].setState((byte) 42);
                }
                break;
            case 44:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 0;
                player.savedY = 200;
                screen.targetStep = 3;
                break;
            case 45:
                if (stepCount > 10) {
                    completeScriptStep();
                }
                break;
            case 46:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 4;
                break;
            case 47:
                if (stepCount > 10) {
                    completeScriptStep();
                }
                break;
            case 48:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 5;
                break;
            case 49:
                if (stepCount > 10) {
                    completeScriptStep();
                }
                break;
            case 50:
                if (stepCount == 1) {
                    for (int i = 0; i < actors.length; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                completeScriptStep();
                player.savedX = 30;
                player.savedY = 250;
                screen.targetStep = 6;
                break;
            case 51:
                if (stepCount > 10) {
                    completeScriptStep();
                }
                break;
            case 52:
                if (stepCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        if (actors[i].state != 19) {
                            actors[i].setState((byte) 8);
                        }
                    }
                }
                if (stepCount == 15) {
                    startDialog(36);
                }
                if (stepCount == 18) {
                    startDialog(37);
                }
                if (stepCount > 30) {
                    player.setState((byte) 31);
                    player.direction = Hero.DIR_RIGHT;
                }
                // The last step ends like the others but sets no levelUnlocked entry.
                if (player.x >= 470 && stepCount > 33) {
                    extraSlots = 0;
                    completeScriptStep();
                    bossPhase = -1;
                    GameCanvas.setStatus((byte) 53);
                }
                break;
            default:
                break;
        }
        // Reached only while a step runs, and skipped while a dialog holds gameStatus at 10.
        if (GameCanvas.gameStatus == 7) {
            stepCount++;
        }
    }

    /**
     * Clamped to 1..99, so the result is never certain: 150 gives true 99% of the time and 0 gives
     * 1%. The shifted value modulo 100 is 0 to 99.
     */
    public static boolean rollPercent(int percent) {
        if (percent > 99) {
            percent = 99;
        }
        if (percent < 1) {
            percent = 1;
        }
        return (random.nextInt() >>> 1) % 100 < percent;
    }

    /**
     * Returns 0 to n - 1 for positive n; n must not be 0.
     */
    public int randomBelow(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    /**
     * Bounds may come in either order and the upper one is excluded: (2, 5) and (5, 2) both give
     * 2, 3 or 4. Equal bounds return that value without drawing a number.
     */
    public static int randomRange(int min, int max) {
        if (min == max) {
            return min;
        }
        if (min > max) {
            int swap = max;
            max = min;
            min = swap;
        }
        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * After this, updateActors, drawActors and updateCollisions do nothing. update()'s camera
     * follow under cameraOnActor, and animation types 17 to 21, still index actors directly, so
     * none of them may be active.
     */
    public void clearActors() {
        actors = null;
    }

    /**
     * Star-field transition lasting 50 calls. Stars start across 480 pixels from cameraX, twice
     * the view width, so some scroll in later. Initial speeds are 13 or 14 with the default
     * starSpeedBase of 12.
     */
    public static void initStars() {
        starTimer = 50;
        starPositions = new short[STAR_COUNT][2];
        starSpeeds = new byte[STAR_COUNT];
        for (int i = 0; i < STAR_COUNT; i++) {
            // x starts 1 to 479 right of cameraX and y 1 to 319 below cameraY.
            starPositions[i][0] = (short) (randomRange(1, 480) + Screen.cameraX);
            starPositions[i][1] = (short) (randomRange(1, 320) + Screen.cameraY);
            starSpeeds[i] = (byte) (randomRange(1, 3) + starSpeedBase);
        }
        cloudOffsets = new int[]{-160, -140};
    }

    /**
     * Called once per render during the transition. The cloud (image 175) slides in 30 pixels per
     * call from -160 and rests at 0 after six calls; it is drawn only while starTimer is above 20,
     * the first 30 of 50 calls.
     */
    public void updateStars() {
        cloudOffsets[0] += 30;
        if (starTimer > 20) {
            if (cloudOffsets[0] > 0) {
                cloudOffsets[0] = 0;
            }
            Gfx.draw(175, Screen.cameraX + cloudOffsets[0], Screen.cameraY + 10, 20, (byte) 0, 20);
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each star moves left by its speed plus 2 * starSpeedBase: speed 13 with base 12
            // moves 37 pixels per call.
            starPositions[i][0] -= starSpeeds[i] + starSpeedBase * 2;
            // A star whose x plus speed drops below 0 reappears at cameraX + 240 with a new y and
            // speed 1 to 3, slower than the first 13 or 14 but still moving 25 to 27 pixels per
            // call.
            if (starPositions[i][0] + starSpeeds[i] < 0) {
                starPositions[i][0] = (short) (240 + Screen.cameraX);
                starPositions[i][1] = (short) (randomRange(1, starHeight) + Screen.cameraY);
                starSpeeds[i] = (byte) randomRange(1, 4);
            }
        }
    }

    /**
     * Clears the 240 by 320 area to black, then draws each star as a horizontal line of length
     * speed - 1 + starSpeedBase with a white core three quarters as long: speed 13 gives 24 and 18
     * pixels.
     */
    public void drawStars(Graphics g, int offsetx, int offsety) {
        g.setColor(0, 0, 0);
        g.fillRect(offsetx, offsety, 240, 320);
        int shiftY = starOffset >> 1;
        for (int i = 0; i < STAR_COUNT; i++) {
            int particleLength = starSpeeds[i] - 1 + starSpeedBase;
            g.setColor(0, 128, 255);
            g.drawLine(starPositions[i][0], starPositions[i][1] + shiftY, starPositions[i][0] + particleLength,
                    starPositions[i][1] + shiftY);
            if (particleLength > 0) {
                g.setColor(255, 255, 255);
                g.drawLine(starPositions[i][0], starPositions[i][1] + shiftY,
                        starPositions[i][0] + (particleLength >> 1) + (particleLength >> 2), starPositions[i][1] + shiftY);
            }
        }
    }

    /**
     * Pulses with GameMIDlet.frameCount: on odd frames it is 2 narrower and 1 shorter, so 37 by 10
     * alternates with 35 by 9. The shape is centered on x, sits half its height below y, and uses
     * y as depth.
     */
    public static void drawShadow(int x, int y, int radX, int radY) {
        int shadowW = radX + (GameMIDlet.frameCount % 2 == 0 ? 0 : -2);
        int shadowH = radY + (GameMIDlet.frameCount % 2 == 0 ? 0 : -1);
        Gfx.draw((byte) 2, x - shadowW / 2, y + shadowH / 2, shadowW, shadowH, 0, 360, true, 36, 0, y);
    }

    /**
     * Runs a three-state cycle per row from column 3: 0 waits 300 calls, then drops onto the
     * player's drawn position from 640 above; 1 falls 30 per call and lands on the 22nd call
     * (offset -640 + 660 clamps to 0); 2 plays two cells and returns to 0. Rows need at least five
     * columns, and null does nothing.
     */
    public void updateSprites(short[][] sprite) {
        if (sprite == null) {
            return;
        }
        int[][] frames = {{0, 0, 37, 37}, {37, 0, 37, 45}, {75, 4, 37, 29}, {113, 8, 23, 21}};
        for (int i = 0; i < sprite.length; i++) {
            switch (sprite[i][3]) {
                case 0:
                    // 悬浮
                    if (++sprite[i][4] > 300) {
                        // Column 2 is the height offset and column 4 the counter; the drop targets
                        // where the player is drawn at this moment.
                        sprite[i][2] = -640;
                        sprite[i][4] = 0;
                        sprite[i][3] = 1;
                        sprite[i][1] = (short) player.drawY;
                        sprite[i][0] = (short) player.drawX;
                    }
                    break;
                case 1:
                    // 下落
                    sprite[i][2] += 30;
                    if (sprite[i][2] > 0) {
                        sprite[i][2] = 0;
                        sprite[i][4] = 0;
                        sprite[i][3] = 2;
                    }
                    Gfx.draw(161, sprite[i][0] - 12, sprite[i][1] + sprite[i][2], frames[0], 36, (byte) 0, sprite[i][1]);
                    drawShadow(sprite[i][0], sprite[i][1], 37, 10);
                    // Hits only when the player's box meets both the 37 by 10 shadow and the 37 by
                    // 37 falling body: 40 damage with defense 0, then the row goes straight to
                    // state 2.
                    if (Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1], player.hitBox[2],
                            player.hitBox[3], sprite[i][0], sprite[i][1], 37, 10)
                            && Screen.intersects(player.drawX + player.hitBox[0], player.drawY + player.hitBox[1],
                            player.hitBox[2], player.hitBox[3], sprite[i][0], sprite[i][1] + sprite[i][2], 37, 37)) {
                        sprite[i][4] = 0;
                        sprite[i][3] = 2;
                        player.takeDamage(40, 0);
                    }
                    break;
                case 2:
                    // 消失
                    Gfx.draw(161, sprite[i][0] + 6, sprite[i][1] - 18, frames[sprite[i][4]], 3, (byte) 0, 20);
                    // Cells 0 and 1 are drawn, then state 0 resumes with the counter left at 2, so
                    // the next wait is 299 calls.
                    if (++sprite[i][4] >= 2) {
                        sprite[i][3] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
