/*
 * Drives the game with simulated key presses to check the in-game menu and the screens behind it.
 * Most tests start with menu(), set bag rows, gold or hero stats straight in the shared static
 * fields, then walk screens with open() and action() and assert the status reached, popup text,
 * gold, bag contents and stats. Because GameCanvas and GameUi state is static and shared, menu()
 * must clear the bag, equipment and cursors before each such test. enhance() reseeds Game.random
 * for a fixed roll, and the save tests read and overwrite record 1 of the "moshou" record store.
 */
import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The in-game menu and the screens it leads to, driven by keys from a fight. */
public class MenuTest extends GameDriver {

    /** A new game, the menu opened from its fight (-6 also steps through the opening dialog), an
     * empty bag and nothing equipped. */
    static void menu() {
        newGame();
        // Bounded at 200 presses, so a run that never reaches status 11 stops instead of looping
        // forever.
        for (int i = 0; i < 200 && GameCanvas.gameStatus != 11; i++) press(-6);
        status(11);
        // Zeroes every row in place so items left by an earlier test in the static arrays don't
        // carry over.
        for (byte[] row : GameUi.bag) Arrays.fill(row, (byte) 0);
        for (byte[] row : GameUi.equipped) Arrays.fill(row, (byte) 0);
        Arrays.fill(GameUi.cursors, 0);
        // Set to 1 so use and sell are not refused; useAndSellWaitForTheFirstEnhance shows the
        // refusal when it is 0.
        GameCanvas.gameWorld.firstEnhanceDone = 1;
    }

    /**
     * Byte 0 is the item id, byte 2 a count of 1 and byte 10 the enhance quality. The count alone
     * makes a row occupied, even with id 0, as aFullBagTakesNoMoreAndNoGold relies on.
     */
    static void put(int row, int id, int quality) {
        GameUi.bag[row][0] = (byte) id;
        GameUi.bag[row][2] = 1;
        GameUi.bag[row][10] = (byte) quality;
    }

    /** Back out to the menu, then OK on its given row. */
    static void open(int row) {
        // Six backs are enough to climb out of the nested screens these tests reach. The cursor
        // loop below has no bound, so row must be a real menu row.
        for (int i = 0; i < 6 && GameCanvas.gameStatus != 11; i++) press(-7);
        status(11);
        while (GameCanvas.menuCursor != row) press(-2);
        press(-5);
    }

    /** From the bag (26): OK on the first item, then the given action (0 use, 1 sell, 2 enhance). */
    static void action(int a) {
        press(-5);
        status(29);
        while (GameUi.cursors[5] != a) press(-2);
        press(-5);
    }

    static void said(String text) {
        status(12);
        assertEquals(text, GameCanvas.popupLines[0]);
    }

    static byte[] record() throws Exception {
        // Passing false means the store must already exist; MIDP throws
        // RecordStoreNotFoundException otherwise.
        RecordStore rs = RecordStore.openRecordStore("moshou", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    static void write(byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("moshou", false);
        // Replaces record 1 whole, so the next loadGame reads exactly these bytes.
        rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
    }

    @Test
    public void menuOpensFromAFightAndGoesBack() {
        menu();
        press(-7);
        assertEquals(7, GameCanvas.gameStatus);
    }

    @Test
    public void equipFromTheBagRaisesAttack() {
        menu();
        put(0, 5, 0);
        // Read before equipping so the check below is a difference, whatever the hero's level.
        int attack = Game.player.attack;
        open(0);
        status(58);
        // OK on the first bag item opens screen 27; two more OKs equip it and return to 58.
        press(-5);
        status(27);
        press(-5);
        press(-5);
        status(58);
        assertEquals(5, GameUi.equipped[0][0]);
        assertEquals(1, GameUi.equipped[0][2]);
        assertEquals(0, GameUi.countItems(GameUi.bag));
        assertEquals(attack + 125, Game.player.attack);
    }

    @Test
    public void useAndSellABagItem() {
        menu();
        put(0, 1, 0);
        put(1, 1, 0);
        GameUi.gold = 1000;
        open(1);
        status(26);
        // Down to the bag's last row and back: the grid scrolls over all 36 rows.
        for (int i = 0; i < 9; i++) press(-2);
        assertEquals(32, GameUi.cursors[3]);
        for (int i = 0; i < 9; i++) press(-1);
        assertEquals(0, GameUi.cursors[3]);
        action(0);
        // Using item 1 equips it, so equipped row 0 takes id 1 and the bag drops to one item.
        press(-5);
        assertEquals(1, GameUi.equipped[0][0]);
        assertEquals(1, GameUi.countItems(GameUi.bag));
        action(1);
        // Selling returns a third of the 105 price by integer division: 1000 + 35 = 1035.
        assertEquals(1000 + 105 / 3, GameUi.gold);
        assertEquals(0, GameUi.countItems(GameUi.bag));
    }

    @Test
    public void buyInTheShopAPotionHealsAndGoldCanRunShort() {
        menu();
        GameUi.gold = 1000;
        open(2);
        status(46);
        // One -4 moves the shop selection to the item priced 105, which lands in bag row 0 as id
        // 1.
        press(-4);
        press(-5);
        status(28);
        press(-5);
        status(30);
        assertEquals(1000 - 105, GameUi.gold);
        assertEquals(1, GameUi.bag[0][0]);
        assertEquals(1, GameUi.countItems(GameUi.bag));
        press(-5);
        while (GameUi.cursors[3] < 29) press(-2);
        press(-4);
        Game.player.hp = 1;
        press(-5);
        press(-5);
        status(30);
        // It heals a third of maxHp by integer division and is used at once, so the bag still
        // holds one item.
        assertEquals(1 + Game.player.maxHp / 3, Game.player.hp);
        assertEquals(1000 - 105 - 50, GameUi.gold);
        assertEquals(1, GameUi.countItems(GameUi.bag));
        press(-5);
        // 10 gold is below the 50 price, so the repeat buy is refused and gold is untouched.
        GameUi.gold = 10;
        press(-5);
        press(-5);
        said("Not enough gold");
        assertEquals(10, GameUi.gold);
    }

    @Test
    public void specialGoodsEachTakeItsPriceAndDoWhatTheySay() {
        menu();
        // Gold ends at exactly 0, so the three goods cost 110000 together.
        GameUi.gold = 110000;
        int level = Game.player.level;
        for (int item = 0; item < 3; item++) {
            open(3);
            status(45);
            for (int i = 0; i < item; i++) press(-4);
            press(-5);
            said("Bought");
        }
        assertArrayEquals(new int[]{1, 1, 0}, GameUi.buyCounts);
        assertEquals(level + 1, Game.player.level);
        assertEquals(0, GameUi.gold);
        open(3);
        assertEquals("the scroll's level in the fight", 145 + 15, Game.player.attack);
        // With 0 gold the third good is refused and the level stays raised by one.
        press(-4);
        press(-4);
        press(-5);
        said("Not enough gold");
        assertEquals(level + 1, Game.player.level);
        GameUi.gold = 50000;
        open(3);
        // OK on the first good again is refused as already bought, taking no gold.
        press(-5);
        said("Already bought");
        assertEquals(50000, GameUi.gold);
    }

    @Test
    public void forgePolishesReinforcesAndInlaysEachForItsPrice() {
        menu();
        GameUi.gold = 10000;
        for (int job = 0; job < 3; job++) {
            open(4);
            status(47);
            for (int i = 0; i < job; i++) press(-4);
            press(-5);
            // Each forge job opens its own screen: polish 48, reinforce 49, inlay 51.
            status(new int[]{48, 49, 51}[job]);
            press(-5);
            said(new String[]{"Weapon polished", "Armour reinforced", "Jewel inlaid"}[job]);
        }
        assertEquals(120, GameUi.baseAttack);
        assertEquals(60, GameUi.baseDefense);
        assertArrayEquals(new int[]{0, -1, -1, -1, -1}, GameUi.slots);
        // 1000 + 1000 + 5000 spent leaves 3000, below the 5000 inlay price, so the fourth job
        // below is refused.
        assertEquals(10000 - 1000 - 1000 - 5000, GameUi.gold);
        // A refused inlay adds no bonus; back in the menu, the hero has what was bought: 145 at
        // the start, 20 polished, then 10 % of 165 inlaid.
        open(4);
        press(-4);
        press(-4);
        press(-5);
        status(51);
        press(-5);
        said("Not enough gold");
        // 10 % of 165 is 16.5, kept as 16 by integer arithmetic.
        assertEquals(16, GameUi.attackBonus);
        open(0);
        assertEquals(145 + 20 + 16, Game.player.attack);
    }

    @Test
    public void enhanceAnItemWithAStone() {
        menu();
        put(0, 1, 0);
        put(1, 32, 0);
        GameUi.gold = 1000;
        open(1);
        status(26);
        action(2);
        status(35);
        press(-5);
        // The roll is not seeded here, so either result screen is accepted: 56 raises quality to
        // 1, 57 leaves it at 0. Gold drops by 105 either way and the stone is used up.
        waitFor(() -> GameCanvas.gameStatus == 56 || GameCanvas.gameStatus == 57, 60);
        assertEquals(GameCanvas.gameStatus == 56 ? 1 : 0, GameUi.bag[0][10]);
        assertEquals(1000 - 105, GameUi.gold);
        assertEquals(1, GameUi.countItems(GameUi.bag));
        // An emptied row that still carries the stone's id is no stone.
        int quality = GameUi.bag[0][10];
        // Row 1's count stays 0, so only the id is set.
        GameUi.bag[1][0] = 32;
        // Jumps straight to the enhance screen instead of walking the menu again.
        GameCanvas.setStatus((byte) 35);
        status(35);
        press(-5);
        said("强化石不足！");
        assertEquals(1000 - 105, GameUi.gold);
        assertEquals(quality, GameUi.bag[0][10]);
    }

    @Test
    public void saveThenContinueBringsBackGoldLevelAndProgress() {
        assertEquals("the hero Continue starts without a save", 1, startLevel);
        menu();
        GameUi.gold = 4321;
        Game.player.level = 3;
        GameCanvas.levelUnlocked[1] = 2;
        // Menu row 5 saves; the values are then spoiled so only a load can bring them back.
        open(5);
        said("Game saved");
        GameUi.gold = 1;
        Game.player.level = 1;
        GameCanvas.levelUnlocked[1] = 0;
        open(7);
        status(1);
        // From screen 1, -2 then OK loads the save and enters the fight, status 7.
        press(-2);
        press(-5);
        status(7);
        assertEquals(4321, GameUi.gold);
        assertEquals(3, Game.player.level);
        assertEquals(1, Game.levelId);
    }

    @Test
    public void aFullBagTakesNoMoreAndNoGold() {
        menu();
        // 35 rows plus the first purchase make 36, so the second purchase finds the bag full.
        for (int row = 0; row < 35; row++) put(row, 0, 0);
        GameUi.gold = 1000;
        open(2);
        press(-5);
        press(-5);
        status(30);
        assertEquals(36, GameUi.countItems(GameUi.bag));
        assertEquals(950, GameUi.gold);
        press(-5);
        press(-5);
        press(-5);
        said("背包已满");
        assertEquals(950, GameUi.gold);
    }

    @Test
    public void useAndSellWaitForTheFirstEnhance() {
        menu();
        GameCanvas.gameWorld.firstEnhanceDone = 0;
        GameUi.gold = 100;
        put(0, 1, 0);
        open(1);
        status(26);
        action(0);
        said("请选择强化！");
        press(-5);
        action(1);
        said("请选择强化！");
        assertEquals(100, GameUi.gold);
        assertEquals(0, GameUi.equipped[0][2]);
        assertEquals(1, GameUi.countItems(GameUi.bag));
    }

    /** Enhances a spear (price 105) of the given quality with one stone and 1000 gold, the game's
     * random seeded so that its roll is 92 (seed 13) or 8 (seed 2); returns the screen reached. */
    static int enhance(int quality, int seed) {
        put(0, 1, quality);
        put(1, 32, 0);
        GameUi.gold = 1000;
        // The fixed seed makes the next roll the value named above.
        Game.random = new Random(seed);
        GameCanvas.setStatus((byte) 35);
        status(35);
        press(-5);
        // Waits for a result screen above 55 or the refusal popup 12.
        waitFor(() -> GameCanvas.gameStatus > 55 || GameCanvas.gameStatus == 12, 60);
        return GameCanvas.gameStatus;
    }

    @Test
    public void enhanceSucceedsOrFailsSpendingBothWaysUpToTheCap() {
        menu();
        // Roll 92 fails at quality 0 yet still uses the stone and 105 gold.
        assertEquals(57, enhance(0, 13));
        assertEquals(0, GameUi.bag[0][10]);
        assertEquals(1, GameUi.countItems(GameUi.bag));
        assertEquals(1000 - 105, GameUi.gold);
        // Roll 8 raises quality 2 to 3. The price scales as 105 × (quality + 1): 3 × 105 = 315.
        assertEquals(56, enhance(2, 2));
        assertEquals(3, GameUi.bag[0][10]);
        assertEquals(1, GameUi.countItems(GameUi.bag));
        assertEquals(1000 - 315, GameUi.gold);
        GameCanvas.gameWorld.firstEnhanceDone = 0;
        // With the flag cleared, the same roll 92 now succeeds and sets the flag back to 1.
        assertEquals(56, enhance(0, 13));
        assertEquals(1, GameUi.bag[0][10]);
        assertEquals(1, GameCanvas.gameWorld.firstEnhanceDone);
        // At quality 3 the enhance is refused before spending, so the stone stays (two items) and
        // gold stays 1000.
        assertEquals(12, enhance(3, 2));
        assertEquals("已强化至最高等级！", GameCanvas.popupLines[0]);
        assertEquals(3, GameUi.bag[0][10]);
        assertEquals(2, GameUi.countItems(GameUi.bag));
        assertEquals(1000, GameUi.gold);
    }

    @Test
    public void theSaveFormatReadsBackWhatWasWritten() throws Exception {
        // Runs without menu(), saving from screen 1.
        GameCanvas.setStatus((byte) 1);
        status(1);
        GameUi ui = GameCanvas.instance.playerStats;
        ui.saveGame();
        byte[] saved = record();
        byte[] other = saved.clone();
        // Shifting every byte makes a field read from the wrong offset show up in the round trip.
        for (int i = 0; i < other.length; i++) other[i]++;
        // The last byte is set to 1 minus the saved one rather than incremented, so a 0 becomes 1
        // and a 1 becomes 0.
        other[other.length - 1] = (byte) (1 - saved[saved.length - 1]);
        try {
            write(other);
            assertTrue(ui.loadGame());
            // Gold is the big-endian int (ByteBuffer's default order) in the four bytes before the
            // last.
            assertEquals(ByteBuffer.wrap(other, other.length - 5, 4).getInt(), GameUi.gold);
            ui.saveGame();
            // Saving must rewrite byte for byte what was loaded.
            assertArrayEquals(other, record());
        } finally {
            // Restores and reloads the original record so later tests see the state saved at the
            // start.
            write(saved);
            ui.loadGame();
        }
    }
}
