/*
 * Gives the game a font interface that draws with a system font. The constructors pick a font size
 * and derive baseHeight and descent from its baseline and height, and measuring and drawing both
 * go to that Font. drawString and drawChar turn the caller's anchor into a top-left position
 * through alignX and alignY and then draw at TOP|LEFT. This lets VCENTER, which MIDP does not
 * accept for text, work as well.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A game font. The game ships no glyph art, so text is measured and drawn with a system font;
 * {@link #image} only tells callers whether a glyph sheet is loaded and may be null.
 */
public class BitmapFont {
    /** Glyph sheet, or null when none is loaded (callers release and reload it). */
    public Image image;
    /** Pixels below the baseline. */
    public int descent;
    /** Extra gap between lines (the system font height already includes its leading). */
    public int lineSpacing;
    /** Height of a line above the baseline. */
    public int baseHeight;
    private final Font font;

    /** A font without glyph sheet, drawn with the small system font. */
    public BitmapFont() {
        this(Font.SIZE_SMALL);
    }

    private BitmapFont(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        // baseHeight is the baseline offset from the top; descent is the rest of the line, e.g.
        // height 14 with baseline 11 gives descent 3.
        baseHeight = font.getBaselinePosition();
        descent = font.getHeight() - baseHeight;
    }

    /**
     * Loads the font named key: its glyph sheet is the resource "/" + key if present (else the
     * image stays null); metrics (the metrics key) come from the medium system font.
     */
    public static BitmapFont load(String key, String metrics) {
        // The medium size is used whether or not the sheet loads.
        BitmapFont f = new BitmapFont(Font.SIZE_MEDIUM);
        try {
            // A missing or unreadable resource throws, and the catch leaves image null; the font
            // metrics do not depend on the sheet.
            f.image = Image.createImage("/" + key);
        } catch (Exception e) {
            f.image = null;
        }
        return f;
    }

    /** Line height in pixels, without lineSpacing. */
    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    /**
     * Draws s in the current colour of g. The anchor is a Graphics anchor (LEFT/HCENTER/RIGHT with
     * TOP/VCENTER/BOTTOM); VCENTER centres the line height on y.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        // 20 is TOP|LEFT (16|4): the position is already aligned, so the platform gets no other
        // anchor.
        g.drawString(s, alignX(x, font.stringWidth(s), anchor), alignY(y, anchor), 20);
    }

    /** Draws one character like drawString and returns its advance. */
    public int drawChar(Graphics g, char c, int x, int y, int anchor) {
        int w = font.charWidth(c);
        g.setFont(font);
        // The advance returned is measured before drawing, so callers can step x along a string
        // one character at a time.
        g.drawChar(c, alignX(x, w, anchor), alignY(y, anchor), 20);
        return w;
    }

    private static int alignX(int x, int w, int anchor) {
        // HCENTER is tested first, so an anchor with both HCENTER and RIGHT centres; e.g. width 30
        // at x 100 starts at 85.
        if ((anchor & Graphics.HCENTER) != 0) return x - (w >> 1);
        if ((anchor & Graphics.RIGHT) != 0) return x - w;
        return x;
    }

    private int alignY(int y, int anchor) {
        // VCENTER moves up by half the full line height, e.g. height 14 at y 50 gives top 43;
        // BOTTOM puts the line's lower edge, descent included, on y.
        if ((anchor & Graphics.VCENTER) != 0) return y - (font.getHeight() >> 1);
        if ((anchor & Graphics.BOTTOM) != 0) return y - font.getHeight();
        return y;
    }
}
