/*
 * Drives the running game from tests: start launches the NET_Lizard MIDlet headless once per JVM,
 * key, keyUntil and tapUntil feed input to the shared canvas, and until and waitFor poll the
 * game's static fields for the effect. The menu helpers read MathUtil's private rows, current and
 * cursor by reflection; a submenu is a byte array whose entries from index 4 on are item codes, so
 * cursor i shows entry i + 4. Every helper but start assumes start has run and NET_Lizard.canvas
 * is set.
 */
import static org.junit.Assert.assertEquals;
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
        // Set before the launch, so a launch that throws is not tried again.
        started = true;
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "NET_Lizard"});
    }

    /** Polls until the condition holds; false after ms milliseconds. */
    static boolean until(BooleanSupplier s, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is tested before the clock, so one that already holds returns true even
        // with ms of 0.
        while (!s.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            sleep(10);
        }
        return true;
    }

    static void waitFor(String what, BooleanSupplier s) {
        assertTrue(what + " (screen mode " + GameScreen.menuMode + ")", until(s, 15000));
    }

    /** Waits for screen mode m, then lets its loop start (loops drop the key pending on entry). */
    static void waitMode(int m) {
        waitFor("screen mode " + m, () -> GameScreen.menuMode == m);
        sleep(200);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Presses key k, holds it until the game has taken it (the key is cleared or commandHandled
     * is set; at most 300 ms), then releases it.
     */
    static void key(int k) {
        c().keyPressed(k);
        // A press and release between two frames could be seen by neither; the result of until is
        // ignored, so a key the game never reads still returns after 300 ms.
        until(() -> GameScreen.commandCode != k || GameScreen.commandHandled, 300);
        c().keyReleased(k);
        sleep(20);
    }

    /** Presses key k again until done holds (a loop may drop a key as it starts). */
    static void keyUntil(int k, BooleanSupplier done) {
        // At most 20 presses of about 0.4 s each; after that waitFor polls 15 s more and fails
        // with a message.
        for (int n = 0; n < 20; n++) {
            key(k);
            if (until(done, 400)) return;
        }
        waitFor("key " + k + " taken", done);
    }

    /**
     * Taps (x, y), as a finger does over a frame or two, until done holds; the game reads taps as
     * it paints its next frame.
     */
    static void tapUntil(int x, int y, BooleanSupplier done) {
        for (int n = 0; n < 20; n++) {
            c().pointerPressed(x, y);
            sleep(80);
            c().pointerReleased(x, y);
            if (until(done, 400)) return;
        }
        waitFor("tap taken", done);
    }

    /** From the start to the main menu: past the "press to continue" screen, sound on. */
    static void toMainMenu() {
        start();
        waitMode(8);
        keyUntil(-5, () -> GameScreen.menuMode != 8);
        waitMode(3);
        keyUntil(-6, () -> GameScreen.menuMode != 3);
        waitMode(1);
    }

    /** The screen as the game paints it now. */
    static Image shot() {
        Image i = Image.createImage(c().getWidth(), c().getHeight());
        // Paints on the test thread into an off-screen image of the canvas's size, so the screen
        // on display is untouched.
        c().paint(i.getGraphics());
        return i;
    }

    static int rgb(Image i, int x, int y) {
        int[] p = new int[1];
        i.getRGB(p, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain 0xRRGGBB values.
        return p[0] & 0xFFFFFF;
    }

    /** Menu state of MathUtil: the rows, the submenu shown and the cursor in it. */
    static byte[] menu() {
        // rows holds the submenus of the menu set in use and current picks one of them.
        return ((byte[][]) get(MathUtil.class, "rows"))[(Integer) get(MathUtil.class, "current")];
    }

    static int cursor() {
        return (Integer) get(MathUtil.class, "cursor");
    }

    /** Index of code in the menu shown, or -1. */
    static int indexOf(int code) {
        byte[] m = menu();
        // Entries 0 to 3 are not rows: a code found at index 6 is cursor row 2.
        for (int i = 4; i < m.length; i++)
            if (m[i] == code) return i - 4;
        return -1;
    }

    /** Moves the menu cursor down to the row of code, by keys. */
    static void moveTo(int code) {
        int i = indexOf(code);
        assertTrue("menu row " + code + " shown", i >= 0);
        // Only down is pressed, relying on the cursor wrapping past the last row; after 40 presses
        // at most, the assert reports the row reached.
        for (int n = 0; cursor() != i && n < 40; n++) {
            int c = cursor();
            key(-2);
            // Waits for the cursor to move, so presses do not outrun the menu.
            until(() -> cursor() != c, 300);
        }
        assertEquals(i, cursor());
    }

    /** Moves to the row of code and selects it. */
    static void choose(int code) {
        moveTo(code);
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
        return call(GameScreen.class, name, args);
    }

    static Object call(Class<?> c, String name, Object... args) {
        for (Method m : c.getDeclaredMethods()) {
            // Takes the first method with this name and argument count; overloads of equal arity
            // are not told apart.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                } catch (Exception e) {
                    // Unwraps InvocationTargetException so the failure shows the game's own
                    // exception.
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}
