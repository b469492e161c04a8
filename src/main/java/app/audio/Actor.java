package app.audio;

/**
 * Base of the things that stand in a level (Hero, AnimSprite): position, stats, animation state,
 * the current sprite sheet, and the body and attack boxes that Screen.collides tests. The fields
 * are public because the game classes live in the default package.
 */
public class Actor {
    public int x, y, vx, vy, gravity;
    public int width, height, anchorX, anchorY;
    /**
     * Origin the sprite and both boxes are placed at, rebuilt from x and y on every update.
     */
    public int drawX, drawY;
    public int footDy, spriteDx, shadowW;
    public int hp, maxHp, mp, maxMp, attack, defense, rage, rageMax, speed, level;
    public int spawnX, spawnY;
    public short kind;
    public byte state, pendingState, direction;
    public int frameStep;
    /**
     * True while the actor heads left; the sprite is then drawn mirrored.
     */
    public boolean facingLeft;
    public boolean movingLeft;
    /**
     * {x, y, width, height} relative to (drawX, drawY): hitBox is the body, hurtBox the attack.
     */
    public int[] hitBox = new int[4];
    public int[] hurtBox = new int[4];
    public byte[][] frameTable;
    public byte[][] spriteData;
    public int spriteId;

    public void setState(byte s) {
        state = s;
    }

    /**
     * Reads the box of a frame from a sheet's box table (8 bytes per frame: the attack box, then
     * the body box when second is set) as {x, y, width, height}.
     */
    public static int[] buildBox(byte[] data, int frame, boolean second, boolean unflipped) {
        int i = 0;
        if (second) {
            i += 4;
        }
        // Bytes are signed, so each field is read as -128..127. Example with record bytes {10, 20,
        // 30, 40}: width is |10-30| = 20, height is |20-40| = 20, and y is 40 from the fourth byte
        // alone. x is 10 when unflipped is set; otherwise it is 10 + 20 = 30, then negated to -30.
        int[] ints = new int[4];
        ints[0] = data[i + frame * 8 + 0];
        ints[0] += unflipped ? 0 : Math.abs(data[i + frame * 8 + 0] - data[i + frame * 8 + 2]);
        ints[1] = data[i + frame * 8 + 3];
        ints[2] = Math.abs(data[i + frame * 8 + 0] - data[i + frame * 8 + 2]);
        ints[3] = Math.abs(data[i + frame * 8 + 1] - data[i + frame * 8 + 3]);
        if (!unflipped) {
            ints[0] = -ints[0];
        }
        return ints;
    }
}
