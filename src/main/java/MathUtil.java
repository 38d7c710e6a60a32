/*
 * Holds the game's static helpers and the state they share with GameScreen, and init must run
 * before anything that uses canvas, width, height or fonts. Resources come through the nested
 * Storage, which reads classpath streams into byte arrays and builds text tables and wrapped lines
 * from them. Records use one shared read/write buffer that openRecord or beginWrite fills and
 * closeRecord drops. The menu and text view each run their own loop: the loop waits on the canvas
 * every frame and takes GameScreen.commandCode, while the paint methods draw the current state and
 * turn taps into those same command codes.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's shared helpers: resources, images, text tables, fonts, math, timing, records, menus,
 * the text view, the loading screen and their painting. Every member is static.
 */
public final class MathUtil {

    // ---- resources, images, text, fonts, math, timing (part 1) ----

    /** The game canvas and its size, kept by init. */
    public static GameScreen canvas;
    public static int width, height;
    /** The game fonts, created by init: [0] small, [1] large (its glyph sheet may be null). */
    public static BitmapFont[] fonts;
    /** One fixed-point unit: values are scaled by 256 (8 fraction bits). */
    public static final int unit = 256;
    /** Ticks of the game and list loops (also advanced by hand). */
    public static int frameTick;
    /** Time of the last key MathUtil took; GameScreen records no cheat key within 1 s of it. */
    public static long lastKeyTime;
    /** Cheat codes entered (# then 2/7/8/9, then 5); cheatState is GameScreen's matching state. */
    public static boolean[] codeFlags = new boolean[4];
    public static int cheatState;
    /** Spacings of the current layout (set by resetLayout, then by GameScreen per layout). */
    public static int itemSpacing, iconSpacing, rowStride;
    /** Mode 14 clears the screen before drawing its footer. */
    public static boolean clearBackground = true;
    /** Signed offset of the selected box; it wobbles with the game ticks. */
    public static int selectedTint;
    /** The resource reader. */
    public static final Storage storage = new Storage();
    /**
     * One shared generator serves every random call.
     */
    private static final Random rnd = new Random();

    /** Keeps the canvas and its size and creates the fonts. */
    public static void init(GameScreen c, int w, int h) {
        canvas = c;
        width = w;
        height = h;
        // fonts[1] tries the resource fnt1 for its sheet; both fonts exist even when that sheet is
        // missing.
        fonts = new BitmapFont[] {new BitmapFont(), BitmapFont.load("fnt1", "fnt1")};
    }

    /**
     * Names hidden in packed int[] constants. This deliberately does not reveal the hidden text:
     * it joins the decimal values with '_' (e.g. {1, 2} gives "1_2"), and the resources carry
     * these names.
     */
    public static String decode(int[] a) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length; i++) {
            if (i > 0) sb.append('_');
            // Negative values keep their minus sign, e.g. {-3, 7} gives "-3_7"; an empty array
            // gives an empty name.
            sb.append(a[i]);
        }
        return sb.toString();
    }

    /** The image "/" + name, or null when missing; OutOfMemoryError goes to the caller. */
    public static Image loadImage(String name) {
        try {
            // The leading slash makes the name absolute on the classpath; a missing resource
            // throws IOException, which is caught here.
            return Image.createImage("/" + name);
        } catch (Exception e) {
            return null;
        }
    }

    /** The quiet first try of a two-name load (the caller then tries the other name): null if missing. */
    public static Image tryLoadImage(String name) {
        return loadImage(name);
    }

    /** The image named by a packed name. */
    public static Image createImage(int[] a) {
        return loadImage(decode(a));
    }

    /** A mutable copy of img on black. */
    public static Image copyImage(Image img) {
        // Image.createImage(w, h) gives a mutable image whose Graphics can draw; the black fill
        // becomes the background under transparent pixels.
        Image m = Image.createImage(img.getWidth(), img.getHeight());
        Graphics g = m.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
        return m;
    }

    public static int toFixed(int a) {
        // e.g. 3 becomes 768.
        return a << 8;
    }

    /** Fixed point to whole pixels. */
    public static int toInt(int a) {
        // The arithmetic shift rounds negatives down, e.g. -1 gives -1, not 0.
        return a >> 8;
    }

    public static int divide(int a, int b) {
        // Integer division rounds toward zero; b 0 throws ArithmeticException.
        return a / b;
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    /** A random int from min to max, both included; min when max < min. */
    public static int random(int min, int max) {
        // nextInt(max - min + 1) gives 0..max-min, e.g. random(2, 5) draws from 2, 3, 4 and 5.
        return max < min ? min : min + rnd.nextInt(max - min + 1);
    }

    /** Sleeps ms milliseconds; an interrupt just ends the pause. */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** One tick of a list loop. */
    public static void advanceFrameTick() {
        frameTick++;
    }

    /** One game tick. */
    public static void tickTimers() {
        frameTick++;
        // Bit 2 of the tick flips every 4 ticks, so the offset is 0 for four ticks and -1 for the
        // next four.
        selectedTint = (frameTick & 4) == 0 ? 0 : -1;
    }

    /** Resets the spacings to the values of GameScreen.layoutMode (0-3). */
    public static void resetLayout() {
        int m = GameScreen.layoutMode;
        // e.g. mode 1 gives spacings 4, 2 and 2; mode 3 gives 8, 3 and 1; any mode above 3 is
        // treated like 2 except for itemSpacing.
        itemSpacing = m == 3 ? 8 : 4;
        iconSpacing = m == 0 ? 1 : m == 1 ? 2 : 3;
        rowStride = m == 0 ? 3 : m == 1 ? 2 : 1;
    }

    /** Load step 6: frees what is no longer needed (safe when nothing is loaded). */
    public static void collectGarbage() {
        System.gc();
    }

    /** Reads resources from the classpath: the resource named n is "/" + n. */
    public static final class Storage {

        /** The resource at path (absolute): at most max bytes (all if max < 0), or null if missing. */
        private static byte[] read(String path, int max) {
            // The class loader resolves the absolute path; a null stream means the resource does
            // not exist.
            InputStream in = MathUtil.class.getResourceAsStream(path);
            if (in == null) return null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int k;
                // Each read asks only for the bytes still allowed, so the result never exceeds
                // max; e.g. max 1500 reads 1024 then 476, max 0 gives an empty array, and a read
                // of 0 or -1 ends the loop.
                while ((max < 0 || out.size() < max)
                        && (k = in.read(buf, 0, max < 0 ? buf.length : Math.min(buf.length, max - out.size()))) > 0)
                    out.write(buf, 0, k);
                return out.toByteArray();
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    // The stream is closed on every path, the IOException return included.
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        /** The resource "/" + name: at most max bytes (all if max < 0), or null if missing. */
        public byte[] readBytes(String name, int max) {
            return read("/" + name, max);
        }

        /** The size in bytes of the resource at path (given as is, e.g. "/mm.mid"), -1 if missing. */
        public int resourceSize(String path) {
            byte[] b = read(path, -1);
            // An empty resource gives 0, which Config.find treats as missing.
            return b == null ? -1 : b.length;
        }

        /** The whole resource "/" + key as UTF-8 text, or null. */
        public String getText(String key) {
            byte[] b = read("/" + key, -1);
            try {
                return b == null ? null : new String(b, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        /**
         * A text table, t[section][i], or null if missing: one string per line, a line "@" starts
         * the next section, and the two characters \n inside a string stand for a line break.
         */
        public String[][] readTable(String name) {
            String s = getText(name);
            if (s == null) return null;
            Vector sections = new Vector(), lines = new Vector();
            int p = 0, n = s.length();
            while (p < n) {
                // Lines end at '\n'; a '\r' just before it is dropped, so CRLF files read the
                // same.
                int q = s.indexOf('\n', p);
                if (q < 0) q = n;
                String line = s.substring(p, q > p && s.charAt(q - 1) == '\r' ? q - 1 : q);
                // p moves past the newline; a last line without '\n' ends at n, which also ends
                // the loop, so a trailing newline adds no empty line.
                p = q + 1;
                // The "@" line itself is not stored; e.g. "a\n@\nb" gives {{"a"}, {"b"}}.
                if (line.equals("@")) {
                    sections.addElement(lines);
                    lines = new Vector();
                    continue;
                }
                // Each two-character escape is replaced by a real line break until none remains.
                for (int i; (i = line.indexOf("\\n")) >= 0;)
                    line = line.substring(0, i) + '\n' + line.substring(i + 2);
                lines.addElement(line);
            }
            // The last section is always added, so a table has at least one section and a trailing
            // "@" gives an empty last section.
            sections.addElement(lines);
            String[][] t = new String[sections.size()][];
            for (int i = 0; i < t.length; i++) {
                lines = (Vector) sections.elementAt(i);
                t[i] = new String[lines.size()];
                lines.copyInto(t[i]);
            }
            return t;
        }

        /**
         * Breaks text into lines no wider than w in font f, at spaces (a word wider than w is cut);
         * with breaks, '\n' also starts a new line, else it counts as a space. Null for null text.
         */
        public String[] wrapText(String text, BitmapFont f, int w, boolean breaks) {
            if (text == null) return null;
            // Without breaks the whole text is one paragraph.
            if (!breaks) text = text.replace('\n', ' ');
            Vector v = new Vector();
            int p = 0, n = text.length();
            // The test is p <= n, so an empty text, or one that ends in '\n', still yields a final
            // empty line; e.g. "" gives {""}.
            while (p <= n) {
                int q = text.indexOf('\n', p);
                if (q < 0) q = n;
                String line = "";
                for (int i = p; i < q;) {
                    int e = text.indexOf(' ', i);
                    // A space beyond the paragraph end does not count, and the word then runs to
                    // q.
                    if (e < 0 || e > q) e = q;
                    String word = text.substring(i, e);
                    // The word is added with one space only if the result still fits in w.
                    String t = line.length() == 0 ? word : line + ' ' + word;
                    if (f.stringWidth(t) <= w) {
                        line = t;
                        // Skips the word and the space after it; at the paragraph end i becomes q
                        // + 1, which ends the loop.
                        i = e + 1;
                    } else if (line.length() > 0) {
                        v.addElement(line);
                        line = "";
                    } else {
                        // A word wider than w on its own is cut to the longest prefix that fits,
                        // at least one character even when that one is wider; e.g. w 20 with 6 px
                        // characters gives 3 characters.
                        int k = 1;
                        while (k < word.length() && f.stringWidth(word.substring(0, k + 1)) <= w) k++;
                        v.addElement(word.substring(0, k));
                        // i now points inside the word, so its rest is taken as the next word.
                        i += k;
                    }
                }
                // The last line of each paragraph is added even when empty, so a blank paragraph
                // keeps its blank line.
                v.addElement(line);
                p = q + 1;
            }
            String[] a = new String[v.size()];
            v.copyInto(a);
            return a;
        }
    }

    // ---- records (part 2) ----

    /*
     * A store holds one record (id 1): the chunks written between beginWrite and commitRecord,
     * in write order (ints 4 bytes big-endian, booleans 1 byte). They are read back from the
     * end, so the last chunk written is the first read; an int array keeps its own order.
     * Stores are opened and closed inside openRecord/commitRecord, so none stays open.
     */
    private static byte[] data;
    /**
     * pos is the read cursor in data; it starts at the end and moves down as chunks are read.
     */
    private static int pos;
    /**
     * out collects the chunks between beginWrite and commitRecord.
     */
    private static ByteArrayOutputStream out;
    /** Set to 1 by the reset; not read. */
    public static int progressMode;

    /**
     * Reads the block of store name for readInt/readBoolean/readIntArray; false (and nothing
     * open) when the store or its block is absent. The key is not part of the stored layout.
     */
    public static boolean openRecord(String name, int key) {
        RecordStore rs = null;
        try {
            // With false an absent store throws instead of being created, which gives the false
            // result.
            rs = RecordStore.openRecordStore(name, false);
            // Only record 1 is read; a store without it also throws and gives false.
            data = rs.getRecord(1);
            pos = data.length;
            return true;
        } catch (Exception e) {
            data = null;
            return false;
        } finally {
            // The store is closed even on success; the bytes stay in data until closeRecord.
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static boolean recordExists(String name) {
        // listRecordStores gives null when the MIDlet has no stores, hence the null test.
        String[] a = RecordStore.listRecordStores();
        for (int i = 0; a != null && i < a.length; i++)
            if (a[i].equals(name)) return true;
        return false;
    }

    /** The next chunk back, of n ints: its first int (callers read chunks of 1). */
    public static int readInt(int n) {
        // Reads n ints back and keeps only the first.
        return readIntArray(n)[0];
    }

    public static boolean readBoolean() {
        // Booleans are one byte each and are read from the end, so they come back in the reverse
        // of their write order.
        return data[--pos] != 0;
    }

    /** The next chunk back, of n ints, in their stored order. */
    public static int[] readIntArray(int n) {
        int[] a = new int[n];
        // The cursor first drops by 4n bytes, then the ints are decoded forward from there, so an
        // array keeps its order; e.g. with 12 bytes and n 2 they are bytes 4..11.
        pos -= n << 2;
        for (int i = 0, p = pos; i < n; i++, p += 4)
            a[i] = data[p] << 24 | (data[p + 1] & 255) << 16 | (data[p + 2] & 255) << 8 | data[p + 3] & 255;
        return a;
    }

    /** Starts a new block; the key is not part of the stored layout. */
    public static void beginWrite(int key) {
        // A new buffer drops any block not yet committed.
        out = new ByteArrayOutputStream();
    }

    public static void writeBytes(byte[] b) {
        out.write(b, 0, b.length);
    }

    public static byte[] intToBytes(int v) {
        return intsToBytes(new int[] {v});
    }

    public static byte[] intsToBytes(int[] a) {
        // Four bytes per int, most significant first; e.g. 258 gives 0, 0, 1, 2.
        byte[] b = new byte[a.length << 2];
        for (int i = 0; i < a.length; i++) {
            b[i << 2] = (byte) (a[i] >> 24);
            b[(i << 2) + 1] = (byte) (a[i] >> 16);
            b[(i << 2) + 2] = (byte) (a[i] >> 8);
            b[(i << 2) + 3] = (byte) a[i];
        }
        return b;
    }

    public static byte[] boolToBytes(boolean v) {
        return new byte[] {(byte) (v ? 1 : 0)};
    }

    /** Stores the block written since beginWrite as store name (created or replaced); failures are ignored. */
    public static void commitRecord(String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            byte[] b = out.toByteArray();
            // A new store gets record 1 through addRecord; an existing one has record 1 replaced,
            // so the store keeps one record.
            if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length);
            else rs.setRecord(1, b, 0, b.length);
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    /** Drops the block read or written. */
    public static void closeRecord() {
        data = null;
        out = null;
    }

    /** Deletes store name; silent when it is absent. */
    public static void deleteRecord(String name) {
        try {
            // Deleting an absent store throws, and the catch ignores it.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /** The record table: the best run (GameScreen.highScore), read back from store name if stored. */
    public static void loadRecords(String name) {
        if (openRecord(name, 0)) {
            // One int is stored, so the single chunk read back is the high score.
            GameScreen.highScore = readInt(1);
            closeRecord();
        }
    }

    /** Stores the record table (GameScreen.highScore) as store name. */
    public static void saveRecords(String name) {
        beginWrite(0);
        writeBytes(intToBytes(GameScreen.highScore));
        commitRecord(name);
        // closeRecord drops out after the commit; a failed commit loses the block without notice.
        closeRecord();
    }

    /** Part of the reset: clears the record table and the entered cheat codes. */
    public static void resetProgress() {
        GameScreen.highScore = 0;
        // A new array clears all four flags; the stored record is not changed here.
        codeFlags = new boolean[4];
    }

    // ---- menus, text view, loading screen, painting (part 3) ----

    /** Soft-key images and height; GameScreen reserves a row of image height + 2 (else softKeyHeight + 2). */
    public static Image[] softKeyImages;
    public static int softKeyHeight = 20;
    /** Arrow images by direction (0 up, 1 down, 2 left, 3 right; null: triangles), colours and half-size. */
    public static Image[] arrowImages;
    public static int arrowColor = 0xFFFFFF, arrowBorderColor = 0x2D3984, arrowInset = 4;
    /** Shift of the text that drawTextBox runs as a marquee. */
    public static int textScroll;
    /** Text colour on the menu boxes; backgrounds of the menu and of the text view. */
    private static final int INK = 0x2D3984, MENU_BG = 2864871, VIEW_BG = 0x2D3984;

    /*
     * The open menu. Row c of rows is: {0, titleId or -1, count, 0, codes...} a menu,
     * {1, textId, 1} an action, {2, n, value, 1, labelId x n} an option, {3, textId, target, 1} a
     * link. Rows are read through rows each time, as GameScreen replaces them while it is open.
     */
    private static byte[][] rows;
    /**
     * The strings that the text ids in rows index.
     */
    private static String[] texts;
    /**
     * The box given to openMenu; rowH is the height of a row and rowGap the space between rows.
     */
    private static int menuX, menuY, menuW, menuH, rowH, rowGap;
    /** True for the pause menu (its option codes differ from the main menu's). */
    private static boolean overlay;
    /** The menu shown, the cursor in it and the first row drawn; kept between waitMenuSelection calls. */
    private static int current, cursor, first;

    /** Opens menu 0 of r (texts t) in the box (x, y, w, h), rows itemH high and gap apart. */
    public static void openMenu(byte[][] r, String[] t, int x, int y, int w, int h, int itemH, int gap, boolean flag) {
        rows = r;
        texts = t;
        menuX = x;
        menuY = y;
        menuW = w;
        menuH = h;
        rowH = itemH;
        rowGap = gap;
        overlay = flag;
        // Starts on menu 0 with the cursor, first row and marquee reset.
        follow(0);
    }

    public static void closeMenu() {
        // After this, paintMenu draws nothing; waitMenuSelection needs a menu opened again before
        // it runs.
        rows = null;
        texts = null;
    }

    /**
     * Shows the open menu (mode 1) until an action row is chosen and returns its code. Moving,
     * options and links are handled here: up/down (2/8) move, left/right (4/6) change an option,
     * select (fire, 5, left soft key) takes the row, the right soft key follows the back link.
     */
    public static byte waitMenuSelection() {
        // Mode 1 makes the canvas paint the menu; commandCode is cleared so a key pressed before
        // opening is not taken.
        GameScreen.menuMode = 1;
        GameScreen.commandCode = 0;
        while (true) {
            // Waits for the canvas, then 50 ms, so each pass handles at most one command.
            canvas.waitFrame();
            pause(50);
            int key = GameScreen.commandCode;
            // The command is cleared before it is handled, so it acts once.
            GameScreen.commandCode = 0;
            byte[] m = rows[current];
            // Item codes start at index 4 of the menu row; n is their count.
            int n = m.length - 4;
            // The cursor is clamped because GameScreen can replace the rows while the menu is
            // open; with n 0 it ends at 0.
            if (cursor >= n) cursor = n - 1;
            if (cursor < 0) cursor = 0;
            // Each item code is also the index of that item's own row, e.g. a menu {0, 2, 2, 0, 5,
            // 6} has its items in rows 5 and 6; an empty menu gives code 0.
            int code = n > 0 ? m[4 + cursor] : 0;
            byte[] r = rows[code];
            switch (key) {
                case -1:
                case 50:
                    // Wraps from the top item to the bottom one, and the marquee restarts for the
                    // new row.
                    if (--cursor < 0) cursor = n - 1;
                    textScroll = 0;
                    break;
                case -2:
                case 56:
                    if (++cursor >= n) cursor = 0;
                    textScroll = 0;
                    break;
                case -3:
                case 52:
                    if (r[0] == 2) setOption(code, r, -1);
                    break;
                case -4:
                case 54:
                    if (r[0] == 2) setOption(code, r, 1);
                    break;
                case -5:
                case -6:
                case 53:
                    // Only an action row ends the loop with its code; the menu, cursor and first
                    // row are kept for the next call.
                    if (r[0] == 1) return (byte) code;
                    if (r[0] == 2) setOption(code, r, 1);
                    // A link opens its target menu at its top.
                    if (r[0] == 3) follow(r[2]);
                    break;
                case -7:
                    // The right soft key goes back only when the last item is a link; otherwise it
                    // does nothing.
                    if (backLink(m) >= 0) follow(backLink(m));
                    break;
            }
        }
    }

    private static void follow(int menu) {
        current = menu;
        cursor = first = textScroll = 0;
    }

    /** The target of the menu's last row when it is a link (the back key follows it), else -1. */
    private static int backLink(byte[] m) {
        byte[] r = rows[m[m.length - 1]];
        return r[0] == 3 ? r[2] : -1;
    }

    /** Steps option row r by d (wrapping) and hands the value to the setting GameScreen saves. */
    private static void setOption(int code, byte[] r, int d) {
        // Adding r[1], the label count, before % keeps the result from going negative; e.g. value
        // 0, 3 labels and d -1 give (0 - 1 + 3) % 3 = 2.
        int v = (r[2] + d + r[1]) % r[1];
        // The value is stored in the row itself, so the menu shows it and later steps start from
        // it.
        r[2] = (byte) v;
        // The pause menu and the main menu use different codes; e.g. the option that sets soundOn
        // is row 1 in the pause menu and row 8 in the main menu.
        if (code == (overlay ? 1 : 8)) {
            GameScreen.soundOn = v > 0;
            // At value 0, soundVolume keeps its last non-zero setting while the applied volume
            // becomes 0; value 6 gives 60.
            if (v > 0) GameScreen.soundVolume = v * 10;
            GameScreen.setSoundVolume(v * 10);
        } else if (code == (overlay ? 18 : 37)) GameScreen.extraLane = v == 0;
        else if (!overlay && code == 9) GameScreen.vibrationOn = v == 0;
        else if (!overlay && code == 33) GameScreen.musicEnabled = v == 1;
    }

    /**
     * Mode 1: the open menu: its title, the rows (an option shows its value between arrows),
     * scroll arrows when not all rows fit, and the soft keys. A tap on a row selects it.
     */
    public static void paintMenu(Graphics g) {
        if (rows == null) return;
        // With platformMenu set the background is not cleared.
        if (!GameScreen.platformMenu) GameScreen.clearScreen(g, MENU_BG);
        BitmapFont f = fonts[GameScreen.defaultFont];
        byte[] m = rows[current];
        // pitch is the distance from one row to the next; cx is the horizontal centre of the box.
        int n = m.length - 4, pitch = rowH + rowGap, cx = menuX + (menuW >> 1), top = menuY, avail = menuH;
        // A menu with a title gives its first pitch of height to the title line.
        if (m[1] >= 0) {
            top += pitch;
            avail -= pitch;
        }
        // Rows that do not all fit leave room for a scroll arrow above and below; rows that fit
        // are centred together with the title.
        int vis = (avail + rowGap) / pitch, a = (arrowInset << 1) + 2, ty = menuY + (rowH >> 1);
        // Rows are counted as pitches less one trailing gap, e.g. avail 100, rowH 20 and gap 5
        // give 105/25 = 4; when they do not all fit, room a is kept above and below for the
        // arrows, and at least one row is shown.
        if (vis < n) {
            top += a;
            avail -= a << 1;
            vis = (avail + rowGap) / pitch;
            if (vis < 1) vis = 1;
        } else {
            vis = n;
            // Rows that fit are moved down by half the spare height, and the title with them; e.g.
            // 100 high with 3 rows of pitch 25 gives (100 - 75 + 5) / 2 = 15.
            top += (avail - n * pitch + rowGap) >> 1;
            ty += (avail - n * pitch + rowGap) >> 1;
        }
        if (m[1] >= 0) {
            g.setColor(0xFFFFFF);
            // Anchor 3 is HCENTER|VCENTER, which BitmapFont aligns itself.
            f.drawString(g, texts[m[1]], cx, ty, 3);
        }
        // Scrolls the window so the cursor is visible, then keeps first within 0..n-vis; e.g. 10
        // rows, 4 shown and cursor 7 give first 4.
        if (cursor >= n) cursor = n - 1;
        if (cursor < first) first = cursor;
        if (cursor >= first + vis) first = cursor - vis + 1;
        if (first > n - vis) first = n - vis;
        if (first < 0) first = 0;
        // side is the width kept at each end for the option arrows; the boxes fill the rest.
        int side = (arrowInset << 1) + 6, bw = menuW - (side << 1);
        for (int i = first; i < first + vis; i++) {
            byte[] r = rows[m[4 + i]];
            int y = top + (i - first) * pitch + (rowH >> 1);
            boolean sel = i == cursor;
            GameScreen.drawFramedBox(g, cx, y, bw, rowH, sel);
            g.setColor(INK);
            // An option row shows the label of its value (index 4 + value), other rows the text at
            // index 1; only the selected row runs as a marquee.
            drawTextBox(g, f, texts[r[r[0] == 2 ? 4 + r[2] : 1]], cx - (bw >> 1) + 4, y - (rowH >> 1), bw - 8, rowH, sel, cx, y, 3);
            if (r[0] == 2) {
                drawArrow(g, 2, cx - (bw >> 1) - (side >> 1), y, arrowColor, arrowBorderColor, sel);
                drawArrow(g, 3, cx + (bw >> 1) + (side >> 1), y, arrowColor, arrowBorderColor, sel);
            }
            // A tap on a row selects it and queues fire, which the menu loop then handles like the
            // key.
            if (GameScreen.isTapIn(menuX, y - (rowH >> 1), menuW, rowH)) {
                cursor = i;
                GameScreen.commandCode = -5;
            }
        }
        if (first > 0) {
            drawArrow(g, 0, cx, top - (a >> 1), arrowColor, arrowBorderColor, false);
            // A tap above the rows moves up like the up key.
            if (GameScreen.isTapIn(menuX, top - a, menuW, a)) GameScreen.commandCode = -1;
        }
        // bottom is the lower edge of the last row shown, without the trailing gap.
        int bottom = top + vis * pitch - rowGap;
        if (first + vis < n) {
            drawArrow(g, 1, cx, bottom + (a >> 1), arrowColor, arrowBorderColor, false);
            if (GameScreen.isTapIn(menuX, bottom, menuW, a)) GameScreen.commandCode = -2;
        }
        // The second value is -1 unless the menu has a back link, which matches whether the right
        // soft key acts in waitMenuSelection.
        GameScreen.drawSides(g, 2, backLink(m) >= 0 ? 3 : -1);
    }

    /**
     * Mode 3: the sound question textTable[0][0] with its answers [0][1] (yes, left soft key) and
     * [0][2] (no, right soft key); a tap on an answer acts as its key.
     */
    public static void paintIntro(Graphics g) {
        GameScreen.clearScreen(g, MENU_BG);
        BitmapFont f = fonts[GameScreen.defaultFont];
        // The question is wrapped 5 px in from each side, keeping its own line breaks.
        String[] t = GameScreen.textTable[0], q = storage.wrapText(t[0], f, width - 10, true);
        int fh = f.getHeight(), bh = fh + 8, y = (height >> 1) + bh;
        g.setColor(0xFFFFFF);
        // Anchor 17 is TOP|HCENTER; line i sits (count - i) line heights above the middle, so the
        // last line ends at the middle.
        for (int i = 0; i < q.length; i++) f.drawString(g, q[i], width >> 1, (height >> 1) - (q.length - i) * fh, 17);
        for (int i = 0; i < 2; i++) {
            // The answers are centred on the first and third quarters of the width.
            int x = (width >> 2) * (1 + (i << 1));
            GameScreen.drawFramedBox(g, x, y, (width >> 1) - 10, bh, GameScreen.showPressed);
            g.setColor(INK);
            f.drawString(g, t[1 + i], x, y, 3);
            // The tap area is half the screen wide and two box heights tall, starting one box
            // height above the box centre; a tap gives the soft key of that answer.
            if (GameScreen.isTapIn(x - (width >> 2), y - bh, width >> 1, bh << 1)) GameScreen.commandCode = i == 0 ? -6 : -7;
        }
    }

    /** The text view: its wrapped lines, its box and the first line shown. */
    private static String[] lines;
    /**
     * viewTop is the index of the first line shown.
     */
    private static int viewX, viewY, viewW, viewH, viewTop;

    /**
     * Opens the text resource key wrapped to the box (x, y, w, h). The other arguments are the
     * callers' fixed style options (always true, false, true, 256, true, false) and are not used.
     */
    public static void openTextView(String key, int x, int y, int w, int h, boolean b1, boolean b2, boolean b3,
            int step, boolean b4, boolean b5) {
        viewX = x;
        viewY = y;
        viewW = w;
        viewH = h;
        viewTop = 0;
        // The text is wrapped narrower by the padding and the room for the scroll bar; a missing
        // resource gives null lines, which the view shows as empty.
        lines = storage.wrapText(storage.getText(key), fonts[GameScreen.defaultFont], w - 8 - side(), true);
    }

    /** Runs the text view (mode 12) until select, 5 or a soft key: up/down (2/8) scroll a line, left/right (4/6) a page. */
    public static void runTextView() {
        // Clears any pending command so the view does not close at once.
        GameScreen.commandCode = 0;
        while (true) {
            canvas.waitFrame();
            pause(50);
            int key = GameScreen.commandCode, page = viewRows();
            GameScreen.commandCode = 0;
            switch (key) {
                case -1:
                case 50:
                    viewTop--;
                    break;
                case -2:
                case 56:
                    viewTop++;
                    break;
                case -3:
                case 52:
                    viewTop -= page;
                    break;
                case -4:
                case 54:
                    viewTop += page;
                    break;
                case -5:
                case -6:
                case -7:
                case 53:
                    return;
            }
            // The last top line leaves a full page: e.g. 30 lines at 10 per page give 20; with
            // fewer lines than a page it is negative, and the next test makes it 0.
            int last = (lines == null ? 0 : lines.length) - page;
            if (viewTop > last) viewTop = last;
            if (viewTop < 0) viewTop = 0;
        }
    }

    public static void closeTextView() {
        lines = null;
    }

    private static int viewRows() {
        // Counts only the rows that fully fit in the view height, the extra line spacing included.
        return viewH / (fonts[GameScreen.defaultFont].getHeight() + fonts[GameScreen.defaultFont].lineSpacing);
    }

    /** Width kept at the right of the text view for its scroll bar. */
    private static int side() {
        return (arrowInset << 1) + 4;
    }

    /** Mode 12: the text view with its scroll bar and a back key; a tap on its upper or lower half pages. */
    public static void paintTextView(Graphics g) {
        GameScreen.clearScreen(g, VIEW_BG);
        BitmapFont f = fonts[GameScreen.defaultFont];
        int lh = f.getHeight() + f.lineSpacing, page = viewRows(), n = lines == null ? 0 : lines.length;
        g.setClip(viewX, viewY, viewW, viewH);
        g.setColor(0xFFFFFF);
        // Draws one line more than a page (<= page) so a partly visible bottom row is filled; the
        // clip cuts it.
        for (int i = viewTop; i < n && i <= viewTop + page; i++) f.drawString(g, lines[i], viewX + 4, viewY + (i - viewTop) * lh, 20);
        // Restores the full-screen clip for the scroll bar and the soft keys.
        g.setClip(0, 0, width, height);
        if (n > page) {
            // The thumb height is the shown share of the track, e.g. a track of 100 with 10 of 40
            // lines shown gives 25.
            int x = viewX + viewW - (side() >> 1), t = viewY + side(), th = viewH - (side() << 1), bh = th * page / n;
            drawArrow(g, 0, x, viewY + arrowInset + 2, arrowColor, arrowBorderColor, false);
            drawArrow(g, 1, x, viewY + viewH - arrowInset - 2, arrowColor, arrowBorderColor, false);
            g.setColor(0xFFFFFF);
            // The thumb moves over the rest of the track in proportion to viewTop out of the last
            // top line; n > page keeps the divisor positive.
            g.fillRect(x - 1, t + (th - bh) * viewTop / (n - page), 3, bh);
        }
        // A tap in the upper half pages up and one in the lower half pages down; the loop reads
        // them on its next pass.
        if (GameScreen.isTapIn(viewX, viewY, viewW, viewH >> 1)) GameScreen.commandCode = -3;
        if (GameScreen.isTapIn(viewX, viewY + (viewH >> 1), viewW, viewH >> 1)) GameScreen.commandCode = -4;
        GameScreen.drawSides(g, -1, 3);
    }

    /** The loading screen: steps done of total, the bar and the caption. */
    private static int loadTotal, loadDone, barX, barY, barW, barH;
    private static String caption;

    /** Starts a loading screen of total steps (the caller has set mode 5) and shows it. */
    public static void startLoading(int total, int x, int y, int w, int h, String text) {
        loadTotal = total;
        loadDone = 0;
        barX = x;
        barY = y;
        barW = w;
        barH = h;
        caption = text;
        // Draws the empty bar at once.
        advanceLoading(0);
    }

    /** Adds n steps, up to the total, and repaints at once. */
    public static void advanceLoading(int n) {
        // Steps past the total are dropped, so the bar never overfills.
        loadDone = Math.min(loadDone + n, loadTotal);
        canvas.repaint();
        // serviceRepaints makes the paint happen before returning, so the bar shows while loading
        // holds the thread.
        canvas.serviceRepaints();
    }

    /** Fills the bar, also when fewer steps came than announced; the mode is left alone. */
    public static void finishLoading() {
        advanceLoading(loadTotal);
    }

    /** Mode 5: the bar with the caption above it (above the middle when the bar is at the top). */
    public static void paintLoadingScreen(Graphics g) {
        GameScreen.clearScreen(g, 0);
        BitmapFont f = fonts[GameScreen.defaultFont];
        g.setColor(0x404040);
        g.fillRect(barX, barY, barW, barH);
        g.setColor(0xFFFFFF);
        // The filled width is the share done, e.g. 3 of 4 steps on a 100 px bar gives 75.
        if (loadTotal > 0) g.fillRect(barX, barY, barW * loadDone / loadTotal, barH);
        // Anchor 33 is BOTTOM|HCENTER: the caption ends 2 px above the bar when it fits there,
        // else at the middle of the screen.
        if (caption != null) f.drawString(g, caption, width >> 1, barY > f.getHeight() + 2 ? barY - 2 : height >> 1, 33);
    }

    public static void drawArrow(Graphics g, int dir, int x, int y, int color, int border, boolean animate) {
        drawArrow(g, dir, x, y, color, border, animate, arrowInset);
    }

    /**
     * Draws the arrow pointing dir (0 up, 1 down, 2 left, 3 right) centred on (x, y): its image, or a
     * triangle of half-size size in color with a border. With animate it hops 2 px in its direction
     * every other quarter second.
     */
    public static void drawArrow(Graphics g, int dir, int x, int y, int color, int border, boolean animate, int size) {
        int dx = dir == 2 ? -1 : dir == 3 ? 1 : 0, dy = dir == 0 ? -1 : dir == 1 ? 1 : 0;
        // Bit 8 of the clock flips every 256 ms, so the arrow hops out and back in steps of about
        // a quarter second.
        if (animate && (System.currentTimeMillis() & 256) != 0) {
            x += dx << 1;
            y += dy << 1;
        }
        if (arrowImages != null && arrowImages[dir] != null) {
            // Anchor 3 centres the image on (x, y).
            g.drawImage(arrowImages[dir], x, y, 3);
            return;
        }
        // Tip, then the two corners of the base.
        int x0 = x + dx * size, y0 = y + dy * size, x1 = x - (dx - dy) * size, y1 = y - (dy - dx) * size,
                x2 = x - (dx + dy) * size, y2 = y - (dy + dx) * size;
        // e.g. dir 3 (right) with size 4 at (0, 0) gives tip (4, 0) and base corners (-4, 4) and
        // (-4, -4).
        g.setColor(color);
        g.fillTriangle(x0, y0, x1, y1, x2, y2);
        g.setColor(border);
        g.drawLine(x0, y0, x1, y1);
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x0, y0);
    }

    public static void drawTextBox(Graphics g, BitmapFont f, String s, int bx, int by, int bw, int bh, boolean scroll,
            int tx, int ty, int anchor) {
        drawTextBox(g, f, s, bx, by, bw, bh, scroll, tx, ty, anchor, true);
    }

    /**
     * Draws s at (tx, ty) with anchor, clipped to the box (bx, by, bw, bh), in the current colour.
     * With scroll set and s wider than the box it runs as a marquee instead: it starts at the box's
     * left edge moved left by textScroll, which grows a pixel per call unless autoScroll is false,
     * and comes back in from the right edge once it has gone.
     */
    public static void drawTextBox(Graphics g, BitmapFont f, String s, int bx, int by, int bw, int bh, boolean scroll,
            int tx, int ty, int anchor, boolean autoScroll) {
        // The caller's clip is saved so it can be restored once the box clip is no longer needed.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // clipRect intersects, so the text stays inside both the box and the old clip.
        g.clipRect(bx, by, bw, bh);
        int w = f.stringWidth(s);
        if (scroll && w > bw) {
            if (autoScroll) textScroll++;
            // Once the text has left on the left, it restarts at bx + bw, coming in from the right
            // edge.
            if (textScroll > w) textScroll = -bw;
            tx = bx - textScroll;
            // The marquee is always placed from the left edge; the vertical part of the anchor is
            // kept.
            anchor = anchor & ~(Graphics.HCENTER | Graphics.RIGHT) | Graphics.LEFT;
        }
        f.drawString(g, s, tx, ty, anchor);
        g.setClip(cx, cy, cw, ch);
    }

    /** A translucent fill without alpha blending: every other line, solid from alpha 0xC0. */
    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
        g.setColor(rgb);
        // Below 0xC0, rows at even offsets are filled and odd ones left, about half coverage
        // whatever the alpha.
        if (alpha >= 0xC0) g.fillRect(x, y, w, h);
        else for (int i = 0; i < h; i += 2) g.fillRect(x, y + i, w, 1);
    }
}
