/*
 * Checks single rules of the game code one at a time: a headless emulator runs the empty Idle
 * MIDlet so the device classes work, MathUtil is set up once with a fresh GameScreen, and each
 * test then drives one routine directly: menu-row edits, record blocks, option rows, the loading
 * bar, text tables and wrapping, spawn weights, pointer gestures, actor tile positions and timers.
 * Static game fields persist between tests, so several tests first set the fields they read.
 */
import static org.junit.Assert.*;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, checked one by one (the emulator runs an idle MIDlet, not the game). */
public class RulesTest {
    public static class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean u) {
        }
    }

    @BeforeClass
    public static void emulator() {
        // Runs once before any test, so that device classes such as Image in the loading-bar test
        // have an emulator behind them; the arguments name the system class loader and Idle as the
        // MIDlet.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "RulesTest$Idle"});
        // The 176×220 screen matches the image the loading-bar test paints into.
        MathUtil.init(new GameScreen(), 176, 220);
    }

    /**
     * Each value is narrowed by the cast, so -1 becomes the byte 0xFF.
     */
    static byte[] row(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    static byte[] insert(byte[] r, int c, int... anchors) {
        return (byte[]) G.call("insertCode", r, c, anchors);
    }

    @Test
    public void menuRowEdits() {
        // Rows have four header bytes, with the entry count at index 2, followed by the codes:
        // here 34, 27, 42 with count 3. Inserting 28 with anchors 34 and 27 puts it after 27, the
        // last anchor listed and found, and raises the count to 4; with only 34 present it goes
        // after 34; an anchor of -1, or no anchor present, puts the code first.
        byte[] r = row(0, -1, 3, 0, 34, 27, 42);
        assertArrayEquals("after the last anchor found", row(0, -1, 4, 0, 34, 27, 28, 42), insert(r, 28, 34, 27));
        assertArrayEquals("after the only anchor found", row(0, -1, 4, 0, 34, 28, 27, 42), insert(r, 28, 34, 99));
        assertArrayEquals("in front", row(0, -1, 4, 0, 41, 34, 27, 42), insert(r, 41, -1));
        assertArrayEquals("no anchor found: in front", row(0, -1, 4, 0, 15, 34, 27, 42), insert(r, 15, 11, 6));
        // A code already in the row gives back the very same array, not a copy.
        assertSame("already there", r, insert(r, 27, 34));
        // removeCode scans only from index 4: the 5 at index 1 is header, and of the codes 5, 9, 5
        // only the final 5 goes, dropping the count from 3 to 2.
        byte[] twice = row(0, 5, 3, 0, 5, 9, 5);
        assertArrayEquals("the last one only", row(0, 5, 2, 0, 5, 9), (byte[]) G.call("removeCode", twice, 5));
        // 3 occurs only as the count byte, so nothing is removed and the same array comes back.
        assertSame("header bytes are no codes", r, G.call("removeCode", r, 3));
    }

    @Test
    public void recordBlocksReadBackInReverseWriteOrder() {
        // Four blocks go in and come back last-first: -5, then the int array, then the boolean,
        // then 7.
        MathUtil.beginWrite(0);
        MathUtil.writeBytes(MathUtil.intToBytes(7));
        MathUtil.writeBytes(MathUtil.boolToBytes(true));
        MathUtil.writeBytes(MathUtil.intsToBytes(new int[] {1, -2, 300000}));
        MathUtil.writeBytes(MathUtil.intToBytes(-5));
        MathUtil.commitRecord("t_blk");
        MathUtil.closeRecord();
        assertTrue(MathUtil.openRecord("t_blk", 0));
        assertEquals(-5, MathUtil.readInt(1));
        assertArrayEquals("an array keeps its order", new int[] {1, -2, 300000}, MathUtil.readIntArray(3));
        assertTrue(MathUtil.readBoolean());
        assertEquals(7, MathUtil.readInt(1));
        MathUtil.closeRecord();
        MathUtil.beginWrite(0);
        MathUtil.writeBytes(MathUtil.intToBytes(9));
        // A second commit under the same name leaves only the new block, so the first read gives
        // 9, not -5.
        MathUtil.commitRecord("t_blk");
        assertTrue(MathUtil.openRecord("t_blk", 0));
        assertEquals("a second commit replaces the block", 9, MathUtil.readInt(1));
        // Deleting a record that is already gone must not throw; afterwards the name neither
        // exists nor opens.
        MathUtil.deleteRecord("t_blk");
        MathUtil.deleteRecord("t_blk");
        assertFalse(MathUtil.recordExists("t_blk"));
        assertFalse(MathUtil.openRecord("t_blk", 0));
    }

    /**
     * overlay picks the code table: false for the options menu, true for the pause menu, where one
     * code can mean another setting.
     */
    static void option(boolean pause, int code, byte[] r, int step) {
        G.set(MathUtil.class, "overlay", pause);
        G.call(MathUtil.class, "setOption", code, r, step);
    }

    @Test
    public void optionRowsWriteBackTheirFields() {
        // Byte 1 holds 11 positions and byte 2 the current one, 1; step -1 gives 0, which turns
        // sound off and sets Config.level to 0, and a second -1 wraps to position 10, turning
        // sound on with volume and level 10 × 10 = 100.
        byte[] vol = row(2, 11, 1, 1, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30);
        option(false, 8, vol, -1);
        assertFalse(GameScreen.soundOn);
        assertEquals(0, Config.level);
        option(false, 8, vol, -1);
        assertEquals("wraps to the top", 10, vol[2]);
        assertTrue(GameScreen.soundOn);
        assertEquals(100, GameScreen.soundVolume);
        assertEquals(100, Config.level);
        // This one two-position row is reused by the next calls, so each step of 1 moves on from
        // wherever the previous call left it; the asserts check which field each code writes, and
        // that pause code 18 writes extraLane like option code 37 while pause code 9 leaves
        // vibrationOn alone.
        byte[] two = row(2, 2, 0, 1, 13, 14);
        option(false, 9, two, 1);
        assertFalse(GameScreen.vibrationOn);
        option(false, 33, two, 1);
        assertFalse(GameScreen.musicEnabled);
        option(false, 37, two, 1);
        assertFalse(GameScreen.extraLane);
        option(true, 18, two, 1);
        assertTrue("pause row 18 is the same setting", GameScreen.extraLane);
        // Pause volume uses code 1: position 5 plus step 1 gives 6, so Config.level becomes 60.
        byte[] pvol = row(2, 11, 5, 1, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20);
        option(true, 1, pvol, 1);
        assertEquals(60, Config.level);
        option(true, 9, two, 1);
        assertFalse("pause row 9 is a link, not vibration", GameScreen.vibrationOn);
    }

    @Test
    public void loadingBarStopsAtItsTotal() {
        // Total 5: advancing by 3 and then 4 would reach 7, but loadDone stops at 5, and
        // finishLoading leaves it there.
        MathUtil.startLoading(5, 0, 100, 176, 2, null);
        MathUtil.advanceLoading(3);
        MathUtil.advanceLoading(4);
        assertEquals(5, G.get(MathUtil.class, "loadDone"));
        MathUtil.finishLoading();
        assertEquals(5, G.get(MathUtil.class, "loadDone"));
        // Total 4, so advancing by 9 only fills the bar: after painting over black, x 109 on row
        // 100 is white and x 110 stays black.
        MathUtil.startLoading(4, 10, 100, 100, 2, null);
        MathUtil.advanceLoading(9);
        Image i = Image.createImage(176, 220);
        Graphics g = i.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        MathUtil.paintLoadingScreen(g);
        assertEquals("bar full", 0xFFFFFF, G.rgb(i, 109, 100));
        assertEquals("and no longer", 0, G.rgb(i, 110, 100));
    }

    @Test
    public void textTableAndWrapOnOddInput() {
        // Section 0 holds one string and section 1 none, so empty sections must survive; section 2
        // needs a newline kept inside a string and é read back as the single character U+00E9.
        String[][] t = MathUtil.storage.readTable("oddtable");
        assertArrayEquals(new String[] {"one"}, t[0]);
        assertEquals("empty section", 0, t[1].length);
        assertArrayEquals(new String[] {"x\ny", "caf\u00e9"}, t[2]);
        // A missing resource gives null rather than an exception.
        assertNull(MathUtil.storage.readTable("no_such_table"));
        MathUtil.Storage s = MathUtil.storage;
        BitmapFont f = MathUtil.fonts[0];
        // The last flag decides what a newline does: true breaks the line there, false turns it
        // into a space; null text gives null.
        assertNull(s.wrapText(null, f, 50, true));
        assertArrayEquals(new String[] {"a", "b"}, s.wrapText("a\nb", f, 500, true));
        assertArrayEquals(new String[] {"a b"}, s.wrapText("a\nb", f, 500, false));
        // A word wider than the limit (the width of "abc") is cut into pieces that each fit and
        // rejoin to the whole word.
        String word = "abcdefghijklmnopqrstuvwxyz";
        int w = f.stringWidth("abc");
        String[] cut = s.wrapText(word, f, w, true);
        assertEquals(word, String.join("", cut));
        for (String l : cut) assertTrue(l, f.stringWidth(l) <= w);
        // Sentences break only at spaces: rejoining the lines with single spaces restores the
        // text, and every line fits the width of "the quick".
        String[] para = s.wrapText("the quick brown fox jumps over the lazy dog", f, f.stringWidth("the quick"), true);
        assertEquals("the quick brown fox jumps over the lazy dog", String.join(" ", para));
        for (String l : para) assertTrue(l, f.stringWidth(l) <= f.stringWidth("the quick"));
    }

    @Test
    public void weightedSpawnPick() {
        // Set first so the weights do not depend on what earlier tests left in these static
        // fields.
        GameScreen.bossSpawnThreshold = 15;
        GameScreen.runPickupCount = 0;
        // Nothing unlocked: kinds 5, 6 and 11 weigh 0, as kind 9 always does; the others 100 each.
        GameScreen.unlockFlags = new int[12];
        ((Random) G.get(MathUtil.class, "rnd")).setSeed(1);
        java.util.TreeSet<Integer> kinds = new java.util.TreeSet<>();
        // Seeding the shared Random makes the 5000 picks repeatable; seven kinds of weight 100
        // give totalWeight 7 × 100 = 700, and no kind of weight 0 may ever be picked.
        for (int i = 0; i < 5000; i++) kinds.add((Integer) G.call("pickSpawnType"));
        assertEquals(700, GameScreen.totalWeight);
        assertEquals("every pick is a kind of some weight", "[1, 2, 3, 4, 7, 8, 10]", kinds.toString());
    }

    @Test
    public void pointerTapPressAndDrag() {
        GameScreen c = MathUtil.canvas;
        // 220 is the clamp bound: a press at y -5 is kept at 0, a drag to y 400 at 219.
        G.set(GameScreen.class, "screenHeight", 220);
        // Press at (10, 10) and drag to (20, 20), 10 px on each axis and so short of a drag; the
        // frame reset before the release ages the press, so the tap registers at the release point
        // but the pointer is no longer held.
        c.pointerPressed(10, 10);
        GameScreen.resetFrameFlags();
        c.pointerDragged(20, 20);
        c.pointerReleased(20, 20);
        assertTrue("moved 10 px: still a tap", GameScreen.isTapIn(0, 0, 30, 30));
        assertFalse("released outside", GameScreen.isTapIn(0, 0, 15, 15));
        assertFalse("released after a frame: not held", GameScreen.isPointerIn(0, 0, 30, 30));
        GameScreen.resetFrameFlags();
        assertFalse("a tap lasts one frame", GameScreen.isTapIn(0, 0, 30, 30));
        c.pointerPressed(10, 10);
        // 11 px along x crosses the drag threshold: dragging is set, isPressIn still sees the
        // press at (10, 10), and the release gives no tap.
        c.pointerDragged(21, 10);
        assertTrue("11 px: a drag", (Boolean) G.get(GameScreen.class, "dragging"));
        assertTrue("the press point counts", GameScreen.isPressIn(0, 0, 15, 15));
        c.pointerReleased(21, 10);
        assertFalse(GameScreen.isTapIn(0, 0, 30, 30));
        assertFalse("a drag ends the press", GameScreen.isPointerIn(0, 0, 30, 30));
        GameScreen.resetFrameFlags();
        c.pointerPressed(10, 10);
        // Backdating pressTime by 500 ms makes the press too old, so a release at the same point
        // is no tap.
        G.set(GameScreen.class, "pressTime", System.currentTimeMillis() - 500);
        c.pointerReleased(10, 10);
        assertFalse("too slow for a tap", GameScreen.isTapIn(0, 0, 30, 30));
        GameScreen.resetFrameFlags();
        c.pointerPressed(5, -5);
        assertEquals("kept on the screen", 0, G.get(GameScreen.class, "pointerY"));
        c.pointerDragged(5, 400);
        assertEquals(219, G.get(GameScreen.class, "pointerY"));
    }

    @Test
    public void emptyActorOfAnItemBandHasATilePosition() {
        // Both tables must be loaded before calcTilePos reads them.
        G.call("loadAnimationBandTable");
        G.call("loadMapData");
        // A type-0 actor reads the row before its band's base row, which the shipped data holds.
        for (int band = 20; band <= 22; band++) {
            // Only slot 2, the band, is set and the rest stay 0; each of bands 20 to 22 must come
            // out at tile (0, 0).
            int[] actor = new int[14];
            actor[2] = band;
            assertArrayEquals(new int[] {0, 0}, (int[]) G.call("calcTilePos", actor));
        }
    }

    static int[] timer(int[] t, int dec) {
        // Fixed arguments 2, 4, 8 and no forced reset; the returned array is passed back in on the
        // next call.
        return (int[]) G.call("updateTimer", t, dec, 2, 4, 8, false);
    }

    @Test
    public void timersCountDownThenSwing() {
        // A null timer reads as 0, and updateTimer on null starts a new one.
        assertEquals(0, G.call("getTimerValue", (Object) null));
        int[] t = timer(null, 1);
        int[] seen = new int[8];
        // From 2 it counts down by 1 to 0, a decrement of 0 acting as 1, then jumps to -8 and
        // swings with alternating sign, each magnitude 2 smaller: 6, -4, 2, then 0.
        for (int i = 0; i < 8; i++) {
            seen[i] = (Integer) G.call("getTimerValue", t);
            t = timer(t, 0);
        }
        assertArrayEquals("decrement 0 counts as 1", new int[] {2, 1, 0, -8, 6, -4, 2, 0}, seen);
        assertEquals("stays at rest", 0, timer(t, 1)[0]);
        // A forced reset returns {2, 4}, the first two fixed arguments, whatever state the timer
        // was in.
        assertArrayEquals("a forced reset starts over", new int[] {2, 4}, (int[]) G.call("updateTimer", t, 1, 2, 4, 8, true));
    }
}
