import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;

/**
 * Test harness: starts the game as the emulator does (the NET_Lizard MIDlet in MicroEmulator's
 * headless mode, in this JVM), sends keys and taps to the canvas, waits on the game's static
 * state and reaches private members by reflection.
 */
final class G {
    private static boolean started;

    static GameScreen c() {
        return NET_Lizard.canvas;
    }

    /** Starts the MIDlet once per JVM; startApp runs here, the game thread then runs on its own. */
    static void start() {
        if (started) return;
        started = true;
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "NET_Lizard"});
    }

    /** Polls until the condition holds; false after ms milliseconds. */
    static boolean until(BooleanSupplier s, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!s.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            sleep(10);
        }
        return true;
    }

    static void waitFor(String what, BooleanSupplier s) {
        assertTrue(what + " (screen mode " + GameScreen.menuMode + ")", until(s, 15000));
    }

    static void waitMode(int m) {
        waitFor("screen mode " + m, () -> GameScreen.menuMode == m);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Presses key k, holds it until the game has taken it (at most 300 ms), then releases it. */
    static void key(int k) {
        c().keyPressed(k);
        until(() -> GameScreen.commandCode != k, 300);
        c().keyReleased(k);
        sleep(20);
    }

    static void tap(int x, int y) {
        c().pointerPressed(x, y);
        c().pointerReleased(x, y);
    }

    /** The screen as the game paints it now. */
    static Image shot() {
        Image i = Image.createImage(c().getWidth(), c().getHeight());
        c().paint(i.getGraphics());
        return i;
    }

    static int rgb(Image i, int x, int y) {
        int[] p = new int[1];
        i.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    /** Menu state of MathUtil: the rows, the submenu shown and the cursor in it. */
    static byte[] menu() {
        return ((byte[][]) get(MathUtil.class, "rows"))[(Integer) get(MathUtil.class, "current")];
    }

    static int cursor() {
        return (Integer) get(MathUtil.class, "cursor");
    }

    /** Index of code in the menu shown, or -1. */
    static int indexOf(int code) {
        byte[] m = menu();
        for (int i = 4; i < m.length; i++)
            if (m[i] == code) return i - 4;
        return -1;
    }

    /** Moves the menu cursor down to the row of code and selects it, by keys. */
    static void choose(int code) {
        int i = indexOf(code);
        assertTrue("menu row " + code + " shown", i >= 0);
        for (int n = 0; cursor() != i && n < 20; n++) key(-2);
        key(-5);
    }

    static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Class<?> c, String name, Object v) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the static GameScreen method name with these arguments (boxed primitives). */
    static Object call(String name, Object... args) {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                } catch (Exception e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}
