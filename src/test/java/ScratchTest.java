import org.junit.Test;
import java.util.Arrays;
public class ScratchTest {
  static long t0 = System.currentTimeMillis();
  static void p(String s) { System.out.println((System.currentTimeMillis()-t0) + "ms " + s + " mode=" + GameScreen.menuMode); }
  @Test public void flow() {
    G.start(); p("started");
    G.waitMode(8); p("credits"); G.key(-5);
    G.waitMode(3); p("intro"); G.key(-6);
    G.waitMode(1); G.until(() -> { try { return G.menu() != null; } catch (Exception e) { return false; } }, 5000);
    p("menu " + Arrays.toString(G.menu()) + " soundOn=" + GameScreen.soundOn + " level=" + Config.level + " player=" + Config.player + " cmode=" + Config.mode);
    G.choose(34); p("chose play");
    for (int i = 0; i < 100 && GameScreen.menuMode != 2; i++) { G.sleep(100); int m = GameScreen.menuMode; if (m == 10 || m == 11) { p("press in " + m); G.key(-5); } }
    p("playing");
    for (int i = 0; i < 600 && !GameScreen.canShowMenuEtc; i++) { G.sleep(100); if (i % 20 == 0) p("lives=" + G.get(GameScreen.class, "leftDrawLimit") + " score=" + GameScreen.dropTimer); }
    p("round over canShow=" + GameScreen.canShowMenuEtc);
  }
}
