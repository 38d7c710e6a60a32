/*
 * Runs the game as a MIDlet: startApp builds the single GameScreen, and its show call starts play,
 * while later starts only bring that canvas back to the display. destroyApp stops both Config
 * sound channels, and both quit and the Exit command on the load error alert go through it before
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one game canvas on the first start and shows it (which starts the game
 * thread); later starts only make it current again.
 */
public class NET_Lizard extends MIDlet implements CommandListener {

    public static NET_Lizard midlet;
    /** The game canvas; the three names hold the same object. */
    public static GameScreen canvas, current, instance;

    protected void startApp() {
        // A non-null midlet means startApp has run before, as on a resume after pauseApp, so no
        // second canvas or game thread is made.
        if (midlet != null) {
            Display.getDisplay(midlet).setCurrent(canvas);
            return;
        }
        // Set before the game thread starts: static code reaches the canvas through them.
        midlet = this;
        canvas = current = instance = new GameScreen();
        canvas.show();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Both channels are stopped whatever unconditional says, so quit and a system shutdown end
        // the sound alike.
        Config.stopMusicChannel();
        Config.stopEffectsChannel();
    }

    /** Stops the sound and ends the MIDlet. */
    public static void quit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Tells the player that loading failed and offers Exit. The text is built in, because the text
     * table may be what failed.
     */
    public static void showLoadError() {
        Alert a = new Alert("Error", "The game data could not be loaded.", null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        a.addCommand(new Command("Exit", Command.EXIT, 1));
        // The MIDlet listens itself, so Exit reaches commandAction and quits.
        a.setCommandListener(midlet);
        Display.getDisplay(midlet).setCurrent(a);
    }

    /** The only command is Exit on the load error. */
    public void commandAction(Command c, Displayable d) {
        quit();
    }
}
