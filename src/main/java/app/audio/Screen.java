package app.audio;

import javax.microedition.lcdui.Image;

/**
 * The camera (the world position of the screen's top-left corner), the image cache that every
 * draw goes through, and the box overlap tests.
 */
public final class Screen {
    public static int cameraX, cameraY;

    private static Image[] images = new Image[180];

    /**
     * Image id is loaded from /img/id.png on first use. A missing or broken file gives a blank
     * 1x1 image, so callers never see null.
     */
    public static Image getImage(int id) {
        if (id >= images.length) {
            Image[] grown = new Image[id + 1];
            System.arraycopy(images, 0, grown, 0, images.length);
            images = grown;
        }
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/img/" + id + ".png");
            } catch (Exception e) {
                System.out.println("image " + id + " not loaded: " + e);
                images[id] = Image.createImage(1, 1);
            }
        }
        return images[id];
    }

    public static void preloadImage(int id) {
        getImage(id);
    }

    public static void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Strict overlap: boxes that only touch, or that have no width or height, do not intersect.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0
                && x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Whether the attacker's attack box (hurtBox) overlaps the victim's body box (hitBox), each
     * placed at its actor's draw origin.
     */
    public static boolean collides(Actor attacker, Actor victim) {
        int[] a = attacker.hurtBox;
        int[] b = victim.hitBox;
        if (a == null || b == null) {
            return false;
        }
        return intersects(attacker.drawX + a[0], attacker.drawY + a[1], a[2], a[3],
                victim.drawX + b[0], victim.drawY + b[1], b[2], b[3]);
    }
}
