/*
 * Writing 1 into GameScreen.textTableCode[0] makes start-up find no text table, and the test
 * expects the failure path: the current screen becomes an Alert with non-empty text and a FOREVER
 * timeout, the game thread stops without menuMode reaching 1, and an Exit command leaves a
 * different current MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import org.junit.Test;

/** Start-up without the text table: an error screen whose Exit ends the MIDlet. */
public class LoadErrorTest {
    @Test
    public void missingTextTableShowsTheLoadError() throws Exception {
        // The table's name comes from this packed constant: point it at no resource.
        GameScreen.textTableCode[0] = 1;
        G.start();
        Display d = Display.getDisplay(NET_Lizard.midlet);
        G.waitFor("error screen", () -> d.getCurrent() instanceof Alert);
        Alert a = (Alert) d.getCurrent();
        assertTrue(a.getString().length() > 0);
        assertEquals(Alert.FOREVER, a.getTimeout());
        Thread game = (Thread) G.get(GameScreen.class, "gameThread");
        G.waitFor("game thread ended", () -> !game.isAlive());
        // Checked only once the game thread has died, so a late start-up step can no longer switch
        // the menu on.
        assertNotEquals("no menu", 1, GameScreen.menuMode);
        NET_Lizard.midlet.commandAction(new Command("Exit", Command.EXIT, 1), a);
        assertNotSame("MIDlet ended", NET_Lizard.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
