import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.audio.Gfx;
import app.audio.MidiPlaylist;
import app.audio.Screen;

/**
 * The game's only screen. GameMIDlet's thread calls repaint, so all the game logic runs from
 * paint: the current screen's update and draws, then the Gfx queue is painted. gameStatus is the
 * current screen; a change is acted on at the start of the next frame, by comparing it with the
 * previous frame's value, since callers write the details of the change after setStatus and
 * Game.startDialog writes gameStatus directly.
 *
 * The canvas's own screens: 0 logo, 1 title, 3 loading a chapter, 12 message box (showText,
 * showNotice), 45 special goods. The rest are Game's and GameUi's numbers.
 */
public class GameCanvas extends Canvas {
    static GameCanvas instance;
    static Game gameWorld;
    GameUi playerStats;
    int lastKey;

    static byte gameStatus = 0;
    static int lastStatus = -1;
    static int stateTimer;
    static int frameCounter;

    // Dialog (Game.startDialog): dialogId, its line dialogLine, textScroll characters shown.
    static byte dialogId;
    static int dialogLine;
    static int textScroll;

    // Written by GameUi: forgeConfirmed is the forge's confirm latch, read by GameUi.drawForge.
    static boolean forgeConfirmed;
    static boolean weaponForged;
    static boolean armourForged;
    static boolean forgeOpened;

    // Saved by GameUi.saveGame; the lengths are part of the save format.
    static int[] eventDone = new int[6];
    static byte[] levelUnlocked = new byte[6]; // per chapter: 0 locked, 2 open, 1 cleared
    static byte[] bestRanks = new byte[3]; // best challenge kill counts, highest first
    static byte maxHealth;
    static byte skillTimer;
    static int lastScore; // kill count of the last challenge

    static int killCount;
    static int levelPointer; // chapter 0..5, names MapView.regionName

    /**
     * Source rectangles {x, y, width, height} of the title strips in image 6.
     */
    static int[][] buttonRects = {{0, 0, 40, 16}, {0, 16, 40, 16}, {0, 32, 40, 16}, {0, 48, 30, 16}};

    /**
     * The story text is missing: one placeholder line per dialog id Game.startDialog is given.
     */
    static final String[][] DIALOGS = {
            {"Dialog 0"}, {"Dialog 1"}, {"Dialog 2"}, {"Dialog 3"}, {"Dialog 4"}, {"Dialog 5"},
            {"Dialog 6"}, {"Dialog 7"}, {"Dialog 8"}, {"Dialog 9"}, {"Dialog 10"}, {"Dialog 11"},
            {"Dialog 12"}, {"Dialog 13"}, {"Dialog 14"}, {"Dialog 15"}, {"Dialog 16"}, {"Dialog 17"},
            {"Dialog 18"}, {"Dialog 19"}, {"Dialog 20"}, {"Dialog 21"}, {"Dialog 22"}, {"Dialog 23"},
            {"Dialog 24"}, {"Dialog 25"}, {"Dialog 26"}, {"Dialog 27"}, {"Dialog 28"}, {"Dialog 29"},
            {"Dialog 30"}, {"Dialog 31"}, {"Dialog 32"}, {"Dialog 33"}, {"Dialog 34"}, {"Dialog 35"},
            {"Dialog 36"}, {"Dialog 37"}, {"Dialog 38"}};

    static final String[] TITLE_MENU = {"New game", "Continue", "Challenge", "More games", "Exit"};
    static final String[] GAME_MENU = {"Equipment", "Bag", "Shop", "Special goods", "Forge", "Save",
            "Back to fight", "Back to title"};
    static final String[] FALLEN_MENU = {"Retry", "Title"};
    /**
     * What each 14-pixel row of the notice strip says, as GameUi's calls of showNotice use them.
     */
    static final String[] NOTICES = {"Bought", "Armour reinforced", "Weapon polished", "Jewel inlaid",
            "Not enough gold", "Maximum reached", "Already bought"};

    static int menuCursor;
    static int nextChapter;
    static String[] popupLines;
    static int popupImage = -1;
    static int[] popupRect;
    static byte popupReturn;
    static boolean[] keysDown = new boolean[66]; // key codes -8..57
    static MidiPlaylist music;

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        gameWorld = new Game();
        Game.player.level = 1; // also when Continue finds no save
        playerStats = new GameUi(gameWorld);
        playerStats.initData();
        music = new MidiPlaylist(new String[]{"title.mid", "fight.mid"}, new int[]{-1, -1});
    }

    static void setStatus(byte status) {
        gameStatus = status;
    }

    protected void paint(Graphics g) {
        // Screens the code names but nothing draws: 25 after equipping, 44 on leaving the forge,
        // 33 when the shop's gold runs short.
        if (gameStatus == 25) {
            gameStatus = 58;
        } else if (gameStatus == 44) {
            gameStatus = 11;
        } else if (gameStatus == 33) {
            showText(new String[]{"Not enough gold"}, (byte) 46);
        }
        if (gameStatus != lastStatus) {
            enter(lastStatus, gameStatus);
            lastStatus = gameStatus;
        }
        int cx = Screen.cameraX;
        int cy = Screen.cameraY;
        if (gameStatus != 7 && gameStatus != 52) {
            drawBackground(g, 0);
        }
        switch (gameStatus) {
            case 0:
                Gfx.draw((byte) 4, "Logo", cx + 120, cy + 150, 17, 0xFFFFFF, 1);
                if (++stateTimer > 30) {
                    setStatus((byte) 1);
                }
                break;
            case 1:
                drawMenu(TITLE_MENU, 80, 110, 5);
                break;
            case 3:
                Gfx.draw((byte) 4, "Loading...", cx + 120, cy + 150, 17, 0xFFFFFF, 1);
                // The text is painted once before the load holds up the frame.
                if (stateTimer++ > 0) {
                    loadChapter(nextChapter);
                    setStatus((byte) 7);
                }
                break;
            case 52: {
                // Next screen of the chapter: the target is read before onSceneChange, and scene 8
                // is left out, since loadLevel would reset the step to 0.
                int target = Game.screen.targetStep;
                Game.player.restorePosition();
                MapView.curPointer = (short) target;
                gameWorld.onSceneChange(5);
                gameWorld.spawnActors();
                snapCamera();
                gameStatus = 7;
                lastStatus = 7;
            }
            // falls through: the new screen is played in the same frame
            case 7:
                Game.player.handleInput();
                gameWorld.update();
                drawBackground(g, 0);
                gameWorld.render(g, true);
                break;
            case 10:
                gameWorld.render(g, true);
                drawDialog();
                break;
            case 11:
                playerStats.drawMainMenu(cx, cy);
                drawMenu(GAME_MENU, 16, 232, 4);
                break;
            case 12:
                drawScreen(popupReturn);
                drawPopup();
                break;
            case 13:
                MapView.drawPanel(cx, cy);
                scrollRoute();
                break;
            case 15:
                drawFallen();
                break;
            case 47:
                playerStats.drawForge(g);
                break;
            case 53:
                clearChapter();
                break;
            case 55:
                playerStats.drawEnhancePanel(cx + 50, cy + 80);
                playerStats.drawEnhanceProgress(cx, cy);
                break;
            default:
                drawScreen(gameStatus);
                break;
        }
        Gfx.paint(g);
        frameCounter++;
    }

    /**
     * The one-off work of a new screen, done on its first frame.
     */
    void enter(int from, int to) {
        stateTimer = 0;
        switch (to) {
            case 0:
                music.loadLogoMusic();
                break;
            case 1:
                menuCursor = 0;
                break;
            case 15:
                menuCursor = 0;
                if (Game.levelId == 55) {
                    recordChallenge();
                }
                break;
            case 11:
                if (from == 7) {
                    menuCursor = 0;
                }
                // What the forge and the scroll bought shows on the sheet and in the fight.
                playerStats.applyEquipBonuses();
                break;
            case 13:
                Game.screen.clampCamera();
                break;
            case 26:
            case 46:
                if (from == 11) {
                    openBag();
                }
                break;
            case 27:
                openBag();
                break;
            case 28:
            case 45:
                GameUi.cursors[0] = 0;
                break;
            case 47:
            case 58:
                playerStats.pageIndex = 0;
                break;
        }
        int track = trackFor(to);
        if (track != trackFor(from)) {
            if (track < 0) {
                MidiPlaylist.stopMusic();
            } else {
                MidiPlaylist.playTrack(track);
            }
        }
    }

    /**
     * The music of a screen: 0 on the title, 1 while a chapter is being played, -1 none.
     */
    static int trackFor(int status) {
        if (status == 1) {
            return 0;
        }
        if (status == 7 || status == 10 || status == 13 || status == 52) {
            return 1;
        }
        return -1;
    }

    void openBag() {
        GameUi.cursors[3] = 0;
        GameUi.menuIndex = 0;
        playerStats.pageIndex = 0;
    }

    /**
     * The GameUi screens that only draw, also shown behind a message box.
     */
    void drawScreen(int status) {
        int cx = Screen.cameraX;
        int cy = Screen.cameraY;
        switch (status) {
            case 11:
                playerStats.drawMainMenu(cx, cy);
                break;
            case 25:
            case 58:
                playerStats.drawEquipment(cx, cy);
                break;
            case 26:
            case 27:
                playerStats.drawItemGrid(cx + 60, cy + 70, false);
                break;
            case 28:
                playerStats.drawConfirmDialog(cx + 80, cy + 100);
                break;
            case 29:
                playerStats.drawActionMenu(cx, cy + 90, false);
                break;
            case 30:
                playerStats.drawBoughtNotice(cx + 80, cy + 100);
                break;
            case 35:
                playerStats.drawEnhancePanel(cx + 50, cy + 80);
                break;
            case 45:
                playerStats.drawGoodsShop(cx + 120, cy + 160);
                break;
            case 46:
                playerStats.drawItemGrid(cx + 60, cy + 70, true);
                break;
            case 48:
                playerStats.drawPolish(cx + 120, cy + 160);
                break;
            case 49:
                playerStats.drawReinforce(cx + 120, cy + 160);
                break;
            case 51:
                playerStats.drawInlay(cx + 120, cy + 160);
                break;
            case 56:
                playerStats.drawEnhanceSuccess(cx + 90, cy + 120);
                break;
            case 57:
                playerStats.drawEnhanceFailure(cx + 90, cy + 120);
                break;
        }
    }

    protected void keyPressed(int key) {
        if (key + 8 >= 0 && key + 8 < keysDown.length) {
            keysDown[key + 8] = true;
        }
        // A screen takes keys only once paint has entered it.
        if (gameStatus != lastStatus) {
            return;
        }
        switch (gameStatus) {
            case 0:
                setStatus((byte) 1);
                break;
            case 1:
                titleKey(key);
                break;
            case 7:
                Game.player.onKeyPressed(key);
                break;
            case 10:
                dialogKey(key);
                break;
            case 11:
                menuKey(key);
                break;
            case 12:
                setStatus(popupReturn);
                break;
            case 13:
                if (key == -7 || key == 48 || key == -5 || key == 53) {
                    setStatus((byte) 7);
                }
                break;
            case 15:
                fallenKey(key);
                break;
            case 26:
            case 27:
                playerStats.handleBagKey(key, false);
                break;
            case 28:
                playerStats.handleBuyKey(key);
                break;
            case 29:
                playerStats.handleActionKey(key);
                break;
            case 30:
                playerStats.handleBoughtKey(key);
                break;
            case 35:
                playerStats.handleEnhanceConfirm(key);
                break;
            case 45:
                goodsKey(key);
                break;
            case 46:
                playerStats.handleBagKey(key, true);
                break;
            case 47:
                playerStats.handleForgeKey(key);
                break;
            case 48:
                playerStats.handlePolishKey(key);
                break;
            case 49:
                playerStats.handleReinforceKey(key);
                break;
            case 51:
                playerStats.handleInlayKey(key);
                break;
            case 56:
            case 57:
                playerStats.handleEnhanceResultKey(key);
                break;
            case 58:
                // OK picks the slot and opens the bag to choose what goes in it.
                if (isOk(key)) {
                    GameUi.cursors[2] = playerStats.pageIndex;
                    setStatus((byte) 27);
                } else {
                    playerStats.handleEquipmentKey(key);
                }
                break;
        }
    }

    protected void keyReleased(int key) {
        if (key + 8 >= 0 && key + 8 < keysDown.length) {
            keysDown[key + 8] = false;
        }
        if (gameStatus == 7) {
            Game.player.onKeyReleased(key);
        }
    }

    static boolean isKeyDown(int key) {
        return key + 8 >= 0 && key + 8 < keysDown.length && keysDown[key + 8];
    }

    static void onKeyEvent(int key) {
        instance.lastKey = key;
    }

    static boolean isOk(int key) {
        return key == -5 || key == 53 || key == -6;
    }

    static void moveCursor(int key, int count) {
        if (key == -1 || key == 50) {
            menuCursor = (menuCursor + count - 1) % count;
        } else if (key == -2 || key == 56) {
            menuCursor = (menuCursor + 1) % count;
        }
    }

    public void showNotify() {
        int track = trackFor(gameStatus);
        if (track >= 0) {
            MidiPlaylist.playTrack(track);
        }
    }

    public void hideNotify() {
        MidiPlaylist.stopMusic();
        for (int i = 0; i < keysDown.length; i++) {
            keysDown[i] = false;
        }
        // The release of a held direction is lost with the keys, so the walk it drives ends here.
        if (gameStatus == 7) {
            Game.player.onKeyReleased(0);
        }
    }

    // ------------------------------------------------------------------ title and chapters

    void titleKey(int key) {
        moveCursor(key, TITLE_MENU.length);
        if (!isOk(key)) {
            return;
        }
        switch (menuCursor) {
            case 0:
                Game.player.level = 1;
                GameUi.clearItems();
                GameUi.gold = 100;
                GameUi.baseAttack = 100;
                GameUi.baseDefense = 50;
                GameUi.attackLevel = GameUi.defenseLevel = 1;
                GameUi.attackGain = GameUi.defenseGain = GameUi.attackBonus = GameUi.defenseBonus = 0;
                for (int i = 0; i < GameUi.slots.length; i++) {
                    GameUi.slots[i] = -1;
                }
                for (int i = 0; i < GameUi.buyCounts.length; i++) {
                    GameUi.buyCounts[i] = 0;
                }
                gameWorld.firstEnhanceDone = 0;
                for (int i = 0; i < eventDone.length; i++) {
                    eventDone[i] = 0;
                }
                for (int i = 0; i < levelUnlocked.length; i++) {
                    levelUnlocked[i] = 0;
                }
                startChapter(0);
                break;
            case 1: {
                playerStats.loadGame();
                // The last chapter opened or cleared.
                int chapter = 0;
                for (int i = 0; i < levelUnlocked.length; i++) {
                    if (levelUnlocked[i] != 0) {
                        chapter = i;
                    }
                }
                startChapter(chapter);
                break;
            }
            case 2:
                // Loaded first so that the save written at the end keeps the player's progress.
                playerStats.loadGame();
                startChapter(55);
                break;
            case 3:
                GameMIDlet.openPromoUrl(0);
                break;
            case 4:
                if (GameMIDlet.instance != null) {
                    GameMIDlet.exitGame();
                }
                break;
        }
    }

    static void startChapter(int chapter) {
        nextChapter = chapter;
        setStatus((byte) 3);
    }

    /**
     * The step each chapter's opening scene runs as (Game.checkScriptTrigger, screen 0).
     */
    static final byte[] FIRST_STEPS = {0, 8, 17, 24, 33, 40};

    /**
     * Chapter 0..5, or 55 for the challenge.
     */
    void loadChapter(int chapter) {
        Game.levelId = chapter;
        if (chapter == 55) {
            killCount = 0;
        } else {
            levelPointer = chapter;
            // The chapter plays from its opening step: earlier steps done, its own and later ones not.
            for (int i = 0; i < gameWorld.scriptFlags.length; i++) {
                gameWorld.scriptFlags[i] = (byte) (i < FIRST_STEPS[chapter] ? 1 : 0);
            }
            if (chapter > 0) {
                // Marks chapter 0's steps done and opens the exits.
                gameWorld.initScriptFlags();
            } else {
                // Exits open only once eventDone[5] is 2; nothing else sets it in chapter 0.
                eventDone[5] = 2;
            }
        }
        gameWorld.onSceneChange(2);
        gameWorld.onSceneChange(4);
        gameWorld.onSceneChange(5);
        gameWorld.onSceneChange(6);
        gameWorld.onSceneChange(8);
        gameWorld.onSceneChange(9);
        gameWorld.onSceneChange(7);
        snapCamera();
    }

    /**
     * Puts the camera where following the hero would bring it; dragCamera then clamps it.
     */
    static void snapCamera() {
        MapView.setCamera(Game.player.x - MapView.cameraOffsetX, Screen.cameraY);
        Hero.dirty = true;
    }

    void clearChapter() {
        int chapter = Game.levelId;
        levelUnlocked[chapter] = 1;
        if (chapter < 5 && levelUnlocked[chapter + 1] == 0) {
            levelUnlocked[chapter + 1] = 2;
        }
        gameWorld.clearActors();
        playerStats.saveGame();
        if (chapter < 5) {
            startChapter(chapter + 1);
        } else {
            setStatus((byte) 1);
        }
    }

    void toTitle() {
        gameWorld.clearActors();
        setStatus((byte) 1);
    }

    // ------------------------------------------------------------------ dialog

    void drawDialog() {
        String line = DIALOGS[dialogId][dialogLine];
        if (textScroll < line.length()) {
            textScroll++;
        }
        int x = Screen.cameraX + 4;
        int y = Screen.cameraY + 240;
        Gfx.draw((byte) 1, x, y, 232, 76, true, 20, 0x000000, 3000);
        Gfx.draw((byte) 1, x, y, 231, 75, false, 20, 0xFFFFFF, 3001);
        Vector rows = wrapText(line.substring(0, textScroll), 18);
        for (int i = 0; i < rows.size(); i++) {
            Gfx.draw((byte) 4, (String) rows.elementAt(i), x + 8, y + 8 + i * 18, 20, 0xFFFFFF, 3002);
        }
    }

    void dialogKey(int key) {
        if (!isOk(key)) {
            return;
        }
        String[] lines = DIALOGS[dialogId];
        if (textScroll < lines[dialogLine].length()) {
            textScroll = lines[dialogLine].length();
        } else if (dialogLine + 1 < lines.length) {
            dialogLine++;
            textScroll = 0;
        } else {
            setStatus((byte) 7);
        }
    }

    // ------------------------------------------------------------------ in-game menu, goods

    void menuKey(int key) {
        if (key == -7) {
            setStatus((byte) 7);
            return;
        }
        moveCursor(key, GAME_MENU.length);
        if (!isOk(key)) {
            return;
        }
        switch (menuCursor) {
            case 0:
                setStatus((byte) 58);
                break;
            case 1:
                setStatus((byte) 26);
                break;
            case 2:
                setStatus((byte) 46);
                break;
            case 3:
                setStatus((byte) 45);
                break;
            case 4:
                setStatus((byte) 47);
                break;
            case 5:
                playerStats.saveGame();
                showText(new String[]{"Game saved"}, (byte) 11);
                break;
            case 6:
                setStatus((byte) 7);
                break;
            case 7:
                toTitle();
                break;
        }
    }

    static void goodsKey(int key) {
        if (key == -7) {
            setStatus((byte) 11);
        } else if (key == -3 || key == 52) {
            GameUi.cursors[0] = (GameUi.cursors[0] + 2) % 3;
        } else if (key == -4 || key == 54) {
            GameUi.cursors[0] = (GameUi.cursors[0] + 1) % 3;
        } else if (isOk(key)) {
            GameUi.buyGoods(GameUi.cursors[0]);
        }
    }

    // ------------------------------------------------------------------ route map

    static void scrollRoute() {
        if (isKeyDown(52) || isKeyDown(-3)) {
            MapView.routeScrollX += 10;
        }
        if (isKeyDown(54) || isKeyDown(-4)) {
            MapView.routeScrollX -= 10;
        }
        if (isKeyDown(50) || isKeyDown(-1)) {
            MapView.routeScrollY += 10;
        }
        if (isKeyDown(56) || isKeyDown(-2)) {
            MapView.routeScrollY -= 10;
        }
        MapView.routeScrollX = Math.max(-MapView.SCROLL_WIDTH, Math.min(0, MapView.routeScrollX));
        MapView.routeScrollY = Math.max(-MapView.SCROLL_HEIGHT, Math.min(0, MapView.routeScrollY));
    }

    // ------------------------------------------------------------------ fallen, challenge over

    void recordChallenge() {
        lastScore = killCount;
        int kills = Math.min(killCount, 127);
        for (int i = 0; i < bestRanks.length; i++) {
            if (kills > bestRanks[i]) {
                int lower = bestRanks[i];
                bestRanks[i] = (byte) kills;
                kills = lower;
            }
        }
        playerStats.saveGame();
    }

    static void drawFallen() {
        int cx = Screen.cameraX;
        int cy = Screen.cameraY;
        if (Game.levelId == 55) {
            Gfx.draw((byte) 4, "Challenge over", cx + 120, cy + 90, 17, 0xFFFFFF, 1);
            Gfx.draw((byte) 4, "Kills: " + lastScore, cx + 120, cy + 115, 17, 0xFFFFFF, 1);
            Gfx.draw((byte) 4, "Best: " + bestRanks[0] + "  " + bestRanks[1] + "  " + bestRanks[2], cx + 120,
                    cy + 135, 17, 0xFFFFFF, 1);
        } else {
            Gfx.draw((byte) 4, "You have fallen", cx + 120, cy + 110, 17, 0xFFFFFF, 1);
        }
        drawMenu(FALLEN_MENU, 90, 180, 2);
    }

    void fallenKey(int key) {
        moveCursor(key, FALLEN_MENU.length);
        if (isOk(key)) {
            if (menuCursor == 0) {
                startChapter(Game.levelId);
            } else {
                toTitle();
            }
        }
    }

    // ------------------------------------------------------------------ menus and messages

    /**
     * A list in columns of the given number of rows, at (x, y) on the screen; the item under
     * menuCursor is yellow.
     */
    static void drawMenu(String[] items, int x, int y, int rows) {
        int columns = (items.length + rows - 1) / rows;
        x += Screen.cameraX;
        y += Screen.cameraY;
        Gfx.draw((byte) 1, x - 6, y - 4, columns * 110, rows * 18 + 6, true, 20, 0x000000, 2000);
        for (int i = 0; i < items.length; i++) {
            Gfx.draw((byte) 4, (i == menuCursor ? "> " : "  ") + items[i], x + i / rows * 110, y + i % rows * 18, 20,
                    i == menuCursor ? 0xFFFF00 : 0xFFFFFF, 2001);
        }
    }

    /**
     * Shows the lines until a key is pressed, then goes to returnState.
     */
    static void showText(String[] lines, byte returnState) {
        popupLines = lines;
        popupImage = -1;
        popupReturn = returnState;
        setStatus((byte) 12);
    }

    /**
     * Shows the w by h strip of image img at (sx, sy) until a key is pressed, then goes to
     * returnState. The last call before the next frame is the one shown.
     */
    static void showNotice(int img, int sx, int sy, int w, int h, byte returnState) {
        popupLines = new String[]{sy / 14 < NOTICES.length ? NOTICES[sy / 14] : ""};
        popupImage = img;
        popupRect = new int[]{sx, sy, w, h};
        popupReturn = returnState;
        setStatus((byte) 12);
    }

    static void drawPopup() {
        int x = Screen.cameraX + 20;
        int y = Screen.cameraY + 120;
        Gfx.draw((byte) 1, x, y, 200, 80, true, 20, 0x000000, 3000);
        Gfx.draw((byte) 1, x, y, 199, 79, false, 20, 0xFFFFFF, 3001);
        int textY = y + 12;
        if (popupImage >= 0) {
            Gfx.draw(popupImage, x + 100, y + 8, popupRect[0], popupRect[1], popupRect[2], popupRect[3], 17, (byte) 0, 3002);
            textY += popupRect[3] + 6;
        }
        for (int i = 0; i < popupLines.length; i++) {
            Gfx.draw((byte) 4, popupLines[i], x + 100, textY + i * 18, 17, 0xFFFFFF, 3002);
        }
    }

    /**
     * Splits text into lines of at most n characters.
     */
    static Vector wrapText(String text, int n) {
        Vector lines = new Vector();
        for (int i = 0; i < text.length(); i += n) {
            lines.addElement(text.substring(i, Math.min(i + n, text.length())));
        }
        return lines;
    }

    // ------------------------------------------------------------------ drawing for Game and GameUi

    /**
     * A full-screen fill at depth 0: over the background rows queued before it, under the actors.
     */
    static void drawBackground(Graphics g, int rgb) {
        Gfx.draw((byte) 1, Screen.cameraX, Screen.cameraY, 240, 320, true, 20, rgb, 0);
    }

    /**
     * The window background of a GameUi panel centred on (x, y).
     */
    static void drawPanelBase(int x, int y) {
        Gfx.draw(98, x, y - 20, 3, (byte) 0, 1);
    }

    /**
     * Icon frame of the item icon sheet, centred on (x, y).
     */
    static void drawCell(int x, int y, int frame, int depth) {
        GameUi.drawSmallIcon(frame, x, y, depth);
    }

    /**
     * cur, a separator and max in the digits of img: the separator is the glyph after 9.
     */
    static void drawRatio(int img, int cur, int max, int x, int y, int w, int h, int depth, int anchor, int srcY) {
        int digits = GameUi.drawNumberLeft(img, cur, x, y, w, 1, anchor, depth, h, srcY, true);
        int slashX = x + digits * (w + 1);
        Gfx.draw(img, slashX, y, 10 * w, srcY, w, h, anchor, (byte) 0, depth);
        GameUi.drawNumberLeft(img, max, slashX + w + 1, y, w, 1, anchor, depth, h, srcY, true);
    }
}
