import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static int fadeLevel;
    public static boolean debugEnabled;
    public static boolean stateFlag;
    public static byte fontIndex;
    public static byte styleIndex;
    public static boolean settingFlag;
    public static boolean optionFlag;
    public static boolean firstRun = true;
    public static boolean paused;
    public static boolean checked;
    public static boolean suspended = true;
    public static final int[] colorTable4;
    public static final int[] speedTable;
    public static final int[] angleTable2;
    public static final int[] colorTableF;
    public static final int[] colorTable;
    public static int comboCount;
    public static int timeCounter;
    public static int stepCount;
    public static int conStat;
    public static int conStatB;
    public static int score;
    public static int birdCount;
    public static int ammo;
    public static int sideCount;
    public static boolean err;
    public static int[][] levelLayouts;
    public static int[] sideHandler;
    public static int[] sideValues;
    public static boolean bossActive;
    public static boolean bonusEnabled;
    public static boolean dying;
    public static boolean blinkVisible;
    public static boolean exitRequested;
    public static boolean roundFinished;
    public static boolean modeFlag;
    public static boolean stageFlag;
    public static boolean menuFlag;
    public static boolean holdFlag;
    public static boolean inMenu;
    public static boolean endTriggered;
    public static boolean shielded;
    public static boolean autoInput;
    public static boolean redrawFrame;
    public static boolean timersStopped;
    public static boolean blinking;
    public static boolean enemyVisible;
    public static boolean enemyEntered;
    public static boolean secondOptionShown;
    public static boolean fade;
    public static boolean downHeld;
    public static boolean[] buttonPressed;
    public static boolean totalMemoryRead;
    public static int[][] actorTable;
    public static int currentSpeed;
    public static int targetSpeed;
    public static int antiBonusCounter;
    public static int counterTimer;
    public static int spawnCountdown;
    public static int blinkCounter;
    public static int bonusStage;
    public static int[] itemSlots;
    public static int[] buttonDelay;
    public static int[][] birdTable;
    public static boolean showFrame;
    public static int cloudCursor;
    public static int lastAction;
    public static int lastEnemy;
    public static int iconOffset;
    public static int swingDirection;
    public static int leftPanelX;
    public static int bottomMargin;
    public static int buttonWidth;
    public static int[] counterPair;
    public static long freeMemory;
    public Graphics canvasGraphics;
    public static int leftPanelOffset;
    public static int baseY;
    public static int heightFactor;
    public static int counterPanelOffset;
    private static int screenHeight;
    private static int centerY2;
    public static int currentSlot;
    public static int leftDrawLimit;
    public static int dropTimer;
    public static int lastValue;
    public static long elapsedTime;
    public static long elapsedTime2;
    public static int health;
    public static int ammoTotal;
    public static int ammoCount;
    public static int commandCode;
    public static int defaultIndex;
    public static int clipWidthValue;
    public Image loadingIcon;
    private static Image cacheImage;
    private static int cacheHeight;
    private static int cacheWidth;
    public short loadProgress = -1;
    public static int actorCount;
    public static int itemCount2;
    public static int flashThreshold;
    public static int blinkPeriod;
    public static int stageLimit;
    public static boolean resumeAllowed;
    public static boolean isHidden;
    public static int selectedValue;
    public static int valueMax;
    public static int valueMin;
    public static Image[] digitImages;
    public static boolean canClick;
    public static int knockCounter;
    public static int bottomShiftX;
    public static int bottomShiftY;
    public static int hitCounter;
    public static int hitDelay;
    public static int hitOffset;
    public static byte layoutMode;
    public static byte menuMode;
    public static boolean touchMode;
    public static boolean clickLatched;
    public static boolean pressedThisFrame;
    public static int bestHealth;
    public static boolean autoClearError;
    public static int currentLevel;
    public Image bufferImage;
    public int bufferState;
    public static int[] heightTimers;
    public static int[] widthTimers;
    public static Image softKeyImage;
    public static boolean soundOn;
    public static int hideCount;
    public static int[] activeEnemy;
    public static short[] enemyHalfHeight;
    public static short[] enemyHalfWidth;
    public static Image[] spriteImages;
    public static int firstEnemy;
    public static int maxLevel;
    public boolean paintingDisabled;
    public static String[][] textTable;
    public static long frameTimer;
    public static long frameTimerLimit;
    public static long fastModeTime;
    public static long antiBonusTimer;
    private static int bgTileHeight;
    private static int fadeDirection;
    public static int roundTimer;
    public static Image titleImage;
    private static long debugValueM;
    private static long debugValueP;
    private static long lastTickTime;
    public static long totalMemory;
    public static int[][] animState;
    public static boolean backRequested;
    private static int screenWidth;
    private static int centerX;
    public static int counterSlideOffset;
    public static int counterSlideTotal;
    public static int logoOffset;
    public static int extraOffset;

    /**
     * Each time the frame timer passes its limit, moves the current speed toward the target speed.
     */
    private static void tickSpeedCooldown() {
        if (frameTimer > frameTimerLimit) {
            frameTimer = 0;
            // frameTimer restarts from 0 while the limit grows. After resetGameState the steps
            // therefore come after 30 s, then 35 s more, then 40 s more, and so on.
            frameTimerLimit += 5000;

            final int speedDiff = currentSpeed - targetSpeed;
            // Keeps a quarter of the gap, so the speed closes three quarters of the way to the
            // target. Example: current 100, target 20 gives 20 + (80 >> 2) = 40. A negative gap
            // shifts toward minus infinity, so -5 gives -2.
            currentSpeed = targetSpeed + (speedDiff >> 2);
        }
    }

    /**
     * Animate birds.
     */
    private static void updateBirdPositions() {
        if (birdTable == null) {
            return;
        }
        for (int birdIndex = 0; birdIndex < birdCount; birdIndex++) {
            final int[] bird = birdTable[birdIndex];
            bird[1] += bird[3];
            final int step = MathUtil.stepFor(bird[4]);

            if (bird[3] < 0) {
                if (MathUtil.abs(bird[1]) >= step) {
                    bird[1] += step;
                }
            } else {
                if (bird[1] > 0) {
                    bird[1] -= step;
                }
            }
        }
    }

    /**
     * Advances the bonus stage counter and starts the game once the offset passes the screen height.
     */
    private static void updateBonusTimer() {
        if (bonusStage > 0) {
            // After stage 6, preset 1 is requested on each tick until animState[2][0] becomes 1.
            if (bonusStage < stageLimit) {
                bonusStage++;

                if (animState[2][0] != 1) {
                    if (bonusStage > 6) {
                        setSlotPreset(1);
                    }
                }
            } else {
                // Slides the logo by an eighth of the screen height per tick. Example: height 320
                // passes the edge after 9 ticks, which starts the game.
                logoOffset += (screenHeight >> 3);
            }

            if (logoOffset > screenHeight) {
                startGame();
            }
        }
    }

    public static void advanceCamera(final int limit, final int speed) {
        // A zero direction would leave iconOffset unchanged forever, so movement starts with +1.
        if (swingDirection == 0) {
            swingDirection = 1;
        }
        iconOffset += swingDirection * speed;

        // Once the wave value exceeds the limit, the direction is turned toward zero: a positive
        // offset gets a negative direction. The loop keeps stepping until the value is back within
        // the limit. It ends only if speed is nonzero and the wave can fall to the limit or below.
        if (MathUtil.abs(MathUtil.wave(iconOffset)) > limit) {
            swingDirection = MathUtil.abs(swingDirection);
            swingDirection = iconOffset > 0 ? -swingDirection : swingDirection;

            while (MathUtil.abs(MathUtil.wave(iconOffset)) > limit) {
                iconOffset += swingDirection * speed;
            }

            return;
        }
    }

    /**
     * Advances the timer arrays and the counters that depend on them.
     */
    private static void updateCooldowns() {
        heightTimers = handleTimerArray(heightTimers, screenHeight >> 4, screenHeight, 4, 10, false);

        if ((heightTimers[0] == 0) || (heightTimers[1] == 0)) {
            // The width timers only advance on ticks where a height timer reads 0.
            widthTimers = handleTimerArray(widthTimers, screenWidth >> 4, buttonWidth << 1, 4, 10, false);

            if ((widthTimers[0] == 0) || (widthTimers[1] == 0)) {
                if (ammoTotal > 0) {
                    ammoCount++;

                    // Every 4th tick removes one from ammoTotal. Once it is 0, each tick drains
                    // one health unless shielded, stopping at 0.
                    if (ammoCount > 3) {
                        ammoCount = 0;
                        ammoTotal--;
                    }
                } else {
                    if (!shielded && (health > 0)) {
                        health--;
                    }
                }
            }
        }
    }

    public static void waitSplashDelay() {
        if (animState[2][0] != 18) {
            return;
        }

        if (spriteImages[3] == null) {
            return;
        }

        spawnCountdown--;

        // The next spawn waits a random 30 to 50 ticks, within the bounds MathUtil.random uses.
        if (spawnCountdown < 0) {
            spawnCountdown = MathUtil.random(30, 50);

            final int index = MathUtil.random(firstEnemy, lastEnemy);
            ammo = 1;
            setSlotPreset(index);
        }
    }

    /**
     * Steps the fade alpha; once it is fully opaque, advances to the next level.
     */
    private static void updateFadeIn() {
        if (!paused) {
            return;
        }

        if (fadeDirection != 0) {
            // 30 per tick: rising from 0 the value passes 255 on the 9th tick. It is clamped and
            // reversed, and the level advances at full opacity. Falling back to 0 then takes 9
            // more ticks.
            bgTileHeight += fadeDirection * 30;

            if (bgTileHeight >= 255) {
                bgTileHeight = 255;
                fadeDirection = -1;

                advanceLevel();
                return;
            }

            if (bgTileHeight <= 0) {
                bgTileHeight = 0;
                fadeDirection = 0;
            }
        }
    }

    public static void updateHitTimers() {
        if (softKeyImage == null) {
            return;
        }

        for (int i = 0; i < 2; i++) {
            if (buttonDelay[i] > 0) {
                buttonDelay[i]--;

                // The command codes -6 and -7 are the same codes tryConsumeButton maps to buttons
                // 0 and 1. The delayed press is therefore handled there as that button.
                if (buttonDelay[i] == 0) {
                    buttonPressed[i] = true;
                    commandCode = (i == 0) ? -6 : -7;
                }
            }
        }
    }

    /**
     * Advances the blink counter while blinking is on.
     */
    private static boolean updateBlinkState() {
        blinkVisible = false;

        if (blinking) {
            blinkCounter++;

            // The counter cycles 0 .. blinkPeriod. It is visible only in the first half of the
            // cycle, and only on multiples of 4. Example: period 20 shows at 0, 4 and 8.
            if (blinkCounter > blinkPeriod) {
                blinkCounter = 0;
            }

            if ((blinkCounter < (blinkPeriod >> 1)) && (blinkCounter % 4 == 0)) {
                blinkVisible = true;
            }

            // Returns true whenever blinking is on, whether or not this tick is visible.
            return true;
        }

        return false;
    }

    /**
     * Update enemy bitmap movement stuff, clean enemy if moved out of screen.
     */
    private static void updateEnemyMovement() {
        enemyVisible = false;

        if (activeEnemy == null) {
            computeMaxSizes();
        }

        // activeEnemy is indexed from here on, so it must be set by this point.
        if ((conStatB >= 20) && (activeEnemy[0] == 0)) {
            spawnEnemy(false);
        }

        if (activeEnemy[0] == 0) {
            return;
        }

        // activeEnemy[3] is a countdown of ticks before the enemy starts moving.
        if (activeEnemy[3] > 0) {
            activeEnemy[3]--;
        } else {
            // Step is the smaller screen side / 128, at least 1, and halfStep is 1.5 times that,
            // rounded down. Example: 480x800 gives step 3 and halfStep 4. 240x320 gives step 1 and
            // halfStep 1.
            int stepSize = screenWidth >> 7;

            if (screenWidth > screenHeight) {
                stepSize = screenHeight >> 7;
            }

            if (stepSize < 1) {
                stepSize = 1;
            }

            final int stepTriple = stepSize * 3;
            final int halfStep = stepTriple >> 1;

            // Value 0 means no enemy. The other values also index the size arrays, so any new
            // movement case needs entries there.
            switch (activeEnemy[0]) {
                case 143:
                    activeEnemy[2] -= halfStep;
                    break;

                case 144:
                    activeEnemy[1] += halfStep + halfStep;
                    activeEnemy[2] -= halfStep + halfStep;
                    break;

                case 145:
                    activeEnemy[1] += halfStep + (halfStep << 1);
                    break;

                case 146:
                    activeEnemy[1] -= halfStep + (halfStep << 1) + halfStep;
                    break;
            }

            final int x = activeEnemy[1];
            final int y = activeEnemy[2];

            final int halfW = enemyHalfWidth[activeEnemy[0]] >> 1;
            final int halfH = enemyHalfHeight[activeEnemy[0]] >> 1;

            if ((x + halfW) >= 0 && (x - halfW) < screenWidth && (y + halfH) >= 0 && (y - halfH) < screenHeight) {
                enemyVisible = true;
                enemyEntered = true;
            } else {
                // An enemy is removed only after it has been visible once, so one placed off
                // screen can still travel in.
                if (enemyEntered) {
                    activeEnemy[0] = 0;
                }
            }
        }
    }

    /**
     * In-game time measure.
     */
    private static void updateGameTimers() {
        if (timersStopped) {
            return;
        }

        long elapsed = 0;

        // The first tick after a reset only records the time and counts 0 ms. This way time spent
        // before the round is never added.
        if (lastTickTime == 0) {
            lastTickTime = System.currentTimeMillis();
        } else {
            final long now = System.currentTimeMillis();
            elapsed = now - lastTickTime;
            // Equivalent to lastTickTime = now, so no milliseconds are lost between ticks.
            lastTickTime += elapsed;
        }

        elapsedTime += elapsed;

        // elapsedTime2 only grows and keeps the longest elapsedTime reached.
        if (elapsedTime2 < elapsedTime) {
            elapsedTime2 = elapsedTime;
        }

        if (fastModeTime > 0) {
            fastModeTime -= elapsed;

            if (fastModeTime < 0) {
                fastModeTime = 0;
            }

            System.out.println("raritet bird: " + fastModeTime);
        }

        if (antiBonusTimer > 0) {
            antiBonusTimer -= elapsed;

            if (antiBonusTimer < 0) {
                antiBonusTimer = 0;
            }

            System.out.println("without antibonus: " + antiBonusTimer);
        }

        // frameTimer is counted in milliseconds and drives tickSpeedCooldown.
        frameTimer += elapsed;

        if (elapsedTime >= 300000) { // 5 минут = 300 сек.
            // Called on every tick once the 5 minutes are reached, not just once.
            unlockEntry(76);
        }
    }

    /**
     * Runs the hit and knock shake effects.
     * Returns true when neither of them is active.
     */
    private static boolean updateEffectTimers() {
        if ((hitCounter == 0) && (knockCounter == 0)) {
            return true;
        }

        // Step is screenHeight / 32, at least 1. Example: height 320 gives 10, so bottomShiftX
        // returns toward 0 by 40 per tick.
        int stepAmount = screenHeight >> 5;

        if (stepAmount < 1) {
            stepAmount = 1;
        }

        if (hitDelay != 0) {
            hitDelay -= stepAmount; // screenHeight / 32

            if (hitDelay < 0) {
                hitDelay = 0;
            }
        }

        if (hitDelay != 0) {
            return false;
        }

        // The counter counts down, so the shake goes -5, 4, -2 and then 0 on the tick hitCounter
        // reaches 0. The knock below waits until that is done.
        switch (hitCounter) {
            case 1:
                hitOffset = -2;
                break;

            case 2:
                hitOffset = 4;
                break;

            case 3:
                hitOffset = -5;
                break;

            default:
                hitOffset = 0;
                break;
        }

        if (hitCounter > 0) {
            hitCounter--;
            return false;
        }

        if (bottomShiftX != 0) {
            bottomShiftX += stepAmount << 2;

            if (bottomShiftX > 0) {
                bottomShiftX = 0;
            }
        }

        if (bottomShiftX != 0) {
            return false;
        }

        // Knock counts down like the hit shake: 5, -4, 2, then 0.
        switch (knockCounter) {
            case 1:
                bottomShiftY = 2;
                break;

            case 2:
                bottomShiftY = -4;
                break;

            case 3:
                bottomShiftY = 5;
                break;

            default:
                bottomShiftY = 0;
                break;
        }

        if (knockCounter > 0) {
            knockCounter--;
        }

        // Only the entry check returns true. Any tick that did work returns false, even if both
        // counters just reached 0.
        return false;
    }

    private static void reportLoss() {
        // No loss sound while hidden or while hideCount is nonzero.
        if (isHidden || (hideCount != 0)) {
            return;
        }

        if (soundOn == true) {
            Config.playSound("loose");
        }
    }

    private static Image copyImage(final Image source) {
        if (source == null) {
            return null;
        }

        // The copy is filled black first, so transparent areas of the source come out black
        // instead of the white a new mutable image starts with.
        final Image copy = Image.createImage(source.getWidth(), source.getHeight());
        Graphics copyGraphics = copy.getGraphics();
        copyGraphics.setColor(0x000000);
        copyGraphics.fillRect(0, 0, source.getWidth(), source.getHeight());

        copyGraphics.drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);
        return copy;
    }

    public static String getEmptyText2() {
        return "";
    }

    private static void tryReviveOrAdvance() {
        if (sideCount == 0) {
            return;
        }

        // When paused with fade on, the level change is deferred to updateFadeIn, which calls
        // advanceLevel at peak opacity.
        if (paused && fade) {
            fadeDirection = 1;
            return;
        }

        advanceLevel();
    }

    private static void advanceLevel() {
        titleImage = null;

        cloudCursor++;

        // Levels cycle through 0 .. sideCount - 1. tryReviveOrAdvance returns early on sideCount
        // 0.
        if (cloudCursor >= sideCount) {
            cloudCursor = 0;
        }

        currentLevel = cloudCursor;
        loadNumberedImage(cloudCursor);
    }

    public final static void resetFrameFlags() {
        if (pressedThisFrame) {
            touchMode = false;
        }

        // These flags last one frame. touchMode is dropped after a frame that had a press.
        clickLatched = false;
        pressedThisFrame = false;
        canClick = true;

        if (autoClearError) {
            err = false;
        }
    }

    public final void paint(final Graphics graphics) {
        if (paintingDisabled) {
            return;
        }

        try {
            // A negative state forces a one-time choice. An off-screen buffer is used only with
            // touch support on a canvas that is not double buffered.
            if (bufferState < 0) {
                bufferState = 0;

                if (checkTouchSupport()) {
                    if (!isDoubleBuffered()) {
                        bufferState = 1;
                    }
                }
            }

            if (bufferState > 0) {
                if (bufferImage == null) {
                    bufferImage = Image.createImage(screenWidth, screenHeight);
                }

                if (canvasGraphics == null) {
                    canvasGraphics = bufferImage.getGraphics();
                }

                paintFrame(canvasGraphics);
                // 20 is TOP | LEFT.
                graphics.drawImage(bufferImage, 0, 0, 20);
            } else {
                paintFrame(graphics);
            }
        } catch (Exception exception) {
        }
    }

    private void paintFrame(Graphics graphics) {
        if (paintingDisabled) {
            return;
        }

        if (paintMessageScreen(graphics, 0xFFFFFF, MathUtil.fonts[0])) {
            return;
        }

        paintScene(graphics);
        // Per-frame pointer flags are cleared only after a full scene paint, so the tap checks
        // inside paintScene still see them.
        resetFrameFlags();
    }

    private void paintScene(final Graphics graphics) {
        try {
            if (Backdrop.paint(graphics)) {
                return;
            }

            if (KeyHandler.paint(graphics)) {
                return;
            }

            switch (menuMode) {
                case 1:
                    if (showFrame) {
                        drawFrame(graphics);
                    }

                    MathUtil.paintGame(graphics);
                    break;

                case 2:
                    drawFrame(graphics);
                    break;

                case 3:
                    if (fadeLevel >= 0xFF) {
                        break;
                    }

                    MathUtil.paintIntro(graphics);

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.fillTranslucent(graphics, 0, 0, screenWidth, screenHeight, 0, fadeLevel);
                    }

                    break;

                case 4:
                    if (fadeLevel >= 0xFF) {
                        break;
                    }

                    drawBackdrop(graphics, 0, 0, screenWidth, screenHeight, 2864871);

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.fillTranslucent(graphics, 0, 0, screenWidth, screenHeight, 0, fadeLevel);
                    }

                    break;

                case 5:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    MathUtil.paintScreen(graphics);
                    break;

                case 8:
                    drawBackdrop(graphics, 0, 0, screenWidth, screenHeight, 2864871);
                    drawResultPanel(graphics);

                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        commandCode = 53;

                        backRequested = true;
                    }

                    break;

                case 9:
                    drawItemList(graphics);
                    break;

                case 10:
                    drawLevelSelect(graphics);
                    break;

                case 11:
                    drawOptionRow(graphics);
                    break;

                case 12:
                    if (redrawFrame) {
                        drawFrame(graphics);
                        redrawFrame = false;
                    }

                    MathUtil.paintOverlay(graphics);
                    break;

                case 13:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    clearScreen(graphics, 2864871);

                    // draw box
                    byte fontIdx = fontIndex;

                    int lineH = MathUtil.fonts[fontIdx].getHeight() + MathUtil.fonts[fontIdx].lineSpacing;
                    // The box width comes from the middle line only, plus 10 px padding. The
                    // height fits three lines plus one line spacing and padding.
                    final int boxW = MathUtil.fonts[fontIdx].stringWidth(textTable[1][54]) + 10;
                    final int boxH = lineH * 3 + MathUtil.fonts[fontIdx].lineSpacing + 10;
                    final int boxX = (screenWidth - boxW) >> 1;
                    final int boxY = (screenHeight - boxH) >> 1;

                    fillRectAlpha(graphics, boxX, boxY, boxW, boxH, 0xFFFFFF, 0x90);
                    graphics.setColor(0xFF);
                    graphics.drawRect(boxX, boxY, boxW - 1, boxH - 1);

                    // Anchor 3 is HCENTER | VCENTER.
                    MathUtil.fonts[fontIdx].drawString(graphics, textTable[1][53], centerX, centerY2 - lineH, 3);
                    MathUtil.fonts[fontIdx].drawString(graphics, textTable[1][54], centerX, centerY2, 3);
                    MathUtil.fonts[fontIdx].drawString(graphics, textTable[1][55], centerX, centerY2 + lineH, 3);
                    break;

                case 14:
                    if (MathUtil.clearBackground) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        clearScreen(graphics, 2864871);
                    }

                    if (textTable != null) {
                        drawFooter(graphics, textTable[0][8]);
                    }

                    break;

                case 15:
                    graphics.setColor(0x000000);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);

                    if ((loadProgress > 0) && (loadProgress < screenWidth)) {
                        // Draw icon
                        if (loadingIcon != null) {
                            graphics.drawImage(loadingIcon, (screenWidth >> 1) - (loadingIcon.getWidth() >> 1), screenHeight - (screenHeight >> 3) - (loadingIcon.getHeight() >> 1), 20);
                        }

                        // Draw progress bar
                        graphics.setColor(185, 185, 185);
                        // Grey base bar, centred: it starts at half plus a quarter of loadProgress
                        // left of centre and is 1.5 times loadProgress wide. It is 2 px tall on
                        // screens taller than 320, otherwise 1 px.
                        graphics.fillRect((screenWidth >> 1) - (loadProgress >> 1) - (loadProgress >> 2), screenHeight - (screenHeight >> 4), loadProgress + (loadProgress >> 1), (screenHeight > 320) ? 2 : 1);

                        // The loadProgress > 0 test above keeps this division from dividing by
                        // zero. Each colour channel falls by 640 / loadProgress per stripe, using
                        // integer division.
                        final int stepA = 0x280 / loadProgress;
                        final int stepB = 0x280 / loadProgress;
                        final int stepC = 0x280 / loadProgress;

                        // 740 >> 2 = 185, so the first stripe matches the grey bar. Example:
                        // loadProgress 64 gives a step of 10, and the last stripe is (740 - 640)
                        // >> 2 = 25. With loadProgress 300 the step is 2, so the last stripe is
                        // only (740 - 600) >> 2 = 35.
                        int red = 0x2E4;
                        int green = 0x2E4;
                        int blue = 0x2E4;

                        for (short stripe = 0; stripe < loadProgress; stripe++) {
                            red -= stepA;
                            green -= stepB;
                            blue -= stepC;

                            graphics.setColor(red >> 2, green >> 2, blue >> 2);

                            // Stripes grow outward from half of loadProgress either side of
                            // centre, up to 1.5 times loadProgress. They draw over the outer part
                            // of the grey bar and extend past it.
                            graphics.fillRect((screenWidth >> 1) - (loadProgress >> 1) - stripe - 1, screenHeight - (screenHeight >> 4), 1, (screenHeight > 320) ? 2 : 1);
                            graphics.fillRect((screenWidth >> 1) + (loadProgress >> 1) + stripe, screenHeight - (screenHeight >> 4), 1, (screenHeight > 320) ? 2 : 1);
                        }
                    }

                    if (fadeLevel >= 0xFF) {
                        break;
                    }

                    if (cacheImage != null) {
                        graphics.drawImage(cacheImage, centerX, centerY2, 3);
                    }

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.fillTranslucent(graphics, centerX - (cacheWidth >> 1), centerY2 - (cacheHeight >> 1), cacheWidth, cacheHeight, 0, fadeLevel);
                    }

                    break;

                case 16:
                    drawBackdrop(graphics, 0, 0, screenWidth, screenHeight, 2864871);

                    int textLineH = MathUtil.fonts[fontIndex].getHeight();

                    // The row height is the larger of the digit image height and the font height.
                    // Rows are spaced twice that.
                    int groupH = (digitImages[0].getHeight() < textLineH) ? textLineH : digitImages[0].getHeight();

                    // Draw text
                    int imageWidth = digitImages[0].getWidth();
                    int zeroWidth = MathUtil.fonts[fontIndex].stringWidth("0");

                    int rowY = centerY2;

                    fillRectAlpha(graphics, 0, rowY - (groupH >> 1), screenWidth, groupH, 0xFFFFFF, 0xC0);

                    MathUtil.fonts[fontIndex].drawString(graphics, textTable[8][0], centerX, rowY, 3);

                    for (int index = 0; index < digitImages.length; index++) {
                        switch (index) {
                            case 0:
                                break;

                            case 1:
                                // Row 0 draws nothing here, because the title line is already
                                // drawn at that position. Row 1 is shown only with
                                // secondOptionShown and then falls through to default. rowY still
                                // advances for skipped rows.
                                if (!secondOptionShown) {
                                    break;
                                }

                            default:
                                // Draw box
                                fillRectAlpha(graphics, 0, rowY - groupH, screenWidth, groupH << 1, 0xFFFFFF, 0xC0);

                                // Draw image + text
                                int nameWidth = MathUtil.fonts[fontIndex].stringWidth(textTable[8][index + 1]);
                                // The whole sum is halved, so image, gap and name are centred
                                // together. The gap is the width of "0".
                                int startX = centerX - (imageWidth + zeroWidth + nameWidth >> 1);

                                graphics.drawImage(digitImages[index], startX, rowY, 6);
                                MathUtil.fonts[fontIndex].drawString(graphics, textTable[8][index + 1], startX + imageWidth + zeroWidth, rowY, 6);

                                break;
                        }

                        rowY += (groupH << 1);
                    }

                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        commandCode = 53;
                        backRequested = true;
                    }

                    break;

                case 17:
                    drawGameOverScreen(graphics);
                    break;

                case 18:
                    graphics.setColor(0xFFFFFF);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);

                    // A full fade paints black over the white fill and skips the image.
                    if (fadeLevel >= 0xFF) {
                        graphics.setColor(0x000000);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);

                        break;
                    }

                    if (cacheImage != null) {
                        graphics.drawImage(cacheImage, centerX, centerY2, 3);
                    }

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.fillTranslucent(graphics, 0, 0, screenWidth, screenHeight, 0, fadeLevel);
                    }

                    break;
            }
            if (debugEnabled) {
                graphics.setColor(0x000000);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawString("P: " + debugValueP, 0, 0, 20);
                graphics.drawString("M: " + debugValueM, 0, 20, 20);
                // Forces a garbage collection on every painted frame while debug is on.
                Runtime.getRuntime().gc();
                freeMemory = Runtime.getRuntime().freeMemory();
                if (!totalMemoryRead) {
                    totalMemory = Runtime.getRuntime().totalMemory();
                    totalMemoryRead = true;
                }
                long ttt = totalMemory - freeMemory;
                System.out.println("U: " + ttt + " = T: " + totalMemory);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void sendCommand(int code, boolean useDefault) {
        if (soundOn && !isHidden) {
            // Without a player, the game is paused before the sound setup is created.
            if (Config.player == null) {
                pauseGame();

                Config.init(NET_Lizard.instance);
            }

            // useDefault ignores the passed code and plays defaultIndex.
            if (useDefault) {
                code = defaultIndex;
            }

            Config.playTrack(code);
        }
    }

    /**
     * @param x Pointer X.
     * @param y Pointer Y.
     */
    public final void pointerDragged(int x, int y) {
        handleDrag(x, y);
    }

    private static void handleDrag(int x, int y) {
        handlePointer(x, y, false, false, true);
    }

    /**
     * @param x Pointer X;
     * @param y Pointer Y.
     */
    public final void pointerPressed(int x, int y) {
        handlePress(x, y);
    }

    private static void handlePress(int x, int y) {
        handlePointer(x, y, true, false, false);
    }

    /**
     * @param x Pointer X.
     * @param y Pointer Y.
     */
    public final void pointerReleased(int x, int y) {
        handleRelease(x, y);
    }

    private static void handleRelease(int x, int y) {
        handlePointer(x, y, false, true, false);
    }

    private static void resetGameState() {
        if (paused) {
            // Paused rounds start fully opaque and fade out, since the direction below is -1.
            bgTileHeight = 255;
        } else {
            bgTileHeight = 0;
        }

        fadeDirection = -1;

        currentSpeed = targetSpeed;
        heightTimers = handleTimerArray(heightTimers, screenHeight >> 4, screenHeight, 4, 10, true);
        bossActive = false;
        logoOffset = 0;
        bonusStage = 0;
        counterPair[1] = counterPair[0] = 0;
        health = 16;
        antiBonusCounter = 0;
        lastAction = 0;
        // lastAction was just set to 0, so it adds nothing here.
        baseY = (heightFactor << 1) + lastAction + leftPanelX;

        if (layoutMode == 3 && screenWidth != 640) {
            baseY += bottomMargin;
        }

        endTriggered = false;
        leftPanelOffset = baseY;
        inMenu = false;
        score = 0;
        conStat = 0;
        conStatB = 0;
        // maxLevel is a random value between 15 and 17, as MathUtil.random bounds it.
        maxLevel = MathUtil.random(0xF, 0x11);

        activeEnemy = null;
        comboCount = 0;
        stepCount = 0;

        clipWidthValue = screenWidth;
        frameTimer = 0;
        roundTimer = 600;
        itemSlots = new int[itemCount2];
        frameTimerLimit = 30000;

        counterPanelOffset = baseY;

        shielded = (bestHealth > 0);
        counterTimer = flashThreshold;
        counterSlideOffset = baseY;
        counterSlideTotal = 0;
        roundFinished = false;
        timersStopped = false;
        leftDrawLimit = itemCount2;
        lastValue = 0;
        // Zero makes the first updateGameTimers tick count no time.
        lastTickTime = 0;
        dropTimer = 0;
        elapsedTime = 0;
        currentSlot = 0;
    }

    public static boolean tryConsumeButton(final int button) {
        if (softKeyImage == null) {
            return true;
        }

        int index = -1;

        // 35, 42 and 53 are the character codes of '#', '*' and '5'. In menu modes 12 and 9 the
        // centre key maps to button 1 instead of 0.
        switch (button) {
            case -7:
            case 35:
                index = 1;
                break;

            case -6:
            case 42:
                index = 0;
                break;

            case -5:
            case 53:
                index = 0;
                if ((menuMode == 12) || (menuMode == 9)) {
                    index = 1;
                }
                break;
        }

        if (index == -1) {
            return true;
        }

        // The first press only arms a 3-tick delay and reports the button as not consumed.
        // updateHitTimers then sets buttonPressed and re-issues the soft key command, and the next
        // call consumes it.
        if (!buttonPressed[index]) {
            buttonDelay[index] = 3;
            return false;
        }

        buttonPressed[index] = false;
        return true;
    }

    private static void updateScreenOffset() {
        // Example: width 240 gives a scroll offset of -60.
        MathUtil.scrollOffset = -(screenWidth >> 2);
    }

    private static void processNetworkQueue() {
        if (hideCount < 2) {
            return;
        }

        // Runs only once hideCount reaches 2, and restarts that count.
        hideCount = 0;

        try {
            if (soundOn == false) {
                return;
            } else {
                if (!resumeAllowed) {
                    if ((resumeAllowed == false) && (autoInput == true)) {
                        handleTouchInput();
                    }
                } else {
                    resumeGame();
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Gives a new random value to every actor that has left the screen.
     */
    private static void updateActiveObjects() {
        for (int i = 0; i < actorCount; i++) {
            final int[] actor = actorTable[i];

            // If went out of screen, randomize position
            if (actor[4] - enemyHalfHeight[80] > screenHeight) {
                actor[0] = randomPosition();
            }
        }
    }

    private static void restartGame() {
        if (autoInput) {
            selectedValue = MathUtil.random(valueMin, valueMax);
            handleTouchInput();
        }

        resetGameState();

        actorTable = null;
        setSlotPreset(18);

        for (int i = 0; i < 1; i++) {
            setSlot(5, 0);
        }

        for (int i = 0; i < 5; i++) {
            setSlot(6 + i, 0);
        }
    }
}
