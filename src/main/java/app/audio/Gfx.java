package app.audio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Queued drawing. Every draw takes world coordinates and, as its last int, a depth; nothing is
 * drawn until paint, which draws the queue lowest depth first, in call order within one depth.
 * Image ids go through Screen.getImage. A transform byte has bit 0 for a left/right mirror and
 * bit 1 for an up/down flip.
 */
public final class Gfx {
    private static final int IMAGE = 0, RECT = 1, ARC = 2, TEXT = 4, TEXTBOX = 7;
    private static final int[] TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180
    };

    private static int count;
    private static int[] depths = new int[256];
    private static int[][] commands = new int[256][];
    private static String[] texts = new String[256];

    /**
     * Inserts after every queued command of the same or a lower depth. The camera is taken off
     * here, so a command keeps the camera its caller placed it against.
     */
    private static void add(int[] command, String text, int depth) {
        command[1] -= Screen.cameraX;
        command[2] -= Screen.cameraY;
        if (count == depths.length) {
            int[] d = new int[count * 2];
            int[][] c = new int[count * 2][];
            String[] t = new String[count * 2];
            System.arraycopy(depths, 0, d, 0, count);
            System.arraycopy(commands, 0, c, 0, count);
            System.arraycopy(texts, 0, t, 0, count);
            depths = d;
            commands = c;
            texts = t;
        }
        int i = count++;
        for (; i > 0 && depths[i - 1] > depth; i--) {
            depths[i] = depths[i - 1];
            commands[i] = commands[i - 1];
            texts[i] = texts[i - 1];
        }
        depths[i] = depth;
        commands[i] = command;
        texts[i] = text;
    }

    public static void draw(int img, int x, int y, int anchor, byte trans, int depth) {
        Image image = Screen.getImage(img);
        draw(img, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, trans, depth);
    }

    /**
     * rect is {sx, sy, w, h} in image img.
     */
    public static void draw(int img, int x, int y, int[] rect, int anchor, byte trans, int depth) {
        draw(img, x, y, rect[0], rect[1], rect[2], rect[3], anchor, trans, depth);
    }

    public static void draw(int img, int x, int y, short[] rect, int anchor, byte trans, int depth) {
        draw(img, x, y, rect[0], rect[1], rect[2], rect[3], anchor, trans, depth);
    }

    /**
     * The region is cut to the image's bounds; one with no width or height left draws nothing.
     */
    public static void draw(int img, int x, int y, int sx, int sy, int w, int h, int anchor, byte trans, int depth) {
        if (w <= 0 || h <= 0) {
            return;
        }
        add(new int[] {IMAGE, x, y, anchor, img, sx, sy, w, h, trans & 3}, null, depth);
    }

    /**
     * Frame frame of sheet, drawn with image img: sheet[0] holds the modules as {sx, sy, w, h}
     * (unsigned), sheet[2 + frame] the frame's parts as {module, dx, dy, dx when mirrored,
     * transform}, each drawn with its bottom-left corner at (x + dx, y + dy). p9 and p10 are not
     * used.
     */
    public static void draw(int img, int frame, int x, int y, byte[][] sheet, boolean flipX, boolean flipY, int depth,
            int p9, int p10) {
        if (sheet == null || frame < 0 || frame + 2 >= sheet.length) {
            return;
        }
        byte[] modules = sheet[0];
        byte[] parts = sheet[2 + frame];
        for (int i = 0; i + 4 < parts.length; i += 5) {
            int m = (parts[i] & 0xFF) * 4;
            byte trans = (byte) (parts[i + 4] ^ (flipX ? 1 : 0) ^ (flipY ? 2 : 0));
            draw(img, x + (flipX ? parts[i + 3] : parts[i + 1]), y + parts[i + 2], modules[m] & 0xFF,
                    modules[m + 1] & 0xFF, modules[m + 2] & 0xFF, modules[m + 3] & 0xFF,
                    Graphics.BOTTOM | Graphics.LEFT, trans, depth);
        }
    }

    /**
     * type is 4.
     */
    public static void draw(byte type, String s, int x, int y, int anchor, int color, int depth) {
        add(new int[] {TEXT, x, y, anchor, color}, s, depth);
    }

    /**
     * type is 7. The text is clipped to the box (clipX, clipY, clipW, clipH), which is in screen
     * coordinates.
     */
    public static void draw(byte type, String s, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor,
            int color, int depth) {
        add(new int[] {TEXTBOX, x, y, anchor, color, clipX, clipY, clipW, clipH}, s, depth);
    }

    /**
     * type is 1; fill chooses fillRect over drawRect.
     */
    public static void draw(byte type, int x, int y, int w, int h, boolean fill, int anchor, int color, int depth) {
        add(new int[] {RECT, x, y, anchor, color, w, h, fill ? 1 : 0}, null, depth);
    }

    /**
     * type is 2; fill chooses fillArc over drawArc.
     */
    public static void draw(byte type, int x, int y, int w, int h, int startAngle, int arcAngle, boolean fill, int anchor,
            int color, int depth) {
        add(new int[] {ARC, x, y, anchor, color, w, h, fill ? 1 : 0, startAngle, arcAngle}, null, depth);
    }

    /**
     * Draws and empties the queue. Each command starts from the clip g had on entry.
     */
    public static void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        try {
            for (int i = 0; i < count; i++) {
                int[] c = commands[i];
                g.setClip(clipX, clipY, clipW, clipH);
                int x = c[1];
                int y = c[2];
                int anchor = c[3];
                switch (c[0]) {
                    case IMAGE:
                        paintRegion(g, c, x, y);
                        break;
                    case TEXTBOX:
                        g.clipRect(c[5], c[6], c[7], c[8]);
                        // fall through
                    case TEXT:
                        g.setColor(c[4]);
                        // drawString takes no VCENTER.
                        if ((anchor & Graphics.VCENTER) != 0) {
                            y -= g.getFont().getHeight() / 2;
                            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
                        }
                        g.drawString(texts[i], x, y, anchor);
                        break;
                    case RECT:
                    case ARC:
                        g.setColor(c[4]);
                        int w = c[5];
                        int h = c[6];
                        if ((anchor & Graphics.HCENTER) != 0) {
                            x -= w / 2;
                        } else if ((anchor & Graphics.RIGHT) != 0) {
                            x -= w;
                        }
                        if ((anchor & Graphics.VCENTER) != 0) {
                            y -= h / 2;
                        } else if ((anchor & Graphics.BOTTOM) != 0) {
                            y -= h;
                        }
                        if (c[0] == RECT) {
                            if (c[7] != 0) {
                                g.fillRect(x, y, w, h);
                            } else {
                                g.drawRect(x, y, w, h);
                            }
                        } else if (c[7] != 0) {
                            g.fillArc(x, y, w, h, c[8], c[9]);
                        } else {
                            g.drawArc(x, y, w, h, c[8], c[9]);
                        }
                        break;
                    default:
                        break;
                }
                commands[i] = null;
                texts[i] = null;
            }
        } finally {
            count = 0;
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    private static void paintRegion(Graphics g, int[] c, int x, int y) {
        Image image = Screen.getImage(c[4]);
        int sx = c[5];
        int sy = c[6];
        int w = c[7];
        int h = c[8];
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        w = Math.min(w, image.getWidth() - sx);
        h = Math.min(h, image.getHeight() - sy);
        if (w > 0 && h > 0) {
            g.drawRegion(image, sx, sy, w, h, TRANSFORMS[c[9]], x, y, c[3]);
        }
    }
}
