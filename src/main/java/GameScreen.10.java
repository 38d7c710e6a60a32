import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
  extends BaseCanvas
  implements Runnable
{
  public static boolean soundLocked;
  public static byte fontIndex;
  public static byte defaultFont;
  public static boolean lowMemory;
  public static boolean running = true;
  public static boolean checked;
  public static boolean active = true;
  public static final int[] lookupTable;
  public static final int[] valueTable;
  public static final int[] sizeTable;
  public static final int[] indexTable;
  public static final int[] stepTable;
  public static int imageCount;
  public static int sideCount;
  public static int hitCount;
  public static boolean pointerPressed;
  public static int lifeCount;
  public static int bonusValue;
  public static int scoreValue;
  public static int[][] laneTable;
  public static int[][] levelLayouts;
  public static boolean bossActive;
  public static boolean loading;
  public static boolean redrawPending;
  public static boolean updatePending;
  public static boolean musicEnabled;
  public static boolean bonusReady;
  public static boolean tutorialShown;
  public static boolean sceneReady;
  public static boolean pickupEnabled;
  public static boolean levelComplete;
  public static boolean bossLocked;
  public static boolean extraLane;
  public static boolean defeated;
  public static boolean fade;
  public static boolean overlayShown;
  public static boolean menuOpen;
  public static boolean hintShown;
  public static boolean[] levelUnlocked;
  public static boolean bonusMode;
  public static int[][] actorTable;
  public static Image[] animFrames;
  public static int bonusStage;
  public static Image backgroundImage;
  public static int[] pickupX;
  public static int[] pickupY;
  public static int centerX;
  public static int[] laneTimes;
  public static Image[] effectImages;
  public static Image cursorImage;
  private static int screenHeight;
  public static int currentSlot;
  public static int maxRowHeight;
  public static int maxColHeight;
  public static int boxHeight;
  public static int centerY;
  public static int commandCode;
  public static int drawStart;
  public static int defaultIndex;
  public int[] pixelBuffer;
  public Image fadeImage;
  public short loadProgress = -1;
  public static int actorCount;
  public static boolean hidden;
  public static int[][] bandTable;
  public static int[][] particleData;
  public static int cursorSaved;
  private static Random random;
  public static boolean dragging;
  public static byte menuMode;
  public static boolean pointerSeen;
  public static boolean pressed;
  public static boolean released;
  public static Image[] iconImages;
  public static Image[] extraIcons;
  public static boolean clickLatched;
  public static boolean effectsEnabled;
  public static int scrollPos;
  public static Image frameImage;
  public static Image overlayImage;
  public static int hideCount;
  public static boolean controlEnabled;
  public static int[] activeEnemy;
  public static Image[] spriteImages;
  public static String[][] textTable;
  public static long fastModeTime;
  public static long antiBonusTimer;
  public static Image titleImage;
  public static long pressTime;
  public static long releaseTime;
  public int hasPointerCache;
  public int hasAlphaCache;
  public static int itemOffset;
  public static int itemAnim;
  public static int itemCount;
  public static int selectedItem;
  public static int[][] animState;
  public static boolean backRequested;
  public static boolean fireRequest;
  public static boolean downRequest;
  public static boolean selectRequest;
  public static boolean keysEnabled;
  private static int screenWidth;
  public static int pointerX;
  public static int pressX;
  public static int bottomY;
  public static int bonusLimit;
  public static int pointerY;
  public static int pressY;
  
  private static void runGameLoop()
  {
    // The flag makes this a one-time run.
    if (tutorialShown) {
      return;
    }
    tutorialShown = true;
    selectedItem = 0;
    itemOffset = 0;
    itemAnim = 0;
    loading = true;
    menuMode = 5;
    // Seven advanceProgress calls follow in this method.
    Loader.showMessage(7 + (levelLayouts[10].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
    Loader.advanceProgress(1);
    titleImage = null;
    releaseEntity();
    overlayImage = null;
    frameImage = null;
    iconImages = null;
    loadFrameImages(10, true);
    Loader.advanceProgress(1);
    loadNumberedImage(0);
    Loader.advanceProgress(1);
    loadItemImages();
    Loader.advanceProgress(1);
    loadSoftImages();
    Loader.advanceProgress(1);
    loadFrameImages(10, false);
    Loader.advanceProgress(1);
    setSlotPreset(18);
    computeMaxValues();
    Loader.advanceProgress(1);
    menuMode = 10;
    Loader.flush();
    loading = false;
    resetFrameFlags();
    commandCode = 0;
    // Loops until menuMode leaves 10. That happens after the last item has been stepped past.
    while (menuMode == 10)
    {
      try
      {
        advanceCamera(3, 240);
        updateHitTimers();
        updateSprites();
        NET_Lizard.current.waitFrame();
        switch (commandCode)
        {
        default: 
          break;
        case -6: 
        case -5: 
        case -3: 
        case 52: 
        case 53: 
          if (tryConsumeButton(commandCode))
          {
            selectedItem += 1;
            itemOffset = 0;
            itemAnim = 0;
            if (selectedItem >= itemCount) {
              menuMode = 0;
            }
          }
          // Clearing the code makes each key press act only once.
          commandCode = 0;
        }
        Thread.sleep(50L);
      }
      catch (Exception ignored) {}
    }
  }
  
  private void loadAssets()
  {
    this.loadProgress = 0;
    try
    {
      this.fadeImage = Loader.copyImage(Loader.createImage(this.pixelBuffer));
    }
    catch (Exception ignored) {}
    long lastTime = System.currentTimeMillis();
    // The load spreads over about 4 seconds. For example, a screen 240 wide gives 60 steps of 4000
    // / 60 = 66 ms each.
    int stepTime = 4000 / ((screenWidth >> 2) - this.loadProgress);
    while (this.loadProgress < (screenWidth >> 2))
    {
      loadStep(this.loadProgress);
      waitFrame();
      try
      {
        Thread.sleep(7L);
      }
      catch (Exception ignored) {}
      this.loadProgress = ((short)(this.loadProgress + 1));
      long now;
      // Sleeps only for the part of the step that the work did not use up. A slow step does not
      // slow the next one.
      if ((now = System.currentTimeMillis()) - lastTime < stepTime) {
        try
        {
          Thread.sleep(stepTime - (now - lastTime));
        }
        catch (Exception ignored) {}
      }
      lastTime = now;
    }
    // The value is set past the loop limit so that the load counts as done.
    this.loadProgress = ((short)screenWidth);
    this.fadeImage = null;
  }
  
  public final void waitFrame()
  {
    // A hidden screen only idles. It does not paint or send key requests.
    if (hidden)
    {
      try
      {
        Thread.sleep(33L);
      }
      catch (Exception ignored) {}
      return;
    }
    updateRequests();
    repaint();
    serviceRepaints();
    try
    {
      Thread.sleep(1L);
    }
    catch (Exception ignored) {}
  }
  
  private static boolean containsMatch(String text, String pattern, boolean ignoreCase)
  {
    // A null text or pattern gives false. An empty pattern also gives false, because the loop
    // never runs.
    if ((text == null) || (pattern == null)) {
      return false;
    }
    if (text.length() < pattern.length()) {
      return false;
    }
    int matched = 0;
    for (int pos = 0; (pos < text.length()) && (matched < pattern.length()); pos++) {
      if (charsMatch(text.charAt(pos), pattern.charAt(matched), ignoreCase))
      {
        matched++;
        if (matched >= pattern.length()) {
          return true;
        }
      }
      else
      {
        // On a mismatch the count restarts, and the current character is not tried again as a new
        // start.
        matched = 0;
      }
    }
    return false;
  }
  
  private static void setSlot(int slot, int value)
  {
    if (animState == null) {
      // 11 slots are created on first use. The slot must be in 0 to 10.
      animState = new int['\013'][3];
    }
    animState[slot][0] = value;
    // Setting a slot always restarts its two counters.
    animState[slot][1] = 0;
    animState[slot][2] = 0;
  }
  
  private static void setSlotPreset(int preset)
  {
    // Presets 15 and 16 change slot 3 or slot 4 and leave the other as it was. Any other preset
    // than 18 clears both.
    switch (preset)
    {
    case 15: 
      setSlot(2, 17);
      setSlot(3, preset);
      return;
    case 16: 
      setSlot(2, 17);
      setSlot(4, preset);
      return;
    case 18: 
      setSlot(2, preset);
      setSlot(3, 13);
      setSlot(4, 14);
      return;
    }
    setSlot(2, preset);
    setSlot(3, 0);
    setSlot(4, 0);
  }
  
  private static void computeBounds()
  {
    int rowLength = laneTable[0].length;
    int maxCol = 0;
    int maxRow = 0;
    for (int band = 2; band < 10; band++)
    {
      int first = bandTable[band][0];
      int last = first + bandTable[band][1];
      for (int row = first; row < last; row++) {
        // Only every third column from 1 is read. maxRowHeight covers all of them, and
        // maxColHeight covers only columns from 19 on. Both start at 0, so a negative value never
        // counts.
        for (int col = 1; col < rowLength; col += 3)
        {
          if ((col >= 19) && (maxCol < laneTable[row][col])) {
            maxCol = laneTable[row][col];
          }
          if ((col >= 1) && (maxRow < laneTable[row][col])) {
            maxRow = laneTable[row][col];
          }
        }
      }
    }
    maxColHeight = maxCol;
    maxRowHeight = maxRow;
  }
  
  private static void releaseImages()
  {
    // Runs once, because lowMemory stays set afterwards.
    if ((spriteImages[2] == null) && (!lowMemory))
    {
      boolean keep = true;
      for (int i = 0; i < levelLayouts[2].length; i++) {
        // Entries before the first negative one are kept. Every non-negative entry after it is
        // freed, and a negative entry is never used as an index.
        if (levelLayouts[2][i] < 0) {
          keep = false;
        } else if (!keep) {
          spriteImages[levelLayouts[2][i]] = null;
        }
      }
      extraIcons = null;
      backgroundImage = null;
      cursorImage = null;
      animFrames = null;
      iconImages = null;
      overlayImage = null;
      frameImage = null;
      System.out.println("min_heap");
      lowMemory = true;
      return;
    }
  }
  
  public static void setDifficulty(int value)
  {
    Config.level = value;
    Config.apply();
  }
  
  public final void showNotify()
  {
    hidden = false;
    // Only a count of 1 moves on, to 2.
    if (hideCount == 1) {
      hideCount += 1;
    }
    super.showNotify();
  }
  
  /**
   * Runs a countdown, then a swing that shrinks and alternates in sign. timer[0] is the value and
   * timer[1] is the steps left. For example, with period 2, speed 4, max 8 and decrement 1, the
   * value counts 2, 1, 0, then goes below zero. After that it takes -8, 6, -4, 2, and from then on
   * it stays at 0.
   */
  private static int[] updateTimer(int[] timer, int decrement, int period, int speed, int max, boolean forceReset)
  {
    int step = decrement < 1 ? 1 : decrement;
    int range = max < 1 ? 1 : max;
    if ((timer != null) && (!forceReset))
    {
      if (timer[1] <= 0)
      {
        timer[0] = 0;
        return timer;
      }
      // The countdown runs only while no swing step has been taken. A zero or negative decrement
      // counts as 1.
      if ((timer[1] == speed) && (timer[0] >= 0)) {
        timer[0] -= step;
      }
    }
    else
    {
      timer = new int[2];
      timer[0] = period;
      timer[1] = speed;
    }
    if ((timer[0] < 0) || (timer[1] != speed))
    {
      int left = timer[1];
      timer[1] -= 1;
      timer[0] = (range * left / speed);
      // alternate the sign on every other step
      if ((speed - left) % 2 == 0) {
        timer[0] = (-timer[0]);
      }
    }
    return timer;
  }
  
  private static int getTimerValue(int[] timer)
  {
    if (timer == null) {
      return 0;
    }
    return timer[0];
  }
  
  private static void showScreen(int screen)
  {
    // Screens at or above defaultIndex are ignored.
    if (screen >= defaultIndex) {
      return;
    }
    sendCommand(screen, false);
  }
  
  private static void stopMusic()
  {
    Config.pause();
  }
  
  public static final void resumeGame()
  {
    // Nothing resumes while the screen is hidden or hideCount is not 0.
    if ((hidden) || (hideCount != 0)) {
      return;
    }
    sendCommand(defaultIndex, true);
  }
  
  public static void stopEffects()
  {
    Config.reset();
  }
  
  private static void handleFire()
  {
    if (hasBonus()) {
      return;
    }
    changeScreen(2);
    bonusStage += 1;
    setSlot(1, 23);
  }
  
  private static void startMusic()
  {
    if ((hidden) || (hideCount != 0)) {
      return;
    }
    if (soundLocked) {
      return;
    }
    if (musicEnabled)
    {
      if (Config.player == null)
      {
        Config.init(NET_Lizard.current);
        if (Config.cache == null) {
          Config.load();
        }
      }
      // hidden is checked again after the player may have been set up.
      if (hidden) {
        return;
      }
      Config.play(cursorSaved);
    }
  }
  
  private static void changeScreen(int screen)
  {
    // While mode 6 is busy, only a request for screen 6 gets through.
    if ((Config.mode == 6) && (screen != 6) && (Config.isBusy())) {
      return;
    }
    if (screen == 6) {
      stopEffects();
    }
    showScreen(screen);
  }
  
  private static void handleEvents()
  {
    // A pickup counts only when pickups are on and no bonus stage has started.
    if (!pickupEnabled) {
      return;
    }
    if (bonusStage > 0) {
      return;
    }
    changeScreen(7);
    if (pickupX == null)
    {
      pickupX = new int[1];
      pickupY = new int[1];
    }
    for (int i = 0; i < 1; i++)
    {
      pickupX[0] = activeEnemy[1];
      pickupY[0] = activeEnemy[2];
      setSlot(5, 24);
    }
    switch (activeEnemy[0])
    {
    case 143: 
      addEnergy(100);
      break;
    case 144: 
      addEnergy(250);
      break;
    case 145: 
      fastModeTime = 30000L;
      updateActiveObjects();
      break;
    case 146: 
      antiBonusTimer = 60000L;
      updateActiveObjects();
    }
    // Clearing the kind makes a pickup apply only once.
    activeEnemy[0] = 0;
  }
  
  private boolean checkAlphaSupport()
  {
    // A negative cache means the test has not run yet. Later calls reuse the stored 1 or 0.
    if (this.hasAlphaCache < 0)
    {
      this.hasAlphaCache = 0;
      try
      {
        // draw translucent black over a white pixel and read the blended result back
        Image testImage = Image.createImage(1, 1);
        Graphics testGraphics;
        (testGraphics = testImage.getGraphics()).setColor(16777215);
        testGraphics.fillRect(0, 0, 1, 1);
        BaseCanvas.fillRectAlpha(testGraphics, 0, 0, 1, 1, 0, 127);
        int[] pixel = new int[1];
        testImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        int blue = pixel[0] & 0xFF;
        if ((blue > 96) && (blue < 160)) {
          this.hasAlphaCache = 1;
        }
        // Blending must work and the display must report more than two alpha levels.
        if ((this.hasAlphaCache > 0) && (Display.getDisplay(NET_Lizard.midlet).numAlphaLevels() > 2)) {
          this.hasAlphaCache = 1;
        } else {
          this.hasAlphaCache = 0;
        }
      }
      catch (Exception ignored)
      {
        this.hasAlphaCache = 0;
      }
    }
    if (this.hasAlphaCache > 0) {
      return true;
    }
    return false;
  }
  
  private boolean checkTouchSupport()
  {
    if (this.hasPointerCache < 0)
    {
      // The result is cached the same way as the alpha test.
      this.hasPointerCache = 0;
      if (containsMatch("LG_240x320_Touch", "Fly", false)) {
        this.hasPointerCache = 1;
      }
    }
    if (this.hasPointerCache > 0) {
      return true;
    }
    return false;
  }
  
  public static final boolean isPointerIn(int x, int y, int width, int height)
  {
    return (pointerPressed) && (pointerX >= x) && (pointerX < x + width) && (pointerY >= y) && (pointerY < y + height);
  }
  
  public static final boolean isTapIn(int x, int y, int width, int height)
  {
    // A tap needs the press point and the release point both inside the box. It also needs at most
    // 10 px of movement on each axis and at most 410 ms between press and release.
    return (released) && (pressX >= x) && (pressX < x + width) && (pressY >= y) && (pressY < y + height) && (pointerX >= x) && (pointerX < x + width) && (pointerY >= y) && (pointerY < y + height) && (Math.abs(pointerX - pressX) <= 10) && (Math.abs(pointerY - pressY) <= 10) && (releaseTime - pressTime <= 410L);
  }
  
  public static final boolean isPressIn(int x, int y, int width, int height)
  {
    // Only the press point is checked, so dragging out of the box still counts as a press in it.
    return (pointerPressed) && (pressed) && (pressX >= x) && (pressX < x + width) && (pressY >= y) && (pressY < y + height);
  }
  
  private boolean checkPointerEvents()
  {
    try
    {
      return hasPointerEvents();
    }
    catch (Exception ignored) {}
    catch (Throwable ignored) {}
    return false;
  }
  
  private static final void handlePointer(int x, int y, boolean press, boolean release, boolean move)
  {
    if ((press) || (move))
    {
      // The first pointer event ever seen counts as a press, even if it is a move.
      if (!pointerSeen) {
        press = true;
      }
      pointerSeen = true;
      pointerX = x;
      pointerY = (y + scrollPos);
      // scrollPos shifts so that pointerY stays within 0 to screenHeight - 1. For example, y = -5
      // with scrollPos 0 gives scrollPos 5 and pointerY 0.
      if (pointerY < 0)
      {
        scrollPos += -pointerY;
        pointerY = (y + scrollPos);
      }
      try
      {
        int maxY;
        if (((maxY = screenHeight - 1) > 0) && (pointerY > maxY))
        {
          scrollPos -= pointerY - maxY;
          pointerY = (y + scrollPos);
        }
      }
      catch (Exception ignored) {}
      if (press)
      {
        pointerPressed = true;
        dragging = false;
        clickLatched = false;
        pressed = true;
      }
      if (press)
      {
        pressX = pointerX;
        pressY = pointerY;
        pressTime = System.currentTimeMillis();
      }
      updatePointer();
    }
    if (release)
    {
      released = true;
      releaseTime = System.currentTimeMillis();
      // A release after a drag drops the press and never latches a click.
      if (dragging)
      {
        pointerPressed = false;
        return;
      }
      clickLatched = true;
    }
  }
  
  private static void tryOpenSlot(int slot)
  {
    if ((bossActive) || (isBlocked())) {
      return;
    }
    if (hasBonus()) {
      return;
    }
    if (!controlEnabled) {
      return;
    }
    switch (slot)
    {
    case 0: 
      // An already open slot is left alone, so its animation does not restart.
      if (animState[3][0] == 15) {
        return;
      }
      setSlotPreset(15);
      break;
    case 1: 
      if (animState[4][0] == 16) {
        return;
      }
      setSlotPreset(16);
      break;
    }
    currentSlot = slot;
    laneTimes[currentSlot] = centerX;
    if (actorTable == null) {
      return;
    }
    // For example, centerY 100 and boxHeight 40 give a band from 80 to 120. An actor gets its
    // stats updated when it is in this lane, has field 7 at 0 and its extent overlaps the band.
    int top = centerY - (boxHeight >> 1);
    int bottom = centerY + (boxHeight >> 1);
    for (int i = 0; i < actorCount; i++) {
      if (actorTable[i][1] == slot)
      {
        int offset = actorTable[i][4];
        int[] extent = calcTilePos(actorTable[i]);
        if ((actorTable[i][7] == 0) && (offset + extent[1] >= top) && (offset + extent[0] <= bottom)) {
          updateStats(actorTable[i]);
        }
      }
    }
  }
  
  private void updateRequests()
  {
    // Key requests are dropped on touch devices.
    if (checkTouchSupport()) {
      return;
    }
    if ((downRequest) || (fireRequest) || (backRequested) || (selectRequest))
    {
      int keyCode = 36;
      if (backRequested) {
        keyCode = 77;
      }
      // Select wins over back, and back wins over the default code.
      if (selectRequest) {
        keyCode = 130;
      }
      if (keysEnabled) {
        try
        {
          Config.sendKey(keyCode);
        }
        catch (Exception ignored) {}
      }
      // The flags are cleared even when keys are off, so requests do not pile up.
      selectRequest = false;
      backRequested = false;
      fireRequest = false;
      downRequest = false;
    }
  }
  
  private static void drawParticles(Graphics g, int x, int limit, int startY, int normalCount, boolean spawnFront)
  {
    if (!effectsEnabled) {
      return;
    }
    // The first call, or a new limit in front mode, rebuilds the particles and draws nothing this
    // frame.
    if ((particleData == null) || ((limit != bonusLimit) && (spawnFront)))
    {
      initParticles(x, limit, startY, normalCount, spawnFront);
      if (spawnFront) {
        bonusLimit = limit;
      }
      return;
    }
    int start = drawStart;
    int end = particleData.length;
    // Front mode handles entries below drawStart. Normal mode handles the rest.
    if (spawnFront)
    {
      start = 0;
      end = drawStart;
    }
    g.setClip(0, 0, screenWidth, screenHeight);
    int index;
    try
    {
      for (index = start; index < end; index++)
      {
        int[] particle;
        if ((particle = particleData[index])[0] > 0)
        {
          int[] point;
          int px = (point = rotatePoint(particle[1], particle[2], particle[6], particle[3]))[0];
          int py = point[1];
          point = rotatePoint(0, 0, particle[6] + particle[5], particle[4]);
          px += point[1];
          py += point[0];
          if ((effectImages != null) && (effectImages[0] != null)) {
            g.drawImage(effectImages[particle[0]], px, py, 20);
          }
          particle[6] += particle[7];
          // Keeps the angle in 0 to 359.
          while (particle[6] < 0) {
            particle[6] += 360;
          }
          while (particle[6] >= 360) {
            particle[6] -= 360;
          }
          particle[1] += particle[8];
          particle[2] += particle[9];
          // bounce off the screen edges
          if ((particle[1] < -10) && (particle[8] < 0)) {
            particle[8] = Math.abs(particle[8]);
          }
          if ((particle[1] > screenWidth + 10) && (particle[8] > 0)) {
            particle[8] = (-Math.abs(particle[8]));
          }
          if ((particle[2] < -10) && (particle[9] < 0)) {
            particle[9] = Math.abs(particle[9]);
          }
          if ((particle[2] > screenHeight + 10) && (particle[9] > 0)) {
            particle[9] = (-Math.abs(particle[9]));
          }
          if (index >= drawStart)
          {
            boolean growing = particle[10] == 0;
            int size = particle[3];
            if (growing)
            {
              size++;
              // Growth stops just below a quarter of the screen width. The spread in particle[4]
              // is a quarter of the size, but at least 1.
              if (size >= screenWidth >> 2) {
                size--;
              }
            }
            else if (size > 1)
            {
              size--;
            }
            particle[3] = size;
            particle[4] = (size >> 2);
            if (particle[4] < 1) {
              particle[4] = 1;
            }
            // Reaching the top quarter of the screen switches a particle to shrinking.
            if ((growing) && (particle[2] < screenHeight >> 2)) {
              particle[10] = 1;
            }
            if ((!growing) && (countActiveParticles() < 7))
            {
              int tries = 0;
              do
              {
                // nextInt() % 3 gives -2 to 2. Up to 16 tries are made to avoid a particle that
                // stands still.
                particle[8] = (random.nextInt() % 3);
                particle[9] = (random.nextInt() % 3);
              } while ((particle[8] == 0) && (particle[9] == 0) && (++tries < 16));
            }
          }
        }
      }
    }
    catch (Exception ignored) {}
  }
  
  private static void drawParticlesAt(Graphics g, int x, int limit, int startY, int normalCount)
  {
    drawParticles(g, x, limit, startY, normalCount, true);
  }
}
