import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and game thread. Nearly all state is static and shared; loadData and saveData persist
 * parts of it through MathUtil records.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
    public static int fadeLevel;
    public static boolean debugEnabled;
    public static boolean allUnlocked;
    public static byte fontIndex;
    public static byte defaultFont;
    public static byte mainFontIndex;
    public static boolean lowMemory;
    public static boolean isPaused;
    public static boolean running = true;
    public static boolean paused;
    public static boolean checked;
    public static boolean active = true;
    public static final int[] colorTable3;
    public static final int[] colorTable4;
    public static final int[] colorTableC;
    public static final int[] speedTable;
    public static final int[] angleTable2;
    public static final int[] colorTableF;
    public static final int[] colorTableG;
    public static final int[] colorTableH;
    public static final int[] colorTableI;
    public static final int[] altSuffixIds;
    public static String playUrl;
    public static int frameCounter;
    public static int bestScore;
    public static int bestTime;
    public static int lastTick;
    public static int comboCount;
    public static int maxCombo;
    public static int itemCount;
    public static int conStat;
    public static int conStatB;
    public static int bestScore2;
    public static int roundNumber;
    public static int levelTotal;
    public static int sideCount;
    public static boolean err;
    public static int itemGap;
    public static int itemTop;
    public static int[] unlockFlags;
    public static int hitCount;
    public static int lifeCount;
    public static int gameTicks;
    public static int[][] levelLayouts;
    public static int[] recordTable;
    public static boolean bonusEnabled;
    public static boolean exitRequested;
    public static boolean pauseItemHidden;
    public static boolean loading;
    public static boolean sceneFlag;
    public static boolean inMenu;
    public static boolean secondaryOption;
    public static boolean redrawPending;
    public static boolean menuLocked;
    public static boolean infoScreenActive;
    public static boolean transitionActive;
    public static boolean inputBlocked;
    public static boolean highlightActive;
    public static boolean extraLane;
    public static boolean fade;
    public static boolean[] buttonPressed;
    public static int savedColHeight;
    private static byte[][] pauseMenuItems;
    public static boolean pauseMenuOpen;
    public static int dialogWidth;
    public static int borderWidth;
    public static boolean platformMenu;
    public static boolean firstLaunch;
    public static BitmapFont[] fonts;
    public static boolean isRunning;
    private static int screenHeight;
    private static int centerY;
    public static int currentSlot;
    public static int leftDrawLimit;
    public static int dropTimer;
    public static int maxColHeight;
    public static int hudY;
    public static int ammoClips;
    public static int commandCode;
    public static boolean clearCommand;
    public static int itemCount2;
    public static boolean mainMenuActive;
    public static int cursorY;
    public static int menuRowMax;
    private static byte[][] mainMenuItems;
    public static int cursorSaved;
    public static int menuY;
    public static int menuW;
    private static Random random;
    public static int langIndex;
    public static Image backdropImage;
    public static Image bottomImage;
    public static Image overlayImage;
    public static byte layoutMode;
    public static byte menuMode;
    public static Image[] iconImages;
    public static int cellHeight2;
    public static int bestHealth;
    public static int currentLevel;
    public String[] rotationMessage;
    public static boolean extraEntryEnabled;
    private static int conSlot;
    private static int optSlot;
    private static long frameBudget;
    public static Image backgroundImage;
    public static Image foregroundImage;
    public static int bottomMargin2;
    public static int offsetXRight;
    public static boolean volumeEnabled;
    public static int mode;
    public static boolean progressSaved;
    public static short[] enemyHalfHeight;
    public static Image[] spriteImages;
    public boolean stopRequested;
    public static String[][] textTable;
    public boolean extraMenuEnabled;
    public boolean extraMenuAlt;
    private static int bgTileHeight;
    public static Image titleImage;
    private static long frameTime;
    private static long updateTime;
    private static long drawTime;
    private static long fadeStepStart;
    private static long frameStart;
    private static long frameEnd;
    private static long loopStart;
    public static boolean effectsEnabled;
    private static int screenWidth;
    private static int centerX;
    public static int bottomY;

    /**
     * Loads one stored block: 0 options, 1 record table, 3 continue data. Returns true only when
     * stored data was read. On a first launch case 0 writes defaults and returns false, and case 3
     * returns false when no continue record exists.
     */
    private static boolean loadData(byte code) {
        boolean handled = false;
        switch (code) {
            case 0:
                if (!MathUtil.openRecord("NLHDOG_opt", optSlot)) {
                    // No saved options yet: use defaults and store them.
                    firstLaunch = true;
                    if (active) {
                        effectsEnabled = true;
                    } else {
                        effectsEnabled = false;
                    }
                    secondaryOption = false;
                    bonusEnabled = true;
                    mode = Config.defaultVolume;
                    extraLane = false;
                    // The fresh table has the same 10 entries that readIntArray(10) expects on the
                    // next load.
                    recordTable = new int[10];
                    // unlockFlags is written as it stands here, so it must already be allocated.
                    // Its length also sets how many ints the load path reads back.
                    saveData((byte) 0);
                    break;
                }
                // Fields are read in the exact reverse of the order saveData case 0 writes them,
                // from currentLevel back to frameCounter. Any field added or moved must be
                // mirrored in both lists.
                currentLevel = MathUtil.readInt(1);
                progressSaved = MathUtil.readBoolean();
                extraLane = MathUtil.readBoolean();
                mode = MathUtil.readInt(1);
                effectsEnabled = MathUtil.readBoolean();
                secondaryOption = MathUtil.readBoolean();
                bonusEnabled = MathUtil.readBoolean();
                sideCount = MathUtil.readInt(1);
                recordTable = MathUtil.readIntArray(10);
                unlockFlags = MathUtil.readIntArray(unlockFlags.length);
                bestScore = MathUtil.readInt(1);
                bestTime = MathUtil.readInt(1);
                frameCounter = MathUtil.readInt(1);
                MathUtil.closeRecord();
                handled = true;
                break;
            case 1:
                if (MathUtil.recordExists("NLHDOG_rec")) {
                    MathUtil.loadRecords("NLHDOG_rec");
                }
                handled = true;
                break;
            case 3:
                // The slot is recomputed on every load and save, so each call uses the
                // getSlotCount result current at that moment.
                conSlot = getSlotCount();
                if (MathUtil.recordExists("NLHDOG_con")) {
                    MathUtil.openRecord("NLHDOG_con", conSlot);
                    // Read in the reverse of saveData case 3's write order, where bestScore2 comes
                    // first and leftDrawLimit last.
                    leftDrawLimit = MathUtil.readInt(1);
                    currentSlot = MathUtil.readInt(1);
                    dropTimer = MathUtil.readInt(1);
                    conStatB = MathUtil.readInt(1);
                    conStat = MathUtil.readInt(1);
                    bestScore2 = MathUtil.readInt(1);
                    MathUtil.closeRecord();
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Writes one block: 0 options, 1 record table, 3 continue data. Any other code writes nothing.
     */
    private static void saveData(byte code) {
        switch (code) {
            case 0:
                {
                    MathUtil.beginWrite(optSlot);
                    MathUtil.writeBytes(MathUtil.intToBytes(frameCounter));
                    MathUtil.writeBytes(MathUtil.intToBytes(bestTime));
                    MathUtil.writeBytes(MathUtil.intToBytes(bestScore));
                    MathUtil.writeBytes(MathUtil.intsToBytes(unlockFlags));
                    MathUtil.writeBytes(MathUtil.intsToBytes(recordTable));
                    MathUtil.writeBytes(MathUtil.intToBytes(sideCount));
                    MathUtil.writeBytes(MathUtil.boolToBytes(bonusEnabled));
                    MathUtil.writeBytes(MathUtil.boolToBytes(secondaryOption));
                    MathUtil.writeBytes(MathUtil.boolToBytes(effectsEnabled));
                    MathUtil.writeBytes(MathUtil.intToBytes(mode));
                    MathUtil.writeBytes(MathUtil.boolToBytes(extraLane));
                    MathUtil.writeBytes(MathUtil.boolToBytes(progressSaved));
                    MathUtil.writeBytes(MathUtil.intToBytes(currentLevel));
                    MathUtil.commitRecord("NLHDOG_opt");
                    MathUtil.closeRecord();
                    return;
                }
            case 1:
                MathUtil.saveRecords("NLHDOG_rec");
                return;
            case 3:
                {
                    conSlot = getSlotCount();
                    MathUtil.beginWrite(conSlot);
                    MathUtil.writeBytes(MathUtil.intToBytes(bestScore2));
                    MathUtil.writeBytes(MathUtil.intToBytes(conStat));
                    MathUtil.writeBytes(MathUtil.intToBytes(conStatB));
                    MathUtil.writeBytes(MathUtil.intToBytes(dropTimer));
                    MathUtil.writeBytes(MathUtil.intToBytes(currentSlot));
                    MathUtil.writeBytes(MathUtil.intToBytes(leftDrawLimit));
                    MathUtil.commitRecord("NLHDOG_con");
                    MathUtil.closeRecord();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * The remainder keeps the sign of nextInt, so it lies in -99..99 before abs is applied. The
     * result is 0..99, and abs never sees Integer.MIN_VALUE. Example: -1234 % 100 = -34, returned
     * as 34.
     */
    private static int randomPercent() {
        return Math.abs(random.nextInt() % 100);
    }

    /**
     * Paints a full-screen notice when the canvas looks rotated against getWidth/getHeight.
     * Returns false when it is not rotated, and true whenever it painted, even if no text could be
     * built.
     */
    private final boolean drawRotationError(Graphics graphics, int color, BitmapFont font) {
        int width = getWidth();
        int height = getHeight();
        int fits;
        // Only drawn when the canvas size looks swapped against the layout size.
        if ((fits = (Math.abs(getCanvasWidth() - height) < Math.abs(getCanvasWidth() - width) && Math.abs(getCanvasHeight() - width) < Math.abs(getCanvasHeight() - height) ? 1 : 0)) == 0) {
            return false;
        }
        int screenW = getCanvasWidth();
        int screenH = getCanvasHeight();
        // The wrapped lines are cached in rotationMessage and rebuilt only while it is null or
        // empty. The wrap width is three quarters of the canvas, 240 px on a 320 px screen.
        if (rotationMessage == null || rotationMessage.length <= 0) {
            try {
                rotationMessage = MathUtil.storage.wrapText(MathUtil.storage.getText("rot_scr_err"), font, screenW * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        // Built-in English text is used when the lookup throws or wraps to nothing.
        if (rotationMessage == null || rotationMessage.length <= 0) {
            try {
                rotationMessage = MathUtil.storage.wrapText("This screen orientation is not supported.  Please adjust your screen position to continue.", font, screenW * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        graphics.setClip(0, 0, screenW, screenH);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenW, screenH);
        if (rotationMessage != null) {
            int lineGap = font.getHeight() * 2;
            // Lines are spaced two font heights apart, and the last line counts only its height
            // above the descent, so the block is centred on its ink. Example: height 10, descent
            // 2, three lines gives 60 - (20 - 8) = 48 px, starting at y 96 on a 240 px screen.
            int y = (screenH - (lineGap * rotationMessage.length - (lineGap - (font.getHeight() - font.descent)))) >> 1;

            for (int i = 0; i < rotationMessage.length; i++) {
                int x = (screenW - font.stringWidth(rotationMessage[i])) >> 1;
                // Anchor 20 is Graphics.TOP | Graphics.LEFT; x is already centred above.
                font.drawString(graphics, rotationMessage[i], x, y, 20);
                y += lineGap;
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Thread body: runs the startup screens, then alternates between the menus and the frame loop
     * until exitRequested, then stops music and quits.
     */
    public final void run() {
        stopRequested = false;
        exitRequested = false;
        initCanvas();
        Object unused = null;
        BitmapFont font;
        try {
            // Falls back to the first loaded font if this one cannot be loaded.
            font = BitmapFont.load("3", "3");
        } catch (Exception e) {
            font = fonts[0];
        }
        Backdrop.init(this, font);
        platformMenu = Backdrop.resolveMenuFlag(platformMenu);
        if (Backdrop.isBlocked()) {
            NET_Lizard.quit();
            return;
        } else {
            Backdrop.textColor = 16777215;
            Backdrop.highlightColor = Backdrop.rgb(253, 108, 150);
            Backdrop.lightColor = Backdrop.rgb(254, 202, 209);
            Backdrop.accentColor = Backdrop.rgb(253, 108, 150);
            Backdrop.borderColor = 2737363;
            Backdrop.panelColor = Backdrop.rgb(220, 254, 254);
            Backdrop.titleColor = 16777215;
            Backdrop.pointerSupported = checkPointerEvents();
            if (playUrl == null) playUrl = Backdrop.getPlayUrl();
            extraEntryEnabled = Backdrop.hasExtraEntry();
            KeyHandler.init(this, MathUtil.menuFonts[mainFontIndex]);
            initSinTables();
            loadResources();
            // loadResources can request exit; the access check and the startup screens are skipped
            // then.
            if (exitRequested) return;
            verifyAccess();
            runLoadingLoop();
            runSplashScreen();
            runWaitLoop();
            // The startup screen images are dropped once those screens have finished.
            bottomImage = null;
            overlayImage = null;

            if (running) runIntroLoop();

            backdropImage = null;
            pauseGame();
            mainMenuActive = true;

            while (!exitRequested) {
                if (mainMenuActive) {
                    menuMode = 1;
                    showMainMenu();
                } else if (pauseMenuOpen) {
                    menuMode = 1;
                    showPauseMenu();
                }
                // Mode 2 marks the frame loop; the menus set mode 1 while they are open.
                menuMode = 2;
                while (isRunning) {
                    // When the platform menu claims the frame, the loop returns to the main menu
                    // with inputs and the command cleared.
                    if (platformMenu && Backdrop.update(mainMenuActive)) {
                        resetFrameFlags();
                        commandCode = 0;
                        bgTileHeight = 0;
                        isRunning = false;
                        mainMenuActive = true;
                        break;
                    }
                    // While suspended, only repaints run, one every 7 ms; no command handling or
                    // game update happens.
                    if (Backdrop.isSuspended()) {
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(7L);
                        } catch (Exception e) {

                        }
                    } else {
                        loopStart = System.currentTimeMillis();
                        handleCommand();
                        // A command flagged for clearing is dropped after one handleCommand pass,
                        // so it is not handled again next frame.
                        if (clearCommand) {
                            commandCode = 0;
                            clearCommand = false;
                        }

                        if (isRunning) {
                            // A skipped frame goes straight to the next pass without update, draw
                            // or sleep.
                            if (Backdrop.isFrameSkipped()) {
                                continue;
                            }

                            updateGame();
                            frameStart = System.currentTimeMillis();
                            // updateTime covers command handling and the update, drawTime covers
                            // waitFrame, and frameTime covers both.
                            updateTime = frameStart - loopStart;
                            waitFrame();

                            frameEnd = System.currentTimeMillis();
                            drawTime = frameEnd - frameStart;
                            frameTime = frameEnd - loopStart;

                            try {
                                // This 7 ms sleep is not counted in frameTime. Example: a 40 ms
                                // budget and 25 ms of work give 7 + 15 ms of sleep, so 47 ms per
                                // frame, and frameTime is then reported as 40.
                                Thread.sleep(7L);
                            } catch (Exception e) {

                            }

                            // Pad short frames up to the frame budget.
                            if (frameTime < frameBudget) {
                                try {
                                    Thread.sleep(frameBudget - frameTime);
                                } catch (Exception e) {

                                }
                                frameTime = frameBudget;
                            }
                        }
                    }
                }
            }
            stopMusic();
            NET_Lizard.quit();
        }
    }

    /**
     * Opens the list screen over the current one, then reloads whatever menuMode was active
     * before. For mode 2 that is the game; otherwise it is that mode's layout and images.
     */
    private static void showListScreen() {
        byte prevMenu = menuMode;
        releaseResources();
        titleImage = null;
        releaseEntity();
        foregroundImage = null;
        backgroundImage = null;
        iconImages = null;
        loading = true;
        menuMode = 5;
        // The progress total is 8 steps plus one per extra entry of levelLayouts[9]. Keep it in
        // step with the advanceLoading calls when adding loads.
        MathUtil.startLoading(8 + (levelLayouts[9].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
        MathUtil.advanceLoading(1);
        loadFrameImages(9, true);
        MathUtil.advanceLoading(1);
        loadSmallFont();
        MathUtil.advanceLoading(1);
        loadImageWithSuffix("lst");
        MathUtil.advanceLoading(1);
        loadFrameImages(9, false);
        MathUtil.advanceLoading(1);
        loadItemImages();
        MathUtil.advanceLoading(1);
        loadSoftImages();
        MathUtil.advanceLoading(1);
        // The screen change runs only while the main menu is not active.
        if (!mainMenuActive) changeScreen(9);
        MathUtil.advanceLoading(1);
        menuMode = 9;
        MathUtil.finishLoading();
        loading = false;
        updateScreenOffset();
        // The side margin is half the width of "0" in the default font, and the box spans the
        // rest. Example: an 8 px "0" on a 240 px screen gives 4 px margins and a 232 px box.
        int halfW = fonts[defaultFont].stringWidth("0") >> 1;
        int boxW = screenWidth - (halfW << 1);
        int top;
        // The box starts below the taller of the title font line and cellHeight2.
        if ((top = fonts[fontIndex].getHeight()) < cellHeight2) top = cellHeight2;
        initLayout(halfW, top, boxW, screenHeight - top);
        runMenuInputLoop();
        clearPreviewImage();
        titleImage = null;
        releaseEntity();
        loading = true;
        // Mode 2 is the frame loop, so leaving the list returns to the game through loadGame.
        if (prevMenu == 2) {
            loadGame(false);
        } else {
            foregroundImage = null;
            backgroundImage = null;
            iconImages = null;
            menuMode = 5;
            MathUtil.startLoading(8 + (levelLayouts[prevMenu].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
            MathUtil.advanceLoading(1);
            loadFrameImages(prevMenu, true);
            MathUtil.advanceLoading(1);
            MathUtil.advanceLoading(1);
            loadNumberedImage(0);
            MathUtil.advanceLoading(1);
            loadItemImages();
            MathUtil.advanceLoading(1);
            loadSoftImages();
            MathUtil.advanceLoading(1);
            loadFrameImages(prevMenu, false);
            MathUtil.advanceLoading(1);
            setSlotPreset(18);
            MathUtil.advanceLoading(1);
            menuMode = prevMenu;
            MathUtil.finishLoading();
        }
        loading = false;
    }

    /**
     * Shows the pause menu for a single selection. Item 3 restarts, 4 goes back to the main menu,
     * 5 quits, and anything else resumes. commandCode is cleared on close, so the key that chose
     * an entry is not handled by the game.
     */
    private static void showPauseMenu() {
        pauseMenuOpen = true;
        // The volume item shows mode in tenths, 7 for mode 70, or 0 when volume is off.
        pauseMenuItems[1][2] = (byte) (volumeEnabled ? mode / 10 : 0);
        pauseMenuItems[18][2] = (byte) (extraLane ? 0 : 1);
        if (pauseItemHidden) {
            pauseMenuItems[0] = removeCode(pauseMenuItems[0], 2);
        } else {
            int[] ids = {-1};
            pauseMenuItems[0] = insertCode(pauseMenuItems[0], 2, ids);
        }
        if (!running) pauseMenuItems[13] = removeCode(pauseMenuItems[13], 1);
        if (!active) pauseMenuItems[13] = removeCode(pauseMenuItems[13], 18);
        if (sideCount <= 1) pauseMenuItems[13] = removeCode(pauseMenuItems[13], 21);
        // Item 14 is always removed from this list, whatever the other flags say.
        pauseMenuItems[0] = removeCode(pauseMenuItems[0], 14);
        int cellH = cellHeight2;
        int pad = 4;
        switch (layoutMode) {
            case 3:
                if (extraLane) pad = 4;
                break;
            default:
                if (extraLane) pad = 15;
        }
        int boxW;
        // The width is clamped between half and all of the screen. Example: a 240 px screen with
        // dialogWidth 80 and border 10 gives 100, raised to 120.
        if ((boxW = dialogWidth + (borderWidth << 1)) > screenWidth) boxW = screenWidth;
        else if (boxW < screenWidth >> 1) boxW = screenWidth >> 1;
        int boxX = centerX - (boxW >> 1);
        int rowH = MathUtil.softKeyHeight + 2;
        // A soft-key row is its image height plus 2 when the image is loaded, otherwise
        // softKeyHeight plus 2.
        if (MathUtil.softKeyImages != null && MathUtil.softKeyImages[0] != null) rowH = MathUtil.softKeyImages[0].getHeight() + 2;
        int boxInnerH;
        int boxY;
        switch (layoutMode) {
            case 3:
                // Layout 3 leaves room only for the two soft-key rows; the others also subtract
                // bottomMargin2.
                boxInnerH = screenHeight - (rowH << 1);
                boxY = centerY - (boxInnerH >> 1);
                break;
            default:
                boxInnerH = screenHeight - bottomMargin2 - (rowH << 1);
                boxY = centerY - (boxInnerH >> 1);
        }
        MathUtil.openMenu(pauseMenuItems, textTable[2], boxX, boxY, boxW, boxInnerH, cellH, pad, true);
        int more = 1;
        int spare = 0;
        while (true) {
            if (more == 0) {
                MathUtil.closeMenu();
                pauseMenuOpen = false;
                commandCode = 0;
                return;
            }
            byte button = MathUtil.waitMenuSelection();
            // Cleared before the switch, so the loop ends after this selection whichever branch
            // runs.
            more = 0;
            switch (button) {
                case 3:
                    isRunning = true;
                    restartGame();
                    continue;
                case 4:
                    pauseGame();
                    mainMenuActive = true;
                    isRunning = false;
                    // dropTimer is copied before the continue block is written. Quit (5) also
                    // writes the options block before resources are released.
                    bestHealth = dropTimer;
                    saveData((byte) 3);
                    releaseResources();
                    continue;
                case 5:
                    pauseGame();
                    isRunning = false;
                    exitRequested = true;
                    bestHealth = dropTimer;
                    saveData((byte) 3);
                    saveData((byte) 0);
                    releaseResources();
                    continue;
                case 15:
                    isRunning = true;
                    continue;
                default:
                    isRunning = true;
                    continue;
            }
        }
    }

    /**
     * Shows a text view and restores the previous menuMode on exit.
     */
    public static void showInfoScreen() {
        infoScreenActive = true;
        byte prevMenu = menuMode;
        menuMode = 12;
        titleImage = null;
        loadSmallFont();
        loadImageWithSuffix("lst");
        int width = screenWidth - 0;
        int top;
        if ((top = MathUtil.menuFonts[fontIndex].getHeight()) < cellHeight2) top = cellHeight2;
        int height = screenHeight - top - bottomMargin2;
        switch (layoutMode) {
            case 3:
                height = screenHeight - top;
                break;
            default:

        }
        MathUtil.openTextView(MathUtil.decodeText(colorTableF), 0, top, width, height, true, false, true, 256, true, false);
        MathUtil.runTextView();
        // Flags set while the text view ran turn on debugEnabled or mark every unlock flag from
        // index 1 on; index 0 keeps its value.
        if (MathUtil.codeFlags[1]) debugEnabled = true;
        if (MathUtil.codeFlags[2]) {
            allUnlocked = true;
            for (int index = 1; index < unlockFlags.length; index++)
                unlockFlags[index] = 1;
        }
        MathUtil.closeTextView();
        releaseEntity();
        loadNumberedImage(0);
        menuMode = prevMenu;
        infoScreenActive = false;
    }

    /**
     * Loads the selection screen and runs it until a confirm key sets menuMode to 0. If
     * isStageReady(4) is false, menuMode stays 5, so the loop body never runs and only the sprites
     * are cleared.
     */
    private static void selectLevel() {
        titleImage = null;
        releaseEntity();
        foregroundImage = null;
        backgroundImage = null;
        iconImages = null;
        loading = true;
        menuMode = 5;
        MathUtil.startLoading(9 + (levelLayouts[11].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
        MathUtil.advanceLoading(1);
        loadFrameImages(11, true);
        MathUtil.advanceLoading(1);
        clearSprites();
        langIndex = 0;
        boolean hasItems;
        if (hasItems = isStageReady(4)) {
            MathUtil.advanceLoading(1);
            clearSprites();
            advanceStage(1);
            MathUtil.advanceLoading(1);
            loadNumberedImage(0);
            MathUtil.advanceLoading(1);
            loadItemImages();
            MathUtil.advanceLoading(1);
            loadSoftImages();
            MathUtil.advanceLoading(1);
            loadFrameImages(11, false);
            MathUtil.advanceLoading(1);
            setSlotPreset(18);
            MathUtil.advanceLoading(1);
            menuMode = 11;
        }
        MathUtil.finishLoading();
        loading = false;
        resetFrameFlags();
        commandCode = 0;
        // 52..54 are Canvas.KEY_NUM4..KEY_NUM6. Keys 4 and 6 step through entries as -3 and -4 do,
        // and key 5 confirms as -5 and -6 do.
        while (menuMode == 11) {
            try {
                MathUtil.frameTick++;
                advanceCamera(3, 240);
                updateInput();
                updateSprites();
                NET_Lizard.current.waitFrame();
                switch (commandCode) {
                    case 53:
                    case -6:
                    case -5:
                        // Confirm leaves the screen only when tryConsumeButton accepts the key;
                        // either way the command is cleared.
                        if (!tryConsumeButton(commandCode)) {
                            commandCode = 0;
                            break;
                        } else {
                            menuMode = 0;
                            commandCode = 0;
                            break;
                        }
                    case 52:
                    case -3:
                        {
                            langIndex--;
                            // langIndex wraps within 0..levelTotal-1. Example: stepping left from
                            // 0 with 4 entries gives 3.
                            if (langIndex < 0) langIndex = levelTotal - 1;
                            clearSprites();
                            advanceStage(-1);
                            commandCode = 0;
                            break;
                        }
                    case 54:
                    case -4:
                        {
                            langIndex++;
                            if (langIndex >= levelTotal) langIndex = 0;
                            clearSprites();
                            advanceStage(1);
                            commandCode = 0;
                            break;
                        }
                    default:
                        break;
                }
                // Adds about 50 ms per pass on top of the frame wait. Any exception in the pass is
                // swallowed and the loop continues.
                Thread.sleep(50L);
            } catch (Exception e) {

            }
        }
        clearSprites();
    }

    /**
     * When fresh, the continue block is read after resetGameState, so the values read are not
     * reset afterwards. Otherwise ammoClips is taken from itemCount2.
     */
    private static void startGame(boolean fresh) {
        runGameLoop();
        selectLevel();
        releaseResources();
        resetGameState();
        if (fresh) loadData((byte) 3);
        else ammoClips = itemCount2;
        loadGame(fresh);
    }

    /**
     * step must be nonzero, because the loop ends only once fadeLevel leaves 0..255. Positive
     * steps count down from 255 and negative ones count up from 0. Example: step 51 draws at 204,
     * 153, 102, 51, 0 and -51, six frames of at least 50 ms each.
     */
    private final void runFade(int step) {
        if (!fade) return;
        if (step > 0) fadeLevel = 255;
        else fadeLevel = 0;
        while (fadeLevel >= 0  && fadeLevel <= 255) {
            fadeStepStart = System.currentTimeMillis();
            fadeLevel -= step;
            waitFrame();

            long now;
            // Pads each step to at least 50 ms.
            if ((now = System.currentTimeMillis()) - fadeStepStart < 50L) {
                try {
                    Thread.sleep(50L - (now - fadeStepStart));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loads the main menu and adjusts its entries to the current flags and stored records. It then
     * blocks on selections until one clears mainMenuActive.
     */
    private void showMainMenu() {
        mainMenuActive = true;
        Backdrop.update(mainMenuActive);
        releaseResources();
        titleImage = null;
        releaseEntity();
        foregroundImage = null;
        backgroundImage = null;
        iconImages = null;
        commandCode = 0;
        resetFrameFlags();
        loading = true;
        menuMode = 5;
        MathUtil.startLoading(10 + (levelLayouts[1].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
        MathUtil.advanceLoading(1);
        loadFrameImages(1, true);
        MathUtil.advanceLoading(1);
        loadNumberedImage(0);
        MathUtil.advanceLoading(1);
        MathUtil.advanceLoading(1);
        loadItemImages();
        MathUtil.advanceLoading(1);
        loadSoftImages();
        MathUtil.advanceLoading(1);
        loadGlowImages();
        offsetXRight = MathUtil.computeOffset(bottomMargin2);
        MathUtil.advanceLoading(1);
        cursorSaved = MathUtil.computeCursor(menuW, menuY);
        resumeGame();
        MathUtil.advanceLoading(1);
        loadFrameImages(1, false);
        setSlotPreset(18);
        savedColHeight = maxColHeight;
        int base = 0;
        // hudY is measured from the bottom by cursorY, then raised by half the cursor sprite
        // height. Layout 0 uses 6 instead, and 220x176 or 640-wide screens use no offset.
        hudY = screenHeight - cursorY;
        int cursorOffset;
        if (spriteImages != null && spriteImages[9] != null) cursorOffset = spriteImages[9].getHeight() >> 1;
        else cursorOffset = enemyHalfHeight[4] >> 1;
        if (layoutMode == 0) cursorOffset = 6;
        if (screenWidth == 220 && screenHeight == 176) cursorOffset = 0;
        if (screenWidth == 640) cursorOffset = 0;
        hudY -= cursorOffset;
        MathUtil.advanceLoading(1);
        menuMode = 1;
        MathUtil.finishLoading();
        loading = false;
        // Item values mirror the stored settings: volume in tenths, effects 0 when on, extraLane 0
        // when on.
        mainMenuItems[8][2] = (byte) (volumeEnabled ? mode / 10 : 0);
        mainMenuItems[9][2] = (byte) (effectsEnabled ? 0 : 1);
        mainMenuItems[33][2] = (byte) (secondaryOption ? 1 : 0);
        mainMenuItems[37][2] = (byte) (extraLane ? 0 : 1);
        if (!running) mainMenuItems[1] = removeCode(mainMenuItems[1], 8);
        if (!active) mainMenuItems[1] = removeCode(mainMenuItems[1], 9);
        // Without isPaused, the secondary option is forced off as well as hidden.
        if (!isPaused) {
            secondaryOption = false;
            mainMenuItems[1] = removeCode(mainMenuItems[1], 33);
        }
        if (platformMenu) {
            int[] ids = {34};
            mainMenuItems[0] = insertCode(mainMenuItems[0], 27, ids);
        } else mainMenuItems[0] = removeCode(mainMenuItems[0], 27);
        if (playUrl != null) {
            int[] ids = {34, 27};
            mainMenuItems[0] = insertCode(mainMenuItems[0], 28, ids);
        }
        if (extraEntryEnabled) {
            int[] ids = {34, 27, 28};
            mainMenuItems[0] = insertCode(mainMenuItems[0], 43, ids);
        }
        boolean hasCon;
        // A stored continue record adds the continue entries to both lists.
        if (hasCon = MathUtil.recordExists("NLHDOG_con")) {
            if (!platformMenu) {
                int[] ids = {-1};
                mainMenuItems[0] = insertCode(mainMenuItems[0], 41, ids);
            }
            int[] ids = {8, 33, 9, 21};
            mainMenuItems[1] = insertCode(mainMenuItems[1], 25, ids);
        }
        if (extraMenuEnabled) {
            int[] ids = {11, 34, 27, 28, 6};
            if (extraMenuAlt) mainMenuItems[0] = insertCode(mainMenuItems[0], 31, ids);
            else mainMenuItems[0] = insertCode(mainMenuItems[0], 15, ids);
        }
        int cellH = cellHeight2;
        int spacing = 4;
        switch (layoutMode) {
            case 3:
                if (extraLane) spacing = 4;
                break;
            default:
                if (extraLane) spacing = 15;
        }
        int panelW;
        // Same clamping as the pause box: between half and all of screenWidth.
        if ((panelW = menuRowMax + (borderWidth << 1)) > screenWidth) panelW = screenWidth;
        else if (panelW < screenWidth >> 1) panelW = screenWidth >> 1;
        int panelX = centerX - (panelW >> 1);
        int rowH = MathUtil.softKeyHeight + 2;
        if (MathUtil.softKeyImages != null && MathUtil.softKeyImages[0] != null) rowH = MathUtil.softKeyImages[0].getHeight() + 2;
        int panelH = screenHeight - (rowH << 1);
        // Layouts 0 and 1 subtract bottomMargin2. The others subtract the sprite column and the
        // cursor offset when sprite images are loaded. 320x240 and 640-wide screens then reset to
        // the full height less two rows.
        switch (layoutMode) {
            case 0:
            case 1:
                panelH -= bottomMargin2;
                break;
            default:
                if (spriteImages != null) {
                    if (spriteImages[0] != null) panelH -= maxColHeight + cursorY;
                    panelH -= cursorOffset;
                }
        }
        if (screenWidth == 320 && screenHeight == 240) panelH = screenHeight - (rowH << 1);
        if (screenWidth == 640) panelH = screenHeight - (rowH << 1);
        MathUtil.openMenu(mainMenuItems, textTable[1], panelX, rowH, panelW, panelH, cellH, spacing, false);
        while (true) {
            if (!mainMenuActive) {
                MathUtil.closeMenu();
                return;
            }
            byte button;
            switch (button = MathUtil.waitMenuSelection()) {
                case 11:
                    mainMenuActive = false;
                    isRunning = true;
                    startGame(true);
                    continue;
                case 12:
                    {
                        menuMode = 12;
                        int width = screenWidth - 0;
                        int top;
                        if ((top = MathUtil.menuFonts[fontIndex].getHeight()) < cellHeight2) top = cellHeight2;
                        int height = screenHeight - top - bottomMargin2;
                        switch (layoutMode) {
                            case 3:
                                height = screenHeight - top;
                                break;
                            default:

                        }
                        titleImage = null;
                        loadSmallFont();
                        loadImageWithSuffix("lst");
                        String textKey = "h";
                        // The help text key is "h", or "h1" with extraLane.
                        if (extraLane) textKey = new StringBuffer().append(textKey).append("1").toString();
                        MathUtil.openTextView(textKey, 0, top, width, height, true, false, true, 256, true, false);
                        MathUtil.runTextView();
                        MathUtil.closeTextView();
                        releaseEntity();
                        loadNumberedImage(0);
                        menuMode = 1;
                        continue;
                    }
                case 13:
                    showInfoScreen();
                    continue;
                case 14:
                    isRunning = false;
                    mainMenuActive = false;
                    exitRequested = true;
                    saveData((byte) 0);
                    continue;
                case 27:
                    resetState2();
                    continue;
                case 15:
                case 38:
                    showTitle();
                    continue;
                case 39:
                case 31:
                    loadMenu();
                    continue;
                case 41:
                    mainMenuActive = false;
                    isRunning = true;
                    startGame(true);
                    continue;
                case 28:
                    openUrl();
                    continue;
                case 42:
                    showListScreen();
                    continue;
                // Reset: deletes both continue slots and the record table, resets progress, and
                // removes entries 25, 11 and 41.
                case 22:
                    waitSplashDelay();
                    mainMenuItems[1] = removeCode(mainMenuItems[1], 25);
                    MathUtil.progressMode = 1;
                    MathUtil.resetProgress();
                    MathUtil.deleteRecord("NLHDOG_con0");
                    MathUtil.deleteRecord("NLHDOG_con1");
                    MathUtil.deleteRecord("NLHDOG_rec");
                    resetState();
                    KeyHandler.reset();
                    mainMenuItems[0] = removeCode(mainMenuItems[0], 11);
                    mainMenuItems[0] = removeCode(mainMenuItems[0], 41);
                    progressSaved = false;
                    continue;
                case 34:
                    mainMenuActive = false;
                    isRunning = true;
                    startGame(false);
                    continue;
                // Selecting 43 keeps the menu open with no action.
                case 43:
                    continue;
                // Any other code closes the menu with the frame loop stopped.
                default:
                    isRunning = false;
                    mainMenuActive = false;
                    continue;
            }
        }
    }

}
