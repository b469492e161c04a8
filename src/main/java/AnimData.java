/**
 * Sprite sheets of the effects Game.drawAnimations plays, in SpriteTable's sheet format, each
 * with the number of frames the animation steps through. The art is missing, so each is a
 * placeholder grid of 40x40 cells over its image (named beside it), one cell per frame.
 */
public class AnimData {
    public static byte[][] wave = SpriteTable.grid(4, 4, 40, 40); // image 20
    public static byte[][] quake = SpriteTable.grid(5, 5, 40, 40); // image 132
    public static byte[][] explosion = SpriteTable.grid(5, 5, 40, 40); // image 39
    public static byte[][] slash = SpriteTable.grid(4, 4, 40, 40); // image 79
    public static byte[][] lightning = SpriteTable.grid(11, 11, 40, 40); // image 8
    public static byte[][] breath = SpriteTable.grid(35, 35, 40, 40); // image 12
    public static byte[][] spike = SpriteTable.grid(19, 19, 40, 40); // image 9
    public static byte[][] spear = SpriteTable.grid(10, 10, 40, 40); // image 26
}
