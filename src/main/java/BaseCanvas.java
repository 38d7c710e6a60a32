/*
 * Gives the game a full-screen canvas base, translates key codes to game actions and paints
 * translucent rectangles. The constructor records itself in a static field that the static
 * translateKey then asks for game actions, so a BaseCanvas must be constructed before translateKey
 * is called. blendRect clips the rectangle to the graphics clip by hand and blends it row by row
 * with a one-pixel-high translucent image.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Base of the game canvas: full-screen mode, key translation and translucent fills. */
public abstract class BaseCanvas extends Canvas {
    /** The canvas created last; translateKey asks it for game actions. */
    private static Canvas canvas;

    public BaseCanvas() {
        setFullScreenMode(true);
        // translateKey is static and reads this field, so each new canvas replaces the previous
        // one as the source of game actions.
        canvas = this;
    }

    /**
     * Maps a device key code to the codes the game tests: -1 up, -2 down, -3 left, -4 right,
     * -5 fire. Other keys (soft keys -6/-7, KEY_NUM0..9, '*', '#') keep their code. Only
     * non-character keys are looked up, so digits are never taken for their game action.
     */
    public static int translateKey(int keyCode) {
        // Under MIDP, character keys have positive codes, so only negative codes are looked up; a
        // negative code with no matching game action falls through unchanged.
        if (keyCode < 0) {
            switch (canvas.getGameAction(keyCode)) {
            case UP: return -1;
            case DOWN: return -2;
            case LEFT: return -3;
            case RIGHT: return -4;
            case FIRE: return -5;
            }
        }
        return keyCode;
    }

    /**
     * Blends colour rgb at opacity alpha (0..255) over the rectangle, within the clip of g
     * (also on mutable images). Draws a translucent one-row image once per row: MicroEmulator's
     * drawRGB overwrites the pixels instead of blending them.
     */
    public static void blendRect(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
        int cx = g.getClipX(), cy = g.getClipY();
        // The clip is applied by hand; e.g. a clip starting at x 10 with x 0 and w 50 gives x 10
        // and w 40.
        if (x < cx) { w -= cx - x; x = cx; }
        if (y < cy) { h -= cy - y; y = cy; }
        if (x + w > (cx += g.getClipWidth())) w = cx - x;
        if (y + h > (cy += g.getClipHeight())) h = cy - y;
        // A rectangle wholly outside the clip ends here, before any array or image is made.
        if (w <= 0 || h <= 0) return;
        int[] row = new int[w];
        // Packs alpha into the top byte of the ARGB value and drops any alpha already in rgb.
        rgb = alpha << 24 | rgb & 0xffffff;
        for (int i = 0; i < w; i++) row[i] = rgb;
        Image line = Image.createRGBImage(row, w, 1, true);
        // h becomes the end row, so y runs over each clipped row and the same one-row image is
        // drawn on each.
        for (h += y; y < h; y++) g.drawImage(line, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
