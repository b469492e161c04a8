/*
 * Runs the stage layer of the game: the exit triggers of each step of a chapter, the camera follow
 * and the route map panel. loadLevel fills heroTriggers with the trigger rows for every step,
 * paint draws the background row and the exit markers of the current step, and checkTriggers tests
 * the player against those same rows and switches the game status. dragCamera, moveCamera,
 * shakeCamera and resetVertical all write the shared Screen.cameraX and Screen.cameraY. drawPanel
 * draws the route map for Game.levelId, placing the cursor by the static curPointer and scrolling
 * by routeScrollX, which clampCamera computes from routeColumns. loadLevel must run before paint,
 * since paint indexes heroTriggers by curPointer.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.audio.Actor;
import app.audio.Gfx;
import app.audio.Screen;

public final class MapView {
    final static int ZERO = 0;
    static int SCREEN_WIDTH;
    static int SCREEN_HEIGHT;
    static byte count;
    static byte sBlockOffset;
    short[] rowData;
    String[] uiText;
    static int iMinScrollX, iMaxScrollX;
    /**
     * The current step within the level; it indexes heroTriggers, the route nodes and
     * routeColumns.
     */
    static short curPointer = 0;
    /**
     * Step that was current when the last forward trigger fired; checkTriggers sets it together
     * with fromTrigger and targetStep.
     */
    short fromStep = 0;
    /**
     * Index of that trigger within its step's row list in heroTriggers.
     */
    short fromTrigger = 0;
    int moveX;
    int moveY;
    short scrollSpeed;
    short mapRight, mapDown;
    byte Flog;
    short levelId;
    Game game;
    /**
     * Level extent in pixels: 800 wide when Game.levelId is 55, otherwise 500, and 320 high in
     * both cases. It bounds the camera in dragCamera, moveCamera and resetVertical.
     */
    int levelWidth;
    int levelHeight;
    // per step: {x, y, target, heroX, heroY}
    short[][][] heroTriggers;
    int flog = 0;
    /**
     * Step number read from the third entry of the trigger that fired. It is only written for
     * targets other than 99, -1 and 55.
     */
    short targetStep;
    short[][] cellGrid;
    int index;
    int speed;
    /**
     * Remaining shake ticks; shakeCamera uses one per call while it is positive.
     */
    static byte shakeCount = 0;
    /**
     * The hero's horizontal screen position kept by camera follow, measured from the left edge, or
     * from the right edge while the hero faces left.
     */
    static int cameraOffsetX = 80;
    /**
     * Distance kept between the camera top and the hero's y by the vertical follow in dragCamera.
     */
    static int cameraOffsetY = 210;
    /**
     * Serves both as the snap tolerance and as the per-call camera step of the follow code, in
     * pixels.
     */
    public static final byte MARGIN = 14;
    /**
     * When set, camera x is held between minX and maxX - 240; otherwise it is only kept from going
     * below 0.
     */
    boolean scrollable;
    boolean dragging;
    short[][] tiles;
    int totalLen;
    int minX, maxX;
    int totalWidth;
    boolean firstFrame = true;
    /**
     * Node positions of the route map drawn last, relative to the route origin; every drawRoute
     * method rebuilds it before drawing.
     */
    static short[][] routeBlocks;
    /**
     * One link kind per node for drawArrow: 0 links right, 1 down, 2 left and 3 up, each over one
     * 110 pixel gap.
     */
    static byte[] routeArrows;
    /**
     * Route map scroll offsets; clampCamera keeps both between their negative limit and 0.
     */
    static int routeScrollX, routeScrollY;
    static int SCROLL_WIDTH;
    static int SCROLL_HEIGHT = 320;
    static int mapLayer = 0;
    /**
     * One row per chapter giving, for each step, the column of that step's node on the route map;
     * clampCamera turns it into routeScrollX.
     */
    int[][] routeColumns = {{0, 1, 2, 2, 3, 3, 4, 4}, {0, 0, 1, 1, 2, 3, 3, 4, 4}, {0, 0, 1, 2, 2, 3, 3, 4, 4, 5},
            {0, 1, 1, 2, 2, 3, 3, 4, 5, 5}, {0, 1, 1, 1, 2, 2, 3, 3, 4, 5}, {0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 5}};
    /**
     * Largest leftward route scroll for each chapter, copied into SCROLL_WIDTH by clampCamera.
     */
    int[] routeWidths = {330, 330, 330, 330, 330, 330};
    int[] routeHeights = {0, 0, 0, 0, 0, 0};

    /**
     * Two text lines that drawTitle draws in red under the title image.
     */
    static String[] regionTitle = {
            "\u4e3b\u89d2\u5f53\u524d\u4f4d\u7f6e",
            "\u63092,4,6,8\u952e\u79fb\u52a8\u5730\u56fe"
    };

    /**
     * Region names picked by GameCanvas.levelPointer in drawRegionName, so that pointer must stay
     * between 0 and 5.
     */
    static String[] regionName = {
            "\u6c5f\u4e1c",
            "\u5e7d\u6697\u68ee\u6797",
            "\u6797\u836b\u5c0f\u9053",
            "\u5927\u96ea\u5c71",
            "\u5f90\u5dde",
            "\u864e\u7262\u5173",
    };

    short[][] cells;
    Image uiImage;
    int camX, camY;
    boolean isDragging;
    int mapX, mapY;
    int iRightFull, iDownFull;
    boolean active;

    /**
     * Drops the grid arrays so the memory can be reclaimed; loadLevel calls it before building the
     * next stage.
     */
    public void release() {
        cellGrid = null;
        cells = null;
        System.gc();
    }

    /**
     * Screen size goes into static fields, so every instance and all static drawing methods share
     * the last size passed in.
     */
    public MapView(int w, int h, Game game) {
        SCREEN_WIDTH = w;
        SCREEN_HEIGHT = h;
        setCamera(0, 0);
        this.game = game;
    }

    public static void setCamera(int x, int y) {
        Screen.cameraX = x;
        Screen.cameraY = y;
    }

    /**
     * Stage size is chosen by Game.levelId while the trigger table is chosen by the argument, so
     * the two ids must agree. The outer index of heroTriggers is the step and each row is {x, y,
     * target, heroX, heroY}. Only ids 0 to 5 and 55 load a table; any other id leaves heroTriggers
     * null, and paint needs a table because it indexes it by curPointer.
     */
    public void loadLevel(int bz) {
        // The byte cast keeps only the low 8 bits, so ids from 0 to 127 pass unchanged while 128
        // and above turn negative and reach the default case.
        this.levelId = (short) (byte) bz;
        // curPointer is static, so this reset also moves the route map cursor back to the first
        // node.
        curPointer = 0;
        release();
        if (Game.levelId == 55) {
            levelWidth = 800;
            levelHeight = 320;
        } else {
            levelWidth = 500;
            levelHeight = 320;
        }

        heroTriggers = null;

        System.out.println("gameRaunk====" + this.levelId);
        switch (this.levelId) {
            case 0:
                // Chapter 0 is the only one whose step 0 has an exit. Step 1 shows how rows work:
                // {340, 198, 2, 0, 232} leads forward to step 2 with the hero placed at (0, 232),
                // and {0, 252, 0, 463, 205} leads back to step 0 at (463, 205). Target 99 in step
                // 3 ends the chapter through status 53.
                heroTriggers = new short[][][]{
                        {
                                {463, 215, 1, 15, 242},
                        },
                        {
                                {340, 198, 2, 0, 232},
                                {0, 252, 0, 463, 205},
                        },
                        {
                                {257, 300, 3, 15, 233},
                                {0, 243, 1, 360, 188},
                        },
                        {
                                {466, 243, 99, 30, 200},
                                {0, 243, 2, 257, 290},
                        },
                };
                break;
            case 1:
                // Step 0 and the last step have no exits; every step in between links to the next
                // one, so the chapter is walked straight through.
                heroTriggers = new short[][][]{
                        {},
                        {
                                {463, 215, 2, 15, 242},
                        },
                        {
                                {463, 215, 3, 15, 242},
                        },
                        {
                                {463, 215, 4, 15, 242},
                        },
                        {
                                {468, 216, 5, 0, 226},
                        },
                        {
                                {468, 216, 6, 0, 226},
                        },
                        {
                                {468, 216, 7, 0, 226},
                        },
                        {
                                {468, 216, 8, 0, 226},
                        },
                        {

                        },
                };
                break;
            case 2:
                heroTriggers = new short[][][]{
                        {},
                        {
                                {467, 257, 2, 15, 238},
                        },
                        {
                                {467, 257, 3, 15, 238},
                        },
                        {
                                {466, 236, 4, 15, 228}
                        },
                        {
                                {310, 179, 5, 351, 299}
                        },
                        {
                                {336, 289, 6, 328, 179}
                        },
                        {
                                {461, 246, 7, 15, 228},
                        },
                        {
                                {461, 246, 8, 15, 228},
                        },
                        {}
                };
                break;
            case 3:
                heroTriggers = new short[][][]{
                        {},
                        {
                                {466, 262, 2, 15, 237},
                        },
                        {
                                {466, 262, 3, 15, 237},
                        },
                        {
                                {466, 262, 4, 15, 237},
                        },
                        {
                                {465, 246, 5, 15, 244},
                        },
                        {
                                {465, 235, 6, 15, 230},
                        },
                        {
                                {465, 229, 7, 15, 236},
                        },
                        {
                                {465, 229, 8, 480, 219},
                        },
                        {},
                };
                break;
            case 4:
                heroTriggers = new short[][][]{
                        {

                        },
                        {
                                {343, 300, 2, 159, 174},
                        },
                        {
                                {343, 300, 3, 159, 174},
                        },
                        {
                                {343, 300, 4, 159, 174},
                        },
                        {
                                {343, 300, 5, 159, 174},
                        },
                        {
                                {464, 242, 6, 15, 233},
                        },
                        {
                                {164, 184, 7, 353, 290},//step 7
                        },
                        {
                                {464, 242, 8, 15, 233},
                        },
                        {},
                };
                break;
            case 5:
                heroTriggers = new short[][][]{
                        {

                        },
                        {
                                {466, 258, 2, 15, 237},
                        },
                        {
                                {339, 300, 3, 360, 163},
                        },
                        {
                                {360, 280, 4, 363, 165},
                        },
                        {
                                {466, 258, 5, 15, 241},
                        },
                        {
                                {345, 175, 6, 317, 297},
                        },
                        {
                                {200, 217, 7, 18, 214},
                        },
                };
                break;
            // Its only trigger has target 55, which checkTriggers maps to status 15 rather than a
            // step change.
            case 55:
                heroTriggers = new short[][][]{
                        {
                                {1500, 217, 55, 18, 214},
                        },
                };
                break;
            default:
                break;
        }
    }

    /**
     * Draws an animated effect at each trigger point of the given list, using the same gates as
     * checkTriggers so markers show only when exits can fire.
     */
    public void drawExits(short[][] triggers) {
        int i;

        if (triggers == null) {
            return;
        }
        // Same gate as checkTriggers except for game status; effects are also hidden while
        // game.scriptRunning is set.
        if (Game.actors != null) {
            // A single actor outside state 19 hides every marker.
            for (i = 0; i < Game.actors.length; i++) {
                if (Game.actors[i].state != 19) {
                    return;
                }
            }
        }
        if (GameCanvas.eventDone[5] < 2) {
            return;
        }
        if (game.scriptRunning) {
            return;
        }

        for (i = 0; i < triggers.length; i++) {
            // The table repeats 0 to 3, so the frame follows frameCounter modulo 4. Frame counter
            // 13 gives 13 % 8 = 5, which is frame 1.
            byte[] exitFrames = {0, 1, 2, 3, 0, 1, 2, 3};
            Gfx.draw(20, exitFrames[GameCanvas.frameCounter % exitFrames.length], triggers[i][0], triggers[i][1], SpriteTable.effectSheet, false, false, triggers[i][1], 0, 0);
        }
    }

    /**
     * Passes the player box to Screen.intersects, taking drawX plus hitBox[0] as x, drawY plus
     * hitBox[1] plus Hero.hitOffsetY as y, and adding 50 to both extents. The trigger box is 35 by
     * 11 and its top sits 8 pixels above the trigger y.
     */
    public void checkTriggers(short[][] openSet) {
        // Triggers only work in game status 7, and only when every actor is in state 19 (or there
        // is no actor array), eventDone[5] is at least 2 and the hero frameIndex is below 55.
        if (openSet != null && GameCanvas.gameStatus == 7) {
            int i;
            if (Game.actors != null) {
                for (i = 0; i < Game.actors.length; i++) {
                    if (Game.actors[i].state != 19) {
                        return;
                    }
                }
            }
            if (GameCanvas.eventDone[5] < 2) {
                return;
            }
            if (game.player.frameIndex < 55) {
                // The loop does not stop at the first hit. When several triggers overlap,
                // setStatus runs for each one and the last forward trigger's values stay in the
                // stored fields.
                for (i = 0; i < openSet.length; i++) {
                    if (Screen.intersects(game.player.drawX + game.player.hitBox[0], game.player.drawY + game.player.hitBox[1] + Hero.hitOffsetY, 50 + game.player.hitBox[2], 50 + game.player.hitBox[3], openSet[i][0], openSet[i][1] - 8, 35, 11)) {
                        // Targets 99, -1 and 55 switch status without storing anything. Any other
                        // target is stored in targetStep, together with the hero entry point and the
                        // step and trigger index it came from.
                        if (openSet[i][2] == 99 || openSet[i][2] == -1) {
                            GameCanvas.setStatus((byte) 53);
                        } else if (openSet[i][2] == 55) {
                            GameCanvas.setStatus((byte) 15);
                        } else {
                            GameCanvas.setStatus((byte) 52);
                            // Columns 3 and 4 give where the hero should stand in the target step;
                            // they are only stored here.
                            game.player.savedX = openSet[i][3];
                            game.player.savedY = openSet[i][4];
                            // curPointer itself is left unchanged; only the step it held is
                            // recorded.
                            fromStep = curPointer;
                            fromTrigger = (short) i;
                            targetStep = openSet[i][2];
                        }
                    }
                }
            }
        }
    }

    // Reads the 8-byte record at offset (second half when keep is set) as {x, y, width, height}.
    public static int[] readBox(byte[] data, int offset, boolean keep, boolean loop) {
        return Actor.buildBox(data, offset, keep, loop);
    }

    /**
     * Draws the background row for the chapter and step through paintState, then the exit markers
     * of the current step. heroTriggers must already be loaded and curPointer must lie inside it.
     */
    public void paint(Graphics g) {
        paintState(g, Screen.cameraX, Screen.cameraY);
        drawExits(heroTriggers[curPointer]);
    }

    public void paintOverlay(Graphics g) {
    }

    /**
     * Call it once per frame while a shake runs. If frameCounter changes parity between calls, the
     * offsets alternate between +2 and -2, so an even shakeCount leaves the camera where it
     * started.
     */
    public void shakeCamera() {
        if (shakeCount > 0) {
            // Each call uses up one shake tick and moves the camera 2 pixels up or down, chosen by
            // frameCounter parity.
            shakeCount--;
            Screen.cameraY = Game.frameCounter % 2 == 0 ? Screen.cameraY + 2 : Screen.cameraY - 2;
        }
    }

    /**
     * levelHeight is 320 for every level loadLevel sets up, so this puts camera y at 0.
     */
    public void resetVertical() {
        Screen.cameraY = (levelHeight - 320);
    }

    /**
     * Does nothing until Hero.dirty is set. After that it pulls the camera toward the hero on both
     * axes, by at most MARGIN per call unless it can snap, and then clamps the result.
     */
    public void dragCamera(int heroX, int heroY, boolean facingLeft) {
        if (!Hero.dirty) {
            return;
        }

        {
            // A hero facing left is kept cameraOffsetX pixels from the right edge, otherwise
            // cameraOffsetX from the left. Within MARGIN the camera snaps onto the hero; otherwise
            // it steps MARGIN pixels per call. Example: width 240, hero at 400, camera at 200. The
            // hero is at 200 on screen, 40 past 160, so the camera moves to 214.
            if (facingLeft) {
                if ((Math.abs((heroX - (Screen.cameraX + SCREEN_WIDTH - cameraOffsetX)))) <= MARGIN) {
                    Screen.cameraX = heroX - (SCREEN_WIDTH - cameraOffsetX);
                } else {
                    if (heroX - Screen.cameraX < SCREEN_WIDTH - cameraOffsetX) {
                        Screen.cameraX -= MARGIN;
                    }
                    if (heroX - Screen.cameraX > SCREEN_WIDTH - cameraOffsetX) {
                        Screen.cameraX += MARGIN;
                    }
                }
            } else {
                if (Math.abs((heroX - (Screen.cameraX + cameraOffsetX))) <= MARGIN) {
                    Screen.cameraX = heroX - cameraOffsetX;
                } else {
                    if (heroX - Screen.cameraX > cameraOffsetX) {
                        Screen.cameraX += MARGIN;
                    }
                    if (heroX - Screen.cameraX < cameraOffsetX) {
                        Screen.cameraX -= MARGIN;
                    }
                }

            }
            // The right limit subtracts a fixed 240, not SCREEN_WIDTH.
            if (scrollable) {
                Screen.cameraX = Math.max(Screen.cameraX, minX);
                Screen.cameraX = Math.min(Screen.cameraX, maxX - 240);
            } else {
                Screen.cameraX = Math.max(Screen.cameraX, 0);
            }
            // This bound applies in both branches and runs last. With width 240 and levelWidth
            // 500, camera x never exceeds 260.
            Screen.cameraX = Math.min(Screen.cameraX, levelWidth - SCREEN_WIDTH);
        }
        {
            // top down
            if ((Math.abs(heroY - Screen.cameraY - cameraOffsetY)) > MARGIN) {
                if ((heroY - Screen.cameraY - cameraOffsetY) >= MARGIN) {
                    Screen.cameraY += MARGIN;
                } else {
                    Screen.cameraY -= MARGIN;
                }
            } else {
                Screen.cameraY = heroY - cameraOffsetY;
            }
            // The vertical range runs from -20 to levelHeight - SCREEN_HEIGHT + 10. With both at
            // 320 that caps camera y at 10.
            Screen.cameraY = Math.max(Screen.cameraY, -20);
            Screen.cameraY = Math.min(Screen.cameraY, levelHeight - SCREEN_HEIGHT +  10);
        }
    }

    /**
     * Uses the same horizontal rule as dragCamera, but it ignores Hero.dirty and leaves camera y
     * alone. It returns true when the target was within MARGIN on this call, even if the clamps
     * below then move the camera off that spot.
     */
    public boolean moveCamera(int targetX, int targetY, boolean facingLeft) {
        int snapped = 0;
        if (facingLeft) {
            if ((Math.abs((targetX - (Screen.cameraX + SCREEN_WIDTH - cameraOffsetX)))) <= MARGIN) {
                Screen.cameraX = targetX - (SCREEN_WIDTH - cameraOffsetX);
                snapped = 1;
            } else {
                if (targetX - Screen.cameraX < SCREEN_WIDTH - cameraOffsetX) {
                    Screen.cameraX -= MARGIN;
                }
                if (targetX - Screen.cameraX > SCREEN_WIDTH - cameraOffsetX) {
                    Screen.cameraX += MARGIN;
                }
            }
        } else {
            if (Math.abs((targetX - (Screen.cameraX + cameraOffsetX))) <= MARGIN) {
                Screen.cameraX = targetX - cameraOffsetX;
                snapped = 1;
            } else {
                if (targetX - Screen.cameraX > cameraOffsetX) {
                    Screen.cameraX += MARGIN;
                }
                if (targetX - Screen.cameraX < cameraOffsetX) {
                    Screen.cameraX -= MARGIN;
                }
            }
        }
        if (scrollable) {
            Screen.cameraX = Math.max(Screen.cameraX, minX);
            Screen.cameraX = Math.min(Screen.cameraX, maxX - 240);
        } else {
            Screen.cameraX = Math.max(Screen.cameraX, 0);
        }
        Screen.cameraX = Math.min(Screen.cameraX, levelWidth - SCREEN_WIDTH);

        return snapped == 1;
    }

    public byte getCell(int x, int y) {
        return 0;
    }

    /**
     * Returns bits 6 and 7 as a value from 0 to 3. For 197 (binary 11000101), 197 >> 6 gives 3.
     */
    public static int getDirection(int i) {
        return i >> 6 & 3;
    }

    /**
     * Shifting left 1 and right 7 isolates bit 6, which is also the low bit of getDirection. For
     * 64, 128 >> 7 gives 1.
     */
    public static int getFlag(int i) {
        return i << 1 >> 7 & 1;
    }

    /**
     * Returns the low 6 bits, from 0 to 63. For 197 this gives 5.
     */
    public static int getIndex(int i) {
        return i & 63;
    }

    /**
     * Maps byte values -128 to -1 onto 128 to 255 and leaves the others as they are; -1 gives 255.
     */
    static int unsigned(byte b) {
        int i = b;
        if (b < 0) {
            i += 256;
        }
        return i;
    }

    /**
     * Lays tiles out the same way drawRow does, but the fifth argument to Gfx.draw is 0 when dir
     * is set and 1 otherwise.
     */
    public static void drawTiles(int idx, int y, int parallax, int depth, boolean dir) {
        int w = Screen.getImage(idx).getWidth();
        // Two extra tiles cover the partial tiles at both edges. With w 100 and width 240, 4 tiles
        // span 400 pixels starting at or left of the camera.
        int num = (SCREEN_WIDTH / w) + 2;
        int offsetX = Screen.cameraX * parallax * 10 / 800;
        for (; Screen.cameraX - offsetX >= w; offsetX += w) ;
        for (int n = 0; n < num; n++) {
            Gfx.draw(idx, offsetX + n * w, y, 20, dir ? (byte) 0 : (byte) 1, depth);
        }
    }

    /**
     * Draws one repeating image across the screen at row y. Every call in this class passes y -29
     * and parallax 0.
     */
    public static void drawRow(int i, int y, int parallax, int depth) {
        int w = Screen.getImage(i).getWidth();
        int num = (SCREEN_WIDTH / w) + 2;
        // parallax/80 of the camera motion is taken off as parallax. The multiply runs before the
        // divide, so parallax 8 with cameraX 250 gives 25. With parallax 0, as every call in this
        // class passes, the row only snaps to whole tile widths.
        int offsetX = Screen.cameraX * parallax * 10 / 800;
        // Advances the start in whole tile widths until the first tile begins less than one width
        // left of the camera. With w = 100, cameraX = 250 and parallax = 0, offsetX ends at 200.
        for (; Screen.cameraX - offsetX >= w; offsetX += w) ;
        for (int n = 0; n < num; n++) {
            Gfx.draw(i, offsetX + n * w, y, 20, (byte) 0, depth);
        }
    }

    /**
     * Draws the panel image, the title, two bobbing buttons, the region name and the route of the
     * current chapter. Chapters 7 and 8 reuse routes 3 and 4, and any other id outside 0 to 5
     * draws no route. The route is shifted by routeScrollX, which clampCamera sets.
     */
    public static void drawPanel(int x, int y) {
        byte arrowBob[] = {0, 3};

        Gfx.draw(94, x, y, 20, (byte) 0, 0);
        drawTitle(x, y);
        // frameCounter / 2 % 2 flips between 0 and 1 every two frames, so the bob is 0 or 3
        // pixels. The top button moves down while the bottom one moves up.
        drawButton(x + 120, y + 50 + arrowBob[GameCanvas.frameCounter / 2 % 2], (byte) 3);
        drawButton(x + 120, y + 320 - 20 - arrowBob[GameCanvas.frameCounter / 2 % 2], (byte) 0);
        drawRegionName(x + 120 - 20, y, Game.levelId, 10);
        switch (Game.levelId) {
            case 0:
                drawRoute0(x + 40 + routeScrollX, y + 120);
                break;
            case 1:
                drawRoute1(x + 40 + routeScrollX, y + 100);
                break;
            case 2:
                drawRoute2(x + 40 + routeScrollX, y + 30);
                break;
            case 3:
                drawRoute3(x + 40 + routeScrollX, y + 100);
                break;
            case 4:
                drawRoute4(x + 40 + routeScrollX, y + 30);
                break;
            case 5:
                drawRoute5(x + 40 + routeScrollX, y + 30);
                break;
            case 7:
                drawRoute3(x + 40 + routeScrollX, y + 100);
                break;
            case 8:
                drawRoute4(x + 40 + routeScrollX, y + 30);
                break;
        }
    }

    /**
     * x + 32 starts the link just right of the node image. Kind 2 starts 110 pixels further left,
     * and kind 3 starts 80 pixels higher so that it ends at this node. Any other kind draws
     * nothing.
     */
    static void drawArrow(int arrow, int x, int y) {
        switch (arrow) {
            case 0:
                drawLink(x + 32, y + 30, true);
                break;
            case 1:
                drawLink(x + 32, y, false);
                break;
            case 2:
                drawLink(x + 32 - 110, y + 30, true);
                break;
            case 3:
                drawLink(x + 32, y - 80, false);
                break;
        }
    }

    void clampCamera() {
        // Game.levelId must be 0..5, and curPointer must be below that chapter's row length (8 to
        // 12); otherwise the lookups throw.
        SCROLL_WIDTH = routeWidths[Game.levelId];
        // With every routeHeights entry at 0, routeScrollY is clamped to 0.
        SCROLL_HEIGHT = routeHeights[Game.levelId];

        // Route nodes sit 110 pixels apart, so the map scrolls by whole columns. Chapter 2 at step
        // 7 reads 3, giving -330. An entry of 5 would give -550, which is clipped to -SCROLL_WIDTH.
        routeScrollX = -routeColumns[Game.levelId][curPointer] * 110;
        // The lower limit is checked before the upper one. With a width of 330 the result stays
        // between -330 and 0; chapter 0 at step 3 reads 2 and gives -220.
        if (routeScrollX <= -SCROLL_WIDTH) {
            routeScrollX = -SCROLL_WIDTH;
        }
        if (routeScrollX >= 0) {
            routeScrollX = 0;
        }
        if (routeScrollY <= -SCROLL_HEIGHT) {
            routeScrollY = -SCROLL_HEIGHT;
        }
        if (routeScrollY >= 0) {
            routeScrollY = 0;
        }
    }

    /**
     * Nodes sit on a 110 pixel grid in two rows, at y -50 and y 30. Links are then drawn from each
     * node by routeArrows, and a cursor goes on node curPointer. Example: arrow 0 is 1, linking
     * (0, -50) down to (0, 30); arrow 1 is 0, linking right to (110, 30); arrow 2 is 3, linking up
     * to (110, -50).
     */
    public static void drawRoute1(int sx, int sy) {
        routeBlocks = new short[][]{
                {0, -50},
                {0, 30},
                {110, 30},
                {110, -50},
                {220, -50},
                {330, -50},
                {330, 30},
                {440, 30},
                {440, -50}
        };

        routeArrows = new byte[]{1, 0, 3, 0, 0, 1, 0, 3};

        for (int i = 0; i < routeBlocks.length; i++) {
            drawNode(sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }

        for (int i = 0; i < routeArrows.length; i++) {
            drawArrow(routeArrows[i], sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }
        // The 35 pixel offset puts the cursor inside the node image. curPointer must be below the
        // node count.
        drawCursor(sx + routeBlocks[curPointer][0] + 35, sy + routeBlocks[curPointer][1] + 35);
    }

    /**
     * Follows drawRoute1's order over nine nodes. Here routeArrows has one entry per node, and
     * each entry is read against the node with the same index.
     */
    public static void drawRoute2(int sx, int sy) {
        routeBlocks = new short[][]{
                {0, -50},
                {0, 30},
                {110, 30},
                {220, 30},
                {220, -50},
                {330, -50},
                {330, 30},
                {440, -50},
                {440, 30}
        };
        routeArrows = new byte[]{1, 0, 0, 3, 0, 1, 0, 2, 0};

        for (int i = 0; i < routeBlocks.length; i++) {
            drawNode(sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }

        for (int i = 0; i < routeArrows.length; i++) {
            drawArrow(routeArrows[i], sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }
        drawCursor(sx + routeBlocks[curPointer][0] + 35, sy + routeBlocks[curPointer][1] + 35);

    }

    /**
     * Ten nodes on two rows; drawPanel uses this route for chapters 3 and 7.
     */
    public static void drawRoute3(int sx, int sy) {
        routeBlocks = new short[][]{
                {0, -50},
                {110, -50},
                {110, 30},
                {220, 30},
                {220, -50},
                {330, -50},
                {330, 30},
                {440, 30},
                {550, 30},
                {550, -50}
        };
        routeArrows = new byte[]{0, 1, 0, 3, 0, 1, 2, 2, 2, 1};
        for (int i = 0; i < routeBlocks.length; i++) {
            drawNode(sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }
        for (int i = 0; i < routeArrows.length; i++) {
            drawArrow(routeArrows[i], sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }
        drawCursor(sx + routeBlocks[curPointer][0] + 35, sy + routeBlocks[curPointer][1] + 35);
    }

    /**
     * Nodes reach down to y 110, so this route has three rows; drawPanel uses it for chapters 4
     * and 8.
     */
    public static void drawRoute4(int sx, int sy) {
        routeBlocks = new short[][]{
                {0, -50},
                {110, -50},
                {110, 30},
                {110, 110},
                {220, 110},
                {220, 30},
                {330, 30},
                {330, 110},
                {440, 110}
        };
        routeArrows = new byte[]{0, 1, 1, 0, 3, 0, 1, 0, 0};
        for (int i = 0; i < routeBlocks.length; i++) {
            drawNode(sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }
        for (int i = 0; i < routeArrows.length; i++) {
            drawArrow(routeArrows[i], sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }
        drawCursor(sx + routeBlocks[curPointer][0] + 35, sy + routeBlocks[curPointer][1] + 35);
    }

    /**
     * Eleven nodes on three rows, drawn the same way as the other routes.
     */
    public static void drawRoute5(int sx, int sy) {
        routeBlocks = new short[][]{
                {0, -50},
                {0, 30},
                {0, 110},
                {110, 110},
                {110, 30},
                {220, 30},
                {330, 30},
                {330, -50},
                {440, -50},
                {440, 30},
                {440, 110}
        };
        routeArrows = new byte[]{1, 1, 0, 3, 0, 0, 3, 0, 1, 1, 0};

        for (int i = 0; i < routeBlocks.length; i++) {
            drawNode(sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }

        for (int i = 0; i < routeArrows.length; i++) {
            drawArrow(routeArrows[i], sx + routeBlocks[i][0], sy + routeBlocks[i][1]);
        }

        drawCursor(sx + routeBlocks[curPointer][0] + 35, sy + routeBlocks[curPointer][1] + 35);
    }

    public static void drawNode(int x, int y) {
        Gfx.draw(140, x, y, 20, (byte) 0, 1);
    }

    /**
     * A horizontal link is 21 dots 5 pixels apart, from x + 10 to x + 110, with end pieces at x
     * and x + 110. A vertical link is 15 dots from y + 35 to y + 105, with end pieces at y + 30
     * and y + 110.
     */
    public static void drawLink(int x, int y, boolean horizontal) {
        if (horizontal) {
            for (int n = 0; n <= 20; n++) {
                Gfx.draw(139, x + 10 + 5 * n, y + 2, 10, 2, 4, 4, 20, (byte) 0, 5);
            }
            Gfx.draw(139, x, y, 0, 0, 8, 8, 20, (byte) 0, 5);
            Gfx.draw(139, x + 110, y, 0, 0, 8, 8, 20, (byte) 0, 5);
        } else {
            for (int n = 0; n < 15; n++) {
                Gfx.draw(139, x + 2, y + 35 + 5 * n, 10, 2, 4, 4, 20, (byte) 0, 5);
            }
            Gfx.draw(139, x, y + 30, 0, 0, 8, 8, 20, (byte) 0, 5);
            Gfx.draw(139, x, y + 110, 0, 0, 8, 8, 20, (byte) 0, 5);
        }
    }

    /**
     * drawPanel passes index 3 for the upper button and 0 for the lower one.
     */
    public static void drawButton(int x, int y, byte index) {
        Gfx.draw(88, x, y, new int[]{0, 0, 25, 23}, 3, index, 10);
    }

    public static void drawRoute0(int x, int y) {
        // Overwrites the shared scroll width; clampCamera reloads it from routeWidths on its
        // next call.
        SCROLL_WIDTH = 130;
        // Unlike the other routes, these entries already include the 35 pixel cursor offset. Node
        // 0 drawn at (x, y + 30) gives a cursor at (x + 35, y + 65).
        routeBlocks = new short[][]{
                {35, 65}, // 0
                {145, 65}, //1
                {145, -15}, // 2
                {255, -15} // 3
        };
        drawMarker(x, y + 30, 0, 0);
        drawMarker(x + 110, y + 30, 0, 1);
        drawMarker(x + 110, y - 50, 0, 2);
        drawMarker(x + 220, y - 50, 0, 3);
        drawLink(x + 32, y + 30 + 30, true);
        drawLink(x + 32 + 110, y - 50, false);
        drawLink(x + 32 + 110, y - 50 + 30, true);
        drawCursor(x + routeBlocks[curPointer][0], y + routeBlocks[curPointer][1]);
    }

    /**
     * Only type 0 draws anything: the same node image that drawNode uses.
     */
    public static void drawMarker(int x, int y, int type, int anim) {
        if (type == 0) {
            Gfx.draw(140, x, y, 20, (byte) 0, 1);
        }
    }

    /**
     * Switches between cursor frames 0 and 1 every two ticks of frameCounter.
     */
    public static void drawCursor(int mx, int my) {
        if (GameCanvas.frameCounter / 2 % 2 == 0) {
            Gfx.draw(131, 0, mx, my, SpriteTable.cursorSheet, false, false, 6, 0, 0);
        } else {
            Gfx.draw(131, 1, mx, my, SpriteTable.cursorSheet, false, false, 6, 0, 0);
        }
    }

    public static void drawTitle(int x, int y) {
        Gfx.draw(145, x + 15, y + 320 - 110, 20, (byte) 0, 1);
        Gfx.draw((byte) 4, regionTitle[0], x + 40, y + 160 + 58, 20, 0xff0000, 3);
        Gfx.draw((byte) 4, regionTitle[1], x + 50, y + 160 + 80, 20, 0xff0000, 3);
    }

    /**
     * The name is chosen by GameCanvas.levelPointer and drawn in white with the given anchor.
     */
    public static void drawRegionName(int x, int y, int n, int anchor) {
        Gfx.draw((byte) 4, regionName[GameCanvas.levelPointer], x, y, 20, 0xffffff, anchor);
    }

    /**
     * For each chapter and step, sets Hero.minY and Hero.bottomMargin and draws the background row
     * at y -29. A step missing from a chapter's switch draws no row and keeps the previous limits.
     */
    void paintState(Graphics g, int mx, int my) {
        switch (Game.levelId) {
            case 0:
                // Chapter 0 shows the dialog only when scriptFlags[0] is 1; every other chapter
                // from 1 to 5 sets it on each frame.
                if (game.scriptFlags[0] == 1) {
                    game.showDialog = true;
                }
                // Steps 0 and 1 set active and a larger bottomMargin; steps 2 and 3 keep active as
                // it was.
                switch (curPointer) {
                    case 0:
                    case 1:
                        Hero.minY = 190;
                        Hero.bottomMargin = 35;
                        active = true;
                        drawRow(29, -29, 0, 0);
                        break;
                    case 2:
                    case 3:
                        Hero.minY = 190;
                        Hero.bottomMargin = 20;
                        drawRow(29, -29, 0, 0);
                        break;
                }

                break;
            case 1:
                game.showDialog = true;
                switch (curPointer) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        Hero.minY = 165;
                        Hero.bottomMargin = 25;
                        active = false;

                        drawRow(30, -29, 0, 0);

                        break;
                }
                break;


            case 2:
                game.showDialog = true;
                switch (curPointer) {
                    case 0:
                    case 1:
                    case 2:
                        Hero.minY = 190;
                        Hero.bottomMargin = 25;
                        drawRow(31, -29, 0, 0);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        Hero.minY = 170;
                        Hero.bottomMargin = 35;
                        drawRow(31, -29, 0, 0);
                        break;
                }
                break;
            case 3:
                game.showDialog = true;
                switch (curPointer) {
                    case 0:
                    case 1:
                    case 2:
                        Hero.minY = 190;
                        Hero.bottomMargin = 25;
                        drawRow(32, -29, 0, 0);
                        break;
                    case 3:
                        Hero.minY = 190;
                        Hero.bottomMargin = 35;
                        drawRow(32, -29, 0, 0);
                        break;
                    case 4:
                        Hero.minY = 190;
                        Hero.bottomMargin = 20;
                        drawRow(32, -29, 0, 0);
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        Hero.minY = 170;
                        Hero.bottomMargin = 35;
                        drawRow(32, -29, 0, 0);
                        break;
                }
                break;

            case 4:
                game.showDialog = true;
                switch (curPointer) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        Hero.minY = 190;
                        Hero.bottomMargin = 25;
                        drawRow(33, -29, 0, 0);
                        break;
                }
                break;

            case 5:
                game.showDialog = true;
                switch (curPointer) {
                    case 0:
                    case 1:
                        Hero.minY = 190;
                        Hero.bottomMargin = 25;
                        drawRow(33, -29, 0, 0);
                        break;
                    case 2:
                    case 3:
                        Hero.minY = 190;
                        Hero.bottomMargin = 25;
                        drawRow(33, -29, 0, 0);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        Hero.minY = 190;
                        Hero.bottomMargin = 25;
                        drawRow(33, -29, 0, 0);
                        break;
                }
                break;
            // Stage 55 allows the hero the widest vertical band, with minY 165 and bottomMargin
            // 70.
            case 55:
                Hero.minY = 165;
                Hero.bottomMargin = 70;
                drawRow(31, -29, 0, 0);
                break;
        }
    }

    /**
     * Reads a table of four-short rows from a resource. A missing resource or a negative count
     * ends in the catch and returns null. A read that fails partway returns the array with its
     * unread rows left at 0.
     */
    public short[][] loadDecor(String name) {
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/zhuangshi/" + name));
        short[][] cells = null;
        try {
            // readShort reads two bytes big-endian, so bytes 00 02 give 2 rows, which take 16 more
            // bytes.
            short rows = dataInputStream.readShort();
            cells = new short[rows][4];
            for (int i = 0; i < rows; i++) {
                cells[i][0] = dataInputStream.readShort();
                cells[i][1] = dataInputStream.readShort();
                cells[i][2] = dataInputStream.readShort();
                cells[i][3] = dataInputStream.readShort();
            }
            dataInputStream.close();
            return cells;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cells;
    }


}
