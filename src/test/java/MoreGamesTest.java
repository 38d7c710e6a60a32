/*
 * With moregames.url set as a system property (Backdrop.getPlayUrl's fallback when the MIDlet has
 * no More-Games-URL), entry 28 must sit directly after entry 34 and, once chosen, record that URL
 * in playUrl while the menu stays open.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The more-games entry, with the URL set (GameJobsTest has the menu without it). */
public class MoreGamesTest {
    @Test
    public void moreGamesEntryOpensTheUrl() {
        System.setProperty("moregames.url", "http://localhost/more");
        G.toMainMenu();
        G.waitFor("main menu", () -> G.get(MathUtil.class, "rows") != null);
        G.sleep(200);
        assertEquals("after Play", G.indexOf(34) + 1, G.indexOf(28));
        G.choose(28);
        G.waitFor("URL handed to the device", () -> GameScreen.urlOpenedTime != 0);
        assertEquals("http://localhost/more", GameScreen.playUrl);
        assertEquals("the menu stays", 1, GameScreen.menuMode);
    }
}
