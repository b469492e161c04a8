/**
 * Sprite sheets and frame tables of the actors, one pair per kind (Hero.setSpriteForKind picks
 * them), plus three small sheets. A sheet is sheet[0] modules {sx, sy, w, h}, sheet[1] 8 box bytes
 * per frame (attack box, then body box, each as left, bottom, right, top; read by Actor.buildBox)
 * and sheet[2 + f] the parts of frame f (see Gfx). A frame table row is {state, next state, frame
 * per step...}.
 *
 * The art and its data are missing, so these are placeholders: each sheet is a grid of cells
 * over its image, every frame one cell centred on the actor's x and standing on its y, with a body
 * box on every frame and an attack box only on the frames that strike.
 */
public class SpriteTable {
    static final int COLS = 6;
    static final int W = 40, H = 60;
    static final byte[] BODY = {-15, 20, 15, -55};
    static final byte[] ATTACK = {5, -15, 50, -50};

    /**
     * The player: 0-3 idle, 4-7 walk, 8-11 run, 12-13 hurt, 14-15 down, 16-23 casting, 24-29
     * skill 63 (24, 25, 26 and 28 strike), 30-54 the combo (odd frames strike; 41 and 49 launch
     * the enemy), 55-59 charging, 75 the dialog pose. Frames from 55 on keep map exits shut.
     */
    public static byte[][] sprites0 = actorSheet(76, 30, new byte[] {
        24, 25, 26, 28, 31, 33, 35, 37, 39, 41, 43, 45, 47, 49, 51, 53
    });
    /**
     * Combo ends are at steps 6, 11, 24, 30 and 36 (Hero.comboStep1..5).
     */
    public static byte[][] frames0 = {
        row(0, 9, 1, span(0, 1)),
        row(8, 8, 12, new byte[] {12, 14, 15}),
        row(9, 9, 8, span(0, 4)),
        row(10, 9, 37, span(30, 25)),
        row(12, 9, 20, span(16, 4)),
        row(13, 9, 24, span(20, 4)),
        row(17, 9, 4, span(12, 2)),
        row(20, 9, 14, span(20, 4)),
        row(21, 21, 4, span(4, 4)),
        row(31, 31, 4, span(8, 4)),
        row(63, 9, 12, span(24, 6)),
        row(64, 64, 4, span(55, 4)),
        row(65, 63, 1, span(59, 1)),
    };
    public static byte[][] cursorSheet = sprites0;

    public static byte[][] sprites1 = enemySheet();
    public static byte[][] frames1 = enemyFrames(16);
    public static byte[][] sprites2 = enemySheet();
    public static byte[][] frames2 = enemyFrames(16);
    public static byte[][] sprites3 = enemySheet();
    public static byte[][] frames3 = enemyFrames(16);
    public static byte[][] sprites4 = enemySheet();
    public static byte[][] frames4 = enemyFrames(16);
    public static byte[][] sprites5 = enemySheet();
    public static byte[][] frames5 = enemyFrames(16);
    public static byte[][] sprites9 = enemySheet();
    public static byte[][] frames9 = enemyFrames(16);
    public static byte[][] sprites10 = enemySheet();
    public static byte[][] frames10 = enemyFrames(16);
    public static byte[][] sprites11 = enemySheet();
    public static byte[][] frames11 = enemyFrames(80);
    public static byte[][] sprites12 = enemySheet();
    public static byte[][] frames12 = enemyFrames(16);
    public static byte[][] frames13 = enemyFrames(16);
    public static byte[][] frames14 = enemyFrames(16);
    public static byte[][] sprites15 = enemySheet();
    public static byte[][] frames15 = enemyFrames(16);
    public static byte[][] sprites16 = enemySheet();
    public static byte[][] frames16 = enemyFrames(16);
    public static byte[][] sprites17 = enemySheet();
    public static byte[][] frames17 = enemyFrames(16);
    public static byte[][] sprites18 = enemySheet();
    public static byte[][] frames18 = enemyFrames(16);
    public static byte[][] sprites19 = enemySheet();
    public static byte[][] frames19 = enemyFrames(16);
    public static byte[][] sprites20 = enemySheet();
    public static byte[][] frames20 = enemyFrames(16);
    public static byte[][] sprites21 = enemySheet();
    public static byte[][] frames21 = enemyFrames(16);
    public static byte[][] sprites22 = enemySheet();
    public static byte[][] frames22 = enemyFrames(16);
    public static byte[][] sprites23 = enemySheet();
    public static byte[][] frames23 = enemyFrames(16);

    public static byte[][] sparkle = grid(7, 7, 40, 40);
    public static byte[][] effectSheet = grid(4, 4, 40, 40);

    /**
     * frames frames over a grid of cells cells of w x h, COLS to a row; frame f shows cell
     * f % cells. The box table is empty.
     */
    static byte[][] grid(int frames, int cells, int w, int h) {
        byte[][] sheet = new byte[2 + frames][];
        sheet[0] = new byte[cells * 4];
        for (int m = 0; m < cells; m++) {
            sheet[0][m * 4] = (byte) (m % COLS * w);
            sheet[0][m * 4 + 1] = (byte) (m / COLS * h);
            sheet[0][m * 4 + 2] = (byte) w;
            sheet[0][m * 4 + 3] = (byte) h;
        }
        sheet[1] = new byte[0];
        for (int f = 0; f < frames; f++) {
            sheet[2 + f] = new byte[] {(byte) (f % cells), (byte) (-w / 2), 0, (byte) (-w / 2), 0};
        }
        return sheet;
    }

    static byte[][] actorSheet(int frames, int cells, byte[] strikes) {
        byte[][] sheet = grid(frames, cells, W, H);
        sheet[1] = new byte[frames * 8];
        for (int f = 0; f < frames; f++) {
            System.arraycopy(BODY, 0, sheet[1], f * 8 + 4, 4);
        }
        for (int i = 0; i < strikes.length; i++) {
            System.arraycopy(ATTACK, 0, sheet[1], strikes[i] * 8, 4);
        }
        return sheet;
    }

    /**
     * An enemy: 0 idle, 1-2 walk, 3 wind-up, 4 strike, 5 hurt, 6 down, 7 getting up, 8 casting.
     */
    static byte[][] enemySheet() {
        return actorSheet(9, 9, new byte[] {4});
    }

    /**
     * The rows of the states Hero.updateSpriteAnim and updateAi step an enemy through; special is
     * the length of the kind's special attack (45).
     */
    static byte[][] enemyFrames(int special) {
        return new byte[][] {
            row(8, 19, 8, new byte[] {5, 6, 6, 6}),
            row(9, 9, 4, span(0, 1)),
            row(10, 9, 10, span(3, 2)),
            row(17, 9, 4, span(5, 1)),
            row(21, 21, 4, span(1, 2)),
            row(24, 10, 2, span(3, 1)),
            row(42, 42, 4, span(0, 1)),
            row(43, 71, 6, span(6, 1)),
            row(45, 9, special, span(8, 1)),
            row(61, 61, 1, span(0, 1)),
            row(62, 42, 4, span(0, 1)),
            row(66, 42, 16, span(1, 2)),
            row(67, 67, 4, span(0, 1)),
            row(69, 69, 4, span(0, 1)),
            row(71, 9, 4, span(7, 1)),
            row(73, 71, 6, span(6, 1)),
        };
    }

    /**
     * A row of steps steps that plays frames through once, each frame held for an equal share.
     */
    static byte[] row(int state, int next, int steps, byte[] frames) {
        byte[] row = new byte[2 + steps];
        row[0] = (byte) state;
        row[1] = (byte) next;
        for (int s = 0; s < steps; s++) {
            row[2 + s] = frames[s * frames.length / steps];
        }
        return row;
    }

    static byte[] span(int first, int count) {
        byte[] frames = new byte[count];
        for (int i = 0; i < count; i++) {
            frames[i] = (byte) (first + i);
        }
        return frames;
    }
}
