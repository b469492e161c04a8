/*
 * Runs the hero's status, shop, bag, equipment, forge and save screens on the MIDP platform. Each
 * draw method renders one screen through Gfx from the shared cursors and static state, and the
 * matching handle...Key method reacts to key codes by moving cursors, spending gold and switching
 * GameCanvas status. Item data lives in itemTable, filled by initData, while bag and equipped hold
 * 15-byte item rows whose count byte decides whether a row is occupied. Purchases append rows with
 * countItems and addItem, removals close gaps with removeItem, and equipping copies a row into
 * equipped and rebuilds hero stats with applyEquipBonuses. Forge purchases raise baseAttack or
 * baseDefense or fill inlay slots, and enhancement rolls change an item's quality over several
 * frames. saveGame and loadGame write and read a fixed sequence of these values as record 1 of an
 * RMS record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.audio.Gfx;
import app.audio.Screen;

public class GameUi
{
    Hero player;
    /**
     * Built by initData as 50 rows of 15 shorts, one row per item id, and null until then, so
     * initData must run before any draw or equip method indexes it. Column 0 holds the id, 3
     * attack, 4 defense, 6 the value added to skillStat, 7 and 8 the percentage stats of ids 30
     * and 31, and 9 the id divided by 10.
     */
    short[][] itemTable;
    /**
     * Indexed by item id, like itemPrices. A price of 0 makes drawItemName skip the price digits.
     */
    static String[] itemNames;
    static short[] itemPrices;
    /**
     * The wallet shared by every purchase path here. buyAttack, buyDefense, inlayJewel, buyGoods,
     * handleBuyKey and enhancement subtract from it, and selling adds a third of the item price.
     * It is saved and loaded as an int.
     */
    static int gold = 100;
    /**
     * baseAttack and attackLevel change together in buyAttack. Each purchase adds 20% of the
     * current baseAttack and one level, so 100 becomes 120, then 144.
     */
    static int baseAttack = 100;
    /**
     * Holds the last increment computed by buyAttack, or by a type-0 jewel in inlayJewel. It is
     * also written to the save.
     */
    static int attackGain;
    /**
     * Running totals from inlayJewel. Jewel 0 adds 10% of the hero's current attack to
     * attackBonus, and jewel 1 adds 10% of maxHp to defenseBonus through defenseStep. Both are
     * saved and loaded.
     */
    static int attackBonus;
    static int defenseStep;
    static int defenseBonus;
    /**
     * Raised by buyDefense by 20% per level, so 50 becomes 60, then 72. drawReinforce shows it.
     */
    static int baseDefense = 50;
    static int defenseGain;
    static int attackLevel = 1;
    static int defenseLevel = 1;
    public static final byte ITEM_PAGE_SIZE = 9;
    static final byte ROW_LIMIT = 10;
    public static final int SHOP_ROWS = 3;
    static final byte SORT_ASC = 1;
    static String[] emptyNames;
    public static final int LEVEL_ROWS = 10;
    /**
     * Selection indices shared across screens. [0] is the yes/no choice and the goods cell, [1]
     * the forge option, [2] the inlay jewel and, in status 27, the equipment type filter, [3] the
     * item grid cell (an item id in the shop, a bag row otherwise), [5] the action menu row, and
     * [10] is read by drawEnhancePanel. The handlers shown wrap or clamp entries 0, 1, 2, 3 and 5.
     */
    static int[] cursors = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static int[] shopCounts = {0, 0, 0};
    public static final int TAB_FIRST = 0;
    static final byte SLOT_ARMOR = 3;
    static final byte SLOT_MAX = 5;
    /**
     * Maps cursors[2] to the cell that drawInlay highlights. handleInlayKey keeps cursors[2] in
     * 0..2, so only the first three entries are reached, giving cells 0, 1 and 2 of the first row.
     */
    byte[] posMap = {0, 1, 2, 14, 15, 16, 17, 18, 19, 20, 21, 22};
    static final byte TYPE_WEAPON = 0;
    static final byte TYPE_ARMOR = 1;
    static final byte TYPE_ITEM = 2;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_USE = 3;
    public static final int ACTION_SELL = 4;
    public static final int ACTION_UPGRADE = 5;
    public static final int TAB_WEAPON = 0;
    public static final int TAB_ARMOR = 1;
    public static final int TAB_SKILL = 2;
    public static final int TAB_ITEM = 3;
    public static final int TAB_SHOP = 4;
    public static final int TAB_STORE = 5;
    int[][] stoneRects = {{0, 0, 92, 16}, {0, 16, 92, 16}, {0, 32, 92, 16}, {0, 48, 92, 16}, {0, 64, 92, 16}, {0, 80, 92, 16}};
    public static final int FILTER_ALL = 0;
    public static final int FILTER_ONE = 1;
    public static final int FILTER_SEVEN = 7;
    public static final int FILTER_TWO = 2;
    public static final int FILTER_THREE = 3;
    public static final int FILTER_FOUR = 4;
    public static final int FILTER_FIVE = 5;
    public static final int FILTER_SIX = 6;
    public static final int FILTER_EIGHT = 8;
    /**
     * Source rectangles on image 137 for drawStats. Entries 2 and 3 are the 52-px wide health and
     * mana bars, which drawStats scales by the current value.
     */
    int[][] statIcons = {{0, 0, 122, 103}, {0, 108, 84, 39}, {0, 149, 52, 6}, {53, 149, 52, 6}};
    /**
     * Label rectangles on image 136 that drawStatRow draws beside the level, attack, defense,
     * skill and rage values.
     */
    int[][] slotRects = {{0, 0, 27, 11}, {0, 12, 27, 11}, {0, 24, 31, 11}, {0, 36, 31, 11}, {0, 47, 31, 11}};
    boolean needRedraw;
    public static final byte SORT_NONE = 0;
    public static final byte SORT_ONE = 1;
    public static final byte SORT_TWO = 2;
    public static final byte SORT_THREE = 3;
    /**
     * Added to attack and defense by applyEquipBonuses right after setLevel, before the equipment
     * bonuses.
     */
    static int[] bonusTotals = {0, 0};
    public static final byte KIND_NONE = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    /**
     * pageIndex is shared by several screens: the scroll counter in drawForgeText, the row within
     * the bag page, and the selected equipment row in drawEquipment. Each screen resets it when
     * entered or left.
     */
    int pageIndex;
    String[] forgeTexts = {"对武器进行打磨，每次可永久提升攻击力20%。", "对甲胄进行加固，每次可永久提升防御力20%。", "对武器进行镶嵌，根据玉石的不同可附加不同属性，最多可镶嵌5个玉石。"};
    int scrollHeight;
    int scrollOffset;
    String[] jewelTexts = {"白色的圆形玉石，增加10%的攻击。", "红色的圆形玉石，增加10%的血量。", "蓝色的圆形玉石，增加10%的技能伤害。"};
    String[] goodsTexts = {"一个盛满钱的箱子，所得金币永久2倍", "一本破书，所得经验永久2倍。", "一个卷轴没有打开，让人物涨一级。"};
    int[][] cursorRects = {{0, 0, 24, 24}, {24, 0, 20, 24}};
    static int buyCost;
    static int enhanceCost;
    /**
     * There are five inlay slots. -1 means empty; any other value is a jewel index 0..2 into
     * jewelPrices and jewelTexts.
     */
    static int[] slots = {-1, -1, -1, -1, -1};
    /**
     * Indexed by jewel 0..2, the same index that slots stores and that jewelTexts and
     * drawJewelIcon use.
     */
    static int[] jewelPrices = {5000, 10000, 20000};
    /**
     * Counts purchase attempts of goods 0 and 1 in buyGoods. Only the attempt made while the count
     * is still 0 takes gold.
     */
    static int[] buyCounts = new int[3];
    static int[] goodsPrices = {50000, 50000, 10000};
    /**
     * addBox appends nine-int records here. The vector is static, so every instance shares it.
     */
    static Vector boxes = new Vector();
    Calendar calendar;
    RecordStore recordStore;
    public static final byte ENHANCE_NONE = 0;
    public static final int MAX_STONES = 2;
    public static final byte ROW_LENGTH = 15;
    /**
     * Each bag row holds 15 bytes: [0] item id, [2] count (0 means empty), [10] quality 0..3.
     * There are 36 rows, the nine rows of four cells that the bag grid scrolls through. Occupied
     * rows must stay at the front because countItems stops at the first empty row.
     */
    static byte[][] bag = new byte[36][ROW_LENGTH];
    public static final byte MODE_B = 2;
    static final byte ZONE_B = 2;
    /**
     * Text color for each quality byte 0..3 of an item row. drawEquipment and the bag grid pick
     * the color from byte 10 of the row.
     */
    int[] qualityColors = {0, 6514420, 16515327, 16776192};
    public static final byte PAGE_SIZE = 10;
    public static final byte PAGE_C = 3;
    public static final byte PAGE_D = 4;
    public static final byte PAGE_E = 5;
    public static final byte PAGE_F = 6;
    public static final byte PAGE_G = 7;
    public static final byte PAGE_H = 8;
    static int menuIndex = 0;
    static final int VISIBLE_ROWS = 4;
    static final int VISIBLE_COLS = 3;
    static int menuCount = 9;
    public static final byte MAX_BUY = 50;
    int[][] arrowRects = {{0, 3, 13, 9}, {15, 0, 9, 13}};
    String[] statNames = {"攻击", "防御", "暴击", "生命", "内力"};
    /**
     * Three item rows in the same 15-byte layout as bag. The equip paths shown place an item in
     * row id/10, so row 0 takes ids 0..9, row 1 ids 10..19 and row 2 ids 20..29. A count byte of 0
     * marks an empty row.
     */
    static byte[][] equipped = new byte[3][ROW_LENGTH];
    /**
     * Saved and loaded with the game. While it is true, canEnhance returns false.
     */
    boolean saveOn = false;
    /**
     * drawEnhancePanel shows this value as the success percent for the selected item's current
     * quality.
     */
    int[] successChances = {90, 50, 30, 0, 0};
    /**
     * Frame counter for drawEnhanceProgress. It rises once per call and goes back to 0 when the
     * roll is made on the tenth call.
     */
    int enhanceTicks = 0;
    int[][] buttonRects = {{0, 0, 85, 26}, {0, 27, 85, 26}, {86, 0, 26, 26}, {0, 54, 152, 41}};
    Game game;
    /**
     * Keeps the Game reference, which the other methods use to reach the hero through game.player,
     * and creates a separate Hero of kind 0.
     */
    public GameUi(Game game)
    {
        this.game = game;
        player = new Hero(this.game);
        player.kind = 0;
    }

    public void initData()
    {
        // Every row starts with its id in column 0 and id/10 in column 9. Each value array below
        // then fills one column from row 0 onward, and rows past the end of an array keep 0.
        itemTable = new short[50][15];
        for(int i = 0; i < 50; i++)
        {
            itemTable[i][0] = (short)i;
            itemTable[i][9] = (short)(i / 10);
        }

        emptyNames = (new String[] {
            "", ""
        });
        // Names and prices share the item-id index. Ids 0..9, 10..19 and 20..29 form the three
        // equipment groups that id/10 selects. Ids 30 and 31 are the consumables that handleBuyKey
        // applies on purchase, and 32 is the material that enhancement consumes.
        itemNames = (new String[] {
            "铁枪", "精铁枪", "钢枪", "寒铁枪", "梨花枪", "盘龙枪", "涯角枪", "龙胆枪", "真龙胆", "豪龙胆", "布衣", "皮甲", "铜甲", "铁甲", "精铁甲", "钢甲", "寒铁甲", 
            "龙鳞甲", "紫金甲", "白龙甲", "布靴", "皮靴", "铜靴", "铁靴", "精铁靴", "钢靴", "寒铁靴", "龙鳞靴", "紫金靴", "魅影靴", "金创药", "仙玉露", "强化石", 
            "", "", "", "", "", "", "", "", "", "", ""
        });
        itemPrices = (new short[] {
            50, 105, 200, 500, 1000, 2000, 4000, 6000, 7500, 9999, 40, 80, 160, 400, 800, 1600, 3200, 
            5000, 6000, 7000, 30, 60, 120, 300, 600, 1200, 2400, 3200, 4500, 6000, 50, 50, 300, 
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        });
        // Column 3 is non-zero only for ids 0..9. It is the attack that type-0 items add at
        // quality 0 and the figure that drawItemBonus shows for them.
        short attackValues[] = {
            20, 35, 50, 73, 101, 125, 158, 180, 210, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for(int i = 0; i < attackValues.length; i++)
        {
            itemTable[i][3] = attackValues[i];
        }

        short extraValues[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for(int i = 0; i < extraValues.length; i++)
        {
            itemTable[i][5] = extraValues[i];
        }

        // Column 4 is non-zero only for ids 10..19. It is the defense that type-1 items add.
        short defenseValues[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 22, 30, 38, 45, 52, 60, 70, 80, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for(int i = 0; i < defenseValues.length; i++)
        {
            itemTable[i][4] = defenseValues[i];
        }

        // Column 7 is non-zero only for id 30. drawItemBonus shows it with a percent sign.
        short healValues[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for(int i = 0; i < healValues.length; i++)
        {
            itemTable[i][7] = healValues[i];
        }

        // Column 6 is non-zero only for ids 20..29. applyEquipBonuses adds it to skillStat, and it
        // is labelled with statNames[2].
        short critValues[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for(int i = 0; i < critValues.length; i++)
        {
            itemTable[i][6] = critValues[i];
        }

        // Column 8 is non-zero only for id 31. drawItemBonus shows it under statNames[4].
        short powerValues[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        for(int i = 0; i < powerValues.length; i++)
        {
            itemTable[i][8] = powerValues[i];
        }

    }

    /**
     * Draws one of six 57x15 title strips from image 92, 130 px above j. The title index selects
     * the strip, and each strip sits 15 px lower in the sheet than the one before.
     */
    public void drawTitle(int i, int j, int title)
    {
        int frames[][] = {
            {
                0, 0, 57, 15
            }, {
                0, 15, 57, 15
            }, {
                0, 30, 57, 15
            }, {
                0, 45, 57, 15
            }, {
                0, 60, 57, 15
            }, {
                0, 75, 57, 15
            }
        };
        Gfx.draw(92, i, j - 130, frames[title], 33, (byte)0, 11);
    }

    /**
     * Draws num as sprite digits, most significant first, each len + gap px to the right of the
     * previous one. Digit d is cut from source x d*len + srcX. For 305 the buffer holds 5, 0, 3
     * and is read backwards. Zero still draws one digit because the loop body runs at least once.
     * The return value is the digit count, and with leftAlign false nothing is drawn.
     */
    public static int drawNumber(int id, int num, int x, int y, int len, int gap, int anchor, int depth, 
            int height, int srcX, int srcY, boolean leftAlign)
    {
        int digits = 0;
        int buf[] = new int[10];
        // split into digits, least significant first
        do
        {
            buf[digits++] = num % 10;
            num /= 10;
        } while(num > 0);
        if(leftAlign)
        {
            for(int i = 0; i < digits; i++)
            {
                Gfx.draw(id, x + i * (len + gap), y, buf[(digits - 1) - i] * len + srcX, srcY, len, height, anchor, (byte)0, depth);
            }

            return digits;
        } else
        {
            return digits;
        }
    }

    /**
     * Draws the status screen: background, button, hero bars through drawStats, then seven
     * drawStatRow rows. The first two sit beside the bars, and the other five are stacked 17 to 20
     * px apart.
     */
    public void drawMainMenu(int i, int j)
    {
        Gfx.draw(98, Screen.cameraX + 120, Screen.cameraY + 160 - 20, 3, (byte)0, 1);
        Gfx.draw(7, Screen.cameraX + 120 - 40, Screen.cameraY + 37, 20, (byte)0, 111);
        Gfx.draw(6, i + 120 - 20, j + 40, GameCanvas.buttonRects[0], 20, (byte)0, 112);
        Gfx.draw(129, Screen.cameraX + 200, Screen.cameraY + 298, 40, 0, 39, 19, 20, (byte)0, 111);
        drawStats(i, j);
        drawStatRow(i + 30, j + 32, 2);
        drawStatRow(i + 30, j + 48, 8);
        drawStatRow(i + 55, j + 110, 0);
        drawStatRow(i + 55, j + 130, 3);
        drawStatRow(i + 55, j + 150, 4);
        drawStatRow(i + 55, j + 168, 7);
        drawStatRow(i + 55, j + 185, 1);
    }

    public void drawStats(int i, int j)
    {
        Gfx.draw(117, i + 40, j + 60, 20, (byte)0, 10);
        Gfx.draw(137, i + 120, j + 59, statIcons[1], 20, (byte)0, 10);
        Gfx.draw(137, i + 60, (j + 160) - 30, statIcons[0], 20, (byte)0, 10);
        // Bar width is 52 * current / max, so maxHp and maxMp must be non-zero. Half health
        // draws 26 px.
        Gfx.draw(137, i + 120 + 24, (j + 59) + 12, statIcons[2][0], statIcons[2][1], statIcons[2][2] * game.player.hp / game.player.maxHp, statIcons[2][3], 20, (byte)0, 11);
        Gfx.draw(137, i + 120 + 24, (j + 59) + 28, statIcons[3][0], statIcons[3][1], statIcons[3][2] * game.player.mp / game.player.maxMp, statIcons[3][3], 20, (byte)0, 12);
    }

    /**
     * Each id selects one stat: 0 level, 1 rage as a ratio, 2 hp/maxHp, 3 attack, 4 defense, 5
     * attackLevel, 6 defenseLevel, 7 skillStat, 8 mp/maxMp. Any other id draws nothing.
     */
    public void drawStatRow(int i, int j, int id)
    {
        switch(id)
        {
        case 0:
            Gfx.draw(136, i + 18, j + 27, slotRects[0], 20, (byte)0, 20);
            drawNumberLeft(118, game.player.level, i + 70, j + 36, 5, 2, 36, 20, 6, 0, true);
            break;

        case 1:
            Gfx.draw(136, i + 18, j + 27, slotRects[4], 20, (byte)0, 20);
            GameCanvas.drawRatio(118, game.player.rage, game.player.rageMax, i + 70, j + 36, 5, 6, 21, 36, 0);
            break;

        case 2:
            GameCanvas.drawRatio(118, game.player.hp, game.player.maxHp, i + 140, j + 37, 5, 6, 21, 36, 0);
            break;

        case 3:
            Gfx.draw(136, i + 18, j + 27, slotRects[1], 20, (byte)0, 20);
            drawNumberLeft(118, game.player.attack, i + 74, j + 37, 5, 2, 36, 20, 6, 0, true);
            break;

        case 4:
            Gfx.draw(136, i + 18, j + 27, slotRects[2], 20, (byte)0, 20);
            drawNumberLeft(118, game.player.defense, i + 78, j + 37, 5, 2, 36, 20, 6, 0, true);
            break;

        case 5:
            Gfx.draw(116, i + 18, j + 23, 0, 105, 57, 15, 20, (byte)0, 20);
            drawNumberLeft(118, attackLevel, i + 142, j + 37, 9, 2, 36, 20, 10, 0, true);
            break;

        case 6:
            Gfx.draw(116, i + 18, j + 23, 0, 120, 57, 15, 20, (byte)0, 20);
            drawNumberLeft(118, defenseLevel, i + 142, j + 37, 9, 2, 36, 20, 10, 0, true);
            break;

        case 7:
            // maxRage is set to 10 every time row 7 is drawn, before the skill value is shown.
            game.player.maxRage = 10;
            Gfx.draw(136, i + 18, j + 27, slotRects[3], 20, (byte)0, 20);
            drawNumberLeft(118, game.player.skillStat, i + 70, j + 36, 5, 2, 36, 20, 6, 0, true);
            break;

        case 8:
            GameCanvas.drawRatio(118, game.player.mp, game.player.maxMp, i + 140, j + 37, 5, 6, 21, 36, 0);
            break;
        }
    }

    /**
     * Moves the highlighted equipment row within 0..2, the three rows of equipped that
     * drawEquipment and drawBonusText read at pageIndex. The back key switches status to 11.
     */
    public void handleEquipmentKey(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)11);
            break;

        case -1:
        case 50:
            if(pageIndex > 0)
            {
                pageIndex--;
            }
            break;

        case -2:
        case 56:
            if(pageIndex < 2)
            {
                pageIndex++;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Rebuilds the hero's stats. setLevel is called with the current level first, then bonusTotals
     * and each occupied equipped row are added. A row's type is its id/10 and picks the stat and
     * itemTable column: 0 adds attack from column 3, 1 adds defense from column 4, and 2 adds
     * skillStat from column 6. Rows with count 0 are skipped.
     */
    public void applyEquipBonuses()
    {
        game.player.setLevel(game.player.level);
        game.player.attack += bonusTotals[0];
        game.player.defense += bonusTotals[1];
        for(int i = 0; i < equipped.length; i++)
        {
            int id = equipped[i][0];
            int type = id / 10;
            int quality = equipped[i][10];
            if(equipped[i][2] <= 0)
            {
                continue;
            }
            // higher qualities fall through and stack the lower bonuses
            switch(type)
            {
            case 0:
                // With a base of 20, the fall-through adds 20 at quality 0, 20+10 = 30 at quality
                // 1, 20+10+10 = 40 at quality 2 and 20+10+10+20 = 60 at quality 3. The halves use
                // integer division, so an odd base such as 35 contributes 17 per half.
                switch(quality)
                {
                case 3:
                    game.player.attack += itemTable[id][3];
                case 2:
                    game.player.attack += itemTable[id][3] / 2;
                case 1:
                    game.player.attack += itemTable[id][3] / 2;
                case 0:
                    game.player.attack += itemTable[id][3];
                    break;
                }
                break;

            case 1:
                switch(quality)
                {
                case 3:
                    game.player.defense += itemTable[id][4];
                case 2:
                    game.player.defense += itemTable[id][4] / 2;
                case 1:
                    game.player.defense += itemTable[id][4] / 2;
                case 0:
                    game.player.defense += itemTable[id][4];
                    break;
                }
                break;

            case 2:
                switch(quality)
                {
                case 3:
                    game.player.skillStat += itemTable[id][6];
                case 2:
                    game.player.skillStat += itemTable[id][6] / 2;
                case 1:
                    game.player.skillStat += itemTable[id][6] / 2;
                case 0:
                    game.player.skillStat += itemTable[id][6];
                    break;
                }
                break;
            }
        }

    }

    /**
     * Draws the coin image with the gold amount 85 px to its right, using digit sheet 152.
     */
    public void drawGoldAndCount(int i, int j, int anchor)
    {
        Gfx.draw(40, i, j, 20, (byte)0, anchor);
        drawNumberLeft(152, gold, i + 17 * 5, j + 2, 7, 0, 36, anchor, 7, 0, true);
    }

    /**
     * Draws a frame image, then icon id from image 60 at 13 px in. Icons sit 18 px apart in that
     * sheet.
     */
    public void drawIcon(int i, int j, int anchor, int id)
    {
        Gfx.draw(146, i, j, 20, (byte)0, 1);
        Gfx.draw(60, i + 13, j + 13, id * 18, 0, 17, 16, 3, (byte)0, anchor);
    }

    /**
     * Cuts jewel id from image 155 as an 8x7 cell at source x id*8. slots store the same 0..2
     * index.
     */
    public static void drawJewelIcon(int id, int x, int y, int anchor)
    {
        Gfx.draw(155, x, y, id * 8, 0, 8, 7, 3, (byte)0, anchor);
    }

    /**
     * Confirm keys buy the next defense level at the current defenseLevel, and the back key
     * returns to status 47.
     */
    public void handleReinforceKey(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)47);
            break;

        case -6: 
        case -5: 
        case 53:
            buyDefense(defenseLevel);
            break;

        default:
            break;
        }
    }

    /**
     * cursors[2] cycles through the three jewels in both directions, 2 wrapping to 0 and 0 to 2.
     * Confirm calls inlayJewel with the highlighted jewel.
     */
    public void handleInlayKey(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)47);
            break;

        case -6: 
        case -5: 
        case 53:
            inlayJewel(cursors[2]);
            break;

        case -4: 
        case 54:
            cursors[2] = cursors[2] + 1 <= 2 ? cursors[2] + 1 : 0;
            break;

        case -3: 
        case 52:
            cursors[2] = cursors[2] - 1 >= 0 ? cursors[2] - 1 : 2;
            break;

        default:
            break;
        }
    }

    /**
     * Confirm keys buy the next attack level at the current attackLevel, and the back key returns
     * to status 47.
     */
    public void handlePolishKey(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)47);
            break;

        case -6: 
        case -5: 
        case 53:
            buyAttack(attackLevel);
            break;

        default:
            break;
        }
    }

    /**
     * Shows the three forge options. cursors[1] picks the cell image (4, 5 or 6) and the scrolling
     * description from forgeTexts.
     */
    public void drawForge(Graphics g)
    {
        GameCanvas.drawPanelBase(120 + Screen.cameraX, 160 + Screen.cameraY);
        drawTitle(120 + Screen.cameraX, 160 + Screen.cameraY, 1);
        byte cellIds[] = {
            4, 5, 6
        };
        byte dialogIds[] = {
            0, 1, 2
        };
        GameCanvas.drawCell(120 + Screen.cameraX, (160 + Screen.cameraY) - 55, cellIds[cursors[1]], 50);
        drawForgeText(120 + Screen.cameraX - 70, 160 + Screen.cameraY + 20, dialogIds[cursors[1]], 50);
        // The confirm handler only sets forgeConfirmed. The screen of the selected option opens
        // here once, then the selection and the latch are cleared.
        if(GameCanvas.forgeConfirmed)
        {
            switch(cursors[1])
            {
            case 0:
                GameCanvas.setStatus((byte)48);
                break;

            case 1:
                GameCanvas.setStatus((byte)49);
                break;

            case 2:
                GameCanvas.setStatus((byte)51);
                break;
            }
            // Resetting cursors[1] makes the forge open on option 0 again after the sub-screen.
            cursors[1] = 0;
            GameCanvas.forgeConfirmed = false;
        }
    }

    /**
     * Scrolls the description of option id upward by 3 px per call through pageIndex. It expects
     * one call per frame and pageIndex at 0 on entry, which handleForgeKey sets on every cursor
     * move.
     */
    public void drawForgeText(int i, int j, int id, int anchor)
    {
        scrollHeight = 300;
        // With two wrapped lines the text starts at offset 300. It restarts once the offset drops
        // below 300 - (2*25 + 80) = 170, which happens when pageIndex reaches 44.
        scrollOffset = scrollHeight - pageIndex * 3;
        byte titleRows[] = {
            3, 4, 5
        };
        Gfx.draw(92, i + 38, j + 4, 0, titleRows[id] * 15, 57, 15, 36, (byte)0, anchor);
        Vector vLines = GameCanvas.wrapText(forgeTexts[id], 10);
        for(int line = 0; line < vLines.size(); line++)
        {
            Gfx.draw((byte)7, (String)vLines.elementAt(line), (120 + i) - 150, (scrollOffset + line * 25) - 60, 20, 185, 200, 50, 36, 10276072, anchor);
        }

        // restart the scrolling text once it has fully passed
        if(scrollOffset < scrollHeight - (vLines.size() * 25 + 80))
        {
            pageIndex = 0;
            scrollOffset = scrollHeight;
        }
        pageIndex++;
    }

    /**
     * Shows the next polish cost, the current baseAttack and the next gain, using the same
     * formulas as buyAttack. At attackLevel 3 the cost reads 5000, and a base of 120 shows a gain
     * of 24.
     */
    public void drawPolish(int x, int y)
    {
        GameCanvas.drawPanelBase(x, y);
        drawTitle(x, y, 3);
        Gfx.draw(37, x - 90, y + 65, 0, 16, 89, 15, 36, (byte)0, 20);
        drawNumberLeft(118, (attackLevel - 1) * 2000 + 1000, x + 50, y + 65, 9, 2, 36, 20, 10, 0, true);
        Gfx.draw(37, x - 90, y + 25, 0, 32, 89, 15, 36, (byte)0, 20);
        drawNumberLeft(118, baseAttack, x + 50, y + 25, 9, 2, 36, 20, 10, 0, true);
        Gfx.draw(37, x - 90, y + 45, 0, 48, 89, 15, 36, (byte)0, 20);
        drawNumberLeft(118, (baseAttack * 20) / 100, x + 50, y + 45, 9, 2, 36, 20, 10, 0, true);
    }

    /**
     * The defense counterpart of drawPolish, with buyDefense's formulas. A base of 60 shows a gain
     * of 12, and defenseLevel 2 shows a cost of 3000.
     */
    public void drawReinforce(int i, int j)
    {
        GameCanvas.drawPanelBase(i, j);
        drawTitle(i, j, 4);
        Gfx.draw(37, i - 90, j + 25, 0, 64, 89, 15, 36, (byte)0, 20);
        drawNumberLeft(118, baseDefense, i + 50, j + 25, 9, 2, 36, 20, 10, 0, true);
        Gfx.draw(37, i - 90, j + 45, 0, 80, 89, 15, 36, (byte)0, 20);
        drawNumberLeft(118, (baseDefense * 20) / 100, i + 50, j + 45, 9, 2, 36, 20, 10, 0, true);
        Gfx.draw(37, i - 90, j + 65, 0, 16, 89, 15, 36, (byte)0, 20);
        drawNumberLeft(118, (defenseLevel - 1) * 2000 + 1000, i + 50, j + 65, 9, 2, 36, 20, 10, 0, true);
    }

    /**
     * Draws the highlighted jewel's description and a blinking cursor on its cell, at 40 px per
     * column from pos%3 and 40 px per row from pos/3. Every filled inlay slot is drawn as a small
     * icon 20 px apart, and slots holding -1 are skipped.
     */
    public void drawInlay(int i, int j)
    {
        GameCanvas.drawPanelBase(i, j + 20);
        drawTitle(i, j, 5);
        drawJewel(i, j + 20, posMap[cursors[2]], 30);
        Gfx.draw(148, i + 40 * (posMap[cursors[2]] % 3) - 40, (j + 40 * (posMap[cursors[2]] / 3)) + 18, (GameCanvas.frameCounter % 3 != 0) ? cursorRects[1] : cursorRects[0], 33, (byte)0, 20);
        for(int slot = 0; slot < slots.length; slot++)
        {
            if(slots[slot] > -1)
            {
                drawJewelIcon(slots[slot], (i + 20 * (slot % 5)) - 29, j + 20 * (slot / 5) - 68, 30);
            }
        }

    }

    /**
     * titleRows maps jewel 0..2 to sprite rows 12..14 of image 154, 16 px each. The price uses
     * digit sheet 152, and the wrapped text lines sit 25 px apart.
     */
    public void drawJewel(int i, int j, int id, int anchor)
    {
        byte titleRows[] = {
            12, 13, 14
        };
        Gfx.draw(154, i - 100, j + 25, 0, titleRows[id] * 16, 57, 15, 36, (byte)0, anchor);
        Gfx.draw(154, i - 20, j + 25, 0, 240, 57, 15, 36, (byte)0, anchor);
        drawNumberLeft(152, jewelPrices[id], i + 17 * 5, j + 15, 7, 0, 36, anchor, 7, 0, true);
        Vector vLines = GameCanvas.wrapText(jewelTexts[id], 10);
        for(int line = 0; line < vLines.size(); line++)
        {
            Gfx.draw((byte)4, (String)vLines.elementAt(line), i - 100, (j + line * 25) + 50, 36, 10276072, anchor);
        }

    }

    /**
     * The goods screen uses cursors[0] as the selected goods index, which must stay within the
     * three entries of goodsTexts. cells maps it to a grid cell three columns wide. The cursor
     * uses cursorRects[0] on frames where frameCounter % 3 is 0 and cursorRects[1] otherwise.
     */
    public void drawGoodsShop(int i, int j)
    {
        byte cells[] = {
            0, 1, 2, 3, 4, 5
        };
        GameCanvas.drawPanelBase(i, j);
        drawTitle(i, j, 0);
        drawGoodsItem(i, j, cells[cursors[0]], 30);
        Gfx.draw(148, i + 40 * (cells[cursors[0]] % 3) - 40, (j + 40 * (cells[cursors[0]] / 3)) - 45, (GameCanvas.frameCounter % 3 != 0) ? cursorRects[1] : cursorRects[0], 33, (byte)0, 20);
    }

    /**
     * Uses the same layout as drawJewel, with sprite rows 9..11 and the goodsPrices and goodsTexts
     * entries.
     */
    public void drawGoodsItem(int i, int j, int id, int anchor)
    {
        byte titleRows[] = {
            9, 10, 11
        };
        Gfx.draw(154, i - 100, j + 25, 0, titleRows[id] * 16, 57, 15, 36, (byte)0, anchor);
        Gfx.draw(154, i - 20, j + 25, 0, 240, 57, 15, 36, (byte)0, anchor);
        drawNumberLeft(152, goodsPrices[id], i + 17 * 5, j + 15, 7, 0, 36, anchor, 7, 0, true);
        Vector vLines = GameCanvas.wrapText(goodsTexts[id], 10);
        for(int line = 0; line < vLines.size(); line++)
        {
            Gfx.draw((byte)4, (String)vLines.elementAt(line), i - 100, (j + line * 25) + 50, 36, 10276072, anchor);
        }

    }

    /**
     * handlePolishKey passes attackLevel as i. The method is static and works only on the shared
     * static fields and GameCanvas.
     */
    public static void buyAttack(int i)
    {
        // The cost grows 2000 per level, from 1000 at level 1 to 17000 at level 9.
        // drawPolish shows the same formula, so the two must change together. Buying stops
        // at level 10.
        buyCost = (i - 1) * 2000 + 1000;
        // This is computed before the level and gold checks, so attackGain is updated even when
        // the purchase is refused.
        attackGain = (baseAttack * 20) / 100;
        if(i < 10)
        {
            if(gold < buyCost)
            {
                GameCanvas.showNotice(36, 0, 56, 49, 13, (byte)48);
                GameCanvas.weaponForged = false;
            } else
            {
                GameCanvas.showNotice(36, 0, 28, 49, 13, (byte)48);
                gold -= buyCost;
                baseAttack += attackGain;
                GameUi.attackLevel++;
                // weaponForged records whether this purchase succeeded. It is false on both
                // refusal paths.
                GameCanvas.weaponForged = true;
            }
        } else
        {
            GameCanvas.showNotice(36, 0, 70, 49, 13, (byte)48);
            GameCanvas.weaponForged = false;
        }
    }

    /**
     * handleReinforceKey passes defenseLevel. armourForged records the outcome the way
     * weaponForged does in buyAttack.
     */
    public static void buyDefense(int i)
    {
        // The same cost curve as buyAttack, applied to the defense level. drawReinforce shows
        // the same formula. A base of 50 gains 10.
        enhanceCost = (i - 1) * 2000 + 1000;
        defenseGain = (baseDefense * 20) / 100;
        if(i < 10)
        {
            if(gold < enhanceCost)
            {
                GameCanvas.showNotice(36, 0, 56, 49, 13, (byte)49);
                GameCanvas.armourForged = false;
            } else
            {
                GameCanvas.showNotice(36, 0, 14, 49, 13, (byte)49);
                gold -= enhanceCost;
                baseDefense += defenseGain;
                defenseLevel++;
                GameCanvas.armourForged = true;
            }
        } else
        {
            GameCanvas.showNotice(36, 0, 70, 49, 13, (byte)49);
            GameCanvas.armourForged = false;
        }
    }

    /**
     * Fills the first empty slot with jewel j and charges jewelPrices[j]. The bonus uses the
     * hero's stats at this moment: with attack 250, jewel 0 adds 25 to attackBonus, while jewel 2
     * only occupies the slot. When every slot already holds a jewel the loop finds none, so no
     * gold is taken.
     */
    public void inlayJewel(int j)
    {
        if(slots[4] >= 0)
        {
            GameCanvas.showNotice(36, 0, 70, 49, 13, (byte)51);
        }
        if(gold >= jewelPrices[j])
        {
            for(int k = 0; k < slots.length; k++)
            {
                if(slots[k] == -1)
                {
                    switch(j)
                    {
                    case 0:
                        attackGain = (game.player.attack * 10) / 100;
                        attackBonus += attackGain;
                        break;

                    case 1:
                        defenseStep = (game.player.maxHp * 10) / 100;
                        defenseBonus += defenseStep;
                        break;
                    }
                    slots[k] = j;
                    gold -= jewelPrices[j];
                    GameCanvas.weaponForged = true;
                    GameCanvas.showNotice(36, 0, 42, 49, 13, (byte)51);
                    // The break ends the search after the first empty slot, so one purchase fills
                    // exactly one slot.
                    break;
                }
            }

        } else
        {
            GameCanvas.showNotice(36, 0, 56, 49, 13, (byte)51);
        }
    }

    /**
     * For goods 0 and 1, buyCounts is incremented on every attempt that passes the gold check.
     * Gold is taken only when the old count was 0, so a second purchase shows a different notice
     * and costs nothing.
     */
    public static void buyGoods(int i)
    {
        if(gold < goodsPrices[i])
        {
            GameCanvas.showNotice(36, 0, 56, 49, 13, (byte)46);
        } else
        {
            GameCanvas.showNotice(36, 0, 0, 49, 13, (byte)46);
            switch(i)
            {
            case 0:
                if(buyCounts[i]++ > 0)
                {
                    GameCanvas.showNotice(36, 0, 84, 49, 13, (byte)46);
                } else
                {
                    gold -= goodsPrices[i];
                }
                break;

            case 1:
                if(buyCounts[i]++ > 0)
                {
                    GameCanvas.showNotice(36, 0, 84, 49, 13, (byte)46);
                } else
                {
                    gold -= goodsPrices[i];
                }
                break;

            case 2:
                // Item 2 can be bought repeatedly. Each purchase raises the hero's level directly.
                gold -= goodsPrices[i];
                Game.player.level++;
                break;
            }
        }
    }

    /**
     * Confirm only sets the forgeConfirmed latch, and drawForge acts on it during the next draw.
     * Left and right wrap cursors[1] over 0..2 and reset pageIndex, so the new description scrolls
     * from its start.
     */
    public void handleForgeKey(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)44);
            break;

        case -6: 
        case -5: 
        case 53:
            if(!GameCanvas.forgeConfirmed)
            {
                GameCanvas.forgeConfirmed = true;
            }
            break;

        case -4: 
        case 54:
            pageIndex = 0;
            cursors[1] = cursors[1] + 1 <= 2 ? cursors[1] + 1 : 0;
            break;

        case -3: 
        case 52:
            pageIndex = 0;
            cursors[1] = cursors[1] - 1 >= 0 ? cursors[1] - 1 : 2;
            break;

        default:
            break;
        }
    }

    /**
     * In the purchase dialog, cursors[0] chooses yes (0) or no (1), and cursors[3] is the item id
     * picked in the shop grid. Yes with enough gold either applies a consumable at once or stores
     * the item in the bag. Not enough gold switches to status 33.
     */
    public void handleBuyKey(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)46);
            break;

        case -6: 
        case -5: 
        case 53:
            switch(cursors[0])
            {
            case 0:
                if(gold >= itemPrices[cursors[3]])
                {
                    if(cursors[3] == 30)
                    {
                        // Id 30 restores a third of maxHp, capped at maxHp: with maxHp 300 and hp
                        // 250 the hero ends at 300. Id 31 does the same for mp. Neither item
                        // enters the bag.
                        game.player.hp += game.player.maxHp / 3;
                        if(game.player.hp >= game.player.maxHp)
                        {
                            game.player.hp = game.player.maxHp;
                        }
                        gold -= itemPrices[cursors[3]];
                        GameCanvas.setStatus((byte)30);
                        break;
                    }
                    if(cursors[3] == 31)
                    {
                        game.player.mp += game.player.maxMp / 3;
                        if(game.player.mp >= game.player.maxMp)
                        {
                            game.player.mp = game.player.maxMp;
                        }
                        gold -= itemPrices[cursors[3]];
                        GameCanvas.setStatus((byte)30);
                        break;
                    }
                    // New items are appended after the packed run. The bag is full when all 36
                    // rows are occupied.
                    byte index = countItems(bag);
                    if(index < bag.length)
                    {
                        // Each purchase takes its own row with count 1 and quality 0. Rows with
                        // the same id are not merged.
                        addItem(index, bag, (byte)cursors[3], (byte)0);
                        gold -= itemPrices[cursors[3]];
                        GameCanvas.setStatus((byte)30);
                    } else
                    {
                        GameCanvas.showText(new String[] {
                            "背包已满"
                        }, (byte)26);
                    }
                } else
                {
                    GameCanvas.setStatus((byte)33);
                }
                break;

            case 1:
                GameCanvas.setStatus((byte)46);
                break;
            }
            break;

        case -4: 
        case 54:
            // cursors[0] wraps between 0 and 1 in both directions, matching the two choices.
            cursors[0] = cursors[0] + 1 <= 1 ? cursors[0] + 1 : 0;
            break;

        case -3: 
        case 52:
            cursors[0] = cursors[0] - 1 >= 0 ? cursors[0] - 1 : 1;
            break;

        default:
            break;
        }
    }

    /**
     * Packs position, width, a direction (-1 when flag is set, 1 otherwise), the two velocity
     * components, frame, delay and layer into a nine-int array. The array is appended to the
     * shared static boxes vector.
     */
    public static void addBox(int x, int y, int w, boolean flag, int dx, int dy, int frame, int delay, int layer, Vector v)
    {
        int box[] = new int[9];
        box[0] = x;
        box[1] = y;
        box[2] = w;
        box[3] = flag ? -1 : 1;
        box[4] = dx;
        box[5] = dy;
        box[6] = frame;
        box[7] = delay;
        box[8] = layer;
        boxes.addElement(box);
    }

    /**
     * Opens the game's record store and creates it when it is absent. On failure the stack trace
     * is printed and recordStore keeps its previous value.
     */
    private void openRecordStore()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("moshou", true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Closes the store and ignores any error, so the exception paths of saveGame and loadGame can
     * call it regardless of the store's state.
     */
    private void closeRecordStore()
    {
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Serializes the state into one byte array and stores it as record 1. If setRecord fails, as
     * it does before any record exists, the array is added as a new record. The write order and
     * types form the format, so loadGame must read the same fields in the same order. The lengths
     * of eventDone, levelUnlocked, scriptFlags and bestRanks also fix the layout. The bag and
     * equipped rows are not written.
     */
    public void saveGame()
    {
        int ii;
        openRecordStore();
        calendar = Calendar.getInstance();
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for(ii = 0; ii < slots.length; ii++)
            {
                dos.writeInt(slots[ii]);
            }

            for(ii = 0; ii < GameCanvas.eventDone.length; ii++)
            {
                dos.writeInt(GameCanvas.eventDone[ii]);
            }

            for(ii = 0; ii < GameCanvas.levelUnlocked.length; ii++)
            {
                dos.writeByte(GameCanvas.levelUnlocked[ii]);
            }

            for(ii = 0; ii < game.scriptFlags.length; ii++)
            {
                dos.writeByte(game.scriptFlags[ii]);
            }

            for(ii = 0; ii < GameCanvas.bestRanks.length; ii++)
            {
                dos.writeByte(GameCanvas.bestRanks[ii]);
            }

            dos.writeInt(attackBonus);
            dos.writeInt(defenseBonus);
            dos.writeByte(GameCanvas.maxHealth);
            dos.writeByte(GameCanvas.skillTimer);
            dos.writeInt(GameCanvas.lastScore);
            dos.writeInt(attackGain);
            dos.writeInt(baseAttack);
            dos.writeInt(attackLevel);
            dos.writeInt(defenseGain);
            dos.writeInt(baseDefense);
            dos.writeInt(defenseLevel);
            dos.writeInt(game.firstEnhanceDone);
            dos.writeInt(game.player.level);
            dos.writeInt(game.player.maxHp);
            dos.writeInt(game.player.maxMp);
            dos.writeInt(game.player.rage);
            dos.writeInt(gold);
            dos.writeBoolean(saveOn);
            byte data[] = bos.toByteArray();
            bos.close();
            dos.close();
            try
            {
                // This relies on the first record added to a store receiving id 1, which is how
                // RecordStore numbers new records.
                recordStore.setRecord(1, data, 0, data.length);
            }
            catch(Exception exception1)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            closeRecordStore();
        }
    }

    /**
     * Returns true after a full read, and false when the store cannot be queried or record 1
     * cannot be parsed. An empty store gets a five-byte placeholder record and returns true
     * without reading, so every field keeps its current value.
     */
    public boolean loadGame()
    {
        int ii;
        openRecordStore();
        try
        {
            if(recordStore.getNumRecords() < 1)
            {
                byte data[] = {
                    0, 0, 0, 0, 0
                };
                recordStore.addRecord(data, 0, data.length);
                recordStore.closeRecordStore();
                return true;
            }
        }
        catch(Exception exception1)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch(RecordStoreException recordstoreexception) { }
            return false;
        }
        try
        {
            // Reads the same sequence saveGame writes, field by field. slots comes first as ints,
            // so empty slots come back as -1.
            ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);
            for(ii = 0; ii < slots.length; ii++)
            {
                slots[ii] = dis.readInt();
            }

            for(ii = 0; ii < GameCanvas.eventDone.length; ii++)
            {
                GameCanvas.eventDone[ii] = dis.readInt();
            }

            for(ii = 0; ii < GameCanvas.levelUnlocked.length; ii++)
            {
                GameCanvas.levelUnlocked[ii] = dis.readByte();
            }

            for(ii = 0; ii < game.scriptFlags.length; ii++)
            {
                game.scriptFlags[ii] = dis.readByte();
            }

            for(ii = 0; ii < GameCanvas.bestRanks.length; ii++)
            {
                GameCanvas.bestRanks[ii] = dis.readByte();
            }

            attackBonus = dis.readInt();
            defenseBonus = dis.readInt();
            GameCanvas.maxHealth = dis.readByte();
            GameCanvas.skillTimer = dis.readByte();
            GameCanvas.lastScore = dis.readInt();
            attackGain = dis.readInt();
            baseAttack = dis.readInt();
            attackLevel = dis.readInt();
            defenseGain = dis.readInt();
            baseDefense = dis.readInt();
            defenseLevel = dis.readInt();
            game.firstEnhanceDone = dis.readInt();
            game.player.level = dis.readInt();
            game.player.maxHp = dis.readInt();
            game.player.maxMp = dis.readInt();
            game.player.rage = dis.readInt();
            gold = dis.readInt();
            saveOn = dis.readBoolean();
            bis.close();
            dis.close();
            recordStore.closeRecordStore();
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            closeRecordStore();
        }
        return false;
    }

    /**
     * Compounds 20% per step with integer truncation, returning the gain over j after i - 1 steps.
     * For i = 3 and j = 100 the first step gives (100+0)*120/100 - 100 = 20 and the second gives
     * (100+20)*120/100 - 100 = 44, so it returns 44. For i of 1 or less it returns 0.
     */
    public static int calcCost(int i, int j)
    {
        int sum = 0;
        for(int k = 1; k < i; k++)
        {
            sum = (j + sum) * 120 / 100 - j;
        }

        return sum;
    }

    /**
     * Draws the shared item grid, a window four columns wide and three rows tall starting at grid
     * row menuIndex, so cells menuIndex*4 to menuIndex*4+11 are visible. With flag true (shop) a
     * cell index is itself an item id. With flag false (bag) it indexes bag and draws that row's
     * item and count. The selected cell's details come from cursors[3].
     */
    public void drawItemGrid(int i, int j, boolean flag)
    {
        Gfx.draw(7, Screen.cameraX + 120 - 40, Screen.cameraY + 37, 20, (byte)0, 111);
        Gfx.draw(129, Screen.cameraX + 3, Screen.cameraY + 298, 0, 0, 39, 19, 20, (byte)0, 111);
        Gfx.draw(129, Screen.cameraX + 200, Screen.cameraY + 298, 40, 0, 39, 19, 20, (byte)0, 111);
        Gfx.draw(98, Screen.cameraX + 120, Screen.cameraY + 160 - 20, 3, (byte)0, 1);
        Gfx.draw(77, Screen.cameraX + 120, Screen.cameraY + 160 + 50, 3, (byte)0, 1);
        Gfx.draw(64, Screen.cameraX + 120 - 70 - (GameCanvas.frameCounter % 3 == 0 ? 3 : 0), Screen.cameraY + 160 - 40, arrowRects[1], 33, (byte)1, 1000);
        Gfx.draw(64, Screen.cameraX + 120 + 70 - (GameCanvas.frameCounter % 3 == 0 ? -3 : 0), Screen.cameraY + 160 - 40, arrowRects[1], 33, (byte)0, 1000);
        Gfx.draw(64, Screen.cameraX + 120, Screen.cameraY + 160 - 90 - (GameCanvas.frameCounter % 3 == 0 ? 3 : 0), arrowRects[0], 33, (byte)2, 1000);
        Gfx.draw(64, Screen.cameraX + 120, Screen.cameraY + 160 + 15 - (GameCanvas.frameCounter % 3 == 0 ? -3 : 0), arrowRects[0], 33, (byte)0, 1000);
        Gfx.draw(43, (i - 27) + 13, (j - 20) + 15, 20, (byte)0, 4 * 3);
        if(flag)
        {
            drawTitle(i - 10, j - 20, 0);
            drawGoldLabel(i + 50, j + 133, cursors[3], 15);
            for(int row = menuIndex * 4; row < menuIndex * 4 + 12; row++)
            {
                // Cells sit in column row%4, 32 px apart, and on visible line (row -
                // menuIndex*4)/4, 30 px apart. With menuIndex 1, cell 6 lands in column 2 of the
                // first visible line.
                drawItemSlot((i + 36 + row % 4 * 32) - 27, (j + 34 + ((row - menuIndex * 4) / 4) * 30) - 20, 22, cursors[3] == row, row, 1);
            }

            drawItemName(i + 20, (j + 130), cursors[3], 0, 15);
            drawItemBonus(i + 50, (j + 127), cursors[3], 0);
        } else
        {
            drawTitle(i - 10, j - 20, 2);
            drawGoldLabel(i + 50, j + 133, bag[cursors[3]][0], 15);
            int idx = 0;
            for(int row = menuIndex * 4; row < menuIndex * 4 + 12; row++)
            {
                if(bag[row][2] < 1)
                {
                    idx = 0;
                } else
                if(GameCanvas.gameStatus == 26)
                {
                    idx = 1;
                } else
                if(GameCanvas.gameStatus == 27)
                {
                    if(bag[row][0] / 10 != cursors[2])
                    {
                        idx = 2;
                    } else
                    {
                        idx = 1;
                    }
                }
                drawItemSlot((i + 36 + row % 4 * 32) - 27, (j + 34 + ((row - menuIndex * 4) / 4) * 30) - 20, 22, cursors[3] == row, bag[row][0], bag[row][2]);
                if(bag[cursors[3]][2] > 0)
                {
                    // The bonus of the selected bag row is drawn only when that row is occupied,
                    // in the color of its quality byte.
                    drawItemBonus(i + 50, j + 152, bag[cursors[3]][0], qualityColors[bag[cursors[3]][10]]);
                }
            }

        }
    }

    /**
     * The thumb travels over avail = 117 - 2*7 - 5 = 98 px. With current 5 and total 10 the offset
     * is 5*98/10 = 49. When current equals total it takes the full 98, which also covers a total
     * of 0 with current 0 without dividing.
     */
    public void drawScrollBar(int x, int y, int current, int total)
    {
        byte barRects[][] = {
            {
                0, 0, 7, 117
            }, {
                100, 0, 7, 5
            }
        };
        int h = 7;
        int avail = barRects[0][3] - h * 2 - barRects[1][3];
        int offset = current == total ? avail : current * avail / total;
        drawButton(x + 1, y + h + offset, 5, 5, "", false, 0, true);
    }

    /**
     * A focused button is three nested rectangles, alternating filled and outlined. An unfocused
     * one is two outlines 1 px apart. The label is centered at w/2 when textVisible is set.
     */
    public void drawButton(int i, int j, int w, int h, String label, boolean focused, int anchor, boolean textVisible)
    {
        if(focused)
        {
            Gfx.draw((byte)1, i, j, w, h, true, 20, 16765566, 11);
            Gfx.draw((byte)1, i + 1, j + 1, w - 3, h - 3, false, 20, 9193728, 11);
            Gfx.draw((byte)1, i + 2, j + 2, w - 4, h - 4, true, 20, 16765566, 11);
        } else
        {
            Gfx.draw((byte)1, i, j, w, h, false, 20, 9193728, 20);
            Gfx.draw((byte)1, i + 1, j + 1, w - 2, h - 2, false, 20, 9193728, 20);
        }
        if(textVisible)
        {
            Gfx.draw((byte)4, label, i + w / 2, j + 2, 17, anchor, 12);
        }
    }

    /**
     * Draws the coin and the gold amount with drawNumber on sheet 108, whose digits start 14 px
     * into the image (srcX 14).
     */
    public void drawGoldLabel(int i, int j, int anchor, int size)
    {
        Gfx.draw(40, i - 15, j + 40, 36, (byte)0, size);
        drawNumber(108, gold, i, j + 40, 8, 1, 36, size, 8, 14, 0, true);
    }

    /**
     * A focused slot switches its frame between source x 0 and 28 every three frames
     * (frameCounter/3 % 2), and an unfocused slot always uses 28. The icon is drawn only when
     * total is above 0, so empty bag rows show a bare frame.
     */
    public void drawItemSlot(int x, int y, int anchor, boolean focused, int id, int total)
    {
        Gfx.draw(19, x + 2, y + 3, focused ? (GameCanvas.frameCounter / 3 % 2 * 28) : 28, 0, 28, 28, 3, (byte)0, anchor);
        if(total > 0)
        {
            drawSmallIcon(id, x, y, anchor);
        }
    }

    /**
     * Icons form a grid of 10 per row, 23 px each. Id 23 is cut from column 3, row 2, at source
     * (69, 46). Ids of 50 or more draw nothing.
     */
    public static void drawSmallIcon(int id, int x, int y, int anchor)
    {
        if(id < 50)
        {
            Gfx.draw(60, x, y, 23 * (id % 10), 23 * (id / 10), 23, 23, 3, (byte)0, anchor);
        }
    }

    /**
     * In status 26 the shown price is a third of the list price, the same amount that selling in
     * handleActionKey adds to gold. Otherwise the full price is shown.
     */
    public void drawItemName(int x, int y, int id, int color, int depth)
    {
        Gfx.draw((byte)4, itemNames[id], x - 3, y, 17, color, depth);
        if(itemPrices[id] != 0)
        {
            if(GameCanvas.gameStatus == 26)
            {
                drawNumberLeft(110, itemPrices[id] / 3, x + 30 + 10, y + 15, 8, 1, 36, 15, 11, 0, true);
            } else
            {
                drawNumberLeft(110, itemPrices[id], x + 28 + 10, y + 15, 8, 1, 36, 15, 11, 0, true);
            }
        }
    }

    /**
     * Draws only the name of item id, in the given color and layer. drawEquipment uses it for the
     * equipped rows.
     */
    public void drawItemLabel(int i, int j, int id, int color, int layer)
    {
        Gfx.draw((byte)4, itemNames[id], i - 3, j, 17, color, layer);
    }

    /**
     * Uses the same digit splitting as drawNumber, but each digit is cut from source x digit*len
     * with no srcX offset. The ten-entry buffer holds any non-negative int, whose largest value
     * has ten digits.
     */
    public static int drawNumberLeft(int id, int num, int x, int y, int len, int gap, int anchor, int depth, 
            int height, int srcY, boolean leftAlign)
    {
        int digits = 0;
        int buf[] = new int[10];
        do
        {
            buf[digits++] = num % 10;
            num /= 10;
        } while(num > 0);
        if(leftAlign)
        {
            for(int i = 0; i < digits; i++)
            {
                Gfx.draw(id, x + i * (len + gap), y, buf[(digits - 1) - i] * len, srcY, len, height, anchor, (byte)0, depth);
            }

            return digits;
        }
        return digits;
    }

    /**
     * The id range picks the column shown: ids 0..9 show attack (column 3), 10..19 defense (4),
     * 20..29 column 6, 30 column 7 and 31 column 8. Type is id/10, and id 31 uses type + 1 so it
     * is labelled with statNames[4]. Other ids draw nothing.
     */
    public void drawItemBonus(int i, int j, int id, int color)
    {
        int type = itemTable[id][0] / 10;
        if(id < 10)
        {
            drawBonusText(i, j, type, itemTable[id][3], color);
        } else
        if(id < 20 && id >= 10)
        {
            drawBonusText(i, j, type, itemTable[id][4], color);
        } else
        if(id < 30 && id >= 20)
        {
            drawBonusText(i, j, type, itemTable[id][6], color);
        } else
        if(id == 30)
        {
            drawBonusText(i, j, type, itemTable[id][7], color);
        } else
        if(id == 31)
        {
            drawBonusText(i, j, type + 1, itemTable[id][8], color);
        }
    }

    /**
     * In status 26 the selected bag row's quality, and in status 58 the equipped row at pageIndex,
     * add a red extra: bonus/2 at quality 1, bonus at 2 and bonus*2 at 3. For a base of 20 that
     * shows +10, +20 and +40, the same extras applyEquipBonuses adds on top of the base.
     */
    public void drawBonusText(int x, int y, int type, int bonus, int color)
    {
        // The '%' suffix is for types 3 and 4, the stats of ids 30 and 31.
        Gfx.draw((byte)4, new StringBuffer().append(statNames[type]).append("+").append(bonus).append(type < 3 ? "" : "%").toString(), x - 50, y, 36, color, 15);
        if(GameCanvas.gameStatus == 26)
        {
            if(bag[cursors[3]][10] == 1)
            {
                Gfx.draw((byte)4, new StringBuffer().append("+").append(bonus / 2).toString(), x + 25, y, 36, 16711680, 15);
            } else
            if(bag[cursors[3]][10] == 2)
            {
                Gfx.draw((byte)4, new StringBuffer().append("+").append(bonus).toString(), x + 25, y, 36, 16711680, 15);
            } else
            if(bag[cursors[3]][10] == 3)
            {
                Gfx.draw((byte)4, new StringBuffer().append("+").append(bonus * 2).toString(), x + 25, y, 36, 16711680, 15);
            }
        }
        if(GameCanvas.gameStatus == 58)
        {
            if(equipped[pageIndex][10] == 1)
            {
                Gfx.draw((byte)4, new StringBuffer().append("+").append(bonus / 2).toString(), x + 25, y, 36, 16711680, 15);
            } else
            if(equipped[pageIndex][10] == 2)
            {
                Gfx.draw((byte)4, new StringBuffer().append("+").append(bonus).toString(), x + 25, y, 36, 16711680, 15);
            } else
            if(equipped[pageIndex][10] == 3)
            {
                Gfx.draw((byte)4, new StringBuffer().append("+").append(bonus * 2).toString(), x + 25, y, 36, 16711680, 15);
            }
        }
    }

    public void handleBagKey(int key, boolean flag)
    {
        switch(key)
        {
        case -7: 
            menuIndex = 0;
            pageIndex = 0;
            GameCanvas.setStatus((byte)11);
            break;

        case -6: 
        case -5: 
        case 53:
            if(flag)
            {
                // Shop cells above 32 have no item, so confirm does nothing there.
                if(cursors[3] > 32)
                {
                    return;
                }
                GameCanvas.setStatus((byte)28);
                break;
            }
            if(bag[cursors[3]][2] < 1)
            {
                return;
            }
            // In status 27 the grid picks equipment for row cursors[2]. Only an item whose id/10
            // matches that row is equipped, and any other confirm does nothing. Outside status 27
            // confirm opens status 29.
            if(GameCanvas.gameStatus == 27)
            {
                if(bag[cursors[3]][0] / 10 == cursors[2])
                {
                    GameCanvas.showText(new String[] {
                        new StringBuffer().append("你装备了").append(itemNames[bag[cursors[3]][0]]).toString()
                    }, (byte)25);
                    moveItem(cursors[3], bag, equipped, cursors[2]);
                    applyEquipBonuses();
                    menuIndex = 0;
                    pageIndex = 0;
                }
                break;
            }
            GameCanvas.setStatus((byte)29);
            break;

        case -4: 
        case 54:
            if(cursors[3] < bag.length - 1)
            {
                if(cursors[3] % 4 == 3)
                {
                    if(pageIndex < 2)
                    {
                        pageIndex++;
                    } else
                    if(menuIndex < menuCount - 3)
                    {
                        pageIndex = 2;
                        menuIndex++;
                    }
                }
                cursors[3]++;
            }
            break;

        case -3: 
        case 52:
            if(cursors[3] != 0)
            {
                if(cursors[3] % 4 == 0)
                {
                    if(pageIndex > 0)
                    {
                        pageIndex--;
                    } else
                    if(menuIndex > 0)
                    {
                        pageIndex = 0;
                        menuIndex--;
                    }
                }
                cursors[3]--;
            }
            break;

        case -2: 
        case 56:
            // Moving down adds 4 while the cursor stays below bag.length - 4, keeping it inside
            // the 36 rows.
            if(cursors[3] < bag.length - 4)
            {
                cursors[3] += 4;
            }
            if(pageIndex < 2)
            {
                pageIndex++;
            } else
            if(menuIndex < menuCount - 3)
            {
                pageIndex = 2;
                menuIndex++;
                if(menuIndex > 7)
                {
                    menuIndex = 7;
                }
            }
            break;

        case -1:
        case 50:
            if(cursors[3] > 3)
            {
                cursors[3] -= 4;
            }
            if(pageIndex > 0)
            {
                pageIndex--;
            } else
            if(menuIndex > 0)
            {
                pageIndex = 0;
                menuIndex--;
            }
            break;
        }
    }

    /**
     * Empties every bag and equipped row by zeroing only its count byte. The other bytes stay, but
     * the occupancy checks only look at byte 2.
     */
    static void clearItems()
    {
        for(int i = 0; i < equipped.length; i++)
        {
            equipped[i][2] = 0;
        }

        for(int i = 0; i < bag.length; i++)
        {
            bag[i][2] = 0;
        }

    }

    /**
     * Moves row i of from into row j of to. For an empty target, all 15 bytes are copied and the
     * source row then goes through removeItem. For an occupied target, the two rows are swapped,
     * so the previously equipped item returns to the bag at the same index.
     */
    public void moveItem(int i, byte from[][], byte to[][], int j)
    {
        if(to[j][2] == 0)
        {
            for(int k = 0; k < ROW_LENGTH; k++)
            {
                to[j][k] = from[i][k];
            }

            // removeItem keeps the source array packed, and for a stack it only lowers the count.
            removeItem(i, from);
            return;
        }
        // target slot is occupied: swap the two entries
        byte swap[] = new byte[ROW_LENGTH];
        for(int k = 0; k < ROW_LENGTH; k++)
        {
            swap[k] = to[j][k];
            to[j][k] = from[i][k];
            from[i][k] = swap[k];
        }

    }

    /**
     * Removes one unit from row i. A stack only loses one from its count. A single item is removed
     * by shifting every later occupied row up one place, so the array stays packed for countItems.
     * An empty array is left untouched.
     */
    public static void removeItem(int i, byte items[][])
    {
        byte count = countItems(items);
        if(count < 1)
        {
            return;
        }
        if(items[i][2] > 1)
        {
            items[i][2]--;
            return;
        }
        // If the first stone row (id 32) is the row being removed and lies before the cursor, the
        // shift moves the selected item up one row. The cursor follows it: with the stone at row 2
        // and the cursor at 5, the item moves to row 4 and the cursor becomes 4.
        if(indexOfItem(32, bag) == i && i < cursors[3])
        {
            cursors[3]--;
        }
        // When every row is occupied there is no empty row after the run to copy from. The rows
        // are shifted up to count - 2, and the last row's count is zeroed.
        if(count == items.length)
        {
            for(int j = i; j < count - 1; j++)
            {
                for(int k = 0; k < ROW_LENGTH; k++)
                {
                    items[j][k] = items[j + 1][k];
                }

            }

            items[count - 1][2] = 0;
            return;
        }
        try
        {
            // Row count is the first empty row, so copying it into row count - 1 leaves an empty
            // row at the end of the run.
            for(int j = i; j < count; j++)
            {
                for(int k = 0; k < ROW_LENGTH; k++)
                {
                    items[j][k] = items[j + 1][k];
                }

            }

        }
        catch(Exception exception)
        {
            System.out.println("i:");
        }
    }

    /**
     * Counts the leading occupied rows and stops at the first empty one. Counts of [1, 2, 0, 1]
     * give 2, which is also the index where the next item can be added.
     */
    public static byte countItems(byte items[][])
    {
        byte count = 0;
        for(int i = 0; i < items.length && items[i][2] >= 1; i++)
        {
            count++;
        }

        return count;
    }

    public static int indexOfItem(int i, byte items[][])
    {
        if(items.length <= 0)
        {
            return -1;
        }
        for(int j = 0; j < items.length; j++)
        {
            // Matches an occupied row (count byte 1 or more) with that id. Returns the first match,
            // or -1 if there is none.
            if(items[j][0] == i && items[j][2] >= 1)
            {
                return j;
            }
        }

        return -1;
    }

    /**
     * Draws the shop grid behind a yes/no box. The choices sit 35 px apart, and cursors[0] marks
     * the highlighted one.
     */
    public void drawConfirmDialog(int x, int j)
    {
        drawItemGrid(x - 20, j - 30, true);
        Gfx.draw(103, x, j, 0, 0, 74, 15, 20, (byte)0, 2 * 20);
        String labels[] = {
            "是", "否"
        };
        byte choices[] = {
            0, 1
        };
        int iconRects[][] = {
            {
                0, 31, 14, 14
            }, {
                28, 31, 14, 14
            }, {
                14, 31, 14, 14
            }, {
                42, 31, 14, 14
            }
        };
        for(int i = 0; i < choices.length; i++)
        {
            // Unselected choices get the plain background and icons iconRects[2] or [3]. The
            // selected choice is drawn afterwards with iconRects[cursors[0]] and the highlighted
            // background.
            if(i != cursors[0])
            {
                Gfx.draw(103, x + 7 + (14 + 21) * i, j + 20, 0, 45, 22, 16, 20, (byte)0, 39);
                Gfx.draw(103, x + 12 + (14 + 21) * i, j + 20, iconRects[i + 2], 20, (byte)0, 2 * 20);
            }
        }

        Gfx.draw(103, x + 12 + (14 + 21) * cursors[0], j + 20, iconRects[cursors[0]], 20, (byte)0, 2 * 20);
        Gfx.draw(103, x + 7 + (14 + 21) * cursors[0], j + 20, 22, 45, 22, 16, 20, (byte)0, 39);
        drawPanelFrame(x - 2, j - 10, 4, 0, 71, 70 - 30, 0, new int[] {
            0, 0, -3, 53 + 20 + 5
        }, new int[] {
            5, 53, 50, 50
        }, 70, 50, -1, 2, 80, 50, 26, 28);
    }

    /**
     * Draws image 157 at (x + 45, y - 10) on the given layer.
     */
    public void drawPanelFrame(int x, int y, int count, int start, int width, int height, int spacing, int offsetsX[], 
            int offsetsY[], int boxWidth, int boxHeight, int border, int style, int textWidth, int textHeight, int state, int layer)
    {
        Gfx.draw(157, x + 45, y - 10, 17, (byte)0, layer);
    }

    /**
     * Increments the count byte and stamps the id and quality, so an empty row ends with count 1.
     * The caller picks index, and handleBuyKey uses countItems to keep the row inside the packed
     * run.
     */
    public static void addItem(int index, byte items[][], byte type, byte value)
    {
        items[index][2]++;
        items[index][0] = type;
        items[index][10] = value;
    }

    /**
     * Draws the shop grid with a result banner and a frame image over it.
     */
    public void drawBoughtNotice(int x, int j)
    {
        drawItemGrid(x - 20, j - 30, true);
        Gfx.draw(102, x + 10, j + 20, 0, 32, 58, 16, 20, (byte)0, 2 * 20);
        Gfx.draw(101, x - 30, j + 10, 20, (byte)0, 13 * 3);
    }

    /**
     * Any of the confirm or back keys returns to status 46.
     */
    public void handleBoughtKey(int key)
    {
        switch(key)
        {
        case -7: 
        case -6: 
        case -5: 
        case 53:
            GameCanvas.setStatus((byte)46);
            break;

        default:
            break;
        }
    }

    /**
     * Draws the four action buttons 26 px apart, highlighting the row in cursors[5].
     */
    public void drawActionMenu(int i, int j, boolean flag)
    {
        byte actions[] = {
            0, 1, 2, 3
        };
        for(int row = 0; row < actions.length; row++)
        {
            drawActionButton(i + 120, (j + 30) + 26 * row, row == cursors[5], actions[row]);
        }

    }

    /**
     * Cuts button id from image 18, 14 px per button. A focused button gets arrow images 32 px to
     * each side, the left one flipped.
     */
    public void drawActionButton(int i, int j, boolean focused, int id)
    {
        String labels[] = {
            "使用", "卖出", "强化", "取消"
        };
        Gfx.draw(18, i, j, 0, 14 * id, 26, 14, 17, (byte)0, 2 * 5);
        Gfx.draw(94, Screen.cameraX + 0, Screen.cameraY + 0, 20, (byte)0, 0);
        if(focused)
        {
            Gfx.draw(97, i + 32, j, 24, (byte)0, 20);
            Gfx.draw(97, i - 32, j, 20, (byte)1, 20);
        }
    }

    /**
     * True only when saveOn is false, the selected bag item's id is below 32, firstEnhanceDone is
     * 0 and the item's quality is 0. While it holds, use and sell show a prompt instead of acting.
     */
    boolean canEnhance()
    {
        return !saveOn && bag[cursors[3]][0] < 32 && game.firstEnhanceDone == 0 && bag[cursors[3]][10] == 0;
    }

    /**
     * Runs the action menu for the selected bag row: use equips it, sell converts it to gold,
     * upgrade opens status 35, and cancel returns to status 26. cursors[5] wraps over the four
     * rows in both directions.
     */
    public void handleActionKey(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)26);
            break;

        case -6: 
        case -5: 
        case 53:
            switch(cursors[5])
            {
            case 0:
                if(canEnhance())
                {
                    GameCanvas.showText(new String[] {
                        "请选择强化！"
                    }, (byte)26);
                } else
                if(bag[cursors[3]][0] == 32)
                {
                    GameCanvas.showText(new String[] {
                        "无法使用材料"
                    }, (byte)26);
                } else
                {
                    GameCanvas.showText(new String[] {
                        new StringBuffer().append("你装备了").append(itemNames[bag[cursors[3]][0]]).toString()
                    }, (byte)26);
                    // The item goes to equipped row id/10. Ids 0..9 go to row 0, 10..19 to row 1
                    // and 20..29 to row 2. The grid cursor and scroll then restart at the first
                    // cell.
                    moveItem(cursors[3], bag, equipped, bag[cursors[3]][0] / 10);
                    applyEquipBonuses();
                    menuIndex = 0;
                    pageIndex = 0;
                    cursors[3] = 0;
                }
                break;

            case 1:
                if(canEnhance())
                {
                    GameCanvas.showText(new String[] {
                        "请选择强化！"
                    }, (byte)26);
                    break;
                }
                GameCanvas.showText(new String[] {
                    new StringBuffer().append("你卖出了").append(itemNames[bag[cursors[3]][0]]).toString()
                }, (byte)26);
                // The sale adds a third of the list price with integer division, so an item priced
                // 105 sells for 35.
                gold += itemPrices[bag[cursors[3]][0]] / 3;
                removeItem(cursors[3], bag);
                break;

            case 2:
                if(bag[cursors[3]][0] == 32)
                {
                    GameCanvas.showText(new String[] {
                        "无法强化材料！"
                    }, (byte)26);
                } else
                {
                    GameCanvas.setStatus((byte)35);
                }
                break;

            case 3:
                GameCanvas.setStatus((byte)26);
                break;
            }
            break;

        case -2: 
        case 56:
            if(cursors[5] < 3)
            {
                cursors[5]++;
            } else
            {
                cursors[5] = 0;
            }
            break;

        case -1: 
        case 50:
            if(cursors[5] > 0)
            {
                cursors[5]--;
            } else
            {
                cursors[5] = 3;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Shows the selected item, a stone icon, the cost and the success percent. The cost is price *
     * (quality + 1), so an item priced 200 at quality 1 shows 400. Quality 3 shows 0, and the same
     * cost formula is checked in handleEnhanceConfirm and charged in drawEnhanceProgress.
     */
    public void drawEnhancePanel(int x, int y)
    {
        drawTitle(x + 5, y - 13, 3);
        Gfx.draw(119, x + 5, y + 16, 20, (byte)0, 4 * 3);
        Gfx.draw(120, x + 5, y + 44, 20, (byte)0, 4 * 3);
        Gfx.draw(121, x + 5, y + 95, 20, (byte)0, 4 * 3);
        byte options[] = {
            0, 1
        };
        for(int i = 0; i < options.length; i++)
        {
            if(i == cursors[10])
            {
            }
        }

        Gfx.draw(98, Screen.cameraX + 120, Screen.cameraY + 160 - 20, 3, (byte)0, 1);
        drawSmallIcon(bag[cursors[3]][0], x + 42, y + 75, 30);
        Gfx.draw(60, x + 113, y + 75, 46, 69, 23, 23, 3, (byte)0, 2 * 15);
        drawNumberLeft(109, bag[cursors[3]][10] > 2 ? 0 : itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1), x + 80, y + 104, 8, 0, 20, 40, 9, 0, true);
        // successChances is indexed by the item's quality byte (0..3). Its first three values equal
        // the success thresholds in drawEnhanceProgress, so the two must change together. Quality
        // 3 shows 0.
        drawNumberLeft(109, successChances[bag[cursors[3]][10]], x + 80, y + 128, 8, 0, 20, 40, 9, 0, true);
        Gfx.draw(2, x + 105, y + 125, 20, (byte)0, 4 * 10);
    }

    /**
     * The back key returns to status 26. Confirm starts the enhancement by switching to status 55
     * once its checks pass.
     */
    public void handleEnhanceConfirm(int key)
    {
        switch(key)
        {
        case -7: 
            GameCanvas.setStatus((byte)26);
            break;

        case -6: 
        case -5: 
        case 53:
            // When game.firstEnhanceDone != 0, the quality cap, the gold cost and a stone are all
            // checked before the enhancement starts. Otherwise only the stone is checked.
            if(game.firstEnhanceDone != 0)
            {
                // A quality above 3 is clamped back to 3 before the max-level message is shown.
                if(bag[cursors[3]][10] >= 3)
                {
                    bag[cursors[3]][10] = 3;
                    GameCanvas.showText(new String[] {
                        "已强化至最高等级！"
                    }, (byte)26);
                    break;
                }
                if(gold < itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1))
                {
                    GameCanvas.showText(new String[] {
                        "金钱不足！"
                    }, (byte)26);
                    break;
                }
                if(indexOfItem(32, bag) == -1)
                {
                    GameCanvas.showText(new String[] {
                        "强化石不足！"
                    }, (byte)26);
                    break;
                }
                GameCanvas.setStatus((byte)55);
            } else
            if(indexOfItem(32, bag) == -1)
            {
                GameCanvas.showText(new String[] {
                    "强化石不足！"
                }, (byte)26);
            } else
            {
                GameCanvas.setStatus((byte)55);
            }
            break;

        default:
            return;
        }
    }

    /**
     * Each call advances enhanceTicks and draws a progress bar. The tenth call rolls 0..99 and
     * applies the outcome for the item's current quality, then switches to status 56 on success or
     * 57 on failure. An item already at quality 3 is clamped and reported without rolling.
     */
    public void drawEnhanceProgress(int i, int j)
    {
        if(bag[cursors[3]][10] >= 3)
        {
            bag[cursors[3]][10] = 3;
            GameCanvas.showText(new String[] {
                "已强化至最高等级！"
            }, (byte)26);
            return;
        }
        enhanceTicks++;
        Gfx.draw(130, (Screen.cameraX + 120) - 48, (320 + Screen.cameraY) - 200, 0, 0, 88, 14, 20, (byte)0, 20);
        // The bar width is 88 * ticks / 9, so it grows by about 9 px per call and reaches the full
        // 88 px at tick 9, one call before the roll.
        Gfx.draw(130, (Screen.cameraX + 120) - 48, (320 + Screen.cameraY) - 199, 0, 14, (88 * enhanceTicks) / 9, 9, 20, (byte)0, 20);
        if(enhanceTicks >= 10)
        {
            enhanceTicks = 0;
            // Success needs a roll below 90 at quality 0, below 50 at quality 1 and below 30 at
            // quality 2. Gold and one stone (id 32) are used up on success and on failure alike.
            // At quality 0 with game.firstEnhanceDone == 0 the upgrade always succeeds, once: it
            // sets firstEnhanceDone.
            int roll = game.randomBelow(100);
            // success chance drops with each quality level
            switch(bag[cursors[3]][10])
            {
            case 0:
                if(game.firstEnhanceDone != 0)
                {
                    if(roll < 90)
                    {
                        // Gold is charged before the quality byte is raised, so the cost uses the
                        // old quality: price * 1 here.
                        gold -= itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1);
                        bag[cursors[3]][10]++;
                        // The stone is removed after the quality byte is written. If the stone row
                        // lies before the cursor, removeItem shifts the enhanced item up and moves
                        // cursors[3] with it.
                        removeItem(indexOfItem(32, bag), bag);
                        GameCanvas.setStatus((byte)56);
                    } else
                    {
                        gold -= itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1);
                        removeItem(indexOfItem(32, bag), bag);
                        GameCanvas.setStatus((byte)57);
                    }
                } else
                {
                    gold -= itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1);
                    bag[cursors[3]][10]++;
                    removeItem(indexOfItem(32, bag), bag);
                    game.firstEnhanceDone = 1;
                    GameCanvas.setStatus((byte)56);
                }
                break;

            case 1:
                if(roll < 50)
                {
                    gold -= itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1);
                    bag[cursors[3]][10]++;
                    removeItem(indexOfItem(32, bag), bag);
                    GameCanvas.setStatus((byte)56);
                } else
                {
                    gold -= itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1);
                    removeItem(indexOfItem(32, bag), bag);
                    GameCanvas.setStatus((byte)57);
                }
                break;

            case 2:
                if(roll < 30)
                {
                    gold -= itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1);
                    bag[cursors[3]][10]++;
                    removeItem(indexOfItem(32, bag), bag);
                    GameCanvas.setStatus((byte)56);
                } else
                {
                    gold -= itemPrices[bag[cursors[3]][0]] * (bag[cursors[3]][10] + 1);
                    removeItem(indexOfItem(32, bag), bag);
                    GameCanvas.setStatus((byte)57);
                }
                break;

            default:
                GameCanvas.showText(new String[] {
                    "已强化至最高等级！"
                }, (byte)26);
                break;
            }
        }
    }

    /**
     * Draws the enhancement panel offset by 40 px with the success banner (source y 0) and a frame
     * image.
     */
    public void drawEnhanceSuccess(int x, int j)
    {
        drawEnhancePanel(x - 40, j - 40);
        Gfx.draw(102, x - 7, j + 20, 0, 0, 109, 16, 20, (byte)0, 2 * 20);
        Gfx.draw(101, x - 30, j + 10, 20, (byte)0, 13 * 3);
    }

    /**
     * Any of the confirm or back keys returns to the enhancement panel in status 35.
     */
    public void handleEnhanceResultKey(int key)
    {
        switch(key)
        {
        case -7: 
        case -6: 
        case -5: 
        case 53:
            GameCanvas.setStatus((byte)35);
            break;

        default:
            break;
        }
    }

    /**
     * The same layout as drawEnhanceSuccess, with the banner cut from source y 16.
     */
    public void drawEnhanceFailure(int x, int j)
    {
        drawEnhancePanel(x - 40, j - 40);
        Gfx.draw(102, x - 8, j + 20, 0, 16, 109, 16, 20, (byte)0, 2 * 20);
        Gfx.draw(101, x - 30, j + 10, 20, (byte)0, 13 * 3);
    }

    /**
     * Draws the three equipment rows 40 px apart, the name of each occupied row in its quality
     * color, a highlight on row pageIndex, and the bonus of the highlighted row when it is
     * occupied. The icons are drawn last by drawEquippedIcons.
     */
    public void drawEquipment(int i, int j)
    {
        Gfx.draw(98, Screen.cameraX + 120, Screen.cameraY + 160 - 20, 3, (byte)0, 1);
        Gfx.draw(7, Screen.cameraX + 120 - 45, 48, 20, (byte)0, 1);
        Gfx.draw(6, Screen.cameraX + 120 - 15, 51, GameCanvas.buttonRects[3], 20, (byte)0, 1);
        Gfx.draw(129, Screen.cameraX + 200, Screen.cameraY + 298, 40, 0, 39, 19, 20, (byte)0, 1);
        for(int row = 0; row < equipped.length; row++)
        {
            Gfx.draw(176, Screen.cameraX + 60, (Screen.cameraY + 80) + row * 40, buttonRects[2], 20, (byte)0, 1);
            Gfx.draw(176, Screen.cameraX + 110, (Screen.cameraY + 80) + row * 40, buttonRects[0], 20, (byte)0, 1);
            if(equipped[row][2] > 0)
            {
                drawItemLabel(Screen.cameraX + 150, (Screen.cameraY + 83) + row * 40, equipped[row][0], qualityColors[equipped[row][10]], 2);
            }
            Gfx.draw(176, Screen.cameraX + 110, Screen.cameraY + 80 + pageIndex * 40, buttonRects[1], 20, (byte)0, 1);
            Gfx.draw(176, Screen.cameraX + 45, Screen.cameraY + 200, buttonRects[3], 20, (byte)0, 1);
            if(equipped[pageIndex][2] > 0)
            {
                drawItemBonus(i + 60, j + 172, equipped[pageIndex][0], qualityColors[equipped[pageIndex][10]]);
            }
        }

        drawEquippedIcons(i, j);
    }

    /**
     * Draws the icon of each occupied equipped row on layer 1000, beside the row labels of
     * drawEquipment.
     */
    public void drawEquippedIcons(int i, int j)
    {
        // These offsets follow the 40-px row spacing of drawEquipment.
        short offsets[][] = {
            {
                30, 33
            }, {
                30, 73
            }, {
                30, 113
            }
        };
        for(int row = 0; row < 3; row++)
        {
            if(equipped[row][2] > 0)
            {
                drawSmallIcon(equipped[row][0], i + offsets[row][0], j + offsets[row][1], 1000);
            }
        }

    }

}
