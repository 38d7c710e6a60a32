import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for an outside layer (a platform menu above the game), not the game's own logic.
 * It never blocks the start, suspends or skips a frame, paints nothing and takes no key; it
 * keeps what the game hands it and reads the "more games" URL from a setting.
 */
public final class Backdrop {
    /** Palette and flags handed over by the game; kept, not used. */
    public static int textColor, highlightColor, lightColor, accentColor, borderColor, panelColor, titleColor;
    public static boolean pointerSupported;
    public static long mode;
    static GameScreen screen;
    static BitmapFont font;

    public static void init(GameScreen s, BitmapFont f) {
        screen = s;
        font = f;
    }

    /** The game's own flag is kept as it is. */
    public static boolean resolveMenuFlag(boolean b) {
        return b;
    }

    public static boolean isBlocked() {
        return false;
    }

    public static boolean isSuspended() {
        return false;
    }

    public static boolean isFrameSkipped() {
        return false;
    }

    /** False: hiding the game during play raises its pause request, as it normally does. */
    public static boolean isActive() {
        return false;
    }

    public static boolean handleKey(int keyCode) {
        return false;
    }

    public static boolean handleRelease() {
        return false;
    }

    public static boolean paint(Graphics g) {
        return false;
    }

    public static boolean hasExtraEntry() {
        return false;
    }

    /** Never sends the player back to the main menu. */
    public static boolean update(boolean inMainMenu) {
        return false;
    }

    public static void reset() {
    }

    /** Packs the three values into 0xRRGGBB. */
    public static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * The MIDlet property "More-Games-URL", else the system property "moregames.url",
     * else null.
     */
    public static String getPlayUrl() {
        String url = NET_Lizard.midlet == null ? null : NET_Lizard.midlet.getAppProperty("More-Games-URL");
        return url != null ? url : System.getProperty("moregames.url");
    }
}
