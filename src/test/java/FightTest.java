/*
 * Tests that play the running game the way a player would, then check the game's static fields.
 * The key presses, frame waits and emulator start come from GameDriver. fight and opening bring a
 * new game to its first playable screen, park takes the enemies out, and hit, hold and touch turn
 * moves into key presses. The emulator starts once per JVM and all game state is static, so each
 * test first moves to a known screen. Some tests also put back what they changed, such as
 * buyCounts, Game.random and weapon[2].
 */
import static org.junit.Assert.*;

import app.audio.Screen;
import org.junit.Test;

/** The fight and the ways out of it, then the rules they rest on. */
public class FightTest extends GameDriver {

    /** A new game played past its intro: the fight on chapter 0's first screen. */
    static Hero fight() {
        newGame();
        return opening(0);
    }

    /** Plays the chapter's scripted scenes, fire through their dialogs, until the given step is done. */
    static Hero opening(int step) {
        // The loop keeps going while the step's flag is unset, a script runs, or the status is not
        // 7. Status 10 gets a fire press and anything else gets two frames. The 400-pass bound
        // turns a stuck intro into a failure rather than a hang.
        for (int i = 0; Game.instance.scriptFlags[step] == 0 || Game.instance.scriptRunning || GameCanvas.gameStatus != 7; i++) {
            assertTrue("intro never ended", i < 400);
            if (GameCanvas.gameStatus == 10) {
                press(-5);
            } else {
                frames(2);
            }
        }
        return Game.player;
    }

    /** Takes every enemy out of the fight: state 19, the state a fallen enemy stays in. */
    static void park() {
        for (Hero a : Game.actors) {
            a.nextState = a.state = 19;
        }
    }

    /** Keeps the foe in front of the hero and attacks until done holds. */
    static void hit(Hero foe, java.util.function.BooleanSupplier done) {
        // done is checked before each press, so a foe already done costs no press. Each pass puts
        // the foe 40 px to the right of a right-facing hero, then fires, which takes four frames.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("foe never went down", i < 60);
            Game.player.facingLeft = false;
            foe.x = Game.player.x + 40;
            foe.y = Game.player.y;
            press(-5);
        }
    }

    static void hold(int key, int n) {
        GameCanvas.instance.keyPressed(key);
        frames(n);
        GameCanvas.instance.keyReleased(key);
        // The two frames after the release let a frame see the key up before the next input.
        frames(2);
    }

    /** Puts the hero on a map point and presses attack, which checks the exits. */
    static void touch(int x, int y) {
        Game.player.x = x;
        Game.player.y = y;
        // The frames before the press let the new position take effect, and the frames after let
        // the exit check run.
        frames(3);
        press(-5);
        frames(3);
    }

    static javax.microedition.media.Player music() throws Exception {
        // The field is private and static, so it is made accessible and read with a null target.
        java.lang.reflect.Field f = Class.forName("app.audio.MidiPlaylist").getDeclaredField("player");
        f.setAccessible(true);
        return (javax.microedition.media.Player) f.get(null);
    }

    @Test
    public void logoLeadsToTitle() throws Exception {
        GameCanvas.setStatus((byte) 1);
        status(1);
        javax.microedition.media.Player before = music();
        GameCanvas.setStatus((byte) 0);
        // 0 is the logo status and 1 the title.
        status(0);
        // The logo music takes the place of the player before it, which is closed.
        assertEquals(javax.microedition.media.Player.CLOSED, before.getState());
        status(1);
    }

    @Test
    public void newGameStartsChapterZeroWithStartingItems() {
        Game.levelId = 3;
        MapView.curPointer = 2;
        GameUi.bag[0][0] = 5;
        GameUi.bag[2][2] = 4;
        // What an earlier game in the same run bought and forged.
        GameUi.gold = 4321;
        GameUi.baseAttack = 120;
        GameUi.slots[0] = 0;
        GameUi.buyCounts[2] = 1;
        Game.instance.firstEnhanceDone = 1;
        // The values set above are the ones newGame must reset.
        newGame();
        assertEquals(0, Game.levelId);
        assertEquals(0, MapView.curPointer);
        assertArrayEquals(new int[] {0, 1, 32, 1, 0}, new int[] {GameUi.bag[0][0], GameUi.bag[0][2], GameUi.bag[1][0],
                GameUi.bag[1][2], GameUi.bag[2][2]});
        assertEquals(1, Game.player.level);
        assertEquals(Game.player.maxHp, Game.player.hp);
        assertArrayEquals(new int[] {100, 100, -1, 0, 0}, new int[] {GameUi.gold, GameUi.baseAttack, GameUi.slots[0],
                GameUi.buyCounts[2], Game.instance.firstEnhanceDone});
    }

    @Test
    public void landedAttacksKillAndKillsPayAndLevelUp() {
        Hero p = fight();
        park();
        Hero foe = Game.actors[0];
        // State 9 puts this one foe back into the fight after park. The first hit loop only has to
        // land one blow.
        foe.nextState = foe.state = 9;
        hit(foe, () -> foe.hp < foe.maxHp);
        int level = p.level;
        // With rage one short of the maximum, the kill gives one level, and the hero's hp is
        // checked against maxHp after it.
        p.rage = p.rageMax - 1;
        hit(foe, () -> foe.state == 19);
        assertEquals(level + 1, p.level);
        assertEquals(p.maxHp, p.hp);
        int gold = GameUi.gold;
        Game.instance.addPickup(p.x + 5, p.y - 10, -3, 0);
        waitFor(() -> GameUi.gold > gold, 30);
    }

    @Test
    public void anArcherShotAndAFallingSpikeHurtTheHero() {
        Hero h = fight();
        park();
        Hero archer = Game.actors[0];
        // The spawn record places the archer 120 px right of the hero, on his row.
        archer.loadFromSpawn(new short[] {(short) (h.x + 120), (short) h.y, 2, 1, 1, 0, 10});
        archer.setState((byte) 10);
        int hp = h.hp;
        waitFor(() -> h.hp < hp, 120);
        // The shot that hurt the hero is counted among Game.effects.
        assertTrue(Game.effects.size() > 0);
        // A boss's spike rain: the falling spike over the hero hurts as it reaches him, before
        // the impact it leaves lands (some 85 frames on).
        park();
        Game.effects.removeAllElements();
        // cooldown is cleared so the archer's hit cannot keep the spike from counting.
        h.cooldown = 0;
        int before = h.hp;
        Game.addAnimation(h.x - 10, h.y, (byte) 29, 0, 0, 0);
        waitFor(() -> h.hp < before, 60);
    }

    @Test
    public void skillSpendsMpAndCoolsDown() {
        Hero p = fight();
        Game.readyA = true;
        Game.instance.animA = 0;
        // 49 is Canvas.KEY_NUM1. After it, mp must read 85 and readyA must be cleared.
        press(49);
        assertEquals(85, p.mp);
        assertFalse(Game.readyA);
        waitFor(() -> p.state == 63, 10);
        // A second press while not ready must leave mp at 85, and readyA must return by itself
        // within 80 frames.
        press(49);
        frames(40);
        assertEquals(85, p.mp);
        assertFalse(Game.readyA);
        waitFor(() -> Game.readyA, 80);
    }

    @Test
    public void routeMapOpensScrollsAndCloses() {
        fight();
        press(-7);
        status(13);
        assertEquals(0, MapView.routeScrollX);
        // 54 is KEY_NUM6 and 52 is KEY_NUM4. A short hold only starts the scroll, and a 60-frame
        // hold stops at -SCROLL_WIDTH rather than going past it.
        hold(54, 5);
        assertTrue(MapView.routeScrollX < 0);
        hold(54, 60);
        assertEquals(-MapView.SCROLL_WIDTH, MapView.routeScrollX);
        hold(52, 60);
        assertEquals(0, MapView.routeScrollX);
        press(-7);
        status(7);
        // The last screen of chapters 1 to 5: the camera on the node's column, clipped to the
        // bound, and the map scrolls back to its start.
        for (int[] chapter : new int[][] {{1, 9, 8}, {2, 17, 8}, {3, 24, 8}, {4, 33, 8}, {5, 40, 6}}) { // the chapter, the last step of its opening, its last screen
            GameCanvas.startChapter(chapter[0]);
            opening(chapter[1]);
            MapView.curPointer = (short) chapter[2];
            // 48 is KEY_NUM0. It opens the same map as -7 here, already scrolled to -SCROLL_WIDTH.
            press(48);
            status(13);
            assertEquals(-MapView.SCROLL_WIDTH, MapView.routeScrollX);
            hold(52, 40);
            assertEquals(0, MapView.routeScrollX);
            press(48);
            status(7);
        }
    }

    @Test
    public void exitsLeadToNextScreenThenNextChapter() {
        fight();
        park();
        MapView.curPointer = 2;
        // Screen 2's exit at (257, 300) leads to screen 3. Screen 3's exit at (466, 243) ends the
        // chapter.
        touch(257, 300);
        waitFor(() -> MapView.curPointer == 3 && GameCanvas.gameStatus == 7, 30);
        park();
        touch(466, 243);
        waitFor(() -> Game.levelId == 1 && GameCanvas.gameStatus != 3, 100);
        // Clearing the flag and then loading shows that finishing chapter 0 saved {1, 2} to the
        // in-memory record store.
        GameCanvas.levelUnlocked[0] = 0;
        GameCanvas.instance.playerStats.loadGame();
        assertArrayEquals(new byte[] {1, 2}, new byte[] {GameCanvas.levelUnlocked[0], GameCanvas.levelUnlocked[1]});
    }

    @Test
    public void fallenHeroRetriesChapter() {
        Hero p = fight();
        park();
        Hero foe = Game.actors[0];
        p.hp = 1;
        for (int i = 0; p.hp > 0; i++) {
            assertTrue("hero never hit", i < 20);
            foe.x = p.x + 40;
            foe.y = p.y;
            // The foe is put 40 px to the hero's right, facing him, and set to attack (state 10).
            // Up to 20 tries of 12 frames each are allowed.
            foe.facingLeft = true;
            foe.nextState = 10;
            frames(12);
        }
        status(15);
        press(-5);
        status(7);
        assertEquals(0, Game.levelId);
        assertEquals(p.maxHp, p.hp);
        // In chapter 1, fire pressed in the frame of the fall, the cursor left on the menu's second
        // row: the fallen screen still shows, with Retry chosen.
        GameCanvas.startChapter(1);
        opening(9);
        GameCanvas.menuCursor = 1;
        // In slow mode frames come only from the MIDlet's thread, so the fire press can land in
        // the same frame as the fall.
        slow = true;
        p.hp = 0;
        waitFor(() -> GameCanvas.gameStatus == 15, 300);
        GameCanvas.instance.keyPressed(-5);
        GameCanvas.instance.keyReleased(-5);
        slow = false;
        frames(3);
        assertEquals(15, GameCanvas.gameStatus);
        // The cursor is back on 0 even though it was left on 1.
        assertEquals(0, GameCanvas.menuCursor);
        press(-5);
        status(7);
        // The retry plays chapter 1 from its opening again, which leads on to screen 1.
        assertArrayEquals(new byte[] {1, 0, 0}, java.util.Arrays.copyOfRange(Game.instance.scriptFlags, 7, 10));
        opening(9);
        assertEquals(1, MapView.curPointer);
    }

    @Test
    public void challengeCountsKills() {
        GameCanvas.setStatus((byte) 1);
        status(1);
        frames(2);
        GameCanvas.menuCursor = 0;
        // From cursor 0, two -2 presses and fire start the challenge, which runs as level 55 with
        // no kills.
        press(-2);
        press(-2);
        press(-5);
        status(7);
        assertEquals(55, Game.levelId);
        assertEquals(0, GameCanvas.killCount);
        // bestRanks is cleared so the single kill must become rank 1.
        java.util.Arrays.fill(GameCanvas.bestRanks, (byte) 0);
        park();
        Hero foe = Game.actors[0];
        foe.nextState = foe.state = 9;
        hit(foe, () -> GameCanvas.killCount == 1);
        Game.player.hp = 0;
        status(15);
        frames(2);
        assertEquals(1, GameCanvas.lastScore);
        assertEquals(1, GameCanvas.bestRanks[0]);
    }

    @Test
    public void pauseForgetsHeldKeysAndResumeGoesOn() throws Exception {
        Hero p = fight();
        park();
        GameCanvas.instance.keyPressed(54);
        // States 21 and 31 are both accepted as the hero moving on the held key.
        waitFor(() -> p.state == 21 || p.state == 31, 10);
        GameMIDlet.instance.pauseApp();
        assertFalse(GameCanvas.isKeyDown(54));
        waitFor(() -> p.state == 9, 10);
        // 400 is Player.STARTED in MMAPI, so the music stops on pause and starts again on resume.
        assertNotEquals(400, music().getState());
        GameMIDlet.instance.startApp();
        assertEquals(400, music().getState());
        press(-5);
        waitFor(() -> p.state == 10, 10);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void damageAgainstDefense() {
        GameCanvas.setStatus((byte) 1);
        status(1);
        // The Hero is built alone, with hp 10000, so forty rounds cannot bring it down.
        Hero h = new Hero(Game.instance);
        h.hp = 10000;
        h.defense = 40;
        for (int i = 0; i < 40; i++) {
            h.cooldown = 0;
            int hp = h.hp;
            // The second attack right after the first must take nothing, which shows the cooldown.
            h.attack(false, 100);
            int loss = hp - h.hp; // 100..119 less defense 40; a critical hit (15 %) takes twice that
            assertTrue("loss " + loss, loss >= 60 && loss < 80 || loss >= 120 && loss < 160);
            h.attack(false, 100);
            assertEquals("cooldown", hp - loss, h.hp);
        }
        h.cooldown = 0;
        int hp = h.hp;
        // Attack 10 against defense 40 still takes 1 or 2, not zero or less.
        h.attack(false, 10);
        assertTrue(hp - h.hp == 1 || hp - h.hp == 2);
        h.hp = 100;
        h.cooldown = 0;
        Game.instance.invulnerableTicks = 0;
        // Of two 90-damage hits with defense 70, one lands for 20 each time and the cooldown
        // blocks the other: 100 - 20 = 80. Damage 10 then takes the minimum 1, giving 79. In state
        // 63 a hit takes nothing.
        h.takeDamage(90, 70);
        h.takeDamage(90, 70);
        assertEquals(80, h.hp);
        h.cooldown = 0;
        h.takeDamage(10, 70);
        assertEquals(79, h.hp);
        h.cooldown = 0;
        h.state = 63;
        h.takeDamage(90, 70);
        assertEquals(79, h.hp);
    }

    @Test
    public void theMoneyBoxDoublesCoins() {
        Hero p = fight();
        park();
        p.level = 3;
        // With nextInt fixed at 0, level 3 gives 2 * 3 = 6 gold. One money box (buyCounts[0] = 1)
        // doubles this to 12.
        Game.random = new java.util.Random() {
            public int nextInt() {
                return 0; // randomRange gives its lower bound: 2 * level
            }
        };
        int[] gains = new int[2];
        for (int box = 0; box < 2; box++) {
            GameUi.buyCounts[0] = box;
            int gold = GameUi.gold;
            Game.instance.addPickup(p.x + 5, p.y - 10, -3, 0);
            waitFor(() -> GameUi.gold > gold, 30);
            gains[box] = GameUi.gold - gold;
        }
        GameUi.buyCounts[0] = 0;
        Game.random = new java.util.Random();
        assertArrayEquals(new int[] {6, 12}, gains);
    }

    @Test
    public void comboStepsLengthenTheAttack() {
        Hero p = fight();
        park();
        GameCanvas.instance.keyPressed(-5);
        GameCanvas.instance.keyReleased(-5);
        waitFor(() -> p.state == 10, 5);
        // The counts run 11, 24, 30, 36, 36, so the last step is held at 36 however often fire is
        // pressed. After the attack ends, comboCount must read 6.
        int[] steps = {11, 24, 30, 36, 36};
        for (int step : steps) {
            GameCanvas.instance.keyPressed(-5);
            GameCanvas.instance.keyReleased(-5);
            assertEquals(step, p.comboCount);
        }
        waitFor(() -> p.frameStep > 30, 40);
        waitFor(() -> p.state == 9, 20);
        assertEquals(6, p.comboCount);
    }

    @Test
    public void levelUpCountsEquipment() {
        GameCanvas.setStatus((byte) 1);
        status(1);
        Game.levelId = 0;
        GameUi.buyCounts[1] = 0;
        Hero p = Game.player;
        Hero foe = new Hero(Game.instance);
        // With rage 10 of 15 and the foe's 4, the first call leaves level 1 and the second gives
        // level 2, with rage back to 0.
        foe.rage = 4;
        byte[] weapon = GameUi.equipped[0];
        weapon[0] = 0;
        weapon[2] = 1;
        weapon[10] = 2; // quality 2: the spear's 20 attack plus two halves
        p.level = 1;
        p.rageMax = 15;
        p.rage = 10;
        p.hp = 1;
        foe.accumulateRage(p);
        assertEquals(1, p.level);
        foe.accumulateRage(p);
        assertEquals(2, p.level);
        assertEquals(0, p.rage);
        // 40 is the spear's 20 plus two halves of 10 for quality 2. foe.rage 100 then gives a
        // level in a single call.
        assertEquals(60 + GameUi.baseAttack + GameUi.attackBonus + GameUi.bonusTotals[0] + 40, p.attack);
        assertEquals(p.maxHp, p.hp);
        foe.rage = 100;
        foe.accumulateRage(p);
        assertEquals(3, p.level);
        weapon[2] = 0;
    }

    @Test
    public void exitsOpenOnlyOnceEveryEnemyIsDown() {
        fight();
        park();
        // One enemy still up (state 9) keeps the exit at (463, 215) shut. Event 5 must also reach
        // 2 before the exit opens; 1 is not enough.
        Game.actors[1].nextState = Game.actors[1].state = 9;
        touch(463, 215);
        assertEquals(0, MapView.curPointer);
        park();
        GameCanvas.eventDone[5] = 1;
        touch(463, 215);
        assertEquals(0, MapView.curPointer);
        GameCanvas.eventDone[5] = 2;
        touch(463, 215);
        waitFor(() -> MapView.curPointer == 1, 10);
    }

    @Test
    public void cameraStaysInsideTheLevel() {
        Hero p = fight();
        park();
        p.x = 470;
        p.y = 285;
        frames(40);
        // The emulator screen is 240 wide. Near the right edge the camera stops at levelWidth -
        // 240, and at x = 10 it stops at 0.
        assertEquals(Game.screen.levelWidth - 240, Screen.cameraX);
        assertEquals(10, Screen.cameraY);
        p.x = 10;
        frames(40);
        assertEquals(0, Screen.cameraX);
    }
}
