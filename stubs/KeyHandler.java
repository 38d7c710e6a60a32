import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for an outside layer (an add-on screen module), not the game's own logic.
 * It opens no screen of its own: it records what the game hands it, takes no key, paints
 * nothing and leaves state at 0, so the game's menu loop ends at once. showAlert shows a
 * plain alert and goes back to the game canvas.
 */
public final class KeyHandler {
    public static int cursor, state;
    public static BitmapFont firstFont, secondFont, thirdFont;
    /** Own text table; texts[9][0] is shown before a URL that could not be opened. */
    public static String[][] texts = new String[10][];
    static GameScreen screen;
    static int top, height;
    static String caption;
    static Image picture;

    static {
        texts[9] = new String[] {"Could not open: "};
    }

    /** Keeps the screen and uses the given font for all three fonts. */
    public static void init(GameScreen s, BitmapFont f) {
        screen = s;
        firstFont = secondFont = thirdFont = f;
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

    /** Clears the stored state. */
    public static void reset() {
        cursor = state = 0;
        caption = null;
        picture = null;
    }

    public static void setRange(int t, int h) {
        top = t;
        height = h;
    }

    /** Records the caption; opens nothing, so state stays 0. */
    public static void setCaption(String s) {
        caption = s;
    }

    /** Records the picture; opens nothing, so state stays 0. */
    public static void setPicture(Image img) {
        picture = img;
    }

    /** Shows the text in an alert; dismissing it returns to the game canvas. */
    public static void showAlert(String title, String text) {
        Alert alert = new Alert(title, text, null, null);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(NET_Lizard.midlet).setCurrent(alert, NET_Lizard.canvas);
    }
}
