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
    private static final Random rnd = new Random();

    /** Keeps the canvas and its size and creates the fonts. */
    public static void init(GameScreen c, int w, int h) {
        canvas = c;
        width = w;
        height = h;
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
            sb.append(a[i]);
        }
        return sb.toString();
    }

    /** The image "/" + name, or null when missing; OutOfMemoryError goes to the caller. */
    public static Image loadImage(String name) {
        try {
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
        Image m = Image.createImage(img.getWidth(), img.getHeight());
        Graphics g = m.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
        return m;
    }

    public static int toFixed(int a) {
        return a << 8;
    }

    /** Fixed point to whole pixels. */
    public static int toInt(int a) {
        return a >> 8;
    }

    public static int divide(int a, int b) {
        return a / b;
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    /** A random int from min to max, both included; min when max < min. */
    public static int random(int min, int max) {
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
    public static void refresh() {
        frameTick++;
    }

    /** One game tick. */
    public static void tickTimers() {
        frameTick++;
        selectedTint = (frameTick & 4) == 0 ? 0 : -1;
    }

    /** Resets the spacings to the values of GameScreen.layoutMode (0-3). */
    public static void resetLayout() {
        int m = GameScreen.layoutMode;
        itemSpacing = m == 3 ? 8 : 4;
        iconSpacing = m == 0 ? 1 : m == 1 ? 2 : 3;
        rowStride = m == 0 ? 3 : m == 1 ? 2 : 1;
    }

    /** Load step 6: frees what is no longer needed (safe when nothing is loaded). */
    public static void releaseResources() {
        System.gc();
    }

    /** Reads resources from the classpath: the resource named n is "/" + n. */
    public static final class Storage {

        /** The resource at path (absolute): at most max bytes (all if max < 0), or null if missing. */
        private static byte[] read(String path, int max) {
            InputStream in = MathUtil.class.getResourceAsStream(path);
            if (in == null) return null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int k;
                while ((max < 0 || out.size() < max)
                        && (k = in.read(buf, 0, max < 0 ? buf.length : Math.min(buf.length, max - out.size()))) > 0)
                    out.write(buf, 0, k);
                return out.toByteArray();
            } catch (IOException e) {
                return null;
            } finally {
                try {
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
                int q = s.indexOf('\n', p);
                if (q < 0) q = n;
                String line = s.substring(p, q > p && s.charAt(q - 1) == '\r' ? q - 1 : q);
                p = q + 1;
                if (line.equals("@")) {
                    sections.addElement(lines);
                    lines = new Vector();
                    continue;
                }
                for (int i; (i = line.indexOf("\\n")) >= 0;)
                    line = line.substring(0, i) + '\n' + line.substring(i + 2);
                lines.addElement(line);
            }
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
            if (!breaks) text = text.replace('\n', ' ');
            Vector v = new Vector();
            int p = 0, n = text.length();
            while (p <= n) {
                int q = text.indexOf('\n', p);
                if (q < 0) q = n;
                String line = "";
                for (int i = p; i < q;) {
                    int e = text.indexOf(' ', i);
                    if (e < 0 || e > q) e = q;
                    String word = text.substring(i, e);
                    String t = line.length() == 0 ? word : line + ' ' + word;
                    if (f.stringWidth(t) <= w) {
                        line = t;
                        i = e + 1;
                    } else if (line.length() > 0) {
                        v.addElement(line);
                        line = "";
                    } else {
                        int k = 1;
                        while (k < word.length() && f.stringWidth(word.substring(0, k + 1)) <= w) k++;
                        v.addElement(word.substring(0, k));
                        i += k;
                    }
                }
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
    private static int pos;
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
            rs = RecordStore.openRecordStore(name, false);
            data = rs.getRecord(1);
            pos = data.length;
            return true;
        } catch (Exception e) {
            data = null;
            return false;
        } finally {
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
        String[] a = RecordStore.listRecordStores();
        for (int i = 0; a != null && i < a.length; i++)
            if (a[i].equals(name)) return true;
        return false;
    }

    /** The next chunk back, of n ints: its first int (callers read chunks of 1). */
    public static int readInt(int n) {
        return readIntArray(n)[0];
    }

    public static boolean readBoolean() {
        return data[--pos] != 0;
    }

    /** The next chunk back, of n ints, in their stored order. */
    public static int[] readIntArray(int n) {
        int[] a = new int[n];
        pos -= n << 2;
        for (int i = 0, p = pos; i < n; i++, p += 4)
            a[i] = data[p] << 24 | (data[p + 1] & 255) << 16 | (data[p + 2] & 255) << 8 | data[p + 3] & 255;
        return a;
    }

    /** Starts a new block; the key is not part of the stored layout. */
    public static void beginWrite(int key) {
        out = new ByteArrayOutputStream();
    }

    public static void writeBytes(byte[] b) {
        out.write(b, 0, b.length);
    }

    public static byte[] intToBytes(int v) {
        return intsToBytes(new int[] {v});
    }

    public static byte[] intsToBytes(int[] a) {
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
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /** The record table: the best run (GameScreen.bestHealth), read back from store name if stored. */
    public static void loadRecords(String name) {
        if (openRecord(name, 0)) {
            GameScreen.bestHealth = readInt(1);
            closeRecord();
        }
    }

    /** Stores the record table (GameScreen.bestHealth) as store name. */
    public static void saveRecords(String name) {
        beginWrite(0);
        writeBytes(intToBytes(GameScreen.bestHealth));
        commitRecord(name);
        closeRecord();
    }

    /** Part of the reset: clears the record table and the entered cheat codes. */
    public static void resetProgress() {
        GameScreen.bestHealth = 0;
        codeFlags = new boolean[4];
    }

    // ---- menus, text view, loading screen, painting (part 3) ----
}
