/*
 * Plays through the game's jobs as one ordered scenario against a single running game:
 * NAME_ASCENDING keeps t01 to t14 in order, and each test reads static fields of GameScreen,
 * MathUtil and Config to check what its keys and taps did. waitMenu identifies a menu by the
 * identity of MathUtil's rows array, mainRows or pauseRows captured at class start, together with
 * its current submenu index, and home walks back to the main root from most states. The record
 * stores NLHDOG_con, NLHDOG_rec and NLHDOG_opt carry state between steps, so later tests rely on
 * what earlier ones saved or erased.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player's jobs, in one started game and in this order: each step starts where the one
 * before left the game (surefire runs every test class in a JVM of its own).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
    /**
     * Captured once: menus are told apart by comparing MathUtil.rows to these arrays by reference,
     * so the game must keep using these same objects.
     */
    static byte[][] mainRows, pauseRows;
    /**
     * Set in t07's saved round and checked after continuing in t08 and t09.
     */
    static int savedScore;

    @BeforeClass
    public static void startGame() {
        G.start();
        mainRows = (byte[][]) G.get(GameScreen.class, "mainMenuItems");
        pauseRows = (byte[][]) G.get(GameScreen.class, "pauseMenuItems");
    }

    static boolean stored(String name) {
        // listRecordStores returns null when no store exists, which is read here as an empty list.
        return Arrays.asList(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()).contains(name);
    }

    static void waitMenu(byte[][] rows, int menu) {
        G.waitFor("menu " + menu + " shown", () -> GameScreen.menuMode == 1 && G.get(MathUtil.class, "rows") == rows
                && (Integer) G.get(MathUtil.class, "current") == menu);
        // Lets the menu loop begin before the next key, as G.waitMode does.
        G.sleep(150);
    }

    static int indexIn(byte[] menu, int code) {
        for (int i = 4; i < menu.length; i++)
            if (menu[i] == code) return i - 4;
        return -1;
    }

    static boolean atHome() {
        return GameScreen.menuMode == 1 && G.get(MathUtil.class, "rows") == mainRows && (Integer) G.get(MathUtil.class, "current") == 0;
    }

    /** Back to the main menu from wherever an earlier step stopped, so one failed step does not sink the next. */
    static void home() {
        // Each pass waits up to 300 ms for the root; after ten passes waitMenu fails with a
        // message.
        for (int n = 0; n < 10 && !G.until(GameJobsTest::atHome, 300); n++) {
            // From the pause root the way out is code 7 into submenu 6 and then code 4 there, the
            // path t07 takes; anywhere else key -7 steps back.
            if (GameScreen.menuMode == 1 && G.get(MathUtil.class, "rows") == pauseRows && (Integer) G.get(MathUtil.class, "current") == 0) {
                G.choose(7);
                G.waitFor("quit submenu", () -> (Integer) G.get(MathUtil.class, "current") == 6);
                G.choose(4);
            } else {
                G.key(-7);
            }
        }
        waitMenu(mainRows, 0);
    }

    /** From the main menu: Play, past the level select (and the tutorial pages the first time), into play. */
    static void play(int code) {
        G.choose(code);
        // The condition presses select on each poll while mode 10 shows, paging through the
        // tutorial pages until the level select, mode 11, appears.
        G.waitFor("level select", () -> {
            if (GameScreen.menuMode == 10) G.key(-5);
            return GameScreen.menuMode == 11;
        });
        // Selects the level shown, then waits for mode 2 with the round running and no menu over
        // it.
        G.key(-5);
        G.waitMode(2);
        G.waitFor("round running", () -> GameScreen.isRunning && !GameScreen.mainMenuActive);
    }

    @Test
    public void t01_startUpReachesTheMainMenu() {
        G.waitMode(8);
        assertNotNull("text table loaded", GameScreen.textTable);
        G.keyUntil(-5, () -> GameScreen.menuMode != 8);
        G.waitMode(3);
        // The sound question: a tap on its left answer says yes.
        int w = G.c().getWidth(), h = G.c().getHeight(), bh = MathUtil.fonts[GameScreen.defaultFont].getHeight() + 8;
        // bh is the font height plus 8, so the tap lands one such row below the middle, a quarter
        // of the width in from the left.
        G.tapUntil(w / 4, h / 2 + bh, () -> GameScreen.menuMode != 3);
        waitMenu(mainRows, 0);
        assertTrue(GameScreen.soundOn);
        assertEquals("no more-games entry without its URL", -1, G.indexOf(28));
        // No continue saved and no platform layer or extra entry: the plain root menu.
        assertArrayEquals(new byte[] {34, 31, 42, 5, 12, 13, 7}, Arrays.copyOfRange(mainRows[0], 4, mainRows[0].length));
        // Index 2 holds the number of root rows, the seven codes above.
        assertEquals(7, mainRows[0][2]);
        Image s = G.shot();
        // A painted menu differs between the corner and the centre, while a blank screen would
        // give one colour.
        assertNotEquals("menu painted", G.rgb(s, 0, 0), G.rgb(s, s.getWidth() / 2, s.getHeight() / 2));
    }

    @Test
    public void t02_mainMenuSubmenusAndBack() {
        home();
        G.choose(5);
        waitMenu(mainRows, 1);
        assertEquals("volume, music and vibration options, then back", Arrays.asList((byte) 8, (byte) 33, (byte) 9, (byte) 4),
                Arrays.asList(G.menu()[4], G.menu()[5], G.menu()[6], G.menu()[7]));
        G.key(-7);
        waitMenu(mainRows, 0);
        G.choose(7);
        waitMenu(mainRows, 3);
        G.choose(4);
        waitMenu(mainRows, 0);
        // Returning from submenu 3 left the cursor on row 0; up wraps to length - 5, the last row
        // index (6 for the seven root rows), and down wraps back to 0.
        G.key(-1);
        assertEquals("up from the first row wraps to the last", G.menu().length - 5, G.cursor());
        G.key(-2);
        assertEquals(0, G.cursor());
    }

    @Test
    public void t03_helpAndInfoTexts() {
        home();
        // Storage keys of the two texts: help uses "h", and the info key is whatever
        // MathUtil.decode makes of colorTableF.
        String[] keys = {"h", MathUtil.decode((int[]) G.get(GameScreen.class, "colorTableF"))};
        int[] codes = {12, 13};
        for (int i = 0; i < 2; i++) {
            G.choose(codes[i]);
            G.waitMode(12);
            String[] lines = (String[]) G.get(MathUtil.class, "lines");
            // last is the top line of the final page, lines.length minus the rows one page shows;
            // 30 lines and 10 rows give 20, and a short text gives a negative value that the
            // assert clamps to 0.
            int last = lines == null ? -1 : lines.length - (Integer) G.call(MathUtil.class, "viewRows");
            // The assert below takes two page-downs as enough to reach the last page of each text.
            G.key(-4);
            G.key(-4);
            int top = (Integer) G.get(MathUtil.class, "viewTop");
            G.keyUntil(-5, () -> GameScreen.menuMode == 1);
            waitMenu(mainRows, 0);
            assertNotNull("text " + keys[i] + " shown", lines);
            // Only the first shown line is compared, as the start of the stored text.
            assertTrue(MathUtil.storage.getText(keys[i]).startsWith(lines[0]));
            assertEquals("paged down to the last page", Math.max(0, last), top);
        }
    }

    @Test
    public void t04_achievementsList() {
        home();
        G.choose(42);
        G.waitMode(9);
        // The row count is read before the key; one press down must leave selectedIndex at 1.
        Object rows = G.get(GameScreen.class, "listItemCount");
        G.key(-2);
        Object sel = G.get(GameScreen.class, "selectedIndex");
        // A screen with room for every row draws the list too.
        Object len = G.get(GameScreen.class, "visibleRows");
        // Raising visibleRows to the row count makes drawItemList draw every row at once; finally
        // puts the old value back even if drawing throws, since the game thread keeps using it.
        G.set(GameScreen.class, "visibleRows", rows);
        try {
            G.call("drawItemList", G.shot().getGraphics());
        } finally {
            G.set(GameScreen.class, "visibleRows", len);
        }
        G.keyUntil(-5, () -> GameScreen.menuMode != 9);
        waitMenu(mainRows, 0);
        // awardTexts holds one entry more than the list shows.
        assertEquals("one row per award", GameScreen.awardTexts.length - 1, rows);
        assertEquals(1, sel);
    }

    @Test
    public void t05_newGameToTheEndOfARound() {
        home();
        G.choose(34);
        G.waitMode(10);
        int pages = 0;
        // Each select shows a new tutorial page; until waits for revealedCount to drop to 0 on the
        // fresh page or for mode 10 to end, and 20 presses cap the loop.
        while (GameScreen.menuMode == 10 && pages < 20) {
            G.key(-5);
            pages++;
            G.until(() -> GameScreen.menuMode != 10 || (Integer) G.get(GameScreen.class, "revealedCount") == 0, 300);
        }
        assertEquals("one key per tutorial page", G.get(GameScreen.class, "animSpeed"), pages);
        G.waitMode(11);
        // Right moves the level cursor to 1 before it is selected.
        G.key(-4);
        assertEquals("next level", 1, G.get(GameScreen.class, "selectedLevel"));
        G.key(-5);
        G.waitMode(2);
        assertTrue("the tip opens as the first item nears the hit band", G.until(() -> GameScreen.dialogShown, 15000));
        // The key that closes the tip depends on activeSide: -3 for side 0, otherwise -4.
        G.keyUntil(GameScreen.activeSide == 0 ? -3 : -4, () -> !GameScreen.dialogShown);
        // With one life left the next loss ends the round within the 40 s wait.
        G.set(GameScreen.class, "lives", 1);
        assertTrue("round ended", G.until(() -> GameScreen.resultsScreenShown, 40000));
        String[][] stats = (String[][]) G.get(GameScreen.class, "statsRows");
        // statsRows row 0 holds the score and row 1 the round's time, shown as 00:00 when none
        // counted.
        assertEquals("score on the results", "" + GameScreen.currentScore, stats[0][1]);
        assertNotEquals("the round's time counted", "00:00", stats[1][1]);
        // Results: from the middle choice one step right is back to the main menu.
        G.key(-4);
        G.key(-5);
        waitMenu(mainRows, 0);
    }

    @Test
    public void t06_suspendAndResume() {
        home();
        play(34);
        Display d = Display.getDisplay(NET_Lizard.midlet);
        // Showing another Displayable hides the canvas, as a call would; hideCount goes to 1 on
        // hiding, 2 on showing again, and the next key resets it to 0.
        d.setCurrent(new Form("call"));
        G.waitFor("hidden", () -> GameScreen.hidden);
        assertEquals(1, GameScreen.hideCount);
        // Hiding during play opens the pause root.
        waitMenu(pauseRows, 0);
        d.setCurrent(G.c());
        G.waitFor("shown again", () -> !GameScreen.hidden && GameScreen.hideCount == 2);
        G.key(-2);
        assertEquals("the first key after resuming restarts the count", 0, GameScreen.hideCount);
        // Code 2 in the pause root resumes the round.
        G.choose(2);
        G.waitFor("round resumed", () -> GameScreen.menuMode == 2 && GameScreen.isRunning);
        // The flying bonus (kind 145, the speed-up, which award 76 brings) is drawn while on screen
        // and taken by a tap on it.
        int award = (Integer) G.call("indexOfCode", 76);
        // The award flag is set only around the spawn call, so later steps still see it locked.
        GameScreen.unlockFlags[award] = 1;
        G.set(GameScreen.class, "sequenceIndex", 2);
        G.call("spawnFlyingBonus", true);
        GameScreen.unlockFlags[award] = 0;
        // The array is kept so the lambdas read live values: bonus[1] and bonus[2] give where it
        // is drawn, and bonus[0] drops to 0 once it is taken.
        int[] bonus = GameScreen.flyingBonus;
        // Waits for x to reach at least 12 before sampling the pixel and tapping 6 to its right.
        G.waitFor("bonus on screen", () -> GameScreen.flyingBonusVisible && bonus[1] >= 12);
        assertEquals("the bonus is drawn where it flies", 0x2850DC, G.rgb(G.shot(), bonus[1], bonus[2]));
        G.tapUntil(bonus[1] + 6, bonus[2], () -> bonus[0] == 0);
        assertTrue("speed-up running", GameScreen.fastModeTime > 0);
        // Without sprite 13 the status bar leaves it out and draws the rest.
        Image[] sprites = (Image[]) G.get(GameScreen.class, "spriteImages");
        Image s13 = sprites[13];
        // The slot is put back in finally because the game thread draws from this same array.
        sprites[13] = null;
        try {
            G.call("drawStatusBar", G.shot().getGraphics());
        } finally {
            sprites[13] = s13;
        }
    }

    @Test
    public void t07_pauseMenu() {
        // Starts inside the round t06 left running.
        G.key(-7);
        waitMenu(pauseRows, 0);
        assertFalse(GameScreen.isRunning);
        G.choose(12);
        waitMenu(pauseRows, 13);
        G.key(-7);
        waitMenu(pauseRows, 0);
        // A saved round: score 500, one life left.
        GameScreen.currentScore = savedScore = 500;
        G.set(GameScreen.class, "lives", 1);
        G.choose(7);
        waitMenu(pauseRows, 6);
        G.choose(4);
        waitMenu(mainRows, 0);
        assertTrue("continue saved", stored("NLHDOG_con"));
        assertEquals("continue offered first", 41, G.menu()[4]);
    }

    @Test
    public void t08_continue() {
        // No home call: t07 left the main root showing, where code 41 is offered.
        play(41);
        assertEquals(savedScore, GameScreen.currentScore);
        assertEquals(1, G.get(GameScreen.class, "lives"));
        // With a best score stored the round opens with the best-score panel; play starts once it
        // has slid away.
        assertTrue("best-score panel", GameScreen.shielded);
        // hasPending is a private GameScreen method called by reflection; the wait ends once it is
        // false and the panel is gone.
        G.waitFor("panel gone, play started", () -> !GameScreen.shielded && !(Boolean) G.call("hasPending"));
    }

    @Test
    public void t09_newBestRecordDialog() {
        // Leaving by the pause menu made the saved score the best; the continued round beats it.
        assertEquals(savedScore, GameScreen.highScore);
        // The score is set straight into the running round; the record dialog, mode 17, must open
        // within 40 s.
        GameScreen.currentScore = savedScore + 100;
        assertTrue("record dialog", G.until(() -> GameScreen.menuMode == 17, 40000));
        assertEquals(savedScore + 100, GameScreen.highScore);
        assertTrue("record stored", stored("NLHDOG_rec"));
        G.keyUntil(-7, () -> GameScreen.menuMode != 17);
        G.waitFor("results", () -> GameScreen.menuMode == 2 && GameScreen.resultsScreenShown);
        assertFalse(GameScreen.confirmed);
        // Play again: the results close on a new round.
        G.key(-3);
        // Left from the middle choice, then select, closes the results on a new round with the
        // score back at 0.
        G.key(-5);
        G.waitFor("new round", () -> !GameScreen.resultsScreenShown && GameScreen.isRunning && GameScreen.currentScore == 0);
    }

    @Test
    public void t10_resetProgress() {
        home();
        G.choose(5);
        waitMenu(mainRows, 1);
        G.choose(25);
        waitMenu(mainRows, 23);
        G.choose(22);
        // Code 25 dropping out of options submenu 1 marks the reset as done.
        G.waitFor("reset done", () -> indexIn(mainRows[1], 25) < 0);
        assertFalse(stored("NLHDOG_rec"));
        assertEquals(0, GameScreen.highScore);
        G.key(-7);
        waitMenu(mainRows, 1);
        assertEquals("reset entry gone", -1, G.indexOf(25));
        G.key(-7);
        waitMenu(mainRows, 0);
        assertEquals("continue entry gone", -1, G.indexOf(41));
        assertFalse("the saved round is gone too", stored("NLHDOG_con"));
    }

    @Test
    public void t11_orientationNotice() {
        home();
        // Swapping width and height makes the game paint one sideways frame; finally restores them
        // before the next paint.
        int w = (Integer) G.get(GameScreen.class, "screenWidth"), h = (Integer) G.get(GameScreen.class, "screenHeight");
        G.set(GameScreen.class, "screenWidth", h);
        G.set(GameScreen.class, "screenHeight", w);
        Image s;
        try {
            s = G.shot();
        } finally {
            G.set(GameScreen.class, "screenWidth", w);
            G.set(GameScreen.class, "screenHeight", h);
        }
        // The notice paints a white background, so any pixel of another colour means its text was
        // drawn.
        assertEquals("notice background", 0xFFFFFF, G.rgb(s, 0, 0));
        boolean ink = false;
        for (int y = 0; y < s.getHeight() && !ink; y++)
            for (int x = 0; x < s.getWidth() && !ink; x++) ink = G.rgb(s, x, y) != 0xFFFFFF;
        assertTrue("notice text drawn", ink);
        assertNotEquals("upright: the menu again", 0xFFFFFF, G.rgb(G.shot(), 0, 0));
    }

    @Test
    public void t12_musicOptionStartsATrackWithTheRound() {
        home();
        G.choose(5);
        waitMenu(mainRows, 1);
        G.moveTo(33);
        G.key(-4);
        assertTrue("Music: on", GameScreen.musicEnabled);
        G.key(-7);
        waitMenu(mainRows, 0);
        for (boolean on : new boolean[] {true, false}) {
            GameScreen.musicEnabled = on;
            // Config.mode is cleared to -1 before each round, so a match afterwards was set by
            // this round's start.
            Config.mode = -1;
            play(34);
            assertEquals("music channel asked for with Music " + on, on, Config.mode == GameScreen.musicTrackId);
            home();
        }
    }

    /**
     * Shares the t12 prefix; name order runs the music test first.
     */
    @Test
    public void t12_soundReachesConfig() {
        home();
        assertEquals(GameScreen.soundVolume, Config.level);
        assertEquals("the menu music asked for", GameScreen.musicTrackId, Config.mode);
        G.choose(5);
        waitMenu(mainRows, 1);
        G.moveTo(8);
        // From the start, three presses of -3 bring the level to 30 and three more to 0, which
        // also turns sound off; three presses of -4 bring 30 and sound on again.
        for (int i = 0; i < 3; i++) G.key(-3);
        assertEquals(30, Config.level);
        for (int i = 0; i < 3; i++) G.key(-3);
        assertEquals(0, Config.level);
        assertFalse(GameScreen.soundOn);
        for (int i = 0; i < 3; i++) G.key(-4);
        assertEquals(30, Config.level);
        assertTrue(GameScreen.soundOn);
    }

    @Test
    public void t13_optionsSavedOnExit() {
        home();
        G.choose(5);
        waitMenu(mainRows, 1);
        G.moveTo(9);
        G.key(-4);
        assertFalse(GameScreen.vibrationOn);
        G.key(-7);
        waitMenu(mainRows, 0);
        // The thread object is read before quitting, because the wait checks that this thread has
        // ended.
        Thread game = (Thread) G.get(GameScreen.class, "gameThread");
        G.choose(7);
        waitMenu(mainRows, 3);
        // Code 14 in quit submenu 3 ends the game thread and stores NLHDOG_opt with vibration off.
        G.choose(14);
        G.waitFor("game thread ended", () -> !game.isAlive());
        assertTrue(GameScreen.exitRequested);
        assertTrue(stored("NLHDOG_opt"));
    }

    @Test
    public void t14_optionsRestoredOnRestart() {
        // Both fields are overwritten first, so the values after loadData(0) must come from the
        // store t13 wrote; true means the load worked.
        GameScreen.soundVolume = 0;
        GameScreen.vibrationOn = true;
        assertEquals(true, G.call("loadData", (byte) 0));
        // 30 is the level t12 left behind; vibration off is t13's change.
        assertEquals(30, GameScreen.soundVolume);
        assertFalse(GameScreen.vibrationOn);
    }
}
