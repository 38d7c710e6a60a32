/*
 * Runs a two-lane game on a full-screen canvas: actors rise up the screen, and the left or right
 * button catches those crossing the hit zone. run, on gameThread, loads assets, plays the start-up
 * screens, then alternates between the main or pause menu and a frame loop of handleCommand,
 * updateGame and waitFrame, padded to frameBudget. Key and pointer callbacks only record input in
 * commandCode and the pointer fields. Hit tests made while painting also write commandCode, so
 * each screen loop reads its input from that field. paintScene picks the drawing method from
 * menuMode, and loadData and saveData persist options, awards and a continue block.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose screens each run as a blocking loop that polls commandCode and repaints
 * until menuMode changes. Almost all state is static, so it is shared by every instance.
 *
 * A canvas that runs its own frame thread. All game state is static and shared by the drawing and
 * update methods.
 *
 * Canvas and game thread. Nearly all state is static and shared; loadData and saveData persist
 * parts of it through MathUtil records.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
    /**
     * Black overlay strength used by runFade and paintScene. runFade sweeps it across 0..255 in
     * steps of 10. Modes 3, 4, 15 and 18 blend it only while it is strictly between 0 and 255. At
     * 255 or more, modes 3 and 4 draw nothing new, mode 15 skips its image and mode 18 fills
     * black.
     */
    public static int fadeLevel;
    public static boolean paused2;
    public static boolean debugEnabled;
    public static boolean levelComplete;
    public static boolean vibrationEnabled;
    /**
     * Turned on from the info screen's key sequence, which also unlocks every award. It enables
     * the digit-key shortcuts in handleCommand and makes loading step 1 skip Config.init.
     */
    public static boolean cheatMode;
    public static byte fontIndex;
    public static byte defaultFont;
    public static byte mainFontIndex;
    /**
     * Set by releaseImages when sprite sheet 2 could not be loaded. From then on the optional
     * loaders (HUD frames, buttons, icons, cursor, digit strip) return at once, and loadSprite
     * refuses group 2.
     */
    public static boolean lowMemory;
    public static boolean musicTracksAvailable;
    /**
     * Written by checkMusicFiles. When false, run skips the sound choice screen and both menus
     * drop their volume entry.
     */
    public static boolean soundFilesAvailable = true;
    public static boolean levelFadeEnabled;
    public static boolean bannerAvailable;
    /**
     * When false, a first launch stores vibrationOn as off, and both menus drop one entry each:
     * code 9 from main row 1 and code 18 from pause row 13.
     */
    public static boolean active = true;
    /**
     * Name tables filled in the static block. MathUtil.decode turns each into a piece of a
     * resource name, which callers join with an index or with a suffix table, as loadSprite does
     * with speedTable and altSuffixIds.
     */
    public static final int[] mapFileCodes;
    public static final int[] saveNameCodes;
    public static final int[] speedTable;
    public static final int[] animImageCodes;
    public static final int[] colorTableF;
    public static final int[] spriteTableCode;
    public static final int[] digitImageCodes;
    public static final int[] cursorNameCode;
    public static final int[] imageExtCode;
    public static final int[] splashDir;
    public static final int[] animTableCode;
    public static final int[] backdropNameCode;
    public static final int[] bottomNameCode;
    public static final int[] altSuffixIds;
    public static final int[] textTableCode;
    /**
     * Null until run asks Backdrop for it. When set, the main menu gains code 28, whose selection
     * calls openUrl with this value.
     */
    public static String playUrl;
    /**
     * Lifetime counters kept across runs. saveData case 0 stores them with the options, and
     * handleCaughtActor unlocks awards when they reach 30, 500 or 1500.
     */
    public static int lifetimeKind4PickupCount;
    public static int lifetimePickupCount;
    public static int lifetimeKind2And5PickupCount;
    /**
     * Counts catches that handleCaughtActor treats as case 10. resetState clears it, five of them
     * unlock item 75, and maxKind10PickupCount keeps its highest value.
     */
    public static int kind10PickupCount;
    public static int maxKind10PickupCount;
    /**
     * Counts catches of handleCaughtActor case 1 in the current run. resetGameState zeroes it, and
     * reaching 20 unlocks item 85.
     */
    public static int comboCount;
    public static int topCombo;
    public static int stepCount;
    public static int runHazardCount;
    public static int runPickupCount;
    public static int runBonusCount;
    /**
     * Number of scrolling background layers loaded by loadClouds and laid out by initCloudLayout.
     * handleCaughtActor also divides a caught actor's flight by it, so it must not be zero.
     */
    public static int cloudImageCount;
    public static int levelTotal;
    private static int musicTrackCount;
    private static int rootSoundCount;
    public static int glowImageCount;
    /**
     * How many cloudTable rows updateBirdPositions moves, so it must not exceed cloudImageCount.
     * updateObstacles also frees a caught actor once its exit counter [7] passes this value.
     */
    public static int birdCount;
    public static int animationCyclesLeft;
    public static int imageCount;
    private static int spriteImageCount;
    public static int backgroundCount;
    public static int cloudFields;
    /**
     * True from a press until a release that ended a drag, or until resetFrameFlags clears it when
     * clearPointerEachFrame is set. isPointerIn and isPressIn require it.
     */
    public static boolean pointerPressed;
    /**
     * Filled by initSinTables next to sinTable. Each entry is 2^31 divided by that sine, rounded
     * and clamped to the int range, so a sine of 32768 maps to 65536.
     */
    public static int[] sinReciprocalTable;
    public static int softKeyFrameCount;
    public static int listItemCount;
    public static int visibleRows;
    public static int selectedIndex;
    public static int scrollIndex;
    public static int iconGap;
    public static Image[] backgroundImages;
    public static int listHeight;
    public static Image stripImage;
    public static int maxIconHeight;
    public static int maxIconWidth;
    public static int rowHeight;
    /**
     * One flag per itemSprites entry, set to 1 once that award is unlocked. Slot 0 holds the
     * locked placeholder and is skipped by the counts in drawItemList and buildStatsText. The
     * array is saved and reloaded with the options record.
     */
    public static int[] unlockFlags;
    public static int lineHeight;
    public static int textWidth;
    public static int footerScrollStart;
    public static int scrollDelta;
    public static int dragOffset;
    public static int[] itemSprites;
    public static int footerHeight;
    public static int listWidth;
    public static int listX;
    public static int listY;
    /**
     * Rows of (x, y, tile) triples read by loadMapData, mapCols triples per row. A composite frame
     * index selects a row, and bandTable maps an animation band to its first row.
     */
    public static int[][] compositeFrameParts;
    /**
     * Sprite sheet ids for each stage 0..levelTotal-1. isStageReady loads one stage's ids, and
     * clearSprites frees the ids of every stage.
     */
    public static int[][] stageSpriteIds;
    /**
     * For each screen id: a first group of sheet ids, a negative separator, then a second group.
     * loadFrameImages loads one group per call, and an empty row means that screen loads nothing.
     */
    public static int[][] screenSpriteIds;
    /**
     * Numbers of the background image files found by scanBackgroundImageFiles; only the first
     * backgroundCount entries are valid. They are saved with the options, so later launches reuse
     * them.
     */
    public static int[] backgroundFileNumbers;
    /**
     * Eighteen spawn weights, rebuilt by resetWeights before each pick. Weight i belongs to actor
     * kind i + 1, and totalWeight holds their sum.
     */
    public static int[] spawnWeights;
    public static boolean fatalHit;
    public static boolean bonusEnabled;
    public static boolean recordPromptOpen;
    public static boolean blinkVisible;
    public static boolean exitRequested;
    public static boolean roundFinished;
    public static boolean suspended;
    public static boolean fastLoad;
    public static boolean loading;
    public static boolean buttonsHidden;
    public static boolean inMenu;
    public static boolean endTriggered;
    public static boolean shielded;
    public static boolean musicEnabled;
    public static boolean resultsScreenShown;
    public static boolean redrawFrame;
    public static boolean eventPending;
    public static boolean tutorialDone;
    public static boolean timersStopped;
    public static boolean gameFinished;
    public static boolean dialogShown;
    public static boolean flyingBonusVisible;
    public static boolean flyingBonusEntered;
    public static boolean resetNotices;
    public static boolean extraLane;
    public static boolean defeated;
    public static boolean fade;
    public static boolean downHeld;
    public static boolean confirmed;
    public static boolean autoFire;
    /**
     * One flag per soft key (0 left, 1 right). updateDelayedSoftKeyPresses sets it when the key's
     * delay runs out, and tryConsumeButton clears it as it accepts the press.
     */
    public static boolean[] buttonPressed;
    public static boolean sideButtonHeld;
    public static boolean showPressed;
    /**
     * One row per actor, laid out as described in updateObstacles. Null means no actors yet.
     * hideNotify and the pause command drop the table, so play resumes with a freshly spawned
     * column.
     */
    public static int[][] actorTable;
    public static int gapY;
    public static int currentSpeed;
    /**
     * Set to screenHeight * 700 in loading step 2. resetGameState copies it into currentSpeed, and
     * tickSpeedCooldown keeps pulling currentSpeed back toward it.
     */
    public static int targetSpeed;
    public static int gapX;
    public static Image[] animFrames;
    public static int tileSize;
    public static int tileCount;
    public static int animFrame;
    /**
     * Respawns left for each of the five pickup points placed by spawnEntities; a new burst starts
     * each one at 5.
     */
    public static int[] spawnCounts;
    public static int animTimer;
    public static int leftTimer;
    public static int shakeTimer;
    public static int rightPanelTimer;
    public static int counterTimer;
    public static int maxBullets;
    public static int blinkCounter;
    public static int dialogTimer;
    public static int errorTimer;
    public static int animIndex;
    public static int bounceOffset;
    public static int totalTicks;
    public static int spawnCountdown;
    /**
     * Holds two kinds of value. configureByScreenSize sets a small per-layout step that drawHud
     * subtracts from bounceOffset, and endGameAndShowResults replaces it with a fixed-point slide
     * offset for the results overlay.
     */
    public static int scrollOffset;
    /**
     * Zero during normal play. beginGameOver sets it to 1, and updateGameOverSlide counts it up to
     * gameOverStepLimit and then slides the screen away. While it is positive, catches and
     * flying-bonus pickups are refused.
     */
    public static int gameOverStep;
    /**
     * For each life icon, how many pixels it is still raised. loseLife sets an entry, and
     * drawStatusBar lowers it by one each frame.
     */
    public static int[] lifeBounce;
    /**
     * Ticks left before a tapped soft key fires, one per key. tryConsumeButton arms it at 3, and
     * drawSides shows the pressed image while it is positive.
     */
    public static int[] buttonDelay;
    public static int repeatCount;
    public static int bonusCounter;
    public static int mapCols;
    /**
     * One row per background layer: [0] image index, [1] x in fixed point, [2] y, [3] change of x
     * per tick, [4] image width, used as the tiling step.
     */
    public static int[][] cloudTable;
    public static Image[] cloudImages;
    /**
     * Circles drawn as the fallback bubble in drawHud when sheet 9 is missing. Each row is (dx,
     * dy, radius), built by scalePoints from rawBubbleSpecs.
     */
    public static int[][] bubbleSpecs;
    public static int[][] rawBubbleSpecs;
    public static int bubbleScaleDivisor;
    /**
     * Rows handed to MathUtil.openMenu for the pause menu. insertCode and removeCode edit the code
     * list that starts at index 4, and showPauseMenu writes current settings into byte 2 of some
     * rows.
     */
    private static byte[][] pauseMenuItems;
    public static boolean pauseMenuOpen;
    public static int sequenceIndex;
    public static Image digitStripImage;
    public static int[] digitOffsets;
    public static int digitHeight;
    public static int charWidth;
    public static int dialogWidth;
    public static int borderWidth;
    public static int dialogX;
    public static int dialogY;
    public static int dialogWidth2;
    /**
     * Resolved by Backdrop at start-up. When true, the main menu gains code 27, the continue entry
     * 41 is not inserted, and confirming the results ends the round through confirmAction.
     */
    public static boolean platformMenu;
    public static int levelBackgroundIndex;
    public static int[] markerX;
    public static int[] markerY;
    public static int[] pickupX;
    public static int[] pickupY;
    /**
     * Set when no options record exists; only then does scanBackgroundImageFiles search for
     * background files during loading.
     */
    public static boolean firstLaunch;
    public static int fallbackButtonSize;
    public static int lastEnemy;
    /**
     * Curve divisors computed in loadGame. divA is the squared distance from hitZoneCenterY to the
     * screen bottom, and divB the squared distance to the top, each divided by centerX.
     * updateObstacles divides by them to bend actors outward.
     */
    public static int divA;
    public static int divB;
    public static int rowLimit;
    public static BitmapFont[] fonts;
    public static Font systemFont;
    public static int screenEdgeMargin;
    public static Image buttonImage;
    public static int sideButtonHeight;
    public static int buttonWidth;
    public static int[] buttonPressShift;
    public static int tutorMargin;
    public static long freeMemory;
    public Graphics canvasGraphics;
    public static boolean isRunning;
    public static int settingsItemHeight;
    public static Image[] effectImages;
    public static Image cursorImage;
    public static int leftPanelOffset;
    public static int noticePanelHeight;
    public static int noticeLineHeight;
    public static int counterPanelOffset;
    private static int screenHeight;
    private static int screenCenterY;
    public static int currentSlot;
    /**
     * Counts down from maxLives for each missed actor, and beginGameOver starts once it reaches 0.
     * addLives caps it at maxLives.
     */
    public static int lives;
    public static int currentScore;
    public static int shieldCharges;
    public static int maxRowHeight;
    public static int gapHeight;
    public static int maxColHeight;
    /**
     * Play time of the current run in milliseconds, summed by updateGameTimers. Reaching 300000
     * unlocks item 76, and formatTime shows the value on the results.
     */
    public static long elapsedTime;
    public static long longestElapsedTime;
    public static int timeLimit;
    public static int hudY;
    public static int hitZoneHeight;
    /**
     * Centre of the catch band, hitZoneHeight above hudY. Catches, missed-actor checks and the
     * separator lines are all measured from it.
     */
    public static int hitZoneCenterY;
    public static int[] minuteDigits;
    public static int[] secDigits;
    /**
     * Works as a start countdown. resetGameState and hideNotify set it to 16, updateCooldowns
     * lowers it to 0 once ammoClips is empty, and play updates wait in hasPending until it reaches
     * 0.
     */
    public static int health;
    /**
     * Extra countdown units drained before health starts to fall, one for every four cooldown
     * ticks. startGame fills it with maxLives when it does not read the continue block, and
     * drawStatusBar shows only maxLives - ammoClips life slots.
     */
    public static int ammoClips;
    public static int ammoCount;
    /**
     * The pending command: a translated key code from keyPressed, or a code written by a tap
     * during painting. Screen loops read it and set it back to 0 once it is handled, and 0 means
     * no command.
     */
    public static int commandCode;
    /**
     * The last five keys pressed while menuMode is 12, oldest first. keyPressed checks it for the
     * sequence that sets MathUtil.codeFlags.
     */
    public static int[] keyHistory;
    /**
     * False from a key press until a loop has looked at commandCode. keyReleased uses it to decide
     * whether to clear the command now or to leave the clear to the loop through clearCommand.
     */
    public static boolean commandHandled;
    public static boolean clearCommand;
    public static int drawStart;
    public static int musicTrackId;
    public int[] pixelBuffer;
    public static boolean fastMode;
    public static Image hitLineImage;
    public static int lineThickness;
    public static int boxWidth;
    public static int clipWidthValue;
    public static Image[] loaderImages;
    public Image loadingIcon;
    private static Image loadingImage;
    private static int loadingImageHeight;
    private static int loadingImageWidth;
    /**
     * -1 before loading starts. loadAssets counts it from 0 up to screenWidth >> 2, one per
     * loading step, and then sets it to screenWidth, which hides the bar in mode 15.
     */
    public short loadProgress = -1;
    public static int mapRows;
    public static int actorCount;
    public static int totalWeight;
    public static int maxLives;
    public static int panelHoldFrames;
    public static int blinkPeriod;
    public static int maxScore;
    public static int maxArmor;
    public static int threshold;
    public static int frameCount;
    public static int panelSlideStep;
    public static int maxEnemies;
    public static int gameOverStepLimit;
    /**
     * Makes run's outer loop show the main menu. While it is true, updateGame does nothing and
     * clearScreen may tile the background from cursorY.
     */
    public static boolean mainMenuActive;
    public static int bossX;
    public static int bossY;
    public static long bossTimer;
    public static int cursorY;
    public static int bgTileWidth;
    public static int menuRowMax;
    private static byte[][] mainMenuItems;
    public static int boxHeight;
    public static boolean hidden;
    /**
     * One row per animation band, from loadAnimationBandTable: [0] first compositeFrameParts row,
     * [1] frame count, [2] ticks per frame.
     */
    public static int[][] bandTable;
    /**
     * Sixteen particles of twelve ints each. Slots below drawStart form the front group and the
     * rest the background group; updateParticles sets the field layout.
     */
    public static int[][] particleData;
    public static int musicTrack;
    public static int musicTrackMax;
    public static int musicTrackMin;
    private static Random random;
    public static Image[] counterIcons;
    public static int buttonHeight;
    public static int selectedLevel;
    public static Image[] digitImages;
    public static boolean dragging;
    public static Image backdropImage;
    public static Image bottomImage;
    public static int knockCounter;
    public static int bottomDropOffset;
    public static int bottomShiftY;
    public static Image bottomImage2;
    public static int hitCounter;
    public static int groundRiseOffset;
    public static int hitOffset;
    /**
     * A value from 0 to 3, picked in configureByScreenSize from the width of frame 1 in the sprite
     * table. It selects the sizes set there and many per-layout offsets used while drawing.
     */
    public static byte layoutMode;
    /**
     * Selects what paintScene draws and which blocking loop runs: 1 menus, 2 game, 3 sound choice,
     * 4 logo, 5 progress bar, 8 press to continue, 9 award list, 10 how-to-play, 11 level choice,
     * 12 text view, 13 three-line notice, 14 please wait, 15 loading image, 16 splash, 17 record
     * prompt, 18 white screen. Setting 0 ends the blocking screen loops.
     */
    public static byte menuMode;
    public static boolean pointerSeen;
    /**
     * Set on a pointer press and cleared by resetFrameFlags after the next paint, so it marks a
     * press for exactly one drawn frame.
     */
    public static boolean pressed;
    /**
     * Set on a pointer release and, like pressed, cleared after the next paint. isTapIn needs it,
     * so a tap is seen only on the frame that follows the release.
     */
    public static boolean releasedThisFrame;
    public static int stateTimer;
    public static Image[] framedBoxImages;
    public static int animTick;
    public static int cellHeight2;
    public static int cellWidth;
    public static int highScore;
    public static Image[] statsIcons;
    public static int statsIconMaxHeight;
    public static int iconWidth;
    public static String[][] statsRows;
    public static int maxLabel;
    public static int progressCount;
    public static int menuIndex;
    public static boolean clearPointerEachFrame;
    public static int currentLevel;
    public String[] rotationMessage;
    public Image bufferImage;
    public int bufferState;
    public static boolean clickLatched;
    /**
     * 2880 entries, eight per degree, indexed by degrees << 3. Values are scaled so that 32768 is
     * 1, which is why rotatePoint shifts the product right by 15.
     */
    public static int[] sinTable;
    public static boolean sinLoaded;
    public static boolean extraEntryEnabled;
    private static int conSlot;
    private static int optSlot;
    /**
     * Target frame time in milliseconds for the game loop in run; shorter frames sleep the
     * difference.
     */
    private static long frameBudget;
    public static int[] heightTimers;
    public static int[] footTimer;
    public static int pointerOffsetY;
    public static Image softKeyImage;
    public static Image softKeyPressedImage;
    public static int sheetColumns;
    public static int sheetRows;
    public static int softKeyFrameHeight;
    public static int sideWidth;
    public static int[][] hitBoxes;
    public static boolean soundOn;
    public static int soundVolume;
    public static int hideCount;
    public static Image hintImage;
    public static String[] tipTextLines;
    public static int activeSide;
    public static boolean tutorialShown;
    /**
     * [0] sprite id of the flying bonus (0 when there is none), [1] and [2] its centre, [3] ticks
     * before it starts to move. computeMaxSizes allocates it.
     */
    public static int[] flyingBonus;
    public static int maxHeight;
    public static int maxWidth;
    /**
     * Sprite frame table from loadSpriteFrameTable, indexed by sprite id: frame size, draw
     * offsets, position inside the sheet (frameX, frameY) and the sheet's index in spriteImages.
     */
    public static short[] spriteFrameHeight;
    public static short[] spriteFrameWidth;
    public static short[] frameX;
    public static short[] frameY;
    public static int variantCount;
    public static int firstRow;
    public static Image[] spriteImages;
    public static byte[] spriteImageIds;
    public static short[] spriteOffsetX;
    public static short[] spriteOffsetY;
    public static int[] flyingBonusTypes;
    public static int[] bonusUnlockIds;
    public static int firstEnemy;
    public static int bossSpawnThreshold;
    public static long pickupLifetime;
    public static long urlOpenedTime;
    public boolean paintingDisabled;
    public static String[][] textTable;
    public static long frameTimer;
    public static long frameTimerLimit;
    /**
     * Milliseconds of fast mode left, started by flying bonus 145. While it is positive,
     * resetWeights doubles weights 4, 5 and 10.
     */
    public static long fastModeTime;
    public static String[][] infoLines;
    public static int[] infoHeights;
    /**
     * Milliseconds left of the effect of flying bonus 146. While it is positive, resetWeights
     * gives kinds 12 to 14 no weight.
     */
    public static long antiBonusTimer;
    public boolean extraMenuEnabled;
    public boolean extraMenuAlt;
    /**
     * Strength of the black overlay that clearScreen lays over the game background. updateFadeIn
     * moves it by 30 per tick in fadeDirection.
     */
    private static int fadeAlpha;
    private static int fadeDirection;
    public static int nextBonusScore;
    public static Image backgroundTileImage;
    public static Thread gameThread;
    private static long lastFrame;
    private static long frameTime;
    private static long frameDelay;
    public static long pressTime;
    public static long releaseTime;
    private static long updateTime;
    private static long waitNow;
    private static long fadeStepStart;
    private static long frameStart;
    private static long frameEnd;
    private static long lastTickTime;
    public static int extraOffset;
    public static long totalMemory;
    public int hasPointerCache;
    public int hasAlphaCache;
    public static int bandY;
    public static int cellWidth2;
    public static int revealedCount;
    public static int animFrame2;
    public static int animSpeed;
    public static int selectedItem;
    public static String[][] awardTexts;
    public static int fatalCollisionKind;
    /**
     * Eleven animation slots of [band, frame, tick]; band 0 means the slot is empty. Slots 1 to 4
     * make up the figure drawHud paints, slot 5 the collect marker, and slots 6 to 10 the pickup
     * points.
     */
    public static int[][] animState;
    /**
     * Vibration requests set by taps and hits. processVibrationRequests turns the strongest one
     * into a single Config.vibrateFor call at the next frame and clears all four.
     */
    public static boolean mediumVibrationRequest;
    public static boolean fireRequest;
    public static boolean shortVibrationRequest;
    public static boolean selectRequest;
    public static boolean vibrationOn;
    private static int screenWidth;
    private static int centerX;
    public static int pointerX;
    public static int pressX;
    public static int leftSlideOffset;
    public static int rightSlideOffset;
    public static int counterSlideOffset;
    public static int leftSlideTotal;
    public static int rightSlideTotal;
    public static int counterSlideTotal;
    public static int gameOverSlideOffset;
    public static int bottomY;
    public static int bonusLimit;
    public static int pointerY;
    public static int pressY;
    public static final int[] blockTable;
    public static final int[] frameDelays;
    public static final int[] offsetTable;
    public static final int[] colorTable;
    public static final int[] angleTable;
    public static final int[] primaryPalette;
    public static final int[] secondaryPalette;
    public static final int[] accentPalette;
    public static final int[] shadowPalette;
    public static int swingOffset;
    // Touch state
    public static int dragStartY;
    public static int dragCurrentY;
    public static int footerGap;
    public static final int[] colorTable3;
    public static int leftOffset;
    public static int rightOffset;
    public static int counterOffset;
    public static final int[] valueTable;
    public static final int[] paletteTable;
    public static int softKeySlideX;
    public static int softKeySlideY;
    public static int footerBottom;
    public static final int[] extraNameCode;
    public static int bonusCount;
    public static int labelMargin;
    public static final int[] colorTable4;
    public static final int[] angleTable2;
    public static int swingDirection;
    public static final int[] colorTableC;
    public static final int[] colorTableG;
    public static final int[] colorTableH;
    public static final int[] colorTableI;
    public static final int[] lookupTable;
    public static final int[] sizeTable;
    public static final int[] indexTable;
    public static final int[] stepTable;

    static {
        bannerAvailable = true;
        musicTracksAvailable = true;
        levelFadeEnabled = true;
        int[] reservedIds = {131, 128, 129, 130};
        frameBudget = 53L;
        borderWidth = 10;
        buttonsHidden = false;
        fade = true;
        cheatMode = false;
        downHeld = false;
        showPressed = false;
        settingsItemHeight = 1;
        clickLatched = false;
        platformMenu = false;
        playUrl = null;
        sideButtonHeld = false;
        recordPromptOpen = false;
        threshold = 100;
        commandCode = 0;
        hideCount = 0;
        hidden = false;
        gameOverStep = 0;
        autoFire = false;
        keyHistory = new int[5];
        pointerPressed = false;
        dragging = false;
        clearPointerEachFrame = false;
        pressed = false;
        releasedThisFrame = false;
        pointerSeen = false;
        glowImageCount = 3;
        maxBullets = 5;
        // Raw (dx, dy, radius) triples for the fallback bubble. scalePoints reads dx and dy as
        // signed bytes.
        rawBubbleSpecs = new int[][]{{227, 60, 42}, {88, 26, 16}, {142, 42, 26}, {29, 17, 31}, {37, 44, 31}, {177, 55, 36},
                {203, 44, 52}, {155, 28, 36}, {133, 21, 21}, {75, 4, 21}, {105, 11, 16}, {128, 17, 11}, {108, 8, 11}};
        gapHeight = 0;
        maxRowHeight = 0;
        lifetimePickupCount = 0;
        lifetimeKind2And5PickupCount = 0;
        lifetimeKind4PickupCount = 0;
        tileCount = 0;
        birdCount = 3;
        actorCount = 14;
        spawnWeights = new int[18];
        resetNotices = false;
        imageCount = 5;
        frameCount = 3;
        menuIndex = 0;
        buttonPressShift = new int[2];
        screenEdgeMargin = 5;
        buttonWidth = 0;
        sideButtonHeight = 0;
        maxArmor = 5;
        maxScore = 99999;
        noticeLineHeight = 0;
        blinkPeriod = 20;
        buttonHeight = 0;
        panelHoldFrames = 20;
        // Item sprite ids. The order sets each item's index in unlockFlags and the order of rows
        // in the list.
        itemSprites = new int[]{73, 84, 131, 90, 129, 76, 74, 130, 128, 75, 85, 77};
        // Sized from itemSprites, so adding an award only needs a new sprite id there. loadData
        // reads exactly this many flags from the options record.
        unlockFlags = new int[itemSprites.length];
        scrollDelta = 0;
        footerScrollStart = 0;
        gameFinished = false;
        animSpeed = 3;
        animFrame2 = 4;
        stepCount = 11;
        panelSlideStep = 30;
        // Parallel to bonusUnlockIds, so both arrays must keep the same length and order.
        flyingBonusTypes = new int[]{143, 144, 145, 146};
        bonusUnlockIds = new int[]{74, 75, 76, 77};
        fastModeTime = 0L;
        antiBonusTimer = 0L;
        bonusCounter = 0;
        repeatCount = 0;
        softKeyFrameCount = 4;
        buttonDelay = new int[2];
        buttonPressed = new boolean[2];
        blinkCounter = 0;
        animationCyclesLeft = 0;
        firstEnemy = 3;
        levelBackgroundIndex = 10;
        maxEnemies = 18;
        maxLives = 5;
        gameOverStepLimit = 3;
        dialogShown = false;
        cloudImageCount = 3;
        cloudFields = 5;
        // Stage 0 has no sprites, so isStageReady always reports it ready; advanceStage can always
        // stop there.
        stageSpriteIds = new int[][]{new int[0], {32, 38}, {34, 33}, {35, 36}, {37}};
        levelTotal = 5;
        lowMemory = false;
        musicTrackMin = 0;
        musicTrackMax = 6;
        // Menu rows for MathUtil.openMenu. showMainMenu edits rows 0 and 1 with insertCode and
        // removeCode, and writes current settings into byte 2 of rows 8, 9, 33 and 37.
        mainMenuItems = new byte[][]{{0, -1, 6, 0, 34, 42, 5, 12, 13, 7}, {0, 6, 4, 0, 8, 33, 9, 4},
                {0, 5, 9, 0, 24, 25, 26, 27, 28, 29, 30, 31, 32, 4}, {0, 16, 2, 0, 14, 4}, {3, 1, 0, 1}, {3, 6, 1, 1},
                {3, 5, 2, 1}, {3, 2, 3, 1}, {2, 11, 1, 1, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30},
                {2, 2, 0, 1, 13, 14}, {3, 17, 17, 1}, {3, 4, 40, 1}, {1, 7, 1}, {1, 8, 1}, {1, 16, 1}, {1, 33, 1},
                {3, 18, 17, 1}, {0, 46, 2, 0, 34, 35}, {3, 3, 19, 1}, {0, 3, 2, 0, 10, 16}, {1, 18, 1},
                {2, 2, 0, 1, 17, 18}, {1, 52, 1}, {0, 16, 2, 0, 22, 24}, {3, 1, 1, 1}, {3, 19, 23, 1}, {1, 35, 1},
                {1, 39, 1}, {1, 40, 1}, {3, 15, 30, 1}, {0, 15, 3, 0, 31, 39, 4}, {1, 15, 1}, {2, 2, 0, 1, 42, 43},
                {2, 2, 0, 1, 44, 45}, {1, 3, 1}, {1, 49, 1}, {1, 48, 1}, {2, 2, 0, 1, 50, 51}, {1, 34, 1}, {1, 32, 1},
                {0, 3, 0, 0}, {1, 4, 1}, {1, 35, 1}, {1, 41, 1}};
        pauseMenuItems = new byte[][]{{0, -1, 5, 0, 2, 3, 12, 7, 9}, {2, 11, 1, 1, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
                {1, 0, 1}, {1, 5, 1}, {1, 8, 1}, {1, 8, 1}, {0, 6, 2, 0, 4, 10}, {3, 6, 6, 1}, {0, 7, 2, 0, 5, 10},
                {3, 7, 8, 1}, {3, 9, 0, 1}, {1, 21, 1}, {3, 22, 13, 1}, {0, 22, 4, 0, 1, 18, 21, 10}, {1, 23, 1},
                {1, 24, 1}, {1, 25, 1}, {2, 2, 0, 1, 26, 27}, {2, 2, 0, 1, 29, 30}, {1, 27, 1}, {2, 2, 0, 1, 28, 28},
                {2, 2, 0, 1, 31, 32}};
        pickupLifetime = 1000L;
        mapRows = 250;
        mapCols = 22;
        firstRow = 156;
        variantCount = 9;
        spriteImageCount = 39;
        // Indexed by the screen id passed to loadFrameImages. For example, row 10 loads 15, 0, 18
        // and 21 as its first group and 3 and 9 as its second.
        screenSpriteIds = new int[][]{new int[0], {0, -1, 3, 9},
                {16, 0, 1, 24, 19, 22, 13, 10, 11, -1, 14, 2, 9, 31, 15, 17, 18, 20, 21, 23, 12, 25, 27, 28, 29, 30},
                new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {15, 26, 21, -1},
                {15, 0, 18, 21, -1, 3, 9}, {0, -1, 3, 9}};
        // With twelve award flags this is 31 + 24 + 6 = 61. It depends on unlockFlags.length, so
        // the value passed to openRecord and beginWrite for the options changes with the award
        // list.
        optSlot = 31 + (unlockFlags.length << 1) + 6;
        // Replaced by getSlotCount() before each read or write of the continue record.
        conSlot = 42;
        cellHeight2 = 0;
        animTick = 0;
        musicTrackId = 11;
        defaultFont = 0;
        fontIndex = 0;
        mainFontIndex = 1;
        // Name-code tables of one or more ints, for MathUtil.decode.
        blockTable = new int[]{796160768};
        colorTableF = new int[]{795042560};
        mapFileCodes = new int[]{794914304};
        animTableCode = new int[]{1836409088};
        frameDelays = new int[]{2003398144};
        animImageCodes = new int[]{1660944384};
        saveNameCodes = new int[]{1650917376};
        offsetTable = new int[]{795672576};
        spriteTableCode = new int[]{795046446, 1886283520};
        colorTable = new int[]{795344896};
        angleTable = new int[]{1751384064};
        speedTable = new int[]{1651469824};
        int[] spareName = {795356784, 1852243968};
        textTableCode = new int[]{796161070, 1886283520};
        digitImageCodes = new int[]{1668638208};
        cursorNameCode = new int[]{1735327744};
        primaryPalette = new int[]{1936486144};
        bottomNameCode = new int[]{1869766502};
        secondaryPalette = new int[]{1795162112};
        backdropNameCode = new int[]{1869742080};
        accentPalette = new int[]{1986134016};
        int[] sparePath = {796143662, 1886283520};
        splashDir = new int[]{795638272};
        altSuffixIds = new int[]{779120231};
        shadowPalette = new int[]{1912602624};
        imageExtCode = new int[]{778727527};
        colorTable3 = new int[]{778922340};
        valueTable = new int[]{778136946};
        int[] oldPath = {794914350, 1886283520};
        int[] extraPath = {796225070, 1886283520};
        paletteTable = new int[]{1936684544};
        extraNameCode = new int[]{1818588672};
        int[] tailName = {1852142687, 1818851937, 1919156224};
        // These lines make aliases: each name on the left shares the very array on the right, so a
        // change made through one name shows through the other.
        angleTable2 = spareName;
        colorTableC = sparePath;
        colorTableG = oldPath;
        colorTableH = extraPath;
        colorTableI = tailName;
        lookupTable = blockTable;
        sizeTable = frameDelays;
        indexTable = offsetTable;
        stepTable = colorTable;
        colorTable4 = new int[]{1852571648};
        // One shared generator for particle jitter and randomPercent; the game's other rolls go
        // through MathUtil.random.
        random = new Random();
        drawStart = 6;
        // -1 never equals a real y, so the first drawParticles call for the front group always
        // builds that group.
        bonusLimit = -1;
        sinLoaded = false;
    }

    /**
     * Instance set-up only. The caches start at -1 until first checked, painting stays off until
     * run starts, and gameThread is created here but started in show. systemFont is the small
     * plain system font (face 0, style 0, size 8).
     */
    public GameScreen() {
        pixelBuffer = new int[]{1818492928};
        hasAlphaCache = -1;
        hasPointerCache = -1;
        paintingDisabled = true;
        bufferState = -1;
        bufferImage = null;
        canvasGraphics = null;
        extraMenuEnabled = true;
        extraMenuAlt = true;
        gameThread = new Thread(this);
        systemFont = Font.getFont(0, 0, 8);
    }

    /**
     * Intro screen asking whether to play with sound. It leaves only through applySoundChoice,
     * which sets menuMode to 0.
     */
    private final void runIntroLoop() {
        menuMode = 3;
        // Loads the first sprite group of screen 3 and the soft-key images so the screen can draw
        // before the loop starts.
        loadFrameImages(3, true);
        loadSoftImages();
        resetFrameFlags();
        commandCode = 0;
        // Each pass draws a frame and then reads the key. '#', '6' and the codes -7 and -4 choose
        // sound off; '4', '5' and the codes -6, -5 and -3 choose sound on. An exception in a pass
        // is swallowed and the loop goes on.
        while (menuMode == 3) {
            try {
                waitFrame();
                switch (commandCode) {
                    case -7:
                    case -4:
                    case 35:
                    case 54:
                        applySoundChoice(false);
                        break;
                    case -6:
                    case -5:
                    case -3:
                    case 52:
                    case 53:
                        applySoundChoice(true);
                        break;
                }
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
    }

    private final void runSplashScreen() {
        // Shown only when checkBanner found the banner image. The two images go into digitImages
        // for paintScene's mode 16 and are released at the end.
        if (!extraLane)
            return;
        loadFrameImages(3, true);
        menuMode = 16;
        digitImages = new Image[2];
        for (short s = 0; s < digitImages.length; s++) {
            try {
                digitImages[s] = MathUtil.loadImage("obn" + s);
            } catch (OutOfMemoryError outOfMemoryError) {}
        }
        resetFrameFlags();
        commandCode = 0;
        long startTime = System.currentTimeMillis();
        while (menuMode == 16) {
            waitFrame();
            // The splash ends after 2.5 seconds, or sooner on a confirm key ('5', -5 or -6); a tap
            // in mode 16 also sends 53.
            if (startTime + 2500L < System.currentTimeMillis())
                menuMode = 0;
            switch (commandCode) {
                case -6:
                case -5:
                case 53:
                    menuMode = 0;
                    break;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
        digitImages = null;
    }

    /**
     * Loads tables and assets while showing the loading image. Any exception sets exitRequested. An
     * Error such as OutOfMemoryError is not an Exception, so it is not caught here.
     */
    private final void loadResources() {
        // fade starts true and stays true only if the display really blends; checkAlphaSupport
        // paints a half-black pixel and reads it back.
        if (fade)
            try {
                fade = checkAlphaSupport();
            } catch (Exception exception) {
                fade = false;
            }
        loadSpriteFrameTable();
        configureByScreenSize();
        loadTextTables();
        if (exitRequested)
            return;
        // Mode 15 shows the loading image, and the progress bar once loadAssets starts counting.
        menuMode = 15;
        try {
            loadingImage = MathUtil.loadImage(MathUtil.decode(splashDir) + MathUtil.decode(altSuffixIds));
            loadingImageWidth = loadingImage.getWidth();
            loadingImageHeight = loadingImage.getHeight();
            // Clamps the drawn size to the loading area. For example, a 200-pixel-wide image with
            // screenWidth 176 is drawn 176 wide.
            loadingImageWidth = (loadingImageWidth > screenWidth) ? screenWidth : loadingImageWidth;
            loadingImageHeight = (loadingImageHeight > screenHeight) ? screenHeight : loadingImageHeight;
            // Paired with runFade(-10) below. Both calls must stay symmetric around
            // loadAssets.
            runFade(10);
            loadAssets();
            runFade(-10);
            loadingImage = null;
            // Reads the options record, or writes defaults when there is none.
            loadData((byte)0);
        } catch (Exception exception) {
            NET_Lizard.showLoadError();
            exitRequested = true;
        }
    }

    /**
     * The "press to continue" screen. dialogTimer counts frames so the drawing can follow elapsed
     * time.
     */
    private final void runPressToContinueScreen() {
        // Because the count starts at 0, the prompt text appears only after five frames.
        // drawPressToContinuePrompt wraps the count back to 0 after 21, so the text is hidden for
        // five frames out of every 21.
        dialogTimer = 0;
        menuMode = 8;
        loadFrameImages(8, true);
        resetFrameFlags();
        commandCode = 0;
        while (menuMode == 8) {
            dialogTimer++;
            waitFrame();
            switch (commandCode) {
                case -6:
                case -5:
                case 53:
                    // One last frame is drawn with dialogTimer at -1 before the state changes.
                    dialogTimer = -1;
                    waitFrame();
                    menuMode = 0;
                    commandCode = 0;
                    break;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
    }

    private final void runLogoScreen() {
        menuMode = 4;
        loadBackgroundImages(true);
        loadFrameImages(4, true);
        // Without a backdrop image the logo screen is skipped entirely, including its fade.
        if (backdropImage != null) {
            runFade(10);
            fadeStepStart = System.currentTimeMillis();
            int ticks = 0;
            boolean done;
            // Shown for at least one second and until loading has finished.
            do {
                // updateEffectTimers returns true only once the ground rise, hit shake, top drop
                // and knock shake set up by loadBackgroundImages have all finished.
                done = updateEffectTimers();
                waitFrame();
                waitNow = System.currentTimeMillis();
                try {
                    Thread.sleep(50L);
                } catch (Exception exception) {}
            } while (waitNow - fadeStepStart < 1000L || !done);
        }
    }

    /**
     * The optional splash of mode 16 can show only when its image ships with the game.
     */
    private boolean detectBanner() {
        return MathUtil.storage.resourceSize("/obn0") > 0;
    }

    /**
     * Detection runs only while a banner is still thought available. Once false it stays false,
     * and extraLane is never cleared here.
     */
    private final void checkBanner() {
        if (bannerAvailable)
            bannerAvailable = detectBanner();
        if (!bannerAvailable)
            return;
        extraLane = bannerAvailable;
    }

    /**
     * Drops the list's drag and the footer text's scroll left from the last time it was shown.
     */
    private static void resetListLayout() {
        dragOffset = 0;
        scrollDelta = 0;
        footerScrollStart = 0;
        MathUtil.textScroll = 0;
    }

    /**
     * Sizes the award list for drawItemList. Rows are as tall as the larger of 1.5 font heights
     * and the tallest award icon, and the height left after the footer and strip image is cut to
     * whole rows. For example, font height 12, icons 40 high, height 300 and a 20-pixel strip give
     * listHeight 262, rowHeight 40, six visible rows and listHeight 240, so listY moves down 11.
     */
    private static void layoutList(int x, int y, int width, int height) {
        listX = x;
        listY = y;
        listWidth = width;
        listHeight = height;
        selectedIndex = 0;
        scrollIndex = 0;
        resetListLayout();
        int length = itemSprites.length;
        for (int index = 0; index < length; index++) {
            // maxIconWidth and maxIconHeight are only raised here, so they keep the largest sizes
            // seen by any earlier call too.
            if (maxIconWidth < spriteFrameWidth[itemSprites[index]])
                maxIconWidth = spriteFrameWidth[itemSprites[index]];
            if (maxIconHeight < spriteFrameHeight[itemSprites[index]])
                maxIconHeight = spriteFrameHeight[itemSprites[index]];
        }
        iconGap = maxIconWidth >> 2;
        textWidth = listWidth - maxIconWidth - iconGap;
        int textCount;
        // With no menu texts, listItemCount is -1.
        listItemCount = (textCount = awardTexts.length) - 1;
        // listWidth is replaced by centerX after textWidth has used the width passed in.
        listWidth = centerX;
        int fontHeight;
        // lineHeight is 1.5 font heights, and the footer gets the same height.
        lineHeight = (fontHeight = fonts[defaultFont].getHeight()) + (fontHeight >> 1);
        footerHeight = fontHeight + (fontHeight >> 1);
        listHeight -= footerHeight;
        if (stripImage != null)
            listHeight -= stripImage.getHeight();
        rowHeight = lineHeight;
        if (rowHeight < maxIconHeight)
            rowHeight = maxIconHeight;
        visibleRows = listHeight / rowHeight;
        int fullHeight = listHeight;
        listHeight = visibleRows * rowHeight;
        int spare = fullHeight - listHeight;
        // Center the rows in the space left over.
        listY += spare >> 1;
    }

    private static void clearHeaderImage() {
        stripImage = null;
    }

    // Runs the list until tryConsumeButton accepts a selection key.
    private static void runListLoop() {
        // Runs until tryConsumeButton accepts a key. The cursor moves within the visible rows
        // first, and the list scrolls only when the cursor is at an edge.
        long delay = 50L;
        int looping = 1;
        int scrollStep;
        // The horizontal scroll step for the footer text is a quarter of the width of 'A', and at
        // least 1 pixel.
        if ((scrollStep = fonts[defaultFont].charWidth('A') >> 2) < 1)
            scrollStep = 1;
        commandCode = 0;
        NET_Lizard.canvas.waitFrame();
        while (looping != 0) {
            // Soft-key delays and the shared frame tick advance once per pass, before the key is
            // read.
            updateDelayedSoftKeyPresses();
            MathUtil.advanceFrameTick();
            int moved = 0;
            switch (commandCode) {
                case -7:
                case -6:
                case -5:
                case 35:
                case 42:
                case 53:
                    // 42 is '*' and 35 is '#'. tryConsumeButton returning false keeps the list
                    // open, and the key is cleared either way so one press acts once.
                    if (!tryConsumeButton(commandCode)) {
                        commandCode = 0;
                        break;
                    }
                    commandCode = 0;
                    looping = 0;
                    break;
                case -4:
                case 54:
                    MathUtil.textScroll -= scrollStep;
                    MathUtil.textScroll -= scrollStep << 2;
                    break;
                case -3:
                case 52:
                    MathUtil.textScroll -= scrollStep;
                    MathUtil.textScroll += scrollStep << 2;
                    break;
                case -2:
                case 56:
                    // Up and down keys do nothing while tickRepeat reports false.
                    if (!tickRepeat())
                        break;
                    if (selectedIndex < visibleRows - 1) {
                        selectedIndex++;
                        moved = 1;
                        break;
                    }
                    if (scrollIndex < listItemCount - visibleRows) {
                        scrollIndex++;
                        moved = 1;
                    }
                    break;
                case -1:
                case 50:
                    if (!tickRepeat())
                        break;
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        moved = 1;
                        break;
                    }
                    if (scrollIndex > 0) {
                        scrollIndex--;
                        moved = 1;
                    }
                    break;
            }
            if (moved != 0)
                updateScreenOffset();
            // Marking the command as seen lets keyReleased clear it. If the key was already
            // released, clearCommand asks for the clear here instead.
            commandHandled = true;
            if (clearCommand) {
                commandCode = 0;
                clearCommand = false;
            }
            try {
                NET_Lizard.canvas.waitFrame();
            } catch (Exception exception) {}
            MathUtil.pause(delay);
        }
    }

    /**
     * Draws one frame with showPressed set to show the choice, then applies it. Turning sound on
     * with a saved volume of 0 restores Config.defaultVolume, and turning it off stores 0. Setting
     * menuMode to 0 ends runIntroLoop.
     */
    private void applySoundChoice(boolean enable) {
        showPressed = true;
        waitFrame();
        showPressed = false;
        soundOn = enable;
        if (enable) {
            if (soundVolume == 0)
                soundVolume = Config.defaultVolume;
        } else {
            soundVolume = 0;
        }
        setSoundVolume(soundVolume);
        menuMode = 0;
    }

    /**
     * Codes not found in itemSprites are ignored. Only the first unlock of an item plays effect 6
     * and starts the award notice panel; later calls just keep the flag at 1.
     */
    private static void unlockItem(int id) {
        int index;
        if ((index = indexOfCode(id)) < 0)
            return;
        if (unlockFlags[index] == 0) {
            playSoundEffect(6);
            inMenu = true;
            leftTimer = panelHoldFrames;
            leftSlideOffset = leftPanelOffset;
            leftSlideTotal = 0;
        }
        unlockFlags[index] = 1;
    }

    /**
     * The total never rises above maxLives. A negative amount is not limited, so lives can drop
     * below zero.
     */
    private static void addLives(int amount) {
        lives += amount;
        if (lives >= maxLives)
            lives = maxLives;
    }

    /**
     * Codes start at index 4, and byte 2 counts them. A code already present returns the same
     * array. Otherwise it goes just after the last match of any code in `after`, or right after
     * the header when after[0] is -1, so `after` must not be empty.
     */
    private static byte[] insertCode(byte[] codes, int code, int[] after) {
        int pos;
        for (pos = 4; pos < codes.length; ++pos) {
            if (codes[pos] != code) continue;
            return codes;
        }
        // For example, codes {0, -1, 2, 0, 5, 7} with code 6 and after {5} put 6 at index 5,
        // giving {0, -1, 3, 0, 5, 6, 7}.
        pos = 4;
        if (after[0] != -1) {
            for (int i = 0; i < after.length; ++i) {
                for (int j = 4; j < codes.length; ++j) {
                    if (codes[j] != after[i] || pos >= j + 1) continue;
                    pos = j + 1;
                }
            }
        }
        byte[] grown = new byte[codes.length + 1];
        System.arraycopy(codes, 0, grown, 0, pos);
        grown[2]++;
        grown[pos] = (byte)code;
        System.arraycopy(codes, pos, grown, pos + 1, codes.length - pos);
        return grown;
    }

    private static void addScore(int amount) {
        currentScore += amount;
        if (currentScore > maxScore) {
            currentScore = maxScore;
        }
        // This fires once per run, guarded by endTriggered, and only while a positive best exists.
        // resetState sets highScore to 0, which turns it off.
        if (currentScore > highScore && highScore > 0 && !endTriggered) {
            playSoundEffect(6);
            endTriggered = true;
            rightPanelTimer = panelHoldFrames;
            rightSlideOffset = noticePanelHeight;
            rightSlideTotal = 0;
            spawnEntities(-1);
        }
        // The award checks run on every call, so unlockItem sees the same item again each time; it
        // reacts only to the first unlock.
        if (currentScore >= 1000) {
            unlockItem(84);
        }
        if (currentScore >= 1500) {
            unlockItem(74);
        }
        if (currentScore >= 2500) {
            unlockItem(130);
        }
        if (currentScore >= 7500) {
            unlockItem(131);
        }
        // Only one level step is taken per call, even when the score jumps past several targets.
        // For example, nextBonusScore 600 and a score of 1500 advance once and move the target to
        // 1200, which the next call meets again.
        if (bonusEnabled && currentScore >= nextBonusScore) {
            nextBonusScore += 600;
            advanceLevelWithFade();
        }
    }

    /**
     * Shield charges are capped at frameCount, 3 at start; false means the pickup added nothing.
     */
    private static boolean tryAddShieldCharge() {
        if (shieldCharges >= frameCount) {
            return false;
        }
        ++shieldCharges;
        return true;
    }

    /**
     * For example, -1 becomes 255. initSinTables uses it to read big-endian bytes.
     */
    private static int toUnsigned(byte value) {
        int result = value;
        if (value < 0) {
            result = 256 + value;
        }
        return result;
    }

    /**
     * Returns the point at the given angle in degrees and radius from (x, y), with y growing
     * downward. The angle is first folded into 0..359. For example, angle 90 with radius 10 gives
     * y - 10, since sinTable[720] is 32768 and 10 * 32768 >> 15 is 10.
     */
    private static int[] rotatePoint(int x, int y, int angle, int radius) {
        int degrees;
        for (degrees = angle; degrees < 0; degrees += 360) {
        }
        while (degrees >= 360) {
            degrees -= 360;
        }
        int newY = y - (radius * sinTable[degrees << 3] >> 15);
        // The cosine is read as the sine of the angle plus 90 degrees, folded back below 360.
        int cosine = (degrees += 90) >= 360 ? degrees - 360 : degrees;
        return new int[]{x + (radius * sinTable[cosine << 3] >> 15), newY};
    }

    /**
     * fastMode marks frames where slot 4 runs band 16 while slot 3 is on band 13, or still on
     * frame 0 of band 15. drawHud then leaves slot 3 to be drawn inside drawCompositeSprite.
     */
    private static void updateFastMode() {
        fastMode = false;
        if (animState[4][0] == 16 && (animState[3][0] == 13 || animState[3][0] == 15 && animState[3][1] == 0)) {
            fastMode = true;
        }
    }

    /**
     * Only a score above highScore does anything: it becomes the new best and is saved at once.
     * From threshold (100 at start) upward, a blocking prompt in mode 17 asks whether to run
     * loadMenu, which repeats while KeyHandler.state is 1. menuMode is restored afterwards.
     */
    private static void checkRecord() {
        if (currentScore <= highScore) return;
        highScore = currentScore;
        MathUtil.saveRecords("NLHDOG_rec");
        if (currentScore < threshold) {
            return;
        }
        recordPromptOpen = true;
        byte savedMode = menuMode;
        commandCode = 0;
        KeyHandler.cursor = 0;
        resetFrameFlags();
        infoLines = new String[2][];
        infoHeights = new int[2];
        int i = 0;
        while (i < 2) {
            // Two text blocks from textTable[11] are wrapped to the screen width minus two
            // borders. Their heights are kept for the layout in drawRecordSubmitPrompt.
            infoLines[i] = MathUtil.storage.wrapText(textTable[11][i], fonts[defaultFont], screenWidth - (borderWidth << 1), true);
            if (infoLines[i] != null) {
                infoHeights[i] = fonts[defaultFont].getHeight() * infoLines[i].length;
            }
            ++i;
        }
        menuMode = 17;
        while (menuMode == 17) {
            try {
                NET_Lizard.current.waitFrame();
                switch (commandCode) {
                    case 35: 
                    case 54: 
                    case -7: 
                    case -4: {
                        confirmed = false;
                        menuMode = 0;
                        commandCode = 0;
                        break;
                    }
                    case 53: 
                    case 52: 
                    case -6: 
                    case -5: 
                    case -3: {
                        confirmed = true;
                        menuMode = 0;
                        commandCode = 0;
                    }
                }
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
        if (confirmed) {
            do {
                loadMenu();
            } while (KeyHandler.state == 1);
        }
        menuMode = savedMode;
        recordPromptOpen = false;
    }

    private static boolean setClipRect(Graphics graphics, int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
        // The rectangle is clipped to the region (clipX, clipY, clipWidth, clipHeight). False means
        // nothing is visible.
        // Example: (-5, 10, 20, 8) in (0, 0, 100, 100) sets the clip to (0, 10, 15, 8).
        if (x >= screenWidth || y >= screenHeight) return false;
        if (x + width < 0) return false;
        if (y + height < 0) return false;
        if (x < clipX) {
            width -= clipX - x;
            x = clipX;
        }
        if (y < clipY) {
            height -= clipY - y;
            y = clipY;
        }
        if (x + width > clipX + clipWidth) {
            width = clipX + clipWidth - x;
        }
        if (y + height > clipY + clipHeight) {
            height = clipY + clipHeight - y;
        }
        if (width <= 0) return false;
        if (height <= 0) return false;
        graphics.setClip(x, y, width, height);
        return true;
    }

    /**
     * With ignoreCase set, case is ignored for A-Z and the basic Cyrillic block U+0410 to U+044F
     * only; the lower case is 32 above the upper. All other characters must match exactly.
     */
    private static boolean charsMatch(char c, char c2, boolean ignoreCase) {
        if (c == c2) {
            return true;
        }
        if (!ignoreCase) return false;
        if (c >= 'A' && c <= 'Z' && c2 >= 'a' && c2 <= 'z' && c - 65 == c2 - 97) {
            return true;
        }
        if (c >= 'a' && c <= 'z' && c2 >= 'A' && c2 <= 'Z' && c - 97 == c2 - 65) {
            return true;
        }
        if (c >= '\u0410' && c <= '\u042f' && c2 >= '\u0430' && c2 <= '\u044f' && c - 1040 == c2 - 1040 - 32) {
            return true;
        }
        if (c < '\u0430') return false;
        if (c > '\u044f') return false;
        if (c2 < '\u0410') return false;
        if (c2 > '\u042f') return false;
        if (c - 1072 != c2 - 1040) return false;
        return true;
    }

    /**
     * Places pickup points at random inside the play area, at least an eighth of the width from
     * each side and between hudY and the soft-key strip, and starts animState slot 6 + i on band
     * 24 for each. When band 24 ends, updateSprites calls back with that index, so a burst point
     * reappears up to five more times.
     */
    private static void spawnEntities(int index) {
        int margin = screenWidth >> 3;
        if (pickupX == null) {
            pickupX = new int[5];
            pickupY = new int[5];
        }
        if (spawnCounts == null) {
            spawnCounts = new int[5];
        }
        int count = 0;
        // A negative index starts a fresh burst of 3 to 5 entries, each allowed 5 respawns; the
        // count must not exceed 5, the array size. A non-negative index respawns only that entry
        // while it has respawns left.
        if (index < 0) {
            count = MathUtil.random(3, 5);
            int i = 0;
            while (i < count) {
                spawnCounts[i] = 5;
                ++i;
            }
        } else {
            if (spawnCounts[index] <= 0) {
                return;
            }
            spawnCounts[index]--;
        }
        int slot = index >= 0 ? index : 0;
        int end = index >= 0 ? slot + 1 : count;
        playSoundEffect(5);
        while (slot < end) {
            pickupX[slot] = MathUtil.random(margin, screenWidth - margin);
            pickupY[slot] = MathUtil.random(hudY, screenHeight - softKeyFrameHeight);
            setSlot(6 + slot, 24);
            ++slot;
        }
    }

    private static void computeMaxSizes() {
        // A non-null flyingBonus marks the maxima as computed. releaseResources clears it, but
        // maxWidth and maxHeight are never reset, so they only grow.
        if (flyingBonus != null) {
            return;
        }
        int count = flyingBonusTypes.length;
        flyingBonus = new int[4];
        int i = 0;
        while (i < count) {
            if (maxWidth < spriteFrameWidth[flyingBonusTypes[i]]) {
                maxWidth = spriteFrameWidth[flyingBonusTypes[i]];
            }
            if (maxHeight < spriteFrameHeight[flyingBonusTypes[i]]) {
                maxHeight = spriteFrameHeight[flyingBonusTypes[i]];
            }
            ++i;
        }
    }

    /**
     * Loads one sprite sheet by image index and returns true only when the image is present
     * afterwards. Group 2 is the in-game set: it is refused in low-memory mode, and sheets 29 and
     * 30 need sheet 28, so without 28 all three are cleared.
     */
    public static final boolean loadSprite(int group, int index) {
        if (spriteImages == null) {
            spriteImages = new Image[spriteImageCount];
        }
        if (lowMemory && group == 2) {
            return false;
        }
        switch (group) {
            case 2: {
                switch (index) {
                    case 29: 
                    case 30: {
                        if (spriteImages[28] == null) {
                            spriteImages[30] = null;
                            spriteImages[29] = null;
                            spriteImages[28] = null;
                            return false;
                        }
                    }
                }
            }
        }
        String prefix = MathUtil.decode(speedTable);
        try {
            spriteImages[index] = MathUtil.loadImage(prefix + index + MathUtil.decode(altSuffixIds));
            if (!debugEnabled) return spriteImages[index] != null;
            System.out.println("spr_f_" + index);
            return spriteImages[index] != null;
        } catch (OutOfMemoryError outOfMemoryError) {
            // Other groups just return false. The recursion ends because each branch frees
            // something before it retries, and the last branch returns false.
            switch (group) {
                case 2: {
                    // free other cached images one at a time and retry
                    if (backgroundTileImage != null) {
                        backgroundTileImage = null;
                        return loadSprite(group, index);
                    }
                    if (cloudImages != null) {
                        int length = cloudImages.length;
                        for (int i = 0; i < length; ++i) {
                            if (cloudImages[i] == null) continue;
                            cloudImages[i] = null;
                            return loadSprite(group, index);
                        }
                    }
                    if (fonts[mainFontIndex].image != null && mainFontIndex != defaultFont) {
                        releaseMainFontImage();
                        return loadSprite(group, index);
                    }
                    switch (index) {
                        case 28: 
                        case 29: 
                        case 30: {
                            spriteImages[30] = null;
                            spriteImages[29] = null;
                            spriteImages[28] = null;
                        }
                        default: {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Loads a sheet without loadSprite's group checks. Only Exception is caught, so an
     * OutOfMemoryError reaches the caller. For screens 9 and 10, a missing sheet is replaced by
     * the next index, for example 15 by 16; 16, 19 and 22 are not in the lists, so this goes at
     * most one step.
     */
    private static void loadSpriteQuiet(int group, int index) {
        if (spriteImages == null) {
            spriteImages = new Image[spriteImageCount];
        }
        String prefix = MathUtil.decode(speedTable);
        try {
            spriteImages[index] = MathUtil.loadImage(prefix + index + MathUtil.decode(altSuffixIds));
            if (debugEnabled) {
                System.out.println("spr_n_" + index);
            }
        } catch (Exception exception) {
        }
        // a missing sprite falls back to the next index
        switch (group) {
            case 9: {
                switch (index) {
                    case 15: 
                    case 21: {
                        if (spriteImages[index] != null) break;
                        loadSpriteQuiet(group, index + 1);
                    }
                }
                break;
            }
            case 10: {
                switch (index) {
                    case 15: 
                    case 18: 
                    case 21: {
                        if (spriteImages[index] != null) break;
                        loadSpriteQuiet(group, index + 1);
                    }
                }
            }
        }
    }

    /**
     * Particle fields: [0] effect image index, [1] and [2] centre, [3] orbit radius, [4] inner
     * radius, [5] phase, [6] angle, [7] signed angle step, [8] and [9] velocity, [10] 0 while
     * growing. Front particles orbit the rectangle's centre within half its size. Background
     * particles start at size 1 at random over the screen, with a velocity that is not zero on
     * both axes when 16 tries allow.
     */
    private static void updateParticles(int x, int y, int width, int height, boolean spawnFront) {
        int refill = 0;
        if (particleData == null) {
            particleData = new int[16][12];
            refill = 1;
        }
        int start = 0;
        if (!spawnFront) {
            start = drawStart;
        }
        if (particleData[start][0] <= 0) {
            refill = 1;
        }
        if (!spawnFront && refill == 0) {
            return;
        }
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        int midX = x + halfWidth;
        int midY = y + halfHeight;
        // Front orbits use 7/16 of the rectangle height; for example, height 32 gives radius 14
        // and inner radius 3.
        int size = height * 7 >> 4;
        // With spawnFront set, only slots below drawStart are refilled around the centre of the
        // given rectangle. Without spawnFront, slots from drawStart to 15 are refilled only when
        // freshly allocated or when the first of them has particle[0] at 0 or below.
        for (int i = start; i < particleData.length && (i < drawStart || refill != 0 && !spawnFront); ++i) {
            int[] particle = particleData[i];
            particle[0] = 0;
            if (effectImages != null) {
                particle[0] = MathUtil.random(0, effectImages.length - 1);
            }
            particle[1] = midX + random.nextInt() % halfWidth;
            particle[2] = midY + random.nextInt() % halfHeight;
            particle[3] = size;
            particle[4] = size >> 2;
            if (particle[4] < 1) {
                particle[4] = 1;
            }
            particle[5] = Math.abs(random.nextInt() % 360);
            particle[6] = Math.abs(random.nextInt() % 360);
            particle[7] = 6 + Math.abs(random.nextInt() % 10);
            if (Math.abs(random.nextInt() % 100) < 50) {
                particle[7] = -particle[7];
            }
            particle[8] = 0;
            particle[9] = 0;
            particle[10] = 0;
            particle[10] = 1;
            if (i >= drawStart) {
                particle[3] = 1;
                particle[4] = 1;
                particle[5] = 0;
                particle[7] = 10 + Math.abs(random.nextInt() % 4);
                if (Math.abs(random.nextInt() % 100) < 50) {
                    particle[7] = -particle[7];
                }
                particle[8] = random.nextInt() % 2;
                particle[9] = -2 - Math.abs(random.nextInt() % 4);
                particle[1] = (screenWidth >> 1) + random.nextInt() % (screenWidth >> 1);
                particle[2] = (screenHeight >> 1) + random.nextInt() % (screenHeight >> 1);
                particle[3] = 1;
                particle[4] = 1;
                particle[10] = 1;
                int tries = 0;
                do {
                    particle[8] = random.nextInt() % 3;
                    particle[9] = random.nextInt() % 3;
                } while (particle[8] == 0 && particle[9] == 0 && ++tries < 16);
            }
        }
    }

    /**
     * Builds sinTable from the 720-entry quarter wave in the "sin" resource, then the reciprocal
     * table. It runs once, guarded by sinLoaded, which drawParticles also checks before drawing.
     */
    private static void initSinTables() {
        if (sinLoaded) {
            return;
        }
        sinLoaded = true;
        byte[] data = MathUtil.storage.readBytes("sin", -1);
        // quarter wave stored as big-endian 16-bit values
        int[] quarter = new int[721];
        int pos = 0;
        int k = 0;
        while (k < 720) {
            quarter[k] = 256 * toUnsigned(data[pos]) + toUnsigned(data[pos + 1]);
            pos += 2;
            ++k;
        }
        // The 90-degree value is not in the resource: 65536 halves to 32768, which is 1 in this
        // table.
        quarter[720] = 65536;
        k = 0;
        while (k < quarter.length) {
            // Rounds each value to half, so the table holds sines in 1.15 fixed point.
            quarter[k] = quarter[k] >= 0 ? quarter[k] + 1 : quarter[k] - 1;
            quarter[k] = quarter[k] >> 1;
            ++k;
        }
        sinTable = new int[2880];
        sinReciprocalTable = new int[2880];
        k = 0;
        int i = 0;
        // The four quadrants: rising values, the same values mirrored, then both of these negated.
        while (i < 720) {
            sinTable[i] = quarter[k++];
            ++i;
        }
        int limit = Integer.MAX_VALUE;
        long reciprocal = 0L;
        i = 720;
        while (i < 1440) {
            sinTable[i] = quarter[k--];
            ++i;
        }
        i = 1440;
        while (i < 2160) {
            sinTable[i] = -quarter[k++];
            ++i;
        }
        i = 2160;
        while (i < 2880) {
            sinTable[i] = -quarter[k--];
            ++i;
        }
        // rounded reciprocals of the sine values, clamped to the int range
        k = 0;
        while (k < sinTable.length) {
            // For example, a sine of 32768 gives (2^31 + 16384) / 32768 = 65536, which is 1.0 in
            // 16.16; a zero sine stores 524288.
            reciprocal = sinTable[k] == 0 ? 524288L : (0x80000000L + (Math.abs(sinTable[k]) >> 1)) / sinTable[k];
            if (reciprocal > limit) {
                reciprocal = limit;
            }
            if (reciprocal < -limit) {
                reciprocal = -limit;
            }
            sinReciprocalTable[k] = (int)reciprocal;
            ++k;
        }
    }

    private static void loseLife() {
        if (lives <= 0) {
            return;
        }
        lives--;
        int bounce = 5;
        switch (layoutMode) {
            case 0: {
                bounce = 2;
            }
        }
        // Slots fill from the front as the counter drops. With maxLives = 4, the first call
        // writes index 0 and the next writes index 1.
        lifeBounce[maxLives - lives - 1] = bounce;
    }

    /**
     * Removes the last occurrence of code among the entries from index 4 on and lowers the count
     * in byte 2; an absent code returns the same array. For example, {0, -1, 3, 0, 5, 6, 7}
     * without 6 becomes {0, -1, 2, 0, 5, 7}.
     */
    private static byte[] removeCode(byte[] codes, int code) {
        int pos = -1;
        for (int i = 4; i < codes.length; ++i) {
            if (codes[i] != code) continue;
            pos = i;
        }
        if (pos == -1) {
            return codes;
        }
        byte[] shrunk = new byte[codes.length - 1];
        System.arraycopy(codes, 0, shrunk, 0, pos);
        shrunk[2]--;
        System.arraycopy(codes, pos + 1, shrunk, pos, shrunk.length - pos);
        return shrunk;
    }

    /**
     * True when a charge absorbed the hit; handleCaughtActor treats false as a fatal hit.
     */
    private static boolean tryUseShieldCharge() {
        if (shieldCharges <= 0) {
            return false;
        }
        shieldCharges--;
        if (shieldCharges >= 0) return true;
        shieldCharges = 0;
        return true;
    }

    /**
     * Sleeps for what is left of the budget after elapsed; an interruption just ends the wait.
     */
    private static void sleepRemaining(long budget, long elapsed) {
        if (elapsed >= budget) return;
        try {
            Thread.sleep(budget - elapsed);
            return;
        } catch (Exception exception) {
        }
    }

    private static void resetState() {
        highScore = 0;
        longestElapsedTime = 0L;
        topCombo = 0;
        kind10PickupCount = 0;
        showPressed = false;
    }

    public static void clearSprites() {
        int row = 0;
        // Needs spriteImages allocated; every index in the first levelTotal rows of stageSpriteIds
        // is released.
        while (row < levelTotal) {
            int col = 0;
            while (col < stageSpriteIds[row].length) {
                spriteImages[stageSpriteIds[row][col]] = null;
                ++col;
            }
            ++row;
        }
    }

    private static void releaseMainFontImage() {
        if (defaultFont == mainFontIndex) {
            return;
        }
        fonts[mainFontIndex].image = null;
    }

    private static void releaseResources() {
        animState = null;
        digitStripImage = null;
        actorTable = null;
        cursorImage = null;
        flyingBonus = null;
        hitLineImage = null;
        hintImage = null;
        flyingBonus = null;
        backgroundImages = null;
        counterIcons = null;
        cloudImages = null;
        cloudTable = null;
        buttonImage = null;
        softKeyPressedImage = null;
        softKeyImage = null;
    }

  private static void drawItemList(Graphics g) {
    BitmapFont f;
    f = fonts[mainFontIndex].image != null ? fonts[mainFontIndex] : fonts[defaultFont];

    int itemHeight, titleWidth;
    if ((itemHeight = f.getHeight()) < cellHeight2)
      itemHeight = cellHeight2;
    titleWidth = f.stringWidth(awardTexts[0][0]) + (borderWidth << 1);
    var halfTitleWidth = titleWidth >> 1;
    var halfItemHeight = itemHeight >> 1;

    // 배경색 설정
    clearScreen(g, 0x2d3984);

    // 제목 그리기
    drawBackgroundParticles(g);

    // 열린 항목 개수 세기
    int count = unlockFlags.length - 1;
    int x = 0;
    // Slot 0 of unlockFlags, itemSprites and awardTexts is not a list item, so items run from 1 and
    // count excludes slot 0.
    for (int i = 1; i < unlockFlags.length; i++) {
      if (unlockFlags[i] > 0) {
        x++;
      }
    }

    // 제목 그리기
    switch (layoutMode) {
      case 0:
      case 1:
      case 3:
        fonts[mainFontIndex].drawString(g, awardTexts[0][0], 5, halfItemHeight, 6);
        break;

      default:
        drawFramedBox(g, halfTitleWidth, halfItemHeight, titleWidth, itemHeight, false);
        fonts[fontIndex].drawString(g, awardTexts[0][0], halfTitleWidth, halfItemHeight, 3);
        break;
    }
    // 진척도 표시
    f.drawString(g, x + "/" + count, screenWidth - 5, halfItemHeight, 10);

    // 스크롤바 폭
    int scrollBarWidth = 4, arrowIndex = 0;
    if (MathUtil.arrowImages != null && MathUtil.arrowImages[arrowIndex] != null && scrollBarWidth < MathUtil.arrowImages[arrowIndex].getWidth()) {
      scrollBarWidth = MathUtil.arrowImages[arrowIndex].getWidth();
    }
    int scrollBarX = screenWidth - scrollBarWidth;

    // 스크롤바 위 화살표
    MathUtil.drawArrow(g, 0, scrollBarX + (scrollBarWidth >> 1), listY + MathUtil.arrowInset,
        MathUtil.arrowColor, MathUtil.arrowBorderColor, false);

    // 스크롤바 아래 화살표
    MathUtil.drawArrow(g, 1, scrollBarX + (scrollBarWidth >> 1), listY + listHeight - MathUtil.arrowInset,
        MathUtil.arrowColor, MathUtil.arrowBorderColor, false);

    // 스크롤바 길이
    var scrollH = listHeight;
    var scrollY = listY;
    // With arrow images, the track loses arrowInset + 2 at each end. For example, listHeight 200
    // and inset 6 give scrollH 184, starting 8 px lower.
    if (MathUtil.arrowImages != null && MathUtil.arrowImages[arrowIndex] != null) {
      scrollH -= (MathUtil.arrowInset + 2) << 1;
      scrollY += MathUtil.arrowInset + 2;
    }

    // 스크롤바 높이
    var barHeight = scrollH >> 2;
    if (barHeight < 1) {
      barHeight = 1;
    }

    // 스크롤바 Y 위치
    var barY = scrollY + (scrollIndex * (scrollH - barHeight) / Math.max(1, listItemCount - visibleRows));
    // barY above maps scrollIndex 0 to the track top and scrollIndex listItemCount - visibleRows to
    // scrollY + scrollH - barHeight.
    var barX = scrollBarX + (scrollBarWidth >> 1) - 2;
    g.setColor(0xffffff);
    g.fillRect(barX, barY + 1, 1, barHeight - 2);
    g.fillRect(barX + 1, barY, 1, barHeight);

    g.setColor(0xccf1ff);
    g.fillRect(barX + 2, barY, 1, barHeight);

    g.setColor(0x99e2ff);
    g.fillRect(barX + 3, barY + 1, 1, barHeight - 2);

    // 선택
    if (isPointerIn(0, listY, screenWidth, listHeight)) {
      if (dragOffset == 0)
        selectedIndex = (pressY - listY) / rowHeight;
      dragOffset = pointerY - pressY;
      var hiddenAboveHeight = scrollIndex * rowHeight;
      var remainingRowsHeight = (listItemCount - scrollIndex) * rowHeight;
      // dragOffset is clamped to [listHeight - (listItemCount - scrollIndex) * rowHeight,
      // scrollIndex * rowHeight]. For example, with scrollIndex 2, rowHeight 40, listItemCount 10
      // and listHeight 200, the range is -120..80.
      if (dragOffset > hiddenAboveHeight)
        dragOffset = hiddenAboveHeight;
      if (dragOffset < -remainingRowsHeight + listHeight)
        dragOffset = -remainingRowsHeight + listHeight;
    } else {
      if (dragOffset != 0) {
        var dy = dragOffset / rowHeight;
        scrollIndex += dy;
        if (scrollIndex < 0)
          scrollIndex = 0;
        if (scrollIndex > listItemCount - visibleRows)
          scrollIndex = listItemCount - visibleRows;
        selectedIndex -= dy;
        if (selectedIndex < 0)
          selectedIndex = 0;
        if (selectedIndex >= visibleRows)
          selectedIndex = visibleRows - 1;
      }
      dragOffset = 0;
    }
    var index = 1;
    var locked = 1;
    var offsetY = listY;
    var halfRowHeight = rowHeight >> 1;
    var y = offsetY + halfRowHeight;
    for (x = 0; x < scrollIndex; x++)
      y -= maxIconHeight;
    y += dragOffset;
    g.setClip(0, listY, screenWidth, listHeight);
    for (int i = 0; i < listItemCount; i++) {
      if ((y + halfRowHeight) >= listY && y - halfRowHeight <= listY + listHeight) {
        x = i + 1;
        // 잠김 여부 / 아이콘
        var rowLocked = unlockFlags[x] == 0 ? 1 : 0;
        var icon = rowLocked != 0 ? itemSprites[0] : itemSprites[x];

        int w = textWidth - 10;
        if (i == (selectedIndex + scrollIndex)) {
          index = x;
          locked = rowLocked;

          fillRectAlpha(g, 0, y - (rowHeight >> 1), screenWidth, rowHeight, 0xffffff, 128);
        }

        // 아이콘 이미지가 없으면 대체 스프라이트 사용
        if (spriteImages[spriteImageIds[icon]] == null) {
          if (spriteImageIds[icon] == 15) {
            icon += 11;
          } else if (spriteImageIds[icon] == 21) {
            icon += 4;
          }
        }

        drawSprite(g, icon, listX + (maxIconWidth >> 1) - (spriteFrameWidth[icon] >> 1), y
            - (spriteFrameHeight[icon] >> 1));

        // 레벨 이름
        var textX = listX + maxIconWidth + iconGap;
        var fontHeight = f.getHeight();
        MathUtil.drawTextBox(g, f, awardTexts[x][0], textX, y - (rowHeight >> 1), w,
            rowHeight, i == (selectedIndex + scrollIndex), textX, y - (fontHeight >> 1), 20);

        // 탭으로 항목 선택
        if (isTapIn(0, y - (rowHeight >> 1), screenWidth, rowHeight)
            && isTapIn(0, listY, screenWidth, listHeight)
            && MathUtil.abs(pointerY - pressY) < 10) {
          selectedIndex = i - scrollIndex;
          updateScreenOffset();

          mediumVibrationRequest = true;
        }
      }

      y += rowHeight;
    }

    // 드래그 상태
    if (isPointerIn(0, listY, screenWidth, listHeight))
      dragOffset = pressY - pointerY;
    g.setClip(0, 0, screenWidth, screenHeight);

    // 푸터(설명 부분)
    var footerY = screenHeight - footerHeight;
    g.setColor(0xffffff);
    g.fillRect(0, footerY, screenWidth, footerHeight);
    drawTiledStrip(g, 0, footerY, screenWidth);

    // 잠김 여부에 따른 설명 표시
    var column = locked != 0 ? 2 : 1;
    var text = awardTexts[index][column];
    if (column == 2) {
      text += ". " + textTable[14][0] + " " + statText(index);
    }

    // 푸터 폭
    var startX = screenWidth - (sideWidth >> 2) - sideWidth;
    var bottom = listY + listHeight;

    // 포인터 상태 여부
    if (isPointerIn(0, bottom, screenWidth, screenHeight - bottom)) {
      // While the footer is held, the text scroll position at touch-down is kept in
      // footerScrollStart and the drag is added to it. Leaving the footer clears both.
      if (scrollDelta == 0)
        footerScrollStart = MathUtil.textScroll;
      scrollDelta = dragCurrentY - dragStartY;
      MathUtil.textScroll = footerScrollStart + scrollDelta;
    } else if (scrollDelta != 0 || footerScrollStart != 0) {
      footerScrollStart = scrollDelta = 0;
    }

    // 설명
    // The device font draws in the current colour, which is still the footer's white.
    g.setColor(0x2D3984);
    MathUtil.drawTextBox(g, fonts[defaultFont], text, 0, footerY, startX, footerHeight,
        true, 0 + (startX >> 1), footerY + (footerHeight >> 1)
            - (fonts[defaultFont].baseHeight >> 1), 17, scrollDelta == 0);
    drawSides(g, -1, 3);
  }

  private static void drawFixedIcon(Graphics g, int type, int x, int y) {
    var id = animState[type][0];
    if (id == 0)
      return;
    drawCompositeSprite(g, bandTable[id][0] + animState[type][1], x, y, true);
  }

  public static void drawCompositeSprite(Graphics g, int index, int x, int y, boolean skipTail) {
    if (compositeFrameParts == null)
      return;

    int s = 0, noLift = 0, randomTile = 0;
    int rowStart = firstRow, rowEnd = firstRow + variantCount - 1;

    if (bandTable[24][0] <= index && bandTable[24][0] + bandTable[24][1] > index) {
      s = 1;
    }
    if (bandTable[19][0] <= index && bandTable[19][0] + bandTable[19][1] > index) {
      noLift = 1;
    }
    if (bandTable[25][0] <= index && bandTable[25][0] + bandTable[25][1] > index) {
      noLift = 1;
    }

    // 앞부분 또는 마지막 6개 값(3개 항목)만 그림
    var parts = compositeFrameParts[index];
    var i = 0;
    var count = parts.length;
    // parts holds (x, y, tile) triples. With skipTail set, everything but the last six values is
    // drawn; otherwise only those six, i.e. the final two triples.
    if (skipTail)
      count -= 6;
    else
      i = count - 6;
    while (i < count) {
      var vx = parts[i++];
      var vy = parts[i++];
      var tile = parts[i++];

      if (tile == 255 || tile == 0)
        continue;

      if (s != 0) {
        var extraTile = MathUtil.random(rowStart, rowEnd);

        randomTile = MathUtil.random(rowStart, rowEnd);

        drawSprite(g, s != 0 ? extraTile : tile, x + (vx << 1), y - (vy << 1));
      }

      if (fastMode) {
        switch (tile) {
          case 24:
            drawFixedIcon(g, 3, x, y);
            break;
          case 4:
            drawFixedIcon(g, 3, x, y);
            break;
          case 26:
            drawFixedIcon(g, 3, x, y);
            break;
          case 34:
            drawFixedIcon(g, 3, x, y);
            break;
          default:
            break;
        }
      }

      switch (layoutMode) {
        case 0:
        case 1:
          switch (tile) {
            case 202:
            case 201:
              if (noLift == 0)
                vy += 12;
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
      drawSprite(g, s != 0 ? randomTile : tile, x + vx, y - vy);
    }
  }

  private static void drawFixedIconTrailingParts(Graphics g, int type, int x, int y) {
    var id = animState[type][0];
    if (id == 0)
      return;
    drawCompositeSprite(g, bandTable[id][0] + animState[type][1], x, y, false);
  }

  private static void drawFloatingItems(Graphics g) {
    if (actorTable == null)
      return;
    {
      if (resultsScreenShown)
        return;
    }

    for (int i = 0; i < actorCount; i++) {
      if (actorTable[i][0] == 0) {
        continue;
      }

      var x = actorTable[i][3] + actorTable[i][5];
      var y = actorTable[i][4];
      if (actorTable[i][7] > 0) {
        x += MathUtil.toInt(actorTable[i][8]);
        y += MathUtil.toInt(actorTable[i][9]);
      }
      drawCompositeSprite(g, calcTileIndex(actorTable[i]), x, y, true);
    }
  }

  // 배경 레이어를 가로로 반복해서 그림
  private static void drawBackgroundLayers(Graphics g) {
    if (cloudTable != null && cloudImages != null) {
      for (int i = 0; i < cloudImageCount; i++) {
        var layer = cloudTable[i];
        if (cloudImages[layer[0]] != null) {
          var x = MathUtil.toInt(layer[1]);
          var y = layer[2];
          var step = layer[4];
          for (; x < screenWidth; x += step) {
            g.drawImage(cloudImages[layer[0]], x, y, 6);
          }
        }
      }
    }
  }

  // 이미지를 가로로 이어 붙여 띠를 그림
  private static void drawTiledStrip(Graphics g, int x, int y, int width) {
    if (stripImage == null)
      return;
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int tileWidth = stripImage.getWidth();
    int tileHeight = stripImage.getHeight();
    g.setClip(x, y - tileHeight, width, tileHeight);
    for (; x < width; x += tileWidth) {
      g.drawImage(stripImage, x, y, 36);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  // 오른쪽 끝에서 왼쪽으로 숫자 문자열을 그리고 마지막 x를 돌려줌
  private static int drawNumberText(Graphics g, String text, int x, int y) {
    byte font = fonts[mainFontIndex].image != null ? mainFontIndex : defaultFont;
    if (digitStripImage != null) {
      y -= digitHeight;
    }
    for (int i = text.length() - 1; i >= 0; i--) {
      if (digitStripImage == null) {
        char ch = text.charAt(i);
        x -= fonts[font].drawChar(g, ch, x, y, 10);
        x -= 2;
      } else {
        x -= charWidth;
        char ch = text.charAt(i);
        int digit = ch - '0';
        if (ch == '/') {
          digit += 12;
        }
        // The clip shows one charWidth cell. The strip is shifted left by that digit's offset so
        // only its glyph falls inside the cell.
        g.setClip(x, y, charWidth, digitHeight);
        if (digit >= 0 && digit < digitOffsets.length) {
          g.drawImage(digitStripImage, x - digitOffsets[digit], y, 20);
        } else if (ch == ':') {
          fonts[font].drawString(g, ":", x + (charWidth >> 1), y + digitHeight, 33);
        }
      }
    }
    g.setClip(0, 0, screenWidth, screenHeight);
    return x;
  }

  // 잠시 13번 화면 상태로 다시 그린 뒤 대기
  private static void repaintAndWait() {
    byte savedMode = menuMode;
    menuMode = 13;
    NET_Lizard.canvas.waitFrame();
    menuMode = savedMode;
    try {
      Thread.sleep(2500L);
    } catch (Exception e) {
      // 대기 중단은 무시
    }
  }

  // 좌우 화살표로 값을 고르는 옵션 화면
  private static void drawOptionSelector(Graphics g) {
    clearScreen(g, 2864871);
    var label = textTable[17][0];
    var option = textTable[17][selectedLevel + 1];
    var top = maxRowHeight;
    var boxHeight = cellHeight2;
    var labelWidth = fonts[defaultFont].stringWidth(label) + (borderWidth << 1);
    var x = centerX;
    var labelY = selectedItem + (boxHeight >> 1);
    var labelX = x + MathUtil.toInt(swingOffset);
    drawFramedBox(g, labelX, labelY, labelWidth, boxHeight, false);
    fonts[defaultFont].drawString(g, label, labelX, labelY, 3);

    int optionWidth;
    if ((optionWidth = fonts[defaultFont].stringWidth(option) + (borderWidth << 1)) < centerX) {
      optionWidth = centerX;
    }
    var bottom = hudY;
    switch (layoutMode) {
      case 3:
        if (screenWidth != 640) {
          bottom -= maxColHeight >> 1;
        }
        break;
      default:
        break;
    }
    var optionY = boxHeight + (bottom - top - boxHeight >> 1);
    MathUtil.drawArrow(g, 2, x - (optionWidth >> 1) - 5, optionY, MathUtil.arrowColor,
        MathUtil.arrowBorderColor, true, MathUtil.arrowInset);
    MathUtil.drawArrow(g, 3, x + (optionWidth >> 1) + 5, optionY, MathUtil.arrowColor,
        MathUtil.arrowBorderColor, true, MathUtil.arrowInset);
    drawFramedBox(g, x, optionY, optionWidth, boxHeight, true);
    fonts[defaultFont].drawString(g, option, x, optionY, 3);
    drawHud(g);

    // 화면 왼쪽/오른쪽 절반 탭
    if (isTapIn(0, 0, centerX, screenHeight)) {
      commandCode = -3;
      shortVibrationRequest = true;
    }
    if (isTapIn(centerX, 0, centerX, screenHeight)) {
      commandCode = -4;
      shortVibrationRequest = true;
    }
    drawSides(g, 2, -1);
  }

  private static void drawMarkers(Graphics g) {
    if (resultsScreenShown)
      return;
    if (markerX != null && markerY != null) {
      for (int i = 0; i < 1; i++) {
        drawFixedIcon(g, 5, markerX[0], markerY[0]);
      }
    }
    if (pickupX != null && pickupY != null) {
      // pickupX and pickupY need at least five entries, for animState slots 6 to 10.
      for (int i = 0; i < 5; i++) {
        drawFixedIcon(g, 6 + i, pickupX[i], pickupY[i]);
      }
    }
  }

  // 화면 아래 좌/우 버튼을 그리고 누르면 명령을 등록
  private static void drawSideButton(Graphics g, int side, int bottomGap, int touchTop) {
    int x = 0;
    int y = 0;
    int touchX = 0;
    int command = 0;
    int frameX = 0;
    switch (side) {
      case 0:
        x = screenEdgeMargin - getTimerValue(footTimer) - buttonPressShift[0];
        y = screenHeight - bottomGap - sideButtonHeight + buttonPressShift[0];
        touchX = 0;
        command = 52;
        frameX = 0;
        break;
      case 1:
        x = screenWidth - screenEdgeMargin + getTimerValue(footTimer) - buttonWidth + buttonPressShift[1];
        y = screenHeight - bottomGap - sideButtonHeight + buttonPressShift[1];
        touchX = centerX;
        command = 54;
        frameX = buttonWidth;
        break;
      default:
        break;
    }
    if (extraLane && activeSide != side)
      return;
    if (buttonImage != null) {
      g.setClip(x, y, buttonWidth, sideButtonHeight);
      g.drawImage(buttonImage, x - frameX, y, 20);
    } else {
      g.setColor(0xffffff);
      g.fillArc(x, y, buttonWidth, sideButtonHeight, 0, 360);
      g.setColor(0x98d1e3);
      g.fillArc(x + 4, y + 4, buttonWidth - 8, sideButtonHeight - 8, 0, 360);
    }
    if (isPressIn(touchX, touchTop, centerX, screenHeight - touchTop) && !sideButtonHeld && !defeated) {
      sideButtonHeld = true;
      commandCode = command;
      shortVibrationRequest = true;
    }
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  private static void drawGameScene(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    clearScreen(g, 0x95ceff);
    drawBackgroundLayers(g);
    // Layers are painted back to front, and pauseMenuOpen stops after the scrolling layers.
    if (pauseMenuOpen)
      return;
    drawTutorTip(g);
    drawMarkers(g);
    drawHud(g);
    drawFloatingItems(g);
    drawBestScoreNotice(g);
    drawSprites(g);
    drawGetReadyPrompt(g);
    drawNewAwardNotice(g);
    drawNewRecordNotice(g);
    drawStatusBar(g);
    // 오버레이 표시 중 아무 곳이나 탭
    if (resultsScreenShown && isTapIn(0, 0, screenWidth, screenHeight)) {
      commandCode = 53;
      mediumVibrationRequest = true;
    }
    drawResultsOverlay(g);
  }

  public static void drawBackgroundParticles(Graphics g) {
    if (effectImages == null)
      return;
    try {
      var cx = screenWidth >> 2;
      var cy = screenHeight;
      var w = screenWidth >> 1;
      var h = screenHeight >> 4;
      drawParticles(g, cx, cy, w, h, false);

      cy = screenHeight >> 1;
      if (cy >= 0) {
        var areaWidth = screenWidth * 3 >> 2;
        var x = (screenWidth >> 1) - (areaWidth >> 1);
        var areaHeight = screenHeight >> 3;
        drawParticlesAt(g, x, cy - (areaHeight >> 1), areaWidth, areaHeight);
      }
    } catch (Exception e) {
      // 그리기 실패는 무시
    }
  }

  private static void drawGetReadyPrompt(Graphics g) {
    {
      if (resultsScreenShown)
        return;
    }
    if (health <= 0 || health == 16)
      return;

    switch (health) {
      case 9:
      case 10:
      case 13:
      case 14:
        return;
    }

    // *Centerize
    var x = centerX;
    var y = hudY + (screenHeight - hudY >> 1);

    if (cursorImage != null) {
      g.drawImage(cursorImage, x, y, 3);
      return;
    }

    fonts[defaultFont].drawString(g, textTable[15][0], x, y, 3);
  }

  public static void drawHud(Graphics g) {
    {
      if (resultsScreenShown)
        return;
    }
    var x = centerX;
    var baseY = hudY;

    switch (menuMode) {
      case 1:
        switch (layoutMode) {
          case 0:
          case 1:
            return;
          default:
            if (screenWidth == 320 && screenHeight == 240)
              return;
            if (screenWidth == 640)
              return;
            break;
        }

        break;
      case 10:
        switch (layoutMode) {
          case 0:
          case 1:
            return;
          case 3:
            baseY -= maxColHeight >> 1;
            break;
          default:
            break;
        }
        if (screenWidth == 320 && screenHeight == 240)
          return;
        if (screenWidth == 640)
          return;
        break;

      case 11:
        switch (layoutMode) {
          case 3:
            if (screenWidth != 640) {
              baseY -= maxColHeight >> 1;
            }
            break;
        }
        break;
    }
    g.setClip(0, 0, screenWidth, screenHeight);
    var showBubble = true;

    if (menuMode == 2 && isGameOverRunning() && gameOverStep > 2) {
      showBubble = false;
    }

    var y = baseY;
    {
      if (menuMode == 2 && heightTimers != null && heightTimers[0] != 0) {
        y += heightTimers[0];
      } else if (layoutMode != 0 && screenWidth != 640) {
        switch (menuMode) {
          case 1:
          case 10:
          case 11:
            y += MathUtil.toInt(swingOffset);
            // bounceOffset decays by scrollOffset each frame and stops at 0.
            if (bounceOffset > 0) {
              y += bounceOffset;

              bounceOffset -= scrollOffset;
              if (bounceOffset < 0)
                bounceOffset = 0;
            }
            break;
        }
      }
    }

    // Bubble Draw
    if (showBubble) {
      if (spriteImages[9] != null) {
        g.drawImage(spriteImages[9], x, y, 3);
      } else {
        g.setColor(0xffffff);
        if (bubbleSpecs != null) {
          var specCount = bubbleSpecs.length;
          for (int i = 0; i < specCount; i++) {
            var spec = bubbleSpecs[i];
            var dx = spec[0];
            var dy = spec[1];
            var radius = spec[2];
            g.fillArc(x + dx - radius, y - dy - radius, radius << 1, radius << 1, 0, 360);
          }
        }
      }
    }
    // Slot 1 stays at baseY and ignores the bounce and swingOffset offsets.
    drawFixedIcon(g, 1, x, baseY);

    drawSeparatorLines(g);
    y += footerGap;

    updateFastMode();
    drawFixedIcon(g, 2, x, y);
    if (!fastMode)
      drawFixedIcon(g, 3, x, y);
    drawFixedIcon(g, 4, x, y);
    drawFixedIconTrailingParts(g, 2, x, y);
  }
   
   /**
    * Besides drawing, this advances per-frame state: the lifeBounce values and the
    * defeated and sideButtonHeld flags. Calling it twice in one frame runs them twice as fast.
    */
   private static void drawStatusBar(Graphics g)
   {
      if (resultsScreenShown)
         return;
      int hitZoneTop = hitZoneCenterY - (hitZoneHeight >> 1);

      int barHeight = digitHeight;
      // The bar height is the larger of digitHeight and the height of sprite 13.
      if (spriteImages[13] != null)
         if (barHeight < spriteImages[13].getHeight())
            barHeight = spriteImages[13].getHeight();
      int margin = 2;
      int step = spriteImages[10].getWidth();

      switch(layoutMode)
      {
         case 0:
         {
            margin = 0;
            step--;
         }
            break;
      }
      int x = margin;
      int y = margin + (barHeight >> 1);

      // draw health life icons
      for (int i = 0; i < maxLives; i++)
      {
         int lifeIconY = y;
         if (lifeBounce[i] > 0)
         {
            lifeIconY -= lifeBounce[i];
            lifeBounce[i]--;
         }
         // Icon 10 fills the first maxLives - ammoClips slots. Icon 11 is drawn over the first
         // maxLives - lives of them, but the empty slots still advance x.
         if (i < maxLives - ammoClips)
         {
            g.drawImage(spriteImages[10], x, lifeIconY, 6);
            if (i < maxLives - lives)
               g.drawImage(spriteImages[11], x, lifeIconY, 6);
         }
         x += step;
      }
      int clipWidth = x;
      x = screenWidth - margin;
      if (spriteImages[13] != null)
         g.drawImage(spriteImages[13], x, y, 10);
      // A tap in the right half above the box area sends -7 and sets shortVibrationRequest.
      if (isTapIn(centerX, 0, centerX, hitZoneTop))
      {
         commandCode = -7;
         shortVibrationRequest = true;
      }

      int scoreX, scoreY;
      if (spriteImages[13] != null)
         x -= spriteImages[13].getWidth();
      scoreX = x;
      scoreY = y;
      int scoreIconY = y;
      if (digitStripImage != null)
      {
         scoreY += (digitHeight >> 1);
         scoreIconY += (digitHeight >> 1);
      }
      else
         if (spriteImages[12] != null)
            scoreIconY += (spriteImages[12].getHeight() >> 1);

      // measure right sub-bars
      int scoreIconWidth = 0, scoreIconGap = 0;
      if (spriteImages[12] != null)
      {
         scoreIconWidth = spriteImages[12].getWidth();
         scoreIconGap = 5;
      }
      switch(layoutMode)
      {
         default:
            break;
         case 0:
            scoreIconWidth = scoreIconGap = 0;
            break;
         case 3:
            if (screenWidth != 640 || screenHeight != 360)
               scoreIconWidth = scoreIconGap = 0;
            break;
      }

      String scoreText = "" + currentScore;
      // This centres the number and icon 12 in the space between the life icons and sprite 13. For
      // example, scoreX 200, clipWidth 50, scoreIconWidth 16, two digits at 8, scoreIconGap 5 gives
      // (200-50-16-16-5)>>1 = 56, so scoreRight is 144.
      int scoreRight = scoreX - ((scoreX - clipWidth - scoreIconWidth - scoreText.length() * charWidth - scoreIconGap) >> 1);
      scoreX = drawNumberText(g, scoreText, scoreRight, scoreY);

      scoreX -= scoreIconGap;
      if (spriteImages[12] != null)
         if (scoreIconWidth > 0)
            g.drawImage(spriteImages[12], scoreX, scoreIconY, 40);

      x = margin;
      y = margin + barHeight + margin;
      if (spriteImages[14] != null)
         for (int i = 0; i < shieldCharges; i++)
         {
            g.drawImage(spriteImages[14], x, y, 20);
            x += spriteImages[14].getWidth();
         }
      for (int i = 0; i < buttonPressShift.length; i++)
         if (buttonPressShift[i] > 0)
            buttonPressShift[i]--;
      if (buttonsHidden)
         return;

      drawSideButton(g, 0, margin, hitZoneTop);
      drawSideButton(g, 1, margin, hitZoneTop);

      defeated = false;
      if (releasedThisFrame)
         sideButtonHeld = false;
      g.setClip(0, 0, screenWidth, screenHeight);
   }
   
   private static void drawSeparatorLines(Graphics g)
   {
      // Lines are drawn only in menu mode 2, when both footTimer[0] and flyingBonus[0] are
      // zero.
      if (menuMode != 2)
         return;
      if (resultsScreenShown)
         return;
      int[] lineState = footTimer;
      if (lineState == null)
         return;
      if (lineState[0] != 0)
         return;
      lineState = flyingBonus;
      if (lineState == null)
         return;
      if (lineState[0] != 0)
         return;

      int lineY = hitZoneCenterY;
      int dashStep = boxWidth;

      // dash width comes from the image when there is one
      if (hitLineImage != null)
         dashStep = hitLineImage.getWidth();

      int dashThickness = lineThickness;
      // Each dash is inset by a quarter of its step on both sides, so it covers the middle half.
      // For example, dashStep 16 gives a dash 8 px wide starting at dashX+4.
      int dashInset = dashStep >> 2;
      int dashX = 0;

      g.setColor(0xffffff);
      g.setClip((screenWidth - clipWidthValue) >> 1, 0, clipWidthValue, screenHeight);

      // dashStep must be positive, or this loop never ends.
      while (dashX < screenWidth)
      {
         if (hitLineImage != null)
         {
            g.drawImage(hitLineImage, dashX, lineY - (hitZoneHeight >> 1), 6);
            g.drawImage(hitLineImage, dashX, lineY + (hitZoneHeight >> 1), 6);
         }
         else
         {
            if (dashThickness > 2)
               g.fillRect(dashX + dashInset, lineY - (hitZoneHeight >> 1) - (dashThickness >> 1) + 1, dashStep - (dashInset << 1), dashThickness - 2);
            g.fillRect(dashX + dashInset + 1, lineY - (hitZoneHeight >> 1) - (dashThickness >> 1), dashStep - (dashInset << 1) - 2, dashThickness);
            if (dashThickness > 2)
               g.fillRect(dashX + dashInset, lineY + (hitZoneHeight >> 1) - (dashThickness >> 1) + 1, dashStep - (dashInset << 1), dashThickness - 2);
            g.fillRect(dashX + dashInset + 1, lineY + (hitZoneHeight >> 1) - (dashThickness >> 1), dashStep - (dashInset << 1) - 2, dashThickness);
         }
         dashX += dashStep;
      }
      g.setClip(0, 0, screenWidth, screenHeight);
   }
   
   public static void drawArrowPair(Graphics g, int boxCenterX, int boxCenterY, int innerWidth, int tintOffset)
   {
      int x = boxCenterX - (innerWidth >> 1) - spriteFrameWidth[67];
      int y = boxCenterY - (spriteFrameHeight[67] >> 1);
      // A tint offset moves the chosen arrow outward and upward: left for a negative tintOffset,
      // right for a positive one.
      if (tintOffset < 0)
      {
         x += tintOffset;
         y += tintOffset;
      }
      drawSprite(g, 67, x, y);
      x = boxCenterX + (innerWidth >> 1);
      y = boxCenterY - (spriteFrameHeight[66] >> 1);
      if (tintOffset > 0)
      {
         x += tintOffset;
         y -= tintOffset;
      }
      drawSprite(g, 66, x, y);
   }
   
   private static void drawNewAwardNotice(Graphics g)
   {
      if (resetNotices)
         inMenu = false;

      if (!inMenu)
         return;
      if (resultsScreenShown)
         return;

      int style = defaultFont;
      int gap = noticeLineHeight;
      int step = panelSlideStep;

      // fully slid out
      if (leftTimer <= 0 && leftSlideOffset == 0 && leftSlideTotal > leftPanelOffset)
         return;

      // animate slide
      if (leftSlideOffset < 0)
         leftSlideOffset = 0;
      if (leftSlideOffset > 0)
         leftSlideOffset -= step;
      if (leftSlideOffset == 0)
      {
         leftTimer--;
         if (leftTimer <= 0)
            leftSlideTotal += step;
      }

      int y = (screenHeight - leftPanelOffset) + (gap >> 1) + leftSlideOffset + leftSlideTotal;

      // measure
      int iconW = 0;
      int metaGap = 0;
      int strW = fonts[style].stringWidth(textTable[9][2]);
      int strX = centerX - (strW >> 1);
      int itemY = y;
      int iconOriginX = -1;
      if (counterIcons != null)
      {
         if (counterIcons[0] != null)
         {
            iconW = counterIcons[0].getWidth();
            metaGap = 5;
            iconOriginX = centerX - ((strW + metaGap + iconW) >> 1);
            strX = iconOriginX;
         }
      }

      fonts[style].drawString(g, textTable[9][2], strX + (iconW + metaGap), y, 6);
      y += (gap + leftOffset);
      fonts[style].drawString(g, textTable[9][3], centerX, y, 3);

      if (counterIcons != null)
         if (counterIcons[0] != null)
         {
            int cx = iconOriginX + (iconW >> 1);
            if (backgroundImages != null)
               if (animFrame < backgroundImages.length)
                  if (backgroundImages[animFrame] != null)
                     g.drawImage(backgroundImages[animFrame], cx, itemY, 3);
            g.drawImage(counterIcons[0], cx, itemY, 3);
         }
   }
   
   private static void drawNewRecordNotice(Graphics g)
   {
      if (resetNotices)
      {
         rightPanelTimer = 0;
         rightSlideOffset = 0;
         // Setting the total to noticePanelHeight+1 with a zero counter makes the panel count as
         // already slid out.
         rightSlideTotal = noticePanelHeight + 1;
      }

      if (!endTriggered)
         return;
      if (resultsScreenShown)
         return;

      int style = defaultFont;
      int gap = noticeLineHeight;
      int step = panelSlideStep;

      // fully slid out
      if (rightPanelTimer <= 0 && rightSlideOffset == 0 && rightSlideTotal > noticePanelHeight)
         return;

      // animate slide
      if (rightSlideOffset < 0)
         rightSlideOffset = 0;
      if (rightSlideOffset > 0)
         rightSlideOffset -= step;
      if (rightSlideOffset == 0)
      {
         rightPanelTimer--;
         if (rightPanelTimer <= 0)
            rightSlideTotal += step;
      }

      int y = (screenHeight - noticePanelHeight) + (gap >> 1) + rightSlideOffset + rightSlideTotal;

      // measure
      int iconW = 0;
      int metaGap = 0;
      int strW = fonts[style].stringWidth(textTable[9][0]);
      int strX = centerX - (strW >> 1);
      int itemY = y;
      int iconOriginX = -1;
      if (counterIcons != null)
      {
         if (counterIcons[1] != null)
         {
            iconW = counterIcons[1].getWidth();
            metaGap = 5;
            iconOriginX = centerX - ((strW + metaGap + iconW) >> 1);
            strX = iconOriginX;
         }
      }

      fonts[style].drawString(g, textTable[9][0], strX + (iconW + metaGap), y, 6);
      y += (gap + rightOffset);
      fonts[style].drawString(g, textTable[9][1], centerX, y, 3);

      if (counterIcons != null)
         if (counterIcons[1] != null)
         {
            int cx = iconOriginX + (iconW >> 1);
            if (backgroundImages != null)
               if (animFrame < backgroundImages.length)
                  if (backgroundImages[animFrame] != null)
                     g.drawImage(backgroundImages[animFrame], cx, itemY, 3);
            g.drawImage(counterIcons[1], cx, itemY, 3);
         }
   }
   
   private static void drawBestScoreNotice(Graphics g)
   {
      if (!shielded)
         return;
      if (resultsScreenShown)
         return;
      if (isHudSlideInRunning())
         return;

      int style = defaultFont;
      int gap = noticeLineHeight;
      int step = panelSlideStep;

      // fully slid out
      if (counterTimer <= 0 && counterSlideOffset == 0 && counterSlideTotal > counterPanelOffset)
      {
         shielded = false;
         return;
      }

      // animate slide
      if (counterSlideOffset < 0)
         counterSlideOffset = 0;
      if (counterSlideOffset > 0)
         counterSlideOffset -= step;
      if (counterSlideOffset == 0)
      {
         // playSoundEffect(10) fires once, on the frame the timer passes panelHoldFrames. If the
         // timer starts below the threshold it never fires.
         if (counterTimer == panelHoldFrames)
            playSoundEffect(10);
         counterTimer--;
         if (counterTimer <= 0)
            counterSlideTotal += step;
      }

      int y = (screenHeight - counterPanelOffset) + (gap >> 1) + counterSlideOffset + counterSlideTotal;

      fonts[style].drawString(g, textTable[9][4], centerX, y, 3);
      y += (gap + counterOffset);

      // measured strings
      String s = "" + highScore;
      int iconW = 0;
      int metaGap = 0;
      int strW = fonts[style].stringWidth(s);
      int strX = centerX - (strW >> 1);
      int itemY = y;
      int iconOriginX = -1;
      if (counterIcons != null)
      {
         if (counterIcons[1] != null)
         {
            iconW = counterIcons[1].getWidth();
            metaGap = 5;
            iconOriginX = centerX - ((strW + metaGap + iconW) >> 1);
            strX = iconOriginX;
         }
      }

      fonts[style].drawString(g, s, strX + (iconW + metaGap), y, 6);

      if (counterIcons != null)
         if (counterIcons[1] != null)
         {
            int cx = iconOriginX + (iconW >> 1);
            if (backgroundImages != null)
               if (animFrame < backgroundImages.length)
                  if (backgroundImages[animFrame] != null)
                     g.drawImage(backgroundImages[animFrame], cx, itemY, 3);
            g.drawImage(counterIcons[1], cx, itemY, 3);
         }
   }
   
   public static void drawBackdrop(Graphics g, int clipX, int clipY, int clipW, int clipH, int clearColor)
   {
      g.setClip(clipX, clipY, clipW, clipH);
      g.setColor(clearColor);
      g.fillRect(clipX, clipY, clipW, clipH);

      if (backdropImage != null)
         g.drawImage(backdropImage, 0, 0, 20);

      if (bottomImage2 != null)
      {
         int x = centerX, y = screenHeight;
         // The ground is bottom-centred and shifted down by groundRiseOffset+hitOffset. The bottom
         // image sits on the ground's top edge.
         g.drawImage(bottomImage2, x, y + groundRiseOffset + hitOffset, 33);
         if (bottomImage != null)
            g.drawImage(bottomImage, x, y - bottomImage2.getHeight() + bottomDropOffset + bottomShiftY, 33);
      }
   }
   
   private static void drawPressToContinuePrompt(Graphics g)
   {
      if (dialogTimer < 0)
         return;

      int textLineHeight = fonts[fontIndex].getHeight();
      int panelHeight = (textLineHeight << 1) + (textLineHeight + (textLineHeight >> 1));
      int panelY = screenCenterY - (panelHeight >> 1);
      fillRectAlpha(g, 0, panelY, screenWidth, panelHeight, 0xffffff, 192);
      String firstLine, secondLine;
      if (extraLane)
      {
         firstLine = textTable[0][14];
         secondLine = textTable[0][15];
      }
      else
      {
         firstLine = textTable[0][9];
         secondLine = textTable[0][10];
      }

      if (dialogTimer > 5)
      {
         fonts[fontIndex].drawString(g, firstLine, screenWidth >> 1, panelY + (panelHeight >> 1) - (textLineHeight >> 1), 33);
         fonts[fontIndex].drawString(g, secondLine, screenWidth >> 1, panelY + (panelHeight >> 1) + (textLineHeight >> 1), 17);
      }
      if (dialogTimer > 20)
         dialogTimer = 0;
   }
   
   /**
    * Draws a box centred on the given point and returns the width it actually used, which may be
    * wider than requested. The centerX parameter shadows the static screen-centre field, so inside
    * this method centerX and centerY mean the box centre.
    */
   public static int drawFramedBox(Graphics g, int centerX, int centerY, int width, int height, boolean selected)
   {
      // Save current clip
      int currentClipX = g.getClipX();
      int currentClipY = g.getClipY();
      int currentClipW = g.getClipWidth();
      int currentClipH = g.getClipHeight();
      setClipRect(g, 0, 0, screenWidth, screenHeight, currentClipX, currentClipY, currentClipW, currentClipH);

      int state = selected ? 0 : 1;
      if (width < (cellWidth << 1))
         width = cellWidth << 1;
      
      int boxLeft = centerX - (width >> 1);
      int boxRight = centerX + (width >> 1);
      int boxTop = centerY - (height >> 1);
      int boxBottom = centerY + (height >> 1);

      if (framedBoxImages != null && framedBoxImages[state] != null)
      {
         int tileWidth, clipHeight;
         int tileX = boxLeft;
         int tileY = centerY;
         tileWidth = cellWidth;
         clipHeight = screenHeight;
         
         // Draw left border
         int[] lastClip = new int[]{currentClipX, currentClipY, currentClipW, currentClipH};
         if (selected && framedBoxImages[2] != null)
         {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(framedBoxImages[2], tileX + tileWidth, tileY, 10);
         }
         setClipRect(g, tileX, 0, tileWidth, clipHeight, lastClip[0], lastClip[1], lastClip[2], lastClip[3]);
         // framedBoxImages[state] is a strip at least three cells wide. The left cap shows its
         // first cell through a one-cell clip.
         g.drawImage(framedBoxImages[state], tileX, tileY, 6);

         tileX += cellWidth;

         // Draw right border
         int rightCapX = boxRight - cellWidth;
         if (selected && framedBoxImages[4] != null)
         {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(framedBoxImages[4], rightCapX, tileY, 6);
         }
         setClipRect(g, rightCapX, 0, tileWidth, clipHeight, lastClip[0], lastClip[1], lastClip[2], lastClip[3]);
         // The strip is shifted two cells left so the one-cell clip at rightCapX shows its third
         // cell as the right cap.
         g.drawImage(framedBoxImages[state], rightCapX - (cellWidth << 1), tileY, 6);

         // tile the middle
         for (int j = tileX; j < rightCapX; j += tileWidth)
         {
            setClipRect(g, j, 0, (rightCapX - j) < tileWidth ? (rightCapX - j) : tileWidth, clipHeight, lastClip[0], lastClip[1], lastClip[2], lastClip[3]);
            if (selected && framedBoxImages[3] != null)
            {
               g.drawImage(framedBoxImages[3], j, tileY, 6);
            }
            // The middle tiles show the strip's second cell. The last tile's clip is narrowed to
            // what remains before rightCapX, so the middle never runs into the right cap.
            g.drawImage(framedBoxImages[state], j - cellWidth, tileY, 6);
         }
      }
      else
      {
         if (selected)
         {
            g.setColor(0xffffff);
            g.fillRect(boxLeft, boxTop, boxRight - boxLeft, boxBottom - boxTop);
         }
         else
         {
            fillRectAlpha(g, boxLeft, boxTop, boxRight - boxLeft, boxBottom - boxTop, 0xffffff, 128);
         }
         g.setColor(0x97E0FC);
         g.drawRect(boxLeft, boxTop, boxRight - boxLeft - 1, boxBottom - boxTop - 1);
         g.setColor(0x97E0FC);
         g.drawRect(boxLeft - 1, boxTop - 1, boxRight - boxLeft + 1, boxBottom - boxTop + 1);
      }
      
      g.setClip(currentClipX, currentClipY, currentClipW, currentClipH);
      // The device font draws in the current colour, so the box's label is left in ink.
      g.setColor(0x2D3984);
      return width;
   }
   
   private static void drawRecordSubmitPrompt(Graphics g)
   {
      g.setClip(0, 0, screenWidth, screenHeight);
      clearScreen(g, 0x95CEFF);
      fillRectAlpha(g, 0, 0, screenWidth, screenHeight, 0x000000, 128);
      int h = screenHeight - cellHeight2 - infoHeights[0] - infoHeights[1];
      h >>= 2;
      int y = h + (cellHeight2 >> 1);
      byte infoFont = fonts[mainFontIndex].image != null ? mainFontIndex : defaultFont;
      String scoreText = "" + currentScore;
      int scoreBoxWidth = fonts[defaultFont].stringWidth(scoreText) + (borderWidth << 1);
      if (scoreBoxWidth < centerX)
         scoreBoxWidth = centerX;
      int textLineHeight = fonts[defaultFont].getHeight();
      drawFramedBox(g, centerX, y, scoreBoxWidth, textLineHeight, false);
      fonts[defaultFont].drawString(g, scoreText, centerX, y, 3);
      y += ((cellHeight2 + textLineHeight) >> 1);
      if (infoLines == null)
         return;

      int lineCount;
      int i, j;
      String[] lines;
      String lineText;
      for (i = 0; i < 2; i++)
      {
         if (i == 1)
            y += (h << 1);
         lines = infoLines[i];
         if (lines != null)
         {
            lineCount = lines.length;
            for (j = 0; j < lineCount; j++)
            {
               lineText = infoLines[i][j];
               fonts[infoFont].drawString(g, lineText, centerX, y, 3);
               y += textLineHeight;
            }
         }
      }
      if (isTapIn(0, 0, centerX, screenHeight))
      {
         commandCode = -6;
         mediumVibrationRequest = true;
      }
      if (isTapIn(centerX, 0, centerX, screenHeight))
      {
         commandCode = -7;
         mediumVibrationRequest = true;
      }
      drawSides(g, 2, 0);
   }
   
   private static void drawResultsOverlay(Graphics g)
   {
      if (!resultsScreenShown)
         return;
      // While bounceOffset is positive the list is held back one frame per call and nothing is
      // drawn.
      if (bounceOffset > 0)
      {
         bounceOffset--;
         return;
      }
      int layout = layoutMode;
      if (scrollOffset > 255)
      {
         scrollOffset -= MathUtil.divide(scrollOffset, 2);
         if (scrollOffset <= 255)
            scrollOffset = 0;
      }
      byte fontId = fonts[mainFontIndex].image != null ? mainFontIndex : defaultFont;
      int h = fonts[fontId].getHeight();
      int zeroWidth = fonts[fontId].stringWidth("0");
      int marginX = zeroWidth;
      int i, optionHeight, k;
      i = h;
      if (i < digitHeight)
         i = digitHeight;
      if (i < statsIconMaxHeight)
         i = statsIconMaxHeight;
      h = i;
      int top = cellHeight2;
      optionHeight = top - (top >> 2);
      i = marginX;
      int contentWidth = screenWidth - (i << 1);
      int rowCount = statsRows.length;
      switch (layout)
      {
         default:
            break;
         case 0:
         case 1:
         case 3:
            // statsRows must hold at least rowCount rows, because rowCount can be forced up to 4
            // here regardless of its length.
            rowCount = 4;
      }
      if (screenWidth == 320 && screenHeight == 240)
         rowCount = 3;
      if (screenWidth == 640 && screenHeight == 360)
         rowCount = 3;
      if (screenWidth == 220 && screenHeight == 176)
         rowCount = 3;

      // total height of the rows and the choice list
      i = -5;
      for (int idx = 0; idx < rowCount; idx++)
         i += h + 5;
      k = i + ((optionHeight + currentLevel) * frameCount - currentLevel);

      int offsetY = (screenHeight - k) >> 2;
      int y = offsetY - MathUtil.toInt(scrollOffset);
      g.setClip(0, 0, screenWidth, screenHeight);
      fillRectAlpha(g, 0, 0, screenWidth, screenHeight, 0x000000, 128);
      for (k = 0; k < rowCount; k++)
      {
         i = marginX;
         int rowCenterY = y + (h >> 1);
         if (statsIcons != null && statsIcons[k] != null)
         {
            int x = i + (iconWidth >> 1);
            g.drawImage(statsIcons[k], x, rowCenterY, 3);
            i += iconWidth + (zeroWidth >> 1);
         }
         fonts[fontId].drawString(g, statsRows[k][0], i, rowCenterY, 6);
         drawNumberText(g, statsRows[k][1], marginX + contentWidth, rowCenterY + (digitStripImage == null ? 0 : (digitHeight >> 1)));
         y += h + 5;
      }
      drawChoiceList(g, y + offsetY, optionHeight, currentLevel, false);

      drawSides(g, 2, 0);
   }
   
   /**
    * listTop is the top of the list, itemHeight the height of each box and itemGap the vertical gap
    * between boxes.
    */
   private static void drawChoiceList(Graphics g, int listTop, int itemHeight, int itemGap, boolean hasPair)
   {
      byte fontId = defaultFont;
      int h = itemHeight;
      int itemY = listTop + (h >> 1);
      int itemX = centerX;
      int rowWidth, k, itemWidth;
      int[] itemWidths = new int[frameCount];
      // Each box is its text width plus a border on both sides. rowWidth ends as the total row
      // width with 5 px gaps, for example boxes 40 and 60 give 40 + 5 + 60 = 105.
      for (k = 0, rowWidth = -5; k < frameCount; k++)
      {
         String string = textTable[10][k];
         itemWidth = fonts[fontId].stringWidth(string);
         itemWidth += (borderWidth << 1);
         itemWidths[k] = itemWidth;
         rowWidth += itemWidth + 5;
      }

      if (hasPair)
         itemX = (itemX - (rowWidth >> 1)) + (itemWidths[0] >> 1);

      for (k = 0; k < frameCount; k++)
      {
         boolean selected = k == menuIndex;
         String str = textTable[10][k];
         int shift = 0;
         if (selected)
            shift = MathUtil.selectedTint;
         if (isTapIn(itemX - (itemWidths[k] >> 1), itemY - (h >> 1), itemWidths[k], h))
         {
            menuIndex = k;
            commandCode = 53;
            mediumVibrationRequest = true;
         }
         int w = drawFramedBox(g, itemX + shift, itemY, itemWidths[k], h, selected);
         fonts[fontId].drawString(g, str, itemX + shift, itemY, 3);

         if (hasPair)
         {
            // Moving on means half of this box, the 5 px gap, then half of the next box, so itemX
            // lands on the next centre.
            itemX += (itemWidths[k] >> 1) + 5;
            if (k < frameCount - 1)
               itemX += itemWidths[k + 1] >> 1;
         }
         else
         {
            if (selected)
               drawArrowPair(g, itemX, itemY, w, MathUtil.selectedTint);
            itemY += h + itemGap;
         }
      }
   }


    public static void drawSides(Graphics g, int leftSide, int rightSide) {
        if(!autoFire) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int range = MathUtil.unit;

            if(softKeySlideY != 0) {
                // The offsets slide back halfway toward zero each call and snap to 0 once inside
                // one fixed-point unit. softKeySlideX moves the keys sideways, and softKeySlideY
                // moves them vertically.
                softKeySlideY -= MathUtil.divide(softKeySlideY, 2);
                if(softKeySlideY < range && softKeySlideY > -range) {
                    softKeySlideY = 0;
                }
            }
            if(softKeySlideX != 0) {
                softKeySlideX -= MathUtil.divide(softKeySlideX, 2);
                if(softKeySlideX < range && softKeySlideX > -range) {
                    softKeySlideX = 0;
                }
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            int keyTopY = screenHeight - softKeyFrameHeight;
            int pressed = 0;

            if(leftSide >= 0) {
                if(buttonDelay[0] > 0 && softKeyPressedImage != null) {
                    ++pressed;
                }

                if(softKeyImage != null) {
                    int frameOffsetY = 0;
                    // The soft-key image is a vertical strip of frames, each softKeyFrameHeight
                    // tall. Drawing it raised by index * softKeyFrameHeight shows frame number
                    // leftSide in the clip.
                    for(int ix = 0; ix < leftSide; ++ix) {
                        frameOffsetY += softKeyFrameHeight;
                    }
                    int leftX = 0 - MathUtil.toInt(softKeySlideX);
                    int bottomY = keyTopY + MathUtil.toInt(softKeySlideY);
                    g.setClip(leftX, bottomY, sideWidth, softKeyFrameHeight);
                    g.drawImage(pressed != 0? softKeyPressedImage : softKeyImage, leftX, bottomY - frameOffsetY, 20);
                } else {
                    int boxWidth = fonts[defaultFont].stringWidth(textTable[16][leftSide]) + 10;
                    int boxHeight = fonts[defaultFont].getHeight() + 10;
                    fillRectAlpha(g, 0, screenHeight - boxHeight, boxWidth, boxHeight, 16777215, 192);
                    g.setColor(255);
                    g.drawRect(0, screenHeight - boxHeight, boxWidth - 1, boxHeight - 1);
                    fonts[defaultFont].drawString(g, textTable[16][leftSide], 5, screenHeight - 5, 36);
                }

                if(isTapIn(0, keyTopY - softKeyFrameHeight, sideWidth << 1, softKeyFrameHeight << 1)) {
                    commandCode = -6;
                    shortVibrationRequest = true;
                    resetFrameFlags();
                }
            }

            pressed = 0;
            if(rightSide >= 0) {
                if(buttonDelay[1] > 0 && softKeyPressedImage != null) {
                    ++pressed;
                }

                if(softKeyImage != null) {
                    int frameOffsetY = 0;

                    for(int ix = 0; ix < rightSide; ++ix) {
                        frameOffsetY += softKeyFrameHeight;
                    }
                    int rightX = screenWidth - sideWidth + MathUtil.toInt(softKeySlideX);
                    int bottomY = keyTopY + MathUtil.toInt(softKeySlideY);
                    g.setClip(rightX, bottomY, sideWidth, softKeyFrameHeight);
                    g.drawImage(pressed != 0? softKeyPressedImage : softKeyImage, rightX, bottomY - frameOffsetY, 20);
                } else {
                    int boxWidth = fonts[defaultFont].stringWidth(textTable[16][rightSide]) + 10;
                    int boxHeight = fonts[defaultFont].getHeight() + 10;
                    fillRectAlpha(g, screenWidth - boxWidth, screenHeight - boxHeight, boxWidth, boxHeight, 16777215, 192);
                    g.setColor(255);
                    g.drawRect(screenWidth - boxWidth, screenHeight - boxHeight, boxWidth - 1, boxHeight - 1);
                    fonts[defaultFont].drawString(g, textTable[16][rightSide], screenWidth - 5, screenHeight - 5, 40);
                }

                if(isTapIn(screenWidth - (sideWidth << 1), keyTopY - softKeyFrameHeight, sideWidth << 1, softKeyFrameHeight << 1)) {
                    commandCode = -7;
                    shortVibrationRequest = true;
                    resetFrameFlags();
                }
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private static void drawTutorTip(Graphics g) {
        if(!hasPending()) {
            if(dialogShown) {
                int panelX = screenEdgeMargin + buttonWidth;
                int hintY = screenHeight - (screenEdgeMargin + sideButtonHeight);
                switch(layoutMode) {
                    case 0:
                    case 1:
                        hintY = screenHeight - screenEdgeMargin - (sideButtonHeight >> 1);
                        break;
                }

                int hintWidth = hintImage != null ? hintImage.getWidth() : 0;
                int hintHeight = hintImage != null ? hintImage.getHeight() >> 1 : 0;
                if(!shielded && hintImage != null) {
                    // the image holds two frames stacked vertically, one per side
                    if(activeSide == 0) {
                        g.setClip(panelX, hintY, hintWidth, hintHeight);
                        g.drawImage(hintImage, panelX, hintY, 20);
                    }

                    if(activeSide == 1) {
                        g.setClip(screenWidth - panelX - hintWidth, hintY, hintWidth, hintHeight);
                        g.drawImage(hintImage, screenWidth - panelX - hintWidth, hintY - hintHeight, 20);
                    }

                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                int textX = centerX;
                int textY = hintY - hintHeight;
                switch(layoutMode) {
                    case 3:
                        textY = screenHeight - (screenHeight >> 3) - (screenHeight >> 4);
                    default:
                        if(screenWidth == 320 && screenHeight == 240) {
                            textY += 20;
                        }

                        if(screenWidth == 640) {
                            textY += 30;
                        }

                        int lineHeight = fonts[defaultFont].getHeight();
                        int line;
                        if(layoutMode == 0) {
                            line = 0;
                            int bandHeight = (lineHeight << 1) + 4;
                            g.setColor(16777215);
                            g.fillRect(0, textY - bandHeight + 2, screenWidth, bandHeight);
                        }

                        // The device font draws in the current colour, so the tip's text is set in ink.
                        g.setColor(0x2D3984);
                        if(tipTextLines != null) {
                            for(line = tipTextLines.length - 1; line >= 0; --line) {
                                fonts[defaultFont].drawString(g, tipTextLines[line], textX, textY, 33);
                                textY -= lineHeight;
                            }

                        }
                }
            }
        }
    }

    private static void drawSprites(Graphics g) {
        if(flyingBonus != null) {
            if(flyingBonusVisible) {
                if(!gameFinished) {
                    int index = flyingBonus[0];
                    short w = spriteFrameWidth[index];
                    short h = spriteFrameHeight[index];
                    // flyingBonus[1] and [2] are the sprite's centre; the top-left corner is
                    // derived from the frame size.
                    int x = flyingBonus[1] - (w >> 1);
                    int y = flyingBonus[2] - (h >> 1);

                    drawSprite(g, index, x, y);

                    if (isTapIn(x, y, w, h)) {
                        defeated = true;
                        commandCode = 53;
                        shortVibrationRequest = true;
                    }

                    if (!extraLane && animFrames != null) {
                        animTick++;
                        if (animTick>2) {
                            animTick = 0;
                            animIndex++;
                            if (animIndex>=animFrames.length || animFrames[animIndex]==null) {
                                animIndex = 0;
                            }
                        }
                        if (animFrames[animIndex]!=null) {
                            int bossX = centerX;
                            int bossY = screenHeight - (animFrames[animIndex].getHeight() >> 1);
                            g.drawImage(animFrames[animIndex], bossX, bossY, Graphics.HCENTER|Graphics.VCENTER);
                        }
                    }
                }
            }
        }
    }

    public static void drawSprite(Graphics g, int id, int targetX, int targetY) {

        if (id == 0 || id >= spriteImageIds.length || spriteImageIds[id] < 0 || spriteImages[spriteImageIds[id]] == null) {
            return;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int drawX = targetX + spriteOffsetX[id];
        int visibleX = drawX;
        int drawY = targetY - spriteOffsetY[id];
        int visibleY = drawY;
        int w = spriteFrameWidth[id];
        int h = spriteFrameHeight[id];

        if (drawX >= screenWidth || drawY >= screenHeight) {
           return;
        }

        if (visibleX + w < 0 || visibleY + h < 0) {
           return;
        }

        // intersect the sprite's frame with the current clip
        if (visibleX < clipX) {
           w -= clipX - visibleX;
           visibleX = clipX;
        }
        if (visibleY < clipY) {
           h -= clipY - visibleY;
           visibleY = clipY;
        }

        if (visibleX + w > clipX + clipW) {
           w = clipX + clipW - visibleX;
        }
        if (visibleY + h > clipY + clipH) {
           h = clipY + clipH - visibleY;
        }

        if (w <= 0 || h <= 0) {
           g.setClip(clipX, clipY, clipW, clipH);
           return;
        }

        g.setClip(visibleX, visibleY, w, h);
        g.drawImage(spriteImages[spriteImageIds[id]], drawX - frameX[id], drawY - frameY[id], 20);

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void clearScreen(Graphics g, int color) {
        int startX = 0;
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(mainMenuActive && timersStopped && bgTileWidth > 0) {
            for(startX = MathUtil.toInt(cursorY); startX > 0; startX -= bgTileWidth) {
            }
        }

        if(backgroundTileImage != null) {
            int xPos;
            if(mainMenuActive && bgTileWidth > 0) {
                for(xPos = startX; xPos < screenWidth; xPos += bgTileWidth) {
                    g.drawImage(backgroundTileImage, xPos, 0, 20);
                }
            } else {
                g.drawImage(backgroundTileImage, startX, 0, 20);
            }

            // fadeAlpha is passed as the blend amount of a black overlay; it is only applied
            // above 7.
            if(menuMode != 5 && !mainMenuActive && fade && fadeAlpha > 7) {
                BaseCanvas.blendRect(g, 0, 0, screenWidth, screenHeight, 0, fadeAlpha);
            }

            return;
        }

        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void drawHowToPlayPage(Graphics g) {
        clearScreen(g, 2864871);
        String title = textTable[13][selectedItem];

        int titleWidth = fonts[defaultFont].stringWidth(title) + (borderWidth << 1);
        int titleHeight = cellHeight2;
        int textX = centerX;
        int headerY = bandY + (titleHeight >> 1);
        int titleX = textX + MathUtil.toInt(swingOffset);
        drawFramedBox(g, titleX, headerY, titleWidth, titleHeight, false);
        fonts[defaultFont].drawString(g, title, titleX, headerY, 3);
        int lineHalf = maxColHeight;
        switch (layoutMode) {
        case 0:
        case 1:
              lineHalf = 0;
              break;
        }

        if (screenWidth == 320 && screenHeight == 240) {
          lineHalf = 0;
        }

        if (screenWidth == 640) {
          lineHalf = 0;
        }

        int headerBottom = headerY + (titleHeight >> 1);
        int bottomY = hudY;
        switch (layoutMode) {
        case 3:
              if (screenWidth != 640) {
                bottomY -= maxColHeight >> 1;
              }

              break;
        }

        int topY = headerBottom + (bottomY - headerBottom - lineHalf >> 1);

        int shown = 0;
        int rowCount;
        int gridW;
        int gridH;
        int startX;
        int startY;
        int offsetX;
        int index;
        int columnCount;
        int rowIndex;
        int columnIndex;
        int halfW;
        int halfH;
        switch(selectedItem)
        {
        case 0:
            rowCount = 3;
            switch (layoutMode) {
            case 3:
               rowCount = 2;
               break;

            }

            gridH = (-1);
            for (columnIndex = 0; columnIndex<rowCount ; columnIndex++) {
                gridH += (gapY + 1);
            }

            startY = topY - (gridH >> 1) + (gapY >> 1);
            for (rowIndex = 0; rowIndex<rowCount ; rowIndex++) {
                columnCount = 3;
                switch (rowIndex) {
                case 1:
                   columnCount = 4;
                   break;

                }

                switch (layoutMode) {
                case 3:
                  columnCount = 5;
                  break;

                }

                gridW = -(cellWidth2);
                for (columnIndex = 0; columnIndex<columnCount ; columnIndex++) {
                    gridW += (cellWidth2 + gapX);
                }

                startX = screenWidth - gridW >> 1;
                offsetX = startX + (gapX >> 1);

                int firstSprite = 80;
                int skipSprite = 88;
                if (spriteImages[spriteImageIds[firstSprite]] == null) {
                  firstSprite = 91;
                  skipSprite = 99;
                }

                for (columnIndex = 0; columnIndex<columnCount ; columnIndex++) {
                    index = firstSprite + shown;
                    if (index==skipSprite) {
                        if (revealedCount == shown) {
                            revealedCount++;
                        }

                        index++;
                        shown++;
                    }

                    if (revealedCount > shown) {
                        halfW = spriteFrameWidth[index] >> 1;
                        halfH = spriteFrameHeight[index] >> 1;
                        drawSprite(g, index, offsetX - halfW, startY - halfH);
                    }

                    offsetX += gapX + cellWidth2;
                    shown++;
                }

                startY += (gapY + 1);
            }

            if (revealedCount == 5) {
                if (animFrame2 == 0) {
                    setSlotPreset(9);
                }
            }

            break;
        case 1:
            int iconCount = 3;
            gridW = -(cellWidth2);
            for (columnIndex = 0; columnIndex<iconCount ; columnIndex++) {
                gridW += (cellWidth2 + gapX);
            }

            startX = screenWidth - gridW >> 1;
            offsetX = startX + (gapX >> 1);
            int iconSprite = 116;
            if (spriteImages[spriteImageIds[iconSprite]] == null) {
              iconSprite = 119;
            }

            for (columnIndex = 0; columnIndex<iconCount ; columnIndex++) {
                index = iconSprite + shown;
                if (revealedCount > shown) {
                    halfW = spriteFrameWidth[index] >> 1;
                    halfH = spriteFrameHeight[index] >> 1;
                    drawSprite(g, index, offsetX - halfW, topY - halfH);
                }

                offsetX += gapX + cellWidth2;
                shown++;
            }

            if (revealedCount == 1) {
                if (animFrame2 == 0) {
                    setSlotPreset(4);
                }
            }

            break;
        case 2:
            rowCount = 4;
            gridW = -(cellWidth2);
            for (columnIndex = 0; columnIndex<rowCount ; columnIndex++) {
                gridW += (cellWidth2 + gapX);
            }

            startX = screenWidth - gridW >> 1;
            offsetX = startX + (gapX >> 1);
            int barSprite = 128;
            if (spriteImages[spriteImageIds[barSprite]] == null) {
              barSprite = 132;
            }

            for (columnIndex = 0; columnIndex<rowCount ; columnIndex++) {
                index = barSprite + shown;
                if (revealedCount > shown) {
                    halfW = spriteFrameWidth[index] >> 1;
                    halfH = spriteFrameHeight[index] >> 1;
                    drawSprite(g, index, offsetX - halfW, topY - halfH);
                }

                offsetX += gapX + cellWidth2;
                shown++;
            }

            if (revealedCount == 1) {
                if (animFrame2 == 0) {
                    setSlotPreset(7);
                }
            }
        }

        // reveal one more item every animSpeed frames
        if (revealedCount < shown) {
            ++animFrame2;
            if (animFrame2 > animSpeed) {
                animFrame2 = 0;
                ++revealedCount;
            }
        }
        drawHud(g);
        if (isTapIn(0, 0, screenWidth, screenHeight - softKeyFrameHeight)) {
          commandCode = -6;
          shortVibrationRequest = true;
          resetFrameFlags();
        }

        drawSides(g, 2, -1);
    }

    public static void showPleaseWaitFrame() {
        byte previousState = menuMode;
        menuMode = 14;
        try {
            NET_Lizard.current.waitFrame();
        } catch(Exception e) {
        }

        menuMode = previousState;
    }

    private static void drawFooter(Graphics g, String text) {
        byte font = fontIndex;
        int barHeight = fonts[font].getHeight() + 6;
        int barY = screenHeight - barHeight - 1;
        footerBottom = barY + barHeight;
        fillRectAlpha(g, 0, barY, screenWidth, barHeight, 16777215, 160);
        fonts[font].drawString(g, text, centerX, barY + fonts[font].getHeight() + 3, 33);
    }

    private static void handleCaughtActor(int[] status) {
        int kind = status[0] - 1;
        boolean collected = false;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                collected = true;
                addScore(10);
                ++runPickupCount;
                ++lifetimePickupCount;
                if (kind == 1) {
                    ++comboCount;
                    if (topCombo < comboCount) {
                        topCombo = comboCount;
                    }
                }

                if (kind == 2) {
                    ++lifetimeKind2And5PickupCount;
                }

                break;
            case 4:
                collected = true;
                addScore(15);
                ++runPickupCount;
                ++lifetimePickupCount;
                ++lifetimeKind4PickupCount;
                break;
            case 5:
                collected = true;
                addScore(20);
                ++runPickupCount;
                ++lifetimePickupCount;
                ++lifetimeKind2And5PickupCount;
                break;
            case 10:
                collected = true;
                addScore(50);
                ++runPickupCount;
                ++lifetimePickupCount;
                ++kind10PickupCount;
                if (maxKind10PickupCount < kind10PickupCount) {
                    maxKind10PickupCount = kind10PickupCount;
                }
                break;
            // Kinds 11 to 13 do not count as collected, so the screen is not changed for them. If
            // tryUseShieldCharge fails, an 8-frame error state is raised and the kind is remembered
            // in fatalCollisionKind.
            case 11:
            case 12:
            case 13:
                if (!tryUseShieldCharge()) {
                    fatalHit = true;
                    errorTimer = 8;
                    fatalCollisionKind = kind;
                }
                ++runHazardCount;

                break;
            case 14:
                collected = true;
                addLives(1);
                ++runBonusCount;
                break;
            case 15:
                collected = true;
                addLives(2);
                ++runBonusCount;
                break;
            case 16:
                collected = true;
                tryAddShieldCharge();
                ++runBonusCount;
                break;
            case 17:
                collected = true;
                int roll = MathUtil.random(0, 2);
                switch (roll) {
                    case 0:
                        addScore(1000);
                        break;
                    case 1:
                        addLives(1);
                        break;
                    case 2:
                        tryAddShieldCharge();
                        break;
                }

                ++runBonusCount;
                break;
        }

        if (collected) {
            playSoundEffect(1);
        }

        status[7] = 1;
        // The distance to the target point is scaled to fixed point and divided by
        // cloudImageCount, so cloudImageCount must not be zero.
        status[10] = MathUtil.toFixed(centerX - gapHeight - (status[3] + status[5])) / cloudImageCount;
        status[11] = MathUtil.toFixed(hitZoneCenterY - status[4]) / cloudImageCount;
        status[8] = 0;
        status[9] = 0;
        status[2] = (spriteImages[17] != null) ? 22 : 21;
        // These thresholds are checked on every pickup, so unlockItem is called again each time
        // once a threshold is passed.
        if (lifetimePickupCount >= 1500) {
            unlockItem(90);
        }

        if (lifetimeKind4PickupCount >= 30) {
            unlockItem(128);
        }

        if (lifetimeKind2And5PickupCount >= 500) {
            unlockItem(129);
        }

        if (comboCount >= 20) {
            unlockItem(85);
        }

        if (kind10PickupCount >= 5) {
            unlockItem(75);
        }
    }

    private static void endGameAndShowResults() {
        if(!gameFinished && !debugEnabled) {
            if (!isRunning)
              return;
            checkRecord();
            gameFinished = true;
            footerGap = 0;
            gameOverStep = 0;
            buildStatsText();
            menuIndex = 1;
            bounceOffset = 3;
            // The results scroll starts at screenCenterY in fixed point.
            scrollOffset = MathUtil.toFixed(screenCenterY);
            resultsScreenShown = true;
            playLossSound();
        }
    }

    public static void fillRectAlpha(Graphics g, int x, int y, int width, int height, int color, int alpha) {
        if(fade) {
            BaseCanvas.blendRect(g, x, y, width, height, color, alpha);
        } else {
            MathUtil.fillTranslucentRect(g, x, y, width, height, color, alpha);
        }
    }

    private static void resetState2() {
        mainMenuActive = false;
        isRunning = true;
        Backdrop.reset();
    }

    private static void showTitle() {
        KeyHandler.setRange(0, screenHeight);
        KeyHandler.setCaption(null);
        resetFrameFlags();
        commandCode = 0;
    }

    private static void openUrl() {
        try {
            NET_Lizard.midlet.platformRequest(playUrl);
            urlOpenedTime = System.currentTimeMillis();
        } catch (Exception e) {
            try {
                KeyHandler.showAlert(null, KeyHandler.texts[9][0] + playUrl);
            } catch (Exception ignored) {
            }
        }

    }

    private static void loadMenu() {
        backgroundTileImage = null;
        loadSmallFont();
        loadImageWithSuffix("lst");
        if (KeyHandler.firstFont.image == null) KeyHandler.firstFont = fonts[defaultFont];
        if (KeyHandler.secondFont.image == null) KeyHandler.secondFont = fonts[defaultFont];
        if (KeyHandler.thirdFont.image == null) KeyHandler.thirdFont = fonts[defaultFont];
        KeyHandler.setRange(0, screenHeight);
        KeyHandler.setPicture((Image) null);
        resetFrameFlags();
        commandCode = 0;
        releaseMainFontImage();
        loadNumberedImage(0);
    }

    public final void show() {
        Display.getDisplay(NET_Lizard.midlet).setCurrent(this);
        gameThread.start();
    }

    private static void spawnFlyingBonus(boolean inSequence) {
        if (flyingBonus == null) {
            computeMaxSizes();
        }

        int count = flyingBonusTypes.length;
        int[] candidates = new int[count];
        int candidateCount = 0;

        // Only bonuses whose award is unlocked are candidates. With none left, nothing spawns.
        for(int index = 0; index < count; ++index) {
            if(!isAwardLocked(bonusUnlockIds[index])) {
                candidates[candidateCount++] = flyingBonusTypes[index];
            }
        }

        if(candidateCount == 0) {
            return;
        }

        flyingBonusEntered = false;
        // A random start delay of 300 to 600 is set. In sequence mode this is replaced by no delay
        // and the next id in flyingBonusTypes, cycling through all of them whether unlocked or not.
        flyingBonus[3] = MathUtil.random(300, 600);
        flyingBonus[0] = candidates[MathUtil.random(0, candidateCount - 1)];
        if(inSequence) {
            flyingBonus[3] = 0;
            flyingBonus[0] = flyingBonusTypes[sequenceIndex];
            ++sequenceIndex;
            if(sequenceIndex >= count) {
                sequenceIndex = 0;
            }
        }

        // the id decides which screen edge the bonus enters from
        switch(flyingBonus[0]) {
            case 143:
                flyingBonus[1] = MathUtil.random(maxWidth, screenWidth - maxWidth);
                flyingBonus[2] = screenHeight + maxHeight;
                break;
            case 144:
                flyingBonus[1] = MathUtil.random(-centerX, centerX);
                flyingBonus[2] = screenHeight + maxHeight;
                break;
            case 145:
                flyingBonus[1] = -maxWidth;
                flyingBonus[2] = MathUtil.random(maxHeight, screenHeight - maxHeight);
                break;
            case 146:
                flyingBonus[1] = screenWidth + maxWidth;
                flyingBonus[2] = MathUtil.random(maxHeight, screenHeight - maxHeight);
        }

    }

    private static int indexOfCode(int code) {
        int len = unlockFlags.length;

        for (int i = 0; i < len; i++) {
            if (itemSprites[i] == code)
                return i;
        }
        return -1;
    }

    private static String statText(int index) {
        switch (itemSprites[index]) {
            case 74:
            case 84:
            case 130:
            case 131:
                return String.valueOf(progressCount);

            case 90:
                return String.valueOf(lifetimePickupCount);

            case 76:
                return formatTime(longestElapsedTime);

            case 85:
                return String.valueOf(comboCount);

            case 75:
                return String.valueOf(kind10PickupCount);

            case 128:
                return String.valueOf(lifetimeKind4PickupCount);

            case 129:
                return String.valueOf(lifetimeKind2And5PickupCount);

            default:
                return "0";
        }
    }

    private static int countSounds(String prefix) {
        int i = 0;
        while (MathUtil.storage.resourceSize(prefix + i + ".mid") > 0
                || MathUtil.storage.resourceSize(prefix + i + ".amr") > 0
                || MathUtil.storage.resourceSize(prefix + i + ".mp3") > 0
                || MathUtil.storage.resourceSize(prefix + i + ".wav") > 0)
        {
            i++;
        }
        return i;
    }

    private static int calcTileIndex(int[] tile) {
        int band = tile[2];
        int lane = tile[0] < 0 ? -tile[0] - 1 : tile[0] - 1;
        int laneOffset = lane << 1;

        int variant = tile[13];
        if (spriteImages[28] == null || spriteImages[29] == null || spriteImages[30] == null) {
          variant = 0;
        }

        return bandTable[band][0] + laneOffset + variant;
    }

    /**
     * Lanes are 1-based and signed, and the sign is dropped, so tile[0] of 3 or -3 is lane 2.
     * Unlike calcTileIndex, the lane is not doubled here, so this row is not the sprite index. The
     * x is minus three quarters of the lane's compositeFrameParts[row][1] value, for example 40
     * becomes -30, and y is always 0.
     */
    private static int[] calcTilePos(int[] tile) {
        int lane = tile[0] < 0 ? -tile[0] - 1 : tile[0] - 1;
        int row = bandTable[tile[2]][0] + lane;
        int[] pos = new int[2];
        pos[0] = -(compositeFrameParts[row][1] - (compositeFrameParts[row][1] >> 2));
        pos[1] = 0;
        return pos;
    }


	/** Случайный выбор типа по весам */
	private static int pickSpawnType()
	{
		// Weights are rebuilt on every pick, so unlocks and the timers take effect on the next
		// spawn; slots 11–17 only count once runPickupCount reaches bossSpawnThreshold.
		resetWeights( runPickupCount >= bossSpawnThreshold );

		final int roll = MathUtil.random( 0, totalWeight - 1 );

		int sum = 0;
		for( int i = 0; i < 18; i++ )
		{
			sum += spawnWeights[i];

			if( roll < sum )
				return i + 1;
		}

		return 0;
	}

	private static int getSlotCount()
	{
		return 12;
	}

	public final void hideNotify()
	{
		hidden = true;

		hideCount = 1;

		if( urlOpenedTime != 0 )
			urlOpenedTime = 0;

		if( isRunning && !resultsScreenShown && !suspended )
		{
			lastTickTime = 0;

			actorTable = null;

			health = 16;

			if( !Backdrop.isActive() )
			{
				pauseMenuOpen = true;

				isRunning = false;
			}
		}

		stopEffects();

		super.hideNotify();
	}

	private static String formatTime(long timeMS)
	{
		int totalSeconds = (int)(timeMS >> 10);

		final int seconds		= totalSeconds % 60;
		totalSeconds -= seconds;

		// Вычисляем секунды и минуты
		final int minutes	= (totalSeconds % 3600) / 60;

		minuteDigits[1] =	(minutes % 10);
		minuteDigits[0] =	(minutes / 10);

		secDigits[1] =	(seconds % 10);
		secDigits[0] =	(seconds / 10);
		
		StringBuffer  sbTime= new StringBuffer();
		sbTime.append( minuteDigits[0] );
		sbTime.append( minuteDigits[1] );
		sbTime.append( ":" );
		sbTime.append( secDigits[0] );
		sbTime.append( secDigits[1] );

		return sbTime.toString();
	}

	public static final String getEmptyText()
	{
		return "";
	}

	public static final int getLoadState()
	{
		return iconWidth;
	}

	/**
	 * The layout size that initScreenSize stored; getWidth/getHeight swapped against it means the
	 * screen was rotated.
	 */
	private int getCanvasWidth()
	{
		return screenWidth;
	}

	private int getCanvasHeight()
	{
		return screenHeight;
	}

	private void initScreenSize()
	{
		// Для экрана
		screenWidth = getWidth();
		screenHeight = getHeight();

		centerX = screenWidth >> 1;
		screenCenterY = screenHeight >> 1;

		MathUtil.init( this, screenWidth, screenHeight );

		fonts = MathUtil.fonts;
	}

	private static void scalePoints()
	{
		// Takes one row per rawBubbleSpecs entry. bubbleScaleDivisor must be nonzero.
		bubbleSpecs = new int[rawBubbleSpecs.length][3];

		final int divisor = bubbleScaleDivisor;

		int[] rawSpec;

		for( int i = 0; i < bubbleSpecs.length; i++ )
		{
			rawSpec = rawBubbleSpecs[i];

			final int rawDx = (byte)rawSpec[0];
			final int rawDy = (byte)rawSpec[1];
			final int rawRadius = rawSpec[2];

			int dxNumerator = rawDx;
			int dyNumerator = rawDy;
			int radiusNumerator = rawRadius;
			
			dxNumerator += rawRadius;
			dyNumerator -= rawRadius;

			dxNumerator <<= 1;
			dyNumerator <<= 1;
			radiusNumerator <<= 1;

			// Example: 10, 20, 5 with bubbleScaleDivisor 3 gives (10+5)*2/3 = 10, (20-5)*2/3 = 10 and 5*2/3
			// = 3.
			final int scaledDx = dxNumerator/divisor;
			final int scaledDy = dyNumerator/divisor;
			final int scaledRadius = radiusNumerator/divisor;

			bubbleSpecs[i][0] = scaledDx;
			bubbleSpecs[i][1] = scaledDy;
			bubbleSpecs[i][2] = scaledRadius;
		}
	}

	private static void initCloudLayout()
	{
		if( cloudImages == null )
			return;
		
		cloudTable = new int[cloudImageCount][cloudFields];
		
		final int delta = screenHeight >> 2;
		
		final int bottomCloudIndex = (cloudImageCount - 1);

		for (int i = 0; i < cloudImageCount; i++)
		{
			cloudTable[i][0] = i;

			cloudTable[i][4] = ( cloudImages[i] != null ) ? cloudImages[i].getWidth() : 0;

			cloudTable[i][2] =  delta + i*delta;	// Первый пройдет через 1/4, второй через 1/2
			
			if( i == bottomCloudIndex && cloudImages[i] != null )
				cloudTable[i][2] = screenHeight - (cloudImages[i].getHeight() >> 1 );
			
			cloudTable[i][1] = 0;

			final int cloudDelta = (screenWidth >> 3);
			final int cloudSpeed = cloudDelta + ((cloudDelta * i) << 1);

			// Случайное направление движения
			cloudTable[i][3] = ( MathUtil.random( 0, 1 ) == 0 ) ? cloudSpeed : -cloudSpeed;
		}
	}

	private static void showLoading(int totalSteps)
	{
		// Сразу отчищаем
		backgroundTileImage = null;

		loadImageWithSuffix("loader");

		loadFrameImages(5,true);

		loadLoaderImages();

		menuMode = 5;

		final int barHeight = fonts[fontIndex].getHeight();
		final int barWidth = screenWidth - (screenWidth >> 3);

		MathUtil.startLoading( totalSteps, (screenWidth - barWidth) >> 1, screenCenterY, barWidth, barHeight, textTable[0][0x06] );
	}

	private static void checkMusicFiles()
	{
		musicTrackCount = countSounds("/mm");

		rootSoundCount = countSounds("/");
	
		musicTracksAvailable = ( musicTrackCount != 0 ) ? true : false;

		// Music is enabled if /mm.mid exists or either folder holds sounds. musicTracksAvailable only
		// reflects /mm.
		if( MathUtil.storage.resourceSize("/mm.mid") > 0 || (rootSoundCount != 0 || musicTrackCount != 0) )
			soundFilesAvailable = true;
		else
			soundFilesAvailable = false;
	}

	private static void resetWeights(boolean resBoss)
	{
		for( int i = spawnWeights.length - 1; i >= 0; i-- )
			spawnWeights[i] = 0;

		spawnWeights[0] = 100;
		spawnWeights[1] = 100;
		spawnWeights[2] = 100;
		spawnWeights[3] = 100;
		spawnWeights[4] = ( isAwardLocked(0x0054) ) ? 0 : 100;
		spawnWeights[5] = ( isAwardLocked(0x0055) ) ? 0 : 50;
		spawnWeights[6] = 100;
		spawnWeights[7] = 100;
		spawnWeights[8] = 0;
		spawnWeights[9] = 100;
		spawnWeights[10]= ( isAwardLocked(0x005a) ) ? 0 : 15;

		if( resBoss )
		{
			if( antiBonusTimer > 0 )
			{
				spawnWeights[11] = 0;
				spawnWeights[12] = 0;
				spawnWeights[13] = 0;
			}
			else
			{
				spawnWeights[11] = 80;
				spawnWeights[12] = ( isAwardLocked(0x0054) ) ? 0 : 80;
				spawnWeights[13] = ( isAwardLocked(0x0055) ) ? 0 : 80;
			}

			spawnWeights[14] = ( isAwardLocked(0x0080) ) ? 0 : 15;
			spawnWeights[15] = ( isAwardLocked(0x0081) ) ? 0 : 5;
			spawnWeights[17] = ( isAwardLocked(0x0083) ) ? 0 : 5;
			spawnWeights[16] = ( isAwardLocked(0x0082) ) ? 0 : 5;
		}

		if( fastModeTime > 0 )
		{
			// Удваиваем веса
			spawnWeights[4] <<= 1;
			spawnWeights[5] <<= 1;
			spawnWeights[10] <<= 1;
		}

		totalWeight = 0;
		for( int i = 0; i < 18; i++ )
			totalWeight += spawnWeights[i];
	}

	private static void buildStatsText()
	{
		statsRows = new String[imageCount][2];

		for( int i = 0; i < statsRows.length; i++ )
		{
			statsRows[i][0] = textTable[7][1+i];

			switch( i )
			{
				case 0:
					statsRows[i][1] = currentScore+"";
				break;

				case 1:
					statsRows[i][1] = formatTime(elapsedTime);
					break;

				case 2:
					statsRows[i][1] = runPickupCount+"";
				break;

				case 3:
					statsRows[i][1] = runBonusCount+"";
				break;
				
				// Открыто / всего
				case 4:
				{
					int	unlockedCount		 = 0;

					for( int flagIdx = 1; flagIdx < unlockFlags.length; flagIdx++ )
						if( unlockFlags[flagIdx] > 0 )
							unlockedCount++;

					statsRows[i][1] = unlockedCount+"/"+(unlockFlags.length-1);
					break;
				}
			} // switch( i )
		}
	} // buildStatsText()

	private static void scanBackgroundImageFiles(int step)
	{
		// The "m" image is always tried at step 10.
		if( step == 10 )
		{
			loading		= loadImageWithSuffix("m");
			backgroundTileImage	= null;
		}

		if( !firstLaunch )
			return;

		if( step < 10 )
			return;

		if( step == 10 )
		{
			backgroundCount		= 0;

			dialogX			= 0;

			backgroundFileNumbers			= new int[10];
		}

		// Проверяем не больше одного слота за вызов
		int slotsLeft = ( 1 );

		int start = (step-10)*slotsLeft;

		for( int slot = start; slot < 10; slot++ )
		{
			if( slotsLeft == 0 )
				break;

			boolean use = false;

			byte saveBytes[] = MathUtil.storage.readBytes( MathUtil.decode(saveNameCodes) + slot + MathUtil.decode(imageExtCode), -1 );

			if( saveBytes != null && saveBytes.length > 0x05 )
				use = true;
			else
			{
				saveBytes = MathUtil.storage.readBytes( MathUtil.decode(saveNameCodes) + slot + MathUtil.decode(altSuffixIds), -1 );

				if( saveBytes != null && saveBytes.length > 0x05 )
					use = true;
			}

			if( use )
			{
				backgroundFileNumbers[backgroundCount] = slot;
				backgroundCount++;
			}

			slotsLeft--;
		}
	}

	private static boolean isGameOverRunning()
	{
		if( bonusCount > 0 || gameOverStep > 0 )
			return true;

		return false;
	}
	
	/**
	 * With the platform menu, confirming the results leaves the round for the main menu, where the
	 * platform layer takes over.
	 */
	private static void confirmAction()
	{
		resultsScreenShown = false;
		mainMenuActive = true;
		isRunning = false;
	}

	private static boolean hasPending()
	{
		if( isHudSlideInRunning() )
			return true;

		if( ammoClips == 0 && health == 0 )
			return false;

		return true;
	}

	private static boolean isHudSlideInRunning()
	{
		if( heightTimers != null && heightTimers[0x00] == 0 )
		{
			if( footTimer != null && footTimer[0x00] == 0 )
				return false;

			return true;
		}

		return true;
	}

	private static boolean isAwardLocked( int code )
	{
		int index = indexOfCode(code);

		if( index < 0 )
			return false;

		if( unlockFlags[index] == 0 )
			return true;

		return false;
	}

	private static void handleCommand()
	{
		commandHandled = true;

		switch( commandCode )
		{
			case -7:
			case Canvas.KEY_POUND:
			{
				if( tryConsumeButton(commandCode) && !dialogShown )
				{
					resultsScreenShown = false;

					lastTickTime = 0;
					actorTable = null;
					health = 16;

					pauseMenuOpen = true;

					isRunning = false;
				}
			}
			break;

			case -6:
			case -5:
			case Canvas.KEY_STAR:
			case Canvas.KEY_NUM5:
			{
				if( tryConsumeButton(commandCode) )
				{
					if( dialogShown )
						dialogShown = false;
					else
					if( resultsScreenShown )
					{
						if( platformMenu )
						{
							confirmAction();

							Backdrop.mode = 8L;
						}
						else
						{
							switch( menuIndex )
							{
								case 0:
									resultsScreenShown = false;
									restartGame();
									break;
								case 1:
									resultsScreenShown = false;
									playMenuMusic();
									break;
								case 2:
									resultsScreenShown = false;
									mainMenuActive = true;
									isRunning = false;
									break;
							}

							commandCode = 0x0000;
							return;
						}
					}
					else
					if( flyingBonusVisible )
					{
						collectFlyingBonus();
					}
				}
			}
			break;

			case -4:
			case Canvas.KEY_NUM6:
			{
				if( resultsScreenShown )
				{
					menuIndex++;
					if( menuIndex >= frameCount )
						menuIndex = 0;

					commandCode = 0x0000;
					return;
				}

				if( dialogShown )
				{
					if( activeSide != 1 )
					{
						commandCode = 0x0000;
						return;
					}

					dialogShown = false;
				}

				tryOpenSlot(1);
			}
			break;

			case -3:
			case Canvas.KEY_NUM4:
			{
				if( resultsScreenShown )
				{
					menuIndex--;
					if( menuIndex < 0 )
						menuIndex = frameCount - 1;

					commandCode = 0x0000;
					return;
				}

				if( dialogShown )
				{
					if( activeSide != 0 )
					{
						commandCode = 0x0000;
						return;
					}

					dialogShown = false;
				}

				tryOpenSlot(0);
			}
			break;

			case -2:
			case Canvas.KEY_NUM8:
				if( resultsScreenShown )
				{
					menuIndex++;
					if( menuIndex >= frameCount )
						menuIndex = 0;
				}

				commandCode = 0x0000;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				if( resultsScreenShown )
				{
					menuIndex--;
					if( menuIndex < 0 )
						menuIndex = frameCount - 1;
				}
				
				if( cheatMode )
					resetNotices = !resetNotices;

				commandCode = 0x0000;
			return;

			case Canvas.KEY_NUM0:
				commandCode = 0x0000;
			return;

			case Canvas.KEY_NUM1:
				if( cheatMode )
					spawnFlyingBonus(true);

				commandCode = 0x0000;
			return;

			// Смена бонуса у ближайшего объекта
			case Canvas.KEY_NUM3:
				if( cheatMode && actorTable != null )
				{
					int targetActor = 0;

					// If no actor is at or below hitZoneCenterY, actor 0 is changed.
					for( int actorIdx = 0; actorIdx < actorCount; actorIdx++ )
					{
						if( actorTable[actorIdx][4] >= hitZoneCenterY )
						{
							targetActor = actorIdx;
							break;
						}
					}

					actorTable[targetActor][0] = 14 + bonusCounter + 1;
					bonusCounter++;
					if( bonusCounter >= 4 )
						bonusCounter = 0;
				}

				commandCode = 0x0000;
			return;

			case Canvas.KEY_NUM7:
				commandCode = 0x00;
			return;

			case Canvas.KEY_NUM9:
				commandCode = 0x00;
			return;

			default:
				return;
		} // switch( commandCode )

		commandCode = 0x0000;
	}

	private static boolean tickRepeat()
	{
		repeatCount++;

		if( downHeld )
		{
			downHeld = false;

			return true;
		}

		if( repeatCount > 0x6 )
			return true;

		return false;
	}
	
	public final void keyPressed(int keyCode)
	{
		repeatCount = 0;
		downHeld = true;

		try
		{
			keyCode = BaseCanvas.translateKey(keyCode);
		}
		catch( Exception e )
		{
		}

		restoreMusicAfterHide();

		if (Backdrop.handleKey(keyCode))
			return;

		if( KeyHandler.handleKey(keyCode) )
			return;

		switch( menuMode )
		{
			case 0x0c:
			{
				long now;
				if( ( now = System.currentTimeMillis() ) - MathUtil.lastKeyTime > 1000 )
				{
					// Сдвигаем историю нажатий
					for( int histIdx = 0; histIdx < keyHistory.length - 1; histIdx++ )
						keyHistory[histIdx] = keyHistory[histIdx+1];

					keyHistory[keyHistory.length - 1] = keyCode;
				}

				// Проверка чит-кода по истории нажатий
				MathUtil.cheatState = 0;

				for( int histIdx = 0; histIdx < keyHistory.length; histIdx++ )
				{
					switch( histIdx )
					{
						case 0:
							if( keyHistory[histIdx] == 0x0023 )
								MathUtil.cheatState = 1;
						break;

						case 1:
						case 2:
						case 3:
							if( MathUtil.cheatState == 0x0001 )
							{
								switch( keyHistory[histIdx] )
								{
									case Canvas.KEY_NUM2:
										MathUtil.cheatState = 0x000a;
									break;
									
									case Canvas.KEY_NUM7:
										MathUtil.cheatState = 0x000b;
									break;
									
									case Canvas.KEY_NUM8:
										MathUtil.cheatState = 0x000c;
									break;

									case Canvas.KEY_NUM9:
										MathUtil.cheatState = 0x000d;
									break;

									default:
										MathUtil.cheatState = 0x0000;
									break;
								}
							}
						break;

						case 4:
							if( MathUtil.cheatState >= 0x0a && keyCode == 0x0035 )
							{
								MathUtil.codeFlags[MathUtil.cheatState - 10] = true;

								MathUtil.cheatState = 0x00;
							}
						break;
					} // switch( histIdx )
				} // for
			} // 0x0c
			break;
		} // switch( menuMode )

		commandCode = keyCode;

		commandHandled = false;
	}

	public final void keyReleased(int keyCode)
	{
		if (Backdrop.handleRelease())
			return;

		if( KeyHandler.handleRelease() )
			return;

		// An already handled command is dropped on release; otherwise clearCommand marks that it
		// is still pending.
		if( commandHandled )
		{
			commandCode = 0x00;
			return;
		}
		else
		{
			clearCommand = true;
		}
	}

	public static final int getDefaultMode()
	{
		return 1;
	}

	private static void loadDialog()
	{
		try
		{
			stripImage				= MathUtil.loadImage("dialog");
		}
		catch( OutOfMemoryError oome )
		{
			return;
		}
	}

	private static void loadButtons(boolean icon)
	{
		if( lowMemory )
			return;

		counterIcons		= new Image[2];
		
		// Загрузку по очереди
		for( int i = 0; i < counterIcons.length; i++ )
		{
			try
			{
				counterIcons[i] = MathUtil.loadImage("bllc_"+i);
			}
			catch( OutOfMemoryError oome )
			{
			}
			
			if( counterIcons[i] != null )
			{
				// Запоминаем наибольшую высоту
				if( buttonHeight < counterIcons[i].getHeight() )
					buttonHeight = counterIcons[i].getHeight();
			}
		}

		if( !icon )
			return;

		backgroundImages = new Image[4];

		// Загрузку по очереди
		for( int i = 0; i < backgroundImages.length; i++ )
		{
			try
			{
				backgroundImages[i] = MathUtil.loadImage("bllc"+i);
			}
			catch( OutOfMemoryError oome )
			{
				backgroundImages = null;
				break;
			}
		}
	}

	/** Загрузка карты */
	private static void loadMapData()
	{
		byte mapBytes[] = MathUtil.storage.readBytes( MathUtil.decode(mapFileCodes), -1 );
		
		compositeFrameParts = new int[mapRows][mapCols*3];
		
		int pos = 0;

		int index = 0;

		final int rowLength = mapCols * 3;
		
		while( pos < mapBytes.length )
		{
			for( int j = 0; j < rowLength; j += 3 )
			{
				switch( layoutMode )
				{
					// Значения по два байта
					case 3:
						compositeFrameParts[index][j]		= mapBytes[pos+1];
						compositeFrameParts[index][j+1]	= ((mapBytes[pos+2] & 0xff) << 8) + (mapBytes[pos+3] & 0xff);
						compositeFrameParts[index][j+2]	= ((mapBytes[pos+4] & 0xff) << 8) + (mapBytes[pos+5] & 0xff);
						pos+=6;
					break;

					default:
						compositeFrameParts[index][j]		= (mapBytes[pos++]);
						compositeFrameParts[index][j+1]	= (mapBytes[pos++]);
						compositeFrameParts[index][j+2]	= ((mapBytes[pos++] & 0xff));
					break;
				}
			}

			index++;
		}

		computeBounds();
	}

	private static void loadHud()
	{
		if( lowMemory )
			return;

		if (animFrames != null)
			return;

		animFrames		= new Image[3];
		
		for( int i = 0; i < animFrames.length; i++ )
		{
			try
			{
				animFrames[i] = MathUtil.loadImage( MathUtil.decode(animImageCodes)+i );
			}
			catch( OutOfMemoryError e )
			{
				if( i == 0 )
					animFrames = null;
				else
				{
					for( int j = 1; j < animFrames.length; j++ )
						animFrames[j] = null;
				}
				break;
			}
		}
	}
	
	private static void loadClouds()
	{
		cloudImages = new Image[cloudImageCount];

		final int start = ( dialogX < (backgroundCount >> 0x01 ) ) ? 0 : cloudImageCount;

		for (int i = 0; i < cloudImages.length; i++)
		{
			try
			{
				cloudImages[i] = MathUtil.loadImage("cloud"+ (start + i));
			}
			catch( OutOfMemoryError oome )
			{
			}
		}
	}

	private static void loadImageFont()
	{
		if( lowMemory )
			return;

		try
		{
			digitStripImage = MathUtil.loadImage( MathUtil.decode(digitImageCodes) );
		}
		catch( OutOfMemoryError e )
		{
		}

		if( digitStripImage != null )
		{
			// 12 символов в одной полосе
			charWidth = (digitStripImage.getWidth() / (0x0c) );

			digitHeight = digitStripImage.getHeight();

			digitOffsets = new int[0x0c];
			
			int digitX = 0;

			for( int i = 0; i < 0x0c; i++ )
			{
				digitOffsets[i] = digitX;
				digitX += charWidth;
			}
		}
		else
		{		
			// Если не загрузилось используем шрифт
			fonts[fontIndex].stringWidth( "0" );
			charWidth = fonts[fontIndex].stringWidth( "0" );

			digitHeight = fonts[fontIndex].getHeight();
		}
	}

	public static boolean advanceStage(int delta)
	{
		// Steps by delta and wraps at both ends. Stage 0 always reports ready, so the loop ends
		// once selectedLevel reaches 0.
		while( !isStageReady(selectedLevel))
		{
			clearSprites();

			selectedLevel += delta;
			if( selectedLevel >= levelTotal )
				selectedLevel = 0;

			if( selectedLevel < 0 )
				selectedLevel = levelTotal-1;
		}

		return true;
	}
	
	private static boolean isStageReady(int typeStage)
	{
		for( int i = 0; i < stageSpriteIds[typeStage].length; i++ )
			loadSprite( 2, stageSpriteIds[typeStage][i]);

		boolean ready = false;

		switch( typeStage )
		{
			case 0:
			{
				ready = true;
			}
			break;

			case 1:
			{
				if( spriteImages[0x20] != null )
					ready = true;
			}
			break;
			
			case 2:
			{
				if( spriteImages[0x21] != null )
					if( spriteImages[0x22] != null )
						ready = true;
			}
			break;

			case 3:
			{
				if( spriteImages[0x23] != null )
					ready = true;
			}
			break;

			case 4:
			{
				if( spriteImages[0x25] != null )
					ready = true;
			}
			break;
		} // switch( typeStage )

		return ready;
	}
	
	private static void loadSmallFont()
	{
		if( fonts[mainFontIndex].image == null && defaultFont != mainFontIndex )
		{
			try
			{
				fonts[mainFontIndex].image = MathUtil.loadImage("fnt"+mainFontIndex);
			}
			catch( OutOfMemoryError e )
			{
			}
		}
	}

	private static void loadFoot()
	{
		try
		{
			buttonImage = MathUtil.loadImage("foot");
		}
		catch( OutOfMemoryError e ){}

		if( buttonImage != null )
		{
			buttonWidth		= buttonImage.getWidth() >> 0x01;
			sideButtonHeight	= buttonImage.getHeight();
		}
		else
		{
			buttonWidth		= sideButtonHeight = fallbackButtonSize;
		}

		footTimer = updateTimer(footTimer, screenWidth >> 0x04, (buttonWidth << 0x01), 5-1, 11-1, true);
	}

	private static void loadGame(boolean useCurrentLevel)
	{
		backgroundTileImage = null;

		releaseMainFontImage();
		
		softKeyPressedImage = null;
		softKeyImage = null;

		statsIcons = null;
		effectImages = null;

		// Counts the 19 MathUtil.advanceLoading(1) calls in this method plus
		// screenSpriteIds[2].length - 1.
		int loadSteps = (1+18)+((screenSpriteIds[2].length - 1));	// Прогрессия

		if( fastLoad )
		{
			menuMode = 5;

			MathUtil.startLoading( loadSteps, 0, bottomY, screenWidth, 2, textTable[0][0x06] );
		}
		else
			showLoading(loadSteps);

		MathUtil.advanceLoading( 1 );

		loadFrameImages(2,true);

		MathUtil.advanceLoading( 1 );

		// Высота игровой линии
		switch( layoutMode )
		{
			case 0:
				hudY = screenCenterY + (screenHeight >> 2) - 5;
			break;

			case 1:
				hudY = screenCenterY + (screenHeight >> 4);
			break;

			case 3:
				hudY = screenCenterY;
			break;

			default:
				hudY = screenCenterY - (screenHeight >> 4);
			break;
		}

		// Поправки для отдельных разрешений экрана
		if( screenWidth == 320 && screenHeight == 240 )
			hudY = screenCenterY + (screenHeight >> 3);
		
		if( screenWidth == 220 && screenHeight == 176 )
			hudY = screenCenterY + (screenHeight >> 3);

		if( screenWidth == 640 && screenHeight == 360 )
			hudY = screenCenterY + (screenHeight >> 2);

		// Placed after the per-resolution overrides so hitZoneCenterY, divA and divB follow the final
		// hudY.
		hitZoneCenterY = hudY - hitZoneHeight;

		// Example: with height 320, hitZoneCenterY 200 and centerX 120, divA is 120*120/120 = 120 and
		// divB is 200*200/120 = 333.
		divA = (screenHeight - hitZoneCenterY);

		divA *= divA;

		divA/=centerX;

		divB = hitZoneCenterY;

		divB *= divB;

		divB/=centerX;

		setSlotPreset(18);

		MathUtil.advanceLoading( 1 );

		loadClouds();

		MathUtil.advanceLoading( 1 );

		// Результат не используется
		if( backgroundCount != 0 )
			MathUtil.random( 0, backgroundCount-1 );

		loadNumberedImage( ((useCurrentLevel) ? (currentLevel) : (1)) );

		initCloudLayout();

		MathUtil.advanceLoading( 1 );

		loadSmallFont();

		MathUtil.advanceLoading( 1 );

		loadFoot();

		MathUtil.advanceLoading( 1 );

		loadImageFont();

		MathUtil.advanceLoading( 1 );

		loadTutorImage();

		MathUtil.advanceLoading( 1 );

		loadCursorImage();

		MathUtil.advanceLoading( 1 );

		loadItemImages();

		MathUtil.advanceLoading( 1 );

		loadSoftImages();

		MathUtil.advanceLoading( 1 );

		loadLineImage();

		MathUtil.advanceLoading( 1 );

		loadFrameImages(2,false);

		MathUtil.advanceLoading( 1 );

		releaseImages();

		advanceStage(1);

		MathUtil.advanceLoading( 1 );

		loadHud();

		MathUtil.advanceLoading( 1 );

		loadIconImages();

		MathUtil.advanceLoading( 1 );

		loadButtons(true);

		MathUtil.advanceLoading( 1 );

		loadFoot();

		MathUtil.advanceLoading( 1 );

		MathUtil.finishLoading();

		stopEffects();

		if( musicEnabled )
		{
			// The track is picked within musicTrackMin..musicTrackMax.
			musicTrack = MathUtil.random( musicTrackMin, musicTrackMax );

			startMusic();
		}

		menuMode = 0x02;

		if( !fastLoad )
		{
			long now = System.currentTimeMillis();
			// Время минимальное
			sleepRemaining( now + 1000, now );
		}

		System.out.println("game loaded!");
	}

    private static void loadGlowImages() {
        if (effectImages != null) return;
        effectImages = new Image[glowImageCount];
        for (int i = 0; i < effectImages.length; i++) {
            try {
                effectImages[i] = MathUtil.loadImage("glow" + i);
            } catch (OutOfMemoryError e) {
            }
        }
    }

    private static void loadCursorImage() {
        if (lowMemory) return;
        try {
            cursorImage = MathUtil.loadImage(MathUtil.decode(cursorNameCode));
        } catch (OutOfMemoryError e) {
        }
    }

    private static void loadLineImage() {
        try {
            hitLineImage = MathUtil.loadImage("line");
        } catch (OutOfMemoryError e) {
            hitLineImage = null;
        }
    }

    private static void loadLoaderImages() {
        loaderImages = new Image[4];
        for (int i = 0; i < loaderImages.length; i++) {
            if (i == 2)
                try {
                    loaderImages[i] = MathUtil.loadImage("loader" + 2);
                } catch (OutOfMemoryError e) {
                    loaderImages = null;
                    break;
                }
        }
    }

    private static void loadAnimationBandTable() {
        byte table[] = MathUtil.storage.readBytes(MathUtil.decode(animTableCode), -1);
        bandTable = new int[table.length / 3][3];
        int offset = 0;
        for (int i = 0; i < bandTable.length; i++) {
            bandTable[i][0] = table[offset++] & 0xff;
            bandTable[i][1] = table[offset++];
            bandTable[i][2] = table[offset++];
        }
    }

    /**
     * Background image
     */
    private static boolean loadImageWithSuffix(String prefix) {
        try {
            try {
                backgroundTileImage = MathUtil.tryLoadImage(prefix + MathUtil.decode(imageExtCode));
            } catch (Exception e) {
            }
            if (backgroundTileImage == null)
                backgroundTileImage = MathUtil.loadImage(prefix + MathUtil.decode(altSuffixIds));
            try {
                backgroundTileImage = copyImage(backgroundTileImage);
            } catch (OutOfMemoryError outofmemoryerror) {
            }
        } catch (OutOfMemoryError outofmemoryerror1) {
            backgroundTileImage = null;
        }
        bgTileWidth = backgroundTileImage != null ? backgroundTileImage.getWidth() : 0;

        return backgroundTileImage != null;
    }

    private static void configureByScreenSize() {
        // The layout mode is picked from a sprite size in the loaded table, so loadSpriteFrameTable
        // must run first.
        if (spriteFrameWidth[1] == 50)
            layoutMode = 3;
        else if (spriteFrameWidth[1] == 25)
            layoutMode = 2;
        else if (spriteFrameWidth[1] == 19) {
            layoutMode = 1;
            if (screenWidth == 128) layoutMode = 0;
        } else
            layoutMode = 0;
        MathUtil.resetLayout();
        switch (layoutMode) {
            case 0:
                rowLimit = 3;
                fallbackButtonSize = 10;
                scrollOffset = 5;
                MathUtil.itemSpacing = 4;

                timeLimit = 42;
                hitZoneHeight = 42;
                boxWidth = 5;
                lineThickness = 2;

                bubbleScaleDivisor = 6;
                MathUtil.iconSpacing = 1;
                MathUtil.rowStride = 3;
                gapHeight = 4;
                boxHeight = 3;
                extraOffset = 0;
                cellWidth2 = 4;
                settingsItemHeight = 22;

                break;
            case 1:

                rowLimit = 5;
                fallbackButtonSize = 15;
                scrollOffset = 7;
                MathUtil.itemSpacing = 4;

                timeLimit = 42;
                hitZoneHeight = 42;
                boxWidth = 5;
                lineThickness = 2;

                bubbleScaleDivisor = 4;
                MathUtil.iconSpacing = 2;
                MathUtil.rowStride = 2;
                gapHeight = 5;
                boxHeight = 4;
                extraOffset = 0;
                cellWidth2 = 7;
                settingsItemHeight = 32;

                break;
            case 2:
                rowLimit = 8;
                fallbackButtonSize = 20;
                scrollOffset = 10;
                MathUtil.itemSpacing = 4;

                timeLimit = 52;
                hitZoneHeight = 50;
                boxWidth = 10;
                lineThickness = 4;

                bubbleScaleDivisor = 3;
                MathUtil.iconSpacing = 3;
                MathUtil.rowStride = 1;
                gapHeight = 7;
                boxHeight = 5;
                extraOffset = 0;
                cellWidth2 = 10;
                settingsItemHeight = 45;

                break;
            case 3:
                rowLimit = 6;
                fallbackButtonSize = 30;
                scrollOffset = 15;
                MathUtil.itemSpacing = 8;

                timeLimit = 119;
                hitZoneHeight = 70;
                boxWidth = 16;
                lineThickness = 6;

                bubbleScaleDivisor = 2;
                MathUtil.iconSpacing = 3;
                MathUtil.rowStride = 1;
                gapHeight = 15;
                boxHeight = 20;
                if (screenWidth != 640) extraOffset = 10;
                cellWidth2 = 20;
                settingsItemHeight = 100;

                break;
        }
    }

    private static void loadItemImages() {
        framedBoxImages = new Image[5];
        for (int i = 0; i < framedBoxImages.length; i++) {
            try {
                framedBoxImages[i] = MathUtil.loadImage("item" + i);
            } catch (OutOfMemoryError outofmemoryerror) {
                boolean stop = false;
                switch (i) {
                    case 2: // '\002'
                    case 3: // '\003'
                    case 4: // '\004'
                        framedBoxImages[3] = framedBoxImages[4] = framedBoxImages[2] = null;
                        stop = true;
                        break;

                    default:
                        break;
                }
                if (stop)
                    break;
            }
        }

        if (cellWidth == 0 && cellHeight2 == 0) {
            if (framedBoxImages == null || framedBoxImages[0] == null) {
                int fontHeight = fonts[defaultFont].getHeight();
                cellHeight2 = fontHeight + (fontHeight >> 2);
                return;
            }
            int imageWidth = framedBoxImages[0].getWidth();
            int imageHeight = framedBoxImages[0].getHeight();
            cellWidth = imageWidth / 3;
            cellHeight2 = imageHeight;
        }
    }

    private static void loadIconImages() {
        if (lowMemory) return;
        statsIcons = new Image[imageCount];
        for (int i = 0; i < statsIcons.length; i++)
            try {
                statsIcons[i] = MathUtil.loadImage("i" + i);
            } catch (OutOfMemoryError outofmemoryerror) {
                statsIcons = null;
                return;
            }

        for (int j = 0; j < statsIcons.length; j++) {
            if (statsIcons[j] == null)
                continue;
            if (iconWidth < statsIcons[j].getWidth())
                iconWidth = statsIcons[j].getWidth();
            if (statsIconMaxHeight < statsIcons[j].getHeight())
                statsIconMaxHeight = statsIcons[j].getHeight();
        }

    }

    private static void loadSoftImages() {
        try {
            softKeyImage = MathUtil.loadImage("soft");
        } catch (OutOfMemoryError outofmemoryerror) {
        }
        if (softKeyImage != null) {
            sideWidth = softKeyImage.getWidth();
            // Integer division, so softKeyFrameCount must be non-zero. A 30-pixel image with
            // softKeyFrameCount 12 gives 2.
            softKeyFrameHeight = softKeyImage.getHeight() / softKeyFrameCount;
            try {
                softKeyPressedImage = MathUtil.loadImage("soft2");
            } catch (OutOfMemoryError outofmemoryerror) {
            }
        }
    }

    private static void loadTutorImage() {
        try {
            hintImage = MathUtil.loadImage("tutor");
        } catch (OutOfMemoryError e) {
            hintImage = null;
        }
        layoutTutorText();
    }

    private static void layoutTutorText() {
        int wrapWidth = screenWidth - tutorMargin;
        switch (layoutMode) {
            case 0:
            case 1:
                wrapWidth = screenWidth - (screenEdgeMargin << 1);
                break;
        }
        // Text is wrapped only when the tutor image exists, so otherwise awardTexts keeps its
        // earlier value.
        if (hintImage != null)
            tipTextLines = MathUtil.storage.wrapText(textTable[12][1], fonts[defaultFont], wrapWidth, true);
    }

    private static void loadBackgroundImages(boolean bottom) {
        if (backdropImage == null)
            try {
                try {
                    backdropImage = MathUtil.tryLoadImage(MathUtil.decode(backdropNameCode));
                } catch (Exception e) {
                }
                try {
                    backdropImage = copyImage(backdropImage);
                } catch (OutOfMemoryError outofmemoryerror) {
                }
            } catch (OutOfMemoryError outofmemoryerror1) {
                backdropImage = null;
            }
        if (bottom) {
            try {
                bottomImage = MathUtil.loadImage(MathUtil.decode(bottomNameCode) + "" + 0);
            } catch (OutOfMemoryError outofmemoryerror2) {
                bottomImage = null;
            }
            if (bottomImage != null) {
                knockCounter = 3;
                bottomDropOffset = -screenHeight;
            }
            try {
                bottomImage2 = MathUtil.loadImage(MathUtil.decode(bottomNameCode) + "" + 1);
            } catch (OutOfMemoryError outofmemoryerror3) {
                bottomImage2 = null;
            }
            if (bottomImage2 != null) {
                hitCounter = 3;
                groundRiseOffset = bottomImage2.getHeight();
            }
        }
    }

    private static void loadFrameImages(int screenId, boolean firstGroup) {

        // Passing firstGroup reallocates the sprite array and loads the first group quietly.
        // Otherwise the array is kept and the second group is loaded. An empty group leaves ids
        // null, but count is then 0, so the loop never reads it.
        if (spriteImages == null || firstGroup)
            spriteImages = new Image[spriteImageCount];
        int layout[] = screenSpriteIds[screenId];
        int idCount = layout.length;
        if (idCount <= 0)
            return;
        int firstCount = 0;
        int secondCount = 0;
        int[] firstIds = null;
        int[] secondIds = null;
        boolean inFirstGroup = true;
        // layout is read as a first group of ids, then a negative separator, then a second group.
        // firstCount counts the ids before the first negative and secondCount the non-negative ids
        // after it.
        for (int scanIdx = 0; scanIdx < idCount; scanIdx++)
            if (layout[scanIdx] < 0)
                inFirstGroup = false;
            else if (inFirstGroup)
                firstCount++;
            else
                secondCount++;

        if (firstCount > 0) {
            firstIds = new int[firstCount];
            System.arraycopy(layout, 0, firstIds, 0, firstCount);
        }
        if (secondCount > 0) {
            // the ids after the negative separator
            secondIds = new int[secondCount];
            System.arraycopy(layout, firstCount + 1, secondIds, 0, secondCount);
        }
        int count = firstGroup ? firstCount : secondCount;
        int[] ids = firstGroup ? firstIds : secondIds;
        for (int loadIdx = 0; loadIdx < count; loadIdx++) {
            switch (screenId) {
                default:
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 9: // '\t'
                case 10: // '\n'
                    MathUtil.advanceLoading(1);
                    break;
            }
            if (ids[loadIdx] < spriteImages.length && spriteImages[ids[loadIdx]] == null)
                if (firstGroup)
                    loadSpriteQuiet(screenId, ids[loadIdx]);
                else
                    loadSprite(screenId, ids[loadIdx]);
        }

    }

    private static void loadSpriteFrameTable() {
        int offset = 0;
        byte data[] = MathUtil.storage.readBytes(MathUtil.decode(spriteTableCode), -1);
        // Each record is 7 bytes, and trailing bytes that do not fill a record are ignored.
        // spriteOffsetY and spriteImageIds are read signed, and the other five fields unsigned
        // (0..255).
        int recordCount = data.length / 7;
        frameX = new short[recordCount];
        frameY = new short[recordCount];
        spriteFrameWidth = new short[recordCount];
        spriteFrameHeight = new short[recordCount];
        spriteOffsetX = new short[recordCount];
        spriteOffsetY = new short[recordCount];
        spriteImageIds = new byte[recordCount];
        for (int k = 0; k < recordCount; k++) {
            frameX[k] = (short) (data[offset++] & 0xff);
            frameY[k] = (short) (data[offset++] & 0xff);
            spriteFrameWidth[k] = (short) (data[offset++] & 0xff);
            spriteFrameHeight[k] = (short) (data[offset++] & 0xff);
            spriteOffsetX[k] = (short) (data[offset++] & 0xff);
            spriteOffsetY[k] = data[offset++];
            spriteImageIds[k] = data[offset++];
            if (spriteImageCount <= spriteImageIds[k])
                spriteImageCount = spriteImageIds[k] + 1;
        }

    }

    private static void loadTextTables() {
        textTable = MathUtil.storage.readTable(MathUtil.decode(textTableCode));
        // On a missing text table, loading stops before the achievements and widths are read, and
        // exitRequested is set.
        if (textTable == null) {
            NET_Lizard.showLoadError();
            exitRequested = true;
            return;
        }
        awardTexts = MathUtil.storage.readTable("ach");

        for (int j = 1; j <= 2; j++) {
            int widestLine = 0;
            String lines[] = textTable[j];
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                int lineWidth = fonts[defaultFont].stringWidth(lines[lineIdx]);
                if (lineWidth > widestLine)
                    widestLine = lineWidth;
            }

            switch (j) {
                case 1: // '\001'
                    menuRowMax = widestLine;
                    break;

                case 2: // '\002'
                    dialogWidth = widestLine;
                    break;
            }
        }
    }

    /**
     * Loads the background image for the given background index.
     */
    private static void loadNumberedImage(int bgIndex) {
        if (backgroundCount == 0)
            return;
        // The menu background replaces the numbered one while suspended or in menu mode 10.
        // levelBackgroundIndex is then left unchanged.
        if (buttonsHidden && (mainMenuActive || menuMode == 10)) {
            loadImageWithSuffix("m");
            return;
        }
        levelBackgroundIndex = bgIndex;
        String name = MathUtil.decode(saveNameCodes) + backgroundFileNumbers[bgIndex];
        try {
            try {
                backgroundTileImage = MathUtil.tryLoadImage(name + MathUtil.decode(imageExtCode));
            } catch (Exception e) {
            }
            if (backgroundTileImage == null)
                backgroundTileImage = MathUtil.loadImage(name + MathUtil.decode(altSuffixIds));
            try {
                backgroundTileImage = copyImage(backgroundTileImage);
            } catch (OutOfMemoryError outofmemoryerror) {
            }
        } catch (OutOfMemoryError outofmemoryerror1) {
            backgroundTileImage = null;
        }
    }

    /**
     * Computes the largest item width and height.
     */
    private static void computeMaxValues() {
        for (int i = 0; i < stepCount; i++) {
            if (gapX < spriteFrameWidth[80 + i]) gapX = spriteFrameWidth[80 + i];
            if (gapY < spriteFrameHeight[80 + i]) gapY = spriteFrameHeight[80 + i];
        }

        bandY = 1;
        if (layoutMode == 0) gapX -= 4;
    }
    /**
     * Runs one loading step.
     */
    private static void runLoadingStep(int step) {
        switch (step) {
            case 0:
                loadAnimationBandTable();
                loadMapData();
                break;
            case 1:
                if ((!cheatMode) && !(Config.player != null))
                    Config.init(NET_Lizard.instance);

                advanceStage((byte) 0);
                break;
            case 2:
                labelMargin = fonts[0].getHeight();
                maxLabel = 0;

                for (int j = 0; j < textTable[3].length; j++) {
                    int labelWidth = fonts[0].stringWidth(textTable[3][j]);
                    if (j >= 1) labelWidth += fonts[0].stringWidth("00000");
                    if (maxLabel < labelWidth) maxLabel = labelWidth;
                }

                maxLabel += labelMargin << 1;
                secDigits = new int[2];
                minuteDigits = new int[2];
                cursorY = 0;
                targetSpeed = screenHeight * 700;
                break;
            case 3:
                // Each box is [left, top, right, bottom]. The two boxes split the bottom strip of
                // height softKeyFrameHeight into left and right halves at centerX.
                hitBoxes = new int[2][4];
                hitBoxes[0][0] = 0;
                hitBoxes[0][1] = screenHeight - softKeyFrameHeight;
                hitBoxes[0][2] = centerX - 1;
                hitBoxes[0][3] = screenHeight;
                hitBoxes[1][0] = centerX;
                hitBoxes[1][1] = screenHeight - softKeyFrameHeight;
                hitBoxes[1][2] = screenWidth;
                hitBoxes[1][3] = screenHeight;
                scalePoints();
                break;
            case 4:
                checkMusicFiles();
                break;
            case 5:
                loadGlowImages();
                loadButtons(false);
                counterIcons = null;
                noticeLineHeight = fonts[defaultFont].getHeight();
                if (noticeLineHeight < buttonHeight) noticeLineHeight = buttonHeight;

                loadFoot();
                buttonImage = null;
                break;
            case 6:
                MathUtil.collectGarbage();
                break;
            case 7:
                advanceStage((byte) 1);
                break;
            case 8:
                setSoundVolume(soundVolume);
                break;
            case 9:
                break;
            default:
                // Steps 10 and above are passed to scanBackgroundImageFiles with their own index.
                scanBackgroundImageFiles(step);
                break;
        }
    }

    private static void updateGame() {
        if (mainMenuActive || pauseMenuOpen) return;
        totalTicks++;
        updateDelayedSoftKeyPresses();
        updateFadeIn();
        MathUtil.tickTimers();
        advanceTick();
        updateCooldowns();

        if (hasPending()) return;
        if (eventPending) return;
        if (updateBlinkState()) return;
        updateGameTimers();
        tickSpeedCooldown();
        if (currentScore > maxScore) {
            currentScore = maxScore;
        }
        updateSprites();
        updateObstacles();
        updateBirdPositions();
        updateFlyingBonus();
        updateGameOverSlide();
        updateFatalHit();
        if (cloudImageCount >= 5 && clipWidthValue > 0) {
            int shrinkStep = screenWidth >> 4;
            clipWidthValue -= shrinkStep;
            if (clipWidthValue < 0) clipWidthValue = 0;
        }
    }

    /**
     * Advances the cyclic frame counter.
     */
    private static void advanceTick() {
        animFrame++;
        if (animFrame > 20) animFrame = 0;
    }

    /**
     * Processes sprite animations
     */
    public static void updateSprites() {
        int slotCount = 11;
        if (animState == null) animState = new int[slotCount][3];
        for (int j = 0; j < slotCount; j++) {
            int band = animState[j][0];
            if ((band != 0)) {
                int bandFrames = bandTable[band][1];
                int ticksPerFrame = bandTable[band][2];
                if (band == 19) {
                    switch (animState[j][1]) {
                        case 1: // '\001'
                        case 2: // '\002'
                            ticksPerFrame <<= 1;
                            break;

                        case 3: // '\003'
                            ticksPerFrame <<= 2;
                            break;

                        case 6: // '\006'
                            ticksPerFrame <<= 3;
                            break;
                    }
                }
                if (band == 25) {
                    switch (animState[j][1]) {
                        case 2: // '\002'
                        case 5: // '\005'
                            ticksPerFrame <<= 2;
                            break;
                    }
                }
                animState[j][2]++;
                if (animState[j][2] >= ticksPerFrame) {
                    animState[j][2] = 0;
                    animState[j][1]++;
                    if (animState[j][1] >= bandFrames) {
                        animState[j][1] = 0;
                        switch (band) {
                            case 15: // '\017'
                                setSlot(j, 13);
                                break;

                            case 16: // '\020'
                                setSlot(j, 14);
                                break;

                            case 17: // '\021'
                                setSlot(j, 18);
                                break;

                            case 23: // '\027'
                                setSlot(j, 0);
                                break;

                            case 24: // '\030'
                                setSlot(j, 0);
                                if (j >= 6 && j < 11) spawnEntities(j - 6);
                                break;

                            case 19: // '\023'
                            case 25: // '\031'
                                // Bands 19 and 25 stay on their last frame, so
                                // endGameAndShowResults is called again each time that frame's
                                // duration runs out.
                                animState[j][1] = bandFrames - 1;
                                endGameAndShowResults();
                                break;

                            default:
                                // Enemy bands from firstEnemy to lastEnemy use one of
                                // animationCyclesLeft per finished cycle. At zero the preset
                                // switches to 18.
                                if (band >= firstEnemy && band <= lastEnemy) {
                                    animationCyclesLeft--;
                                    if (animationCyclesLeft <= 0) setSlotPreset(18);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts down the pending timer and switches the screen when it runs out.
     */
    private static void updateFatalHit() {
        if (!fatalHit) return;
        // Without sprite 2, beginGameOver runs at once and the timer is skipped.
        if (spriteImages[2] == null) {
            beginGameOver();
            return;
        }
        if (errorTimer > 0) {
            errorTimer--;
            if (errorTimer == 0) {
                // The switch happens only on the tick the timer reaches 0. fatalCollisionKind 13 selects
                // screen 4 and preset 25, and any other input selects screen 3 and preset 19.
                playSoundEffect((fatalCollisionKind == 13) ? 4 : 3);
                setSlotPreset((fatalCollisionKind == 13) ? 25 : 19);
            }
        }
    }

    /**
     * Spawns and moves the obstacles.
     */
    private static void updateObstacles() {
        if (resetNotices) return;
        boolean freshTable = false;
        // Each row holds one actor: [0] kind (0 marks a free slot), [1] lane 0 or 1, [2] animation
        // band, [3] x, [4] y, [5] curve offset, [6] passed flag, [7] exit frame count, [8] and [9]
        // drift totals fed by [10] and [11], [12] tick counter, [13] frame. A freshly allocated
        // table sets freshTable so the first spawn starts just below the screen.
        if (actorTable == null) {
            freshTable = true;
            actorTable = new int[actorCount][14];
        }
        int halfSpriteWidth = spriteFrameWidth[4] >> 1;
        // currentSpeed is 16.16 fixed point and is not reset here, so it keeps growing each tick.
        // With screenHeight 320 it gains 800 per tick, and scrollStep first reaches 1 pixel per
        // tick after about 82 ticks.
        currentSpeed += 20 * (screenHeight >> 3);
        int scrollStep = currentSpeed >> 16;
        int zoneBounds[] = new int[2];
        zoneBounds[0] = hitZoneCenterY - (hitZoneHeight >> 1);
        // The second bound lies halfway between the top of the hit zone and the screen bottom. With
        // hitZoneCenterY 160, hitZoneHeight 42 and screenHeight 320, the top is 139 and the second
        // bound is 139 + 90 = 229.
        zoneBounds[1] = zoneBounds[0] + ((screenHeight - zoneBounds[0] >> 1));
        int spawnCount = 0;
        int belowScreenY = screenHeight + spriteFrameHeight[80];
        while (actorTable[0][0] == 0) {
            for (int j = 0; j < actorCount - 1; j++)
                System.arraycopy(actorTable[j + 1], 0, actorTable[j], 0, 14);

            int lastRow = actorCount - 1;
            int spawnLane = MathUtil.random(0, 1);
            int prevLane = actorTable[lastRow - 1][1];
            int spawnKind = pickSpawnType();
            int minGap = spawnLane == prevLane ? spriteFrameHeight[80] << 1 : spriteFrameHeight[80];
            int spawnY = MathUtil.random(minGap, screenCenterY);
            if (freshTable && spawnCount == 0)
                spawnY = belowScreenY;
            else if (currentScore == 0 && spawnCount < 5)
                spawnY = MathUtil.random(screenCenterY, screenHeight);
            if (extraLane && (spawnLane != prevLane) && (spawnY < hitZoneHeight))
                spawnY = hitZoneHeight;
            int laneX = spawnLane == 0 ? ((centerX - gapHeight) - halfSpriteWidth) : ((centerX - gapHeight) + halfSpriteWidth);
            spawnY += actorTable[lastRow - 1][4];
            actorTable[lastRow][0] = spawnKind;
            actorTable[lastRow][1] = spawnLane;
            actorTable[lastRow][2] = spriteImages[15] != null ? 20 : 21;
            actorTable[lastRow][13] = 0;
            actorTable[lastRow][12] = 0;
            actorTable[lastRow][3] = laneX;
            actorTable[lastRow][4] = spawnY;
            actorTable[lastRow][5] = 0;
            actorTable[lastRow][6] = 0;
            actorTable[lastRow][7] = 0;
            spawnCount++;
        }
        for (int actorRow = 0; actorRow < actorCount; actorRow++) {
            // A positive [7] means the actor is leaving. It drifts by [10] and [11] and is freed
            // once [7] passes maxKind10PickupCount, instead of scrolling.
            if (actorTable[actorRow][7] > 0) {
                actorTable[actorRow][8] += actorTable[actorRow][10];
                actorTable[actorRow][9] += actorTable[actorRow][11];
                if (actorTable[actorRow][7] > birdCount) actorTable[actorRow][0] = 0;
                actorTable[actorRow][7]++;
            } else {
                (actorTable[actorRow])[4] -= scrollStep;
                if (!tutorialShown && actorTable[actorRow][4] <= hitZoneCenterY + (hitZoneHeight >> 1)) {
                    // tutorialShown is set even when there is no tutor image, so this check fires
                    // at most once per run.
                    tutorialShown = true;
                    if (hintImage != null) {
                        dialogShown = true;
                        playSoundEffect(8);
                        activeSide = actorTable[actorRow][1];
                        setSlot(2, 17);
                    }
                }
                int actorBand = actorTable[actorRow][2];

                (actorTable[actorRow])[12] = actorTable[actorRow][12] + 1;
                if ((actorTable[actorRow][12] >= bandTable[actorBand][2]))

                {
                    actorTable[actorRow][12] = 0;
                    actorTable[actorRow][13] = actorTable[actorRow][13] + 1;

                    if ((actorTable[actorRow][13] >= bandTable[actorBand][1]))

                        actorTable[actorRow][13] = 0;
                }
                switch (actorTable[actorRow][0]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        int tilePos[] = calcTilePos(actorTable[actorRow]);
                        if ((actorTable[actorRow][6] == 0 && ((actorTable[actorRow][4] + tilePos[1]) <= (hitZoneCenterY - (hitZoneHeight >> 1))))) {
                            (actorTable[actorRow])[6] = 1;

                            loseLife();
                            playSoundEffect(0);
                            if (lives <= 0) beginGameOver();
                        }
                        break;
                }
                if (actorTable[actorRow][4] <= zoneBounds[0])
                    actorTable[actorRow][2] = spriteImages[17] != null ? 22 : 21;
                else if (actorTable[actorRow][4] <= zoneBounds[1])
                    actorTable[actorRow][2] = 21;
                if ((actorTable[actorRow][0] != 0) && (actorTable[actorRow][4] <= -spriteFrameHeight[80])) actorTable[actorRow][0] = 0;
                if (actorTable[actorRow][4] <= screenHeight + spriteFrameHeight[80]) {
                    // The offset grows with the square of the distance from hitZoneCenterY. For
                    // example, y 40 above centre with divB 80 gives 1600 / 80 = 20, negated
                    // to -20 for lane 0. divA and divB must be non-zero.
                    if (actorTable[actorRow][4] > hitZoneCenterY)
                        actorTable[actorRow][5] = ((actorTable[actorRow][4] - hitZoneCenterY) * ((actorTable[actorRow][4] - hitZoneCenterY))) / divA;
                    else
                        actorTable[actorRow][5] = ((hitZoneCenterY - actorTable[actorRow][4]) * ((hitZoneCenterY - actorTable[actorRow][4]))) / divB;
                    if (actorTable[actorRow][1] == 0) actorTable[actorRow][5] = -actorTable[actorRow][5];
                }
            }
        }

    }

    /**
     * Each time the frame timer passes its limit, moves the current speed toward the target speed.
     */
    private static void tickSpeedCooldown() {
        if (frameTimer > frameTimerLimit) {
            frameTimer = 0;
            frameTimerLimit += 5000;

            final int speedDiff = currentSpeed - targetSpeed;
            currentSpeed = targetSpeed + (speedDiff >> 2);
        }
    }

    /**
     * Animate birds.
     */
    private static void updateBirdPositions() {
        if (cloudTable == null) {
            return;
        }
        for (int birdIndex = 0; birdIndex < birdCount; birdIndex++) {
            final int[] bird = cloudTable[birdIndex];
            bird[1] += bird[3];
            final int step = MathUtil.toFixed(bird[4]);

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
    private static void updateGameOverSlide() {
        if (gameOverStep > 0) {
            if (gameOverStep < gameOverStepLimit) {
                gameOverStep++;

                if (animState[2][0] != 1) {
                    if (gameOverStep > 6) {
                        setSlotPreset(1);
                    }
                }
            } else {
                // Slides by an eighth of the screen height per tick. Example: height 320 passes
                // the edge after 9 ticks, which ends the game and shows the results.
                gameOverSlideOffset += (screenHeight >> 3);
            }

            if (gameOverSlideOffset > screenHeight) {
                endGameAndShowResults();
            }
        }
    }

    public static void updateSwingOffset(final int limit, final int speed) {
        // A zero direction would leave swingOffset unchanged forever, so movement starts with +1.
        if (swingDirection == 0) {
            swingDirection = 1;
        }
        swingOffset += swingDirection * speed;

        if (MathUtil.abs(MathUtil.toInt(swingOffset)) > limit) {
            swingDirection = MathUtil.abs(swingDirection);
            swingDirection = swingOffset > 0 ? -swingDirection : swingDirection;

            while (MathUtil.abs(MathUtil.toInt(swingOffset)) > limit) {
                swingOffset += swingDirection * speed;
            }

            return;
        }
    }

    /**
     * Advances the timer arrays and the counters that depend on them.
     */
    private static void updateCooldowns() {
        heightTimers = updateTimer(heightTimers, screenHeight >> 4, screenHeight, 4, 10, false);

        if ((heightTimers[0] == 0) || (heightTimers[1] == 0)) {
            footTimer = updateTimer(footTimer, screenWidth >> 4, buttonWidth << 1, 4, 10, false);

            if ((footTimer[0] == 0) || (footTimer[1] == 0)) {
                if (ammoClips > 0) {
                    ammoCount++;

                    // Every 4th tick removes one from ammoClips. Once it is 0, each tick drains
                    // one health unless shielded, stopping at 0.
                    if (ammoCount > 3) {
                        ammoCount = 0;
                        ammoClips--;
                    }
                } else {
                    if (!shielded && (health > 0)) {
                        health--;
                    }
                }
            }
        }
    }

    public static void startRandomAnimation() {
        if (animState[2][0] != 18) {
            return;
        }

        if (spriteImages[3] == null) {
            return;
        }

        spawnCountdown--;

        if (spawnCountdown < 0) {
            spawnCountdown = MathUtil.random(30, 50);

            final int index = MathUtil.random(firstEnemy, lastEnemy);
            animationCyclesLeft = 1;
            setSlotPreset(index);
        }
    }

    /**
     * Steps the fade alpha; once it is fully opaque, advances to the next level.
     */
    private static void updateFadeIn() {
        if (!levelFadeEnabled) {
            return;
        }

        if (fadeDirection != 0) {
            fadeAlpha += fadeDirection * 30;

            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
                fadeDirection = -1;

                advanceLevel();
                return;
            }

            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                fadeDirection = 0;
            }
        }
    }

    public static void updateDelayedSoftKeyPresses() {
        if (softKeyImage == null) {
            return;
        }

        for (int i = 0; i < 2; i++) {
            if (buttonDelay[i] > 0) {
                buttonDelay[i]--;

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

        if (gameFinished) {
            blinkCounter++;

            if (blinkCounter > blinkPeriod) {
                blinkCounter = 0;
            }

            if ((blinkCounter < (blinkPeriod >> 1)) && (blinkCounter % 4 == 0)) {
                blinkVisible = true;
            }

            return true;
        }

        return false;
    }

    /**
     * Update enemy bitmap movement stuff, clean enemy if moved out of screen.
     */
    private static void updateFlyingBonus() {
        flyingBonusVisible = false;

        if (flyingBonus == null) {
            computeMaxSizes();
        }

        // flyingBonus is indexed from here on, so it must be set by this point.
        if ((runPickupCount >= 20) && (flyingBonus[0] == 0)) {
            spawnFlyingBonus(false);
        }

        if (flyingBonus[0] == 0) {
            return;
        }

        // flyingBonus[3] is a countdown of ticks before the enemy starts moving.
        if (flyingBonus[3] > 0) {
            flyingBonus[3]--;
        } else {
            int stepSize = screenWidth >> 7;

            if (screenWidth > screenHeight) {
                stepSize = screenHeight >> 7;
            }

            if (stepSize < 1) {
                stepSize = 1;
            }

            final int stepTriple = stepSize * 3;
            final int halfStep = stepTriple >> 1;

            switch (flyingBonus[0]) {
                case 143:
                    flyingBonus[2] -= halfStep;
                    break;

                case 144:
                    flyingBonus[1] += halfStep + halfStep;
                    flyingBonus[2] -= halfStep + halfStep;
                    break;

                case 145:
                    flyingBonus[1] += halfStep + (halfStep << 1);
                    break;

                case 146:
                    flyingBonus[1] -= halfStep + (halfStep << 1) + halfStep;
                    break;
            }

            final int x = flyingBonus[1];
            final int y = flyingBonus[2];

            final int halfW = spriteFrameWidth[flyingBonus[0]] >> 1;
            final int halfH = spriteFrameHeight[flyingBonus[0]] >> 1;

            if ((x + halfW) >= 0 && (x - halfW) < screenWidth && (y + halfH) >= 0 && (y - halfH) < screenHeight) {
                flyingBonusVisible = true;
                flyingBonusEntered = true;
            } else {
                if (flyingBonusEntered) {
                    flyingBonus[0] = 0;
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

        if (lastTickTime == 0) {
            lastTickTime = System.currentTimeMillis();
        } else {
            final long now = System.currentTimeMillis();
            elapsed = now - lastTickTime;
            lastTickTime += elapsed;
        }

        elapsedTime += elapsed;

        // longestElapsedTime only grows and keeps the longest elapsedTime reached.
        if (longestElapsedTime < elapsedTime) {
            longestElapsedTime = elapsedTime;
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

        frameTimer += elapsed;

        if (elapsedTime >= 300000) { // 5 минут = 300 сек.
            unlockItem(76);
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

        // Step is screenHeight / 32, at least 1. Example: height 320 gives 10, so bottomDropOffset
        // returns toward 0 by 40 per tick.
        int stepAmount = screenHeight >> 5;

        if (stepAmount < 1) {
            stepAmount = 1;
        }

        if (groundRiseOffset != 0) {
            groundRiseOffset -= stepAmount; // screenHeight / 32

            if (groundRiseOffset < 0) {
                groundRiseOffset = 0;
            }
        }

        if (groundRiseOffset != 0) {
            return false;
        }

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

        if (bottomDropOffset != 0) {
            bottomDropOffset += stepAmount << 2;

            if (bottomDropOffset > 0) {
                bottomDropOffset = 0;
            }
        }

        if (bottomDropOffset != 0) {
            return false;
        }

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

        return false;
    }

    private static void playLossSound() {
        if (hidden || (hideCount != 0)) {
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

    private static void advanceLevelWithFade() {
        if (backgroundCount == 0) {
            return;
        }

        // With levelFadeEnabled and fade on, the level change is deferred to updateFadeIn, which calls
        // advanceLevel at peak opacity.
        if (levelFadeEnabled && fade) {
            fadeDirection = 1;
            return;
        }

        advanceLevel();
    }

    private static void advanceLevel() {
        backgroundTileImage = null;

        levelBackgroundIndex++;

        // Levels cycle through 0 .. backgroundCount - 1. advanceLevelWithFade returns early on
        // backgroundCount 0.
        if (levelBackgroundIndex >= backgroundCount) {
            levelBackgroundIndex = 0;
        }

        currentLevel = levelBackgroundIndex;
        loadNumberedImage(levelBackgroundIndex);
    }

    public final static void resetFrameFlags() {
        if (releasedThisFrame) {
            pointerSeen = false;
        }

        // These flags last one frame. pointerSeen is dropped after a frame that had a release.
        pressed = false;
        releasedThisFrame = false;
        dragging = true;

        if (clearPointerEachFrame) {
            pointerPressed = false;
        }
    }

    public final void paint(final Graphics graphics) {
        if (paintingDisabled) {
            return;
        }

        try {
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

        if (drawRotationError(graphics, 0xFFFFFF, MathUtil.fonts[0])) {
            return;
        }

        paintScene(graphics);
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
                    if (platformMenu) {
                        drawGameScene(graphics);
                    }

                    MathUtil.paintMenu(graphics);
                    break;

                case 2:
                    drawGameScene(graphics);
                    break;

                case 3:
                    if (fadeLevel >= 0xFF) {
                        break;
                    }

                    MathUtil.paintIntro(graphics);

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.blendRect(graphics, 0, 0, screenWidth, screenHeight, 0, fadeLevel);
                    }

                    break;

                case 4:
                    if (fadeLevel >= 0xFF) {
                        break;
                    }

                    drawBackdrop(graphics, 0, 0, screenWidth, screenHeight, 2864871);

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.blendRect(graphics, 0, 0, screenWidth, screenHeight, 0, fadeLevel);
                    }

                    break;

                case 5:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    MathUtil.paintLoadingScreen(graphics);
                    break;

                case 8:
                    drawBackdrop(graphics, 0, 0, screenWidth, screenHeight, 2864871);
                    drawPressToContinuePrompt(graphics);

                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        commandCode = 53;

                        mediumVibrationRequest = true;
                    }

                    break;

                case 9:
                    drawItemList(graphics);
                    break;

                case 10:
                    drawHowToPlayPage(graphics);
                    break;

                case 11:
                    drawOptionSelector(graphics);
                    break;

                case 12:
                    if (redrawFrame) {
                        drawGameScene(graphics);
                        redrawFrame = false;
                    }

                    MathUtil.paintTextView(graphics);
                    break;

                case 13:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    clearScreen(graphics, 2864871);

                    // draw box
                    byte fontIdx = fontIndex;

                    int lineH = MathUtil.fonts[fontIdx].getHeight() + MathUtil.fonts[fontIdx].lineSpacing;
                    final int boxW = MathUtil.fonts[fontIdx].stringWidth(textTable[1][54]) + 10;
                    final int boxH = lineH * 3 + MathUtil.fonts[fontIdx].lineSpacing + 10;
                    final int boxX = (screenWidth - boxW) >> 1;
                    final int boxY = (screenHeight - boxH) >> 1;

                    fillRectAlpha(graphics, boxX, boxY, boxW, boxH, 0xFFFFFF, 0x90);
                    graphics.setColor(0xFF);
                    graphics.drawRect(boxX, boxY, boxW - 1, boxH - 1);

                    MathUtil.fonts[fontIdx].drawString(graphics, textTable[1][53], centerX, screenCenterY - lineH, 3);
                    MathUtil.fonts[fontIdx].drawString(graphics, textTable[1][54], centerX, screenCenterY, 3);
                    MathUtil.fonts[fontIdx].drawString(graphics, textTable[1][55], centerX, screenCenterY + lineH, 3);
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
                        graphics.fillRect((screenWidth >> 1) - (loadProgress >> 1) - (loadProgress >> 2), screenHeight - (screenHeight >> 4), loadProgress + (loadProgress >> 1), (screenHeight > 320) ? 2 : 1);

                        final int stepA = 0x280 / loadProgress;
                        final int stepB = 0x280 / loadProgress;
                        final int stepC = 0x280 / loadProgress;

                        int red = 0x2E4;
                        int green = 0x2E4;
                        int blue = 0x2E4;

                        for (short stripe = 0; stripe < loadProgress; stripe++) {
                            red -= stepA;
                            green -= stepB;
                            blue -= stepC;

                            graphics.setColor(red >> 2, green >> 2, blue >> 2);

                            graphics.fillRect((screenWidth >> 1) - (loadProgress >> 1) - stripe - 1, screenHeight - (screenHeight >> 4), 1, (screenHeight > 320) ? 2 : 1);
                            graphics.fillRect((screenWidth >> 1) + (loadProgress >> 1) + stripe, screenHeight - (screenHeight >> 4), 1, (screenHeight > 320) ? 2 : 1);
                        }
                    }

                    if (fadeLevel >= 0xFF) {
                        break;
                    }

                    if (loadingImage != null) {
                        graphics.drawImage(loadingImage, centerX, screenCenterY, 3);
                    }

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.blendRect(graphics, centerX - (loadingImageWidth >> 1), screenCenterY - (loadingImageHeight >> 1), loadingImageWidth, loadingImageHeight, 0, fadeLevel);
                    }

                    break;

                case 16:
                    drawBackdrop(graphics, 0, 0, screenWidth, screenHeight, 2864871);

                    int textLineH = MathUtil.fonts[fontIndex].getHeight();

                    int groupH = (digitImages[0].getHeight() < textLineH) ? textLineH : digitImages[0].getHeight();

                    // Draw text
                    int imageWidth = digitImages[0].getWidth();
                    int zeroWidth = MathUtil.fonts[fontIndex].stringWidth("0");

                    int rowY = screenCenterY;

                    fillRectAlpha(graphics, 0, rowY - (groupH >> 1), screenWidth, groupH, 0xFFFFFF, 0xC0);

                    MathUtil.fonts[fontIndex].drawString(graphics, textTable[8][0], centerX, rowY, 3);

                    for (int index = 0; index < digitImages.length; index++) {
                        switch (index) {
                            case 0:
                                break;

                            case 1:
                                // Row 0 draws nothing here, because the title line is already
                                // drawn at that position. Row 1 is shown only with
                                // resetNotices and then falls through to default. rowY still
                                // advances for skipped rows.
                                if (!resetNotices) {
                                    break;
                                }

                            default:
                                // Draw box
                                fillRectAlpha(graphics, 0, rowY - groupH, screenWidth, groupH << 1, 0xFFFFFF, 0xC0);

                                // Draw image + text
                                int nameWidth = MathUtil.fonts[fontIndex].stringWidth(textTable[8][index + 1]);
                                int startX = centerX - (imageWidth + zeroWidth + nameWidth >> 1);

                                graphics.drawImage(digitImages[index], startX, rowY, 6);
                                MathUtil.fonts[fontIndex].drawString(graphics, textTable[8][index + 1], startX + imageWidth + zeroWidth, rowY, 6);

                                break;
                        }

                        rowY += (groupH << 1);
                    }

                    if (isTapIn(0, 0, screenWidth, screenHeight)) {
                        commandCode = 53;
                        mediumVibrationRequest = true;
                    }

                    break;

                case 17:
                    drawRecordSubmitPrompt(graphics);
                    break;

                case 18:
                    graphics.setColor(0xFFFFFF);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);

                    if (fadeLevel >= 0xFF) {
                        graphics.setColor(0x000000);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);

                        break;
                    }

                    if (loadingImage != null) {
                        graphics.drawImage(loadingImage, centerX, screenCenterY, 3);
                    }

                    if ((fadeLevel > 0) && (fadeLevel < 0xFF)) {
                        BaseCanvas.blendRect(graphics, 0, 0, screenWidth, screenHeight, 0, fadeLevel);
                    }

                    break;
            }
            if (debugEnabled) {
                graphics.setColor(0x000000);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawString("P: " + frameEnd, 0, 0, 20);
                graphics.drawString("M: " + frameStart, 0, 20, 20);
                Runtime.getRuntime().gc();
                freeMemory = Runtime.getRuntime().freeMemory();
                if (!showPressed) {
                    totalMemory = Runtime.getRuntime().totalMemory();
                    showPressed = true;
                }
                long usedMemory = totalMemory - freeMemory;
                System.out.println("U: " + usedMemory + " = T: " + totalMemory);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void playSoundTrack(int code, boolean useDefault) {
        if (soundOn && !hidden) {
            if (Config.player == null) {
                showPleaseWaitFrame();

                Config.init(NET_Lizard.instance);
            }

            // useDefault ignores the passed code and plays musicTrackId.
            if (useDefault) {
                code = musicTrackId;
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
        if (levelFadeEnabled) {
            fadeAlpha = 255;
        } else {
            fadeAlpha = 0;
        }

        fadeDirection = -1;

        currentSpeed = targetSpeed;
        heightTimers = updateTimer(heightTimers, screenHeight >> 4, screenHeight, 4, 10, true);
        fatalHit = false;
        gameOverSlideOffset = 0;
        gameOverStep = 0;
        buttonPressShift[1] = buttonPressShift[0] = 0;
        health = 16;
        rightPanelTimer = 0;
        rightOffset = 0;
        // rightOffset was just set to 0, so it adds nothing here.
        noticePanelHeight = (noticeLineHeight << 1) + rightOffset + screenEdgeMargin;

        if (layoutMode == 3 && screenWidth != 640) {
            noticePanelHeight += sideButtonHeight;
        }

        endTriggered = false;
        leftPanelOffset = noticePanelHeight;
        inMenu = false;
        runBonusCount = 0;
        runHazardCount = 0;
        runPickupCount = 0;
        // bossSpawnThreshold is a random value between 15 and 17, as MathUtil.random bounds it.
        bossSpawnThreshold = MathUtil.random(0xF, 0x11);

        flyingBonus = null;
        comboCount = 0;
        stepCount = 0;

        clipWidthValue = screenWidth;
        frameTimer = 0;
        nextBonusScore = 600;
        lifeBounce = new int[maxLives];
        frameTimerLimit = 30000;

        counterPanelOffset = noticePanelHeight;

        shielded = (highScore > 0);
        counterTimer = panelHoldFrames;
        counterSlideOffset = noticePanelHeight;
        counterSlideTotal = 0;
        gameFinished = false;
        timersStopped = false;
        lives = maxLives;
        shieldCharges = 0;
        lastTickTime = 0;
        currentScore = 0;
        elapsedTime = 0;
        currentSlot = 0;
    }

    public static boolean tryConsumeButton(final int button) {
        if (softKeyImage == null) {
            return true;
        }

        int index = -1;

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
        // updateDelayedSoftKeyPresses then sets buttonPressed and re-issues the soft key command,
        // and the next call consumes it.
        if (!buttonPressed[index]) {
            buttonDelay[index] = 3;
            return false;
        }

        buttonPressed[index] = false;
        return true;
    }

    private static void updateScreenOffset() {
        MathUtil.textScroll = -(screenWidth >> 2);
    }

    private static void restoreMusicAfterHide() {
        if (hideCount < 2) {
            return;
        }

        hideCount = 0;

        try {
            if (soundOn == false) {
                return;
            } else {
                if (!mainMenuActive) {
                    if ((mainMenuActive == false) && (musicEnabled == true)) {
                        startMusic();
                    }
                } else {
                    playMenuMusic();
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
            if (actor[4] - spriteFrameHeight[80] > screenHeight) {
                actor[0] = pickSpawnType();
            }
        }
    }

    private static void restartGame() {
        if (musicEnabled) {
            musicTrack = MathUtil.random(musicTrackMin, musicTrackMax);
            startMusic();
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


    private static boolean loadData(byte code) {
        boolean handled = false;
        switch (code) {
            case 0:
                if (!MathUtil.openRecord("NLHDOG_opt", optSlot)) {
                    // No saved options yet: use defaults and store them.
                    firstLaunch = true;
                    if (active) {
                        vibrationOn = true;
                    } else {
                        vibrationOn = false;
                    }
                    musicEnabled = false;
                    bonusEnabled = true;
                    soundVolume = Config.defaultVolume;
                    extraLane = false;
                    backgroundFileNumbers = new int[10];
                    saveData((byte) 0);
                    break;
                }
                // Fields are read in the exact reverse of the order saveData case 0 writes them,
                // from currentLevel back to lifetimeKind4PickupCount. Any field added or moved must
                // be mirrored in both lists.
                currentLevel = MathUtil.readInt(1);
                tutorialShown = MathUtil.readBoolean();
                extraLane = MathUtil.readBoolean();
                soundVolume = MathUtil.readInt(1);
                vibrationOn = MathUtil.readBoolean();
                musicEnabled = MathUtil.readBoolean();
                bonusEnabled = MathUtil.readBoolean();
                backgroundCount = MathUtil.readInt(1);
                backgroundFileNumbers = MathUtil.readIntArray(10);
                unlockFlags = MathUtil.readIntArray(unlockFlags.length);
                lifetimePickupCount = MathUtil.readInt(1);
                lifetimeKind2And5PickupCount = MathUtil.readInt(1);
                lifetimeKind4PickupCount = MathUtil.readInt(1);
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
                conSlot = getSlotCount();
                if (MathUtil.recordExists("NLHDOG_con")) {
                    MathUtil.openRecord("NLHDOG_con", conSlot);
                    // Read in the reverse of saveData case 3's write order, where runBonusCount comes
                    // first and lives last.
                    lives = MathUtil.readInt(1);
                    currentSlot = MathUtil.readInt(1);
                    currentScore = MathUtil.readInt(1);
                    runPickupCount = MathUtil.readInt(1);
                    runHazardCount = MathUtil.readInt(1);
                    runBonusCount = MathUtil.readInt(1);
                    MathUtil.closeRecord();
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private static void saveData(byte code) {
        switch (code) {
            case 0:
                {
                    MathUtil.beginWrite(optSlot);
                    MathUtil.writeBytes(MathUtil.intToBytes(lifetimeKind4PickupCount));
                    MathUtil.writeBytes(MathUtil.intToBytes(lifetimeKind2And5PickupCount));
                    MathUtil.writeBytes(MathUtil.intToBytes(lifetimePickupCount));
                    MathUtil.writeBytes(MathUtil.intsToBytes(unlockFlags));
                    MathUtil.writeBytes(MathUtil.intsToBytes(backgroundFileNumbers));
                    MathUtil.writeBytes(MathUtil.intToBytes(backgroundCount));
                    MathUtil.writeBytes(MathUtil.boolToBytes(bonusEnabled));
                    MathUtil.writeBytes(MathUtil.boolToBytes(musicEnabled));
                    MathUtil.writeBytes(MathUtil.boolToBytes(vibrationOn));
                    MathUtil.writeBytes(MathUtil.intToBytes(soundVolume));
                    MathUtil.writeBytes(MathUtil.boolToBytes(extraLane));
                    MathUtil.writeBytes(MathUtil.boolToBytes(tutorialShown));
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
                    MathUtil.writeBytes(MathUtil.intToBytes(runBonusCount));
                    MathUtil.writeBytes(MathUtil.intToBytes(runHazardCount));
                    MathUtil.writeBytes(MathUtil.intToBytes(runPickupCount));
                    MathUtil.writeBytes(MathUtil.intToBytes(currentScore));
                    MathUtil.writeBytes(MathUtil.intToBytes(currentSlot));
                    MathUtil.writeBytes(MathUtil.intToBytes(lives));
                    MathUtil.commitRecord("NLHDOG_con");
                    MathUtil.closeRecord();
                    break;
                }
            default:
                break;
        }
    }

    private static int randomPercent() {
        return Math.abs(random.nextInt() % 100);
    }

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
        if (rotationMessage == null || rotationMessage.length <= 0) {
            try {
                rotationMessage = MathUtil.storage.wrapText(MathUtil.storage.getText("rot_scr_err"), font, screenW * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        if (rotationMessage == null || rotationMessage.length <= 0) {
            try {
                rotationMessage = MathUtil.storage.wrapText("This screen orientation is not supported.  Please adjust your screen position to continue.", font, screenW * 3 >> 2, true);
            } catch (Exception e) {
            }
        }

        graphics.setClip(0, 0, screenW, screenH);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenW, screenH);
        // The device font draws in the current colour: the text takes the opposite of the fill.
        graphics.setColor(~color & 0xFFFFFF);
        if (rotationMessage != null) {
            int lineGap = font.getHeight() * 2;
            int y = (screenH - (lineGap * rotationMessage.length - (lineGap - (font.getHeight() - font.descent)))) >> 1;

            for (int i = 0; i < rotationMessage.length; i++) {
                int x = (screenW - font.stringWidth(rotationMessage[i])) >> 1;
                font.drawString(graphics, rotationMessage[i], x, y, 20);
                y += lineGap;
            }

            return true;
        } else {
            return true;
        }
    }

    public final void run() {
        paintingDisabled = false;
        exitRequested = false;
        initScreenSize();
        Object unused = null;
        BitmapFont font;
        try {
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
            KeyHandler.init(this, MathUtil.fonts[mainFontIndex]);
            initSinTables();
            loadResources();
            if (exitRequested) return;
            checkBanner();
            runLogoScreen();
            runSplashScreen();
            runPressToContinueScreen();
            bottomImage = null;
            bottomImage2 = null;

            if (soundFilesAvailable) runIntroLoop();

            backdropImage = null;
            showPleaseWaitFrame();
            mainMenuActive = true;

            while (!exitRequested) {
                if (mainMenuActive) {
                    menuMode = 1;
                    showMainMenu();
                } else if (pauseMenuOpen) {
                    menuMode = 1;
                    showPauseMenu();
                }
                menuMode = 2;
                while (isRunning) {
                    if (platformMenu && Backdrop.update(mainMenuActive)) {
                        resetFrameFlags();
                        commandCode = 0;
                        fadeAlpha = 0;
                        isRunning = false;
                        mainMenuActive = true;
                        break;
                    }
                    if (Backdrop.isSuspended()) {
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(7L);
                        } catch (Exception e) {

                        }
                    } else {
                        lastFrame = System.currentTimeMillis();
                        handleCommand();
                        if (clearCommand) {
                            commandCode = 0;
                            clearCommand = false;
                        }

                        if (isRunning) {
                            if (Backdrop.isFrameSkipped()) {
                                continue;
                            }

                            updateGame();
                            frameStart = System.currentTimeMillis();
                            // updateTime covers command handling and the update, waitNow covers
                            // waitFrame, and frameTime covers both.
                            updateTime = frameStart - lastFrame;
                            waitFrame();

                            frameEnd = System.currentTimeMillis();
                            waitNow = frameEnd - frameStart;
                            frameTime = frameEnd - lastFrame;

                            try {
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

    private static void showListScreen() {
        byte prevMenu = menuMode;
        releaseResources();
        backgroundTileImage = null;
        releaseMainFontImage();
        softKeyPressedImage = null;
        softKeyImage = null;
        framedBoxImages = null;
        loading = true;
        menuMode = 5;
        // The progress total is 8 steps plus one per extra entry of screenSpriteIds[9]. Keep it in
        // step with the advanceLoading calls when adding loads.
        MathUtil.startLoading(8 + (screenSpriteIds[9].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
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
        if (!mainMenuActive) playSoundEffect(9);
        MathUtil.advanceLoading(1);
        menuMode = 9;
        MathUtil.finishLoading();
        loading = false;
        updateScreenOffset();
        int halfW = fonts[defaultFont].stringWidth("0") >> 1;
        int boxW = screenWidth - (halfW << 1);
        int top;
        if ((top = fonts[fontIndex].getHeight()) < cellHeight2) top = cellHeight2;
        layoutList(halfW, top, boxW, screenHeight - top);
        runListLoop();
        clearHeaderImage();
        backgroundTileImage = null;
        releaseMainFontImage();
        loading = true;
        if (prevMenu == 2) {
            loadGame(false);
        } else {
            softKeyPressedImage = null;
            softKeyImage = null;
            framedBoxImages = null;
            menuMode = 5;
            MathUtil.startLoading(8 + (screenSpriteIds[prevMenu].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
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

    private static void showPauseMenu() {
        pauseMenuOpen = true;
        pauseMenuItems[1][2] = (byte) (soundOn ? soundVolume / 10 : 0);
        pauseMenuItems[18][2] = (byte) (extraLane ? 0 : 1);
        if (fastLoad) {
            pauseMenuItems[0] = removeCode(pauseMenuItems[0], 2);
        } else {
            int[] ids = {-1};
            pauseMenuItems[0] = insertCode(pauseMenuItems[0], 2, ids);
        }
        if (!soundFilesAvailable) pauseMenuItems[13] = removeCode(pauseMenuItems[13], 1);
        if (!active) pauseMenuItems[13] = removeCode(pauseMenuItems[13], 18);
        if (backgroundCount <= 1) pauseMenuItems[13] = removeCode(pauseMenuItems[13], 21);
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
        if ((boxW = dialogWidth + (borderWidth << 1)) > screenWidth) boxW = screenWidth;
        else if (boxW < screenWidth >> 1) boxW = screenWidth >> 1;
        int boxX = centerX - (boxW >> 1);
        int rowH = MathUtil.softKeyHeight + 2;
        if (MathUtil.softKeyImages != null && MathUtil.softKeyImages[0] != null) rowH = MathUtil.softKeyImages[0].getHeight() + 2;
        int boxInnerH;
        int boxY;
        switch (layoutMode) {
            case 3:
                // Layout 3 leaves room only for the two soft-key rows; the others also subtract
                // softKeyFrameHeight.
                boxInnerH = screenHeight - (rowH << 1);
                boxY = screenCenterY - (boxInnerH >> 1);
                break;
            default:
                boxInnerH = screenHeight - softKeyFrameHeight - (rowH << 1);
                boxY = screenCenterY - (boxInnerH >> 1);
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
            more = 0;
            switch (button) {
                case 3:
                    isRunning = true;
                    restartGame();
                    continue;
                case 4:
                    showPleaseWaitFrame();
                    mainMenuActive = true;
                    isRunning = false;
                    // currentScore is copied before the continue block is written. Quit (5) also
                    // writes the options block before resources are released.
                    highScore = currentScore;
                    saveData((byte) 3);
                    releaseResources();
                    continue;
                case 5:
                    showPleaseWaitFrame();
                    isRunning = false;
                    exitRequested = true;
                    highScore = currentScore;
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

    public static void showInfoScreen() {
        dialogShown = true;
        byte prevMenu = menuMode;
        menuMode = 12;
        backgroundTileImage = null;
        loadSmallFont();
        loadImageWithSuffix("lst");
        int width = screenWidth - 0;
        int top;
        if ((top = MathUtil.fonts[fontIndex].getHeight()) < cellHeight2) top = cellHeight2;
        int height = screenHeight - top - softKeyFrameHeight;
        switch (layoutMode) {
            case 3:
                height = screenHeight - top;
                break;
            default:

        }
        MathUtil.openTextView(MathUtil.decode(colorTableF), 0, top, width, height, true, false, true, 256, true, false);
        MathUtil.runTextView();
        if (MathUtil.codeFlags[1]) debugEnabled = true;
        if (MathUtil.codeFlags[2]) {
            cheatMode = true;
            for (int index = 1; index < unlockFlags.length; index++)
                unlockFlags[index] = 1;
        }
        MathUtil.closeTextView();
        releaseMainFontImage();
        loadNumberedImage(0);
        menuMode = prevMenu;
        dialogShown = false;
    }

    private static void selectLevel() {
        backgroundTileImage = null;
        releaseMainFontImage();
        softKeyPressedImage = null;
        softKeyImage = null;
        framedBoxImages = null;
        loading = true;
        menuMode = 5;
        MathUtil.startLoading(9 + (screenSpriteIds[11].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
        MathUtil.advanceLoading(1);
        loadFrameImages(11, true);
        MathUtil.advanceLoading(1);
        clearSprites();
        selectedLevel = 0;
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
        while (menuMode == 11) {
            try {
                MathUtil.frameTick++;
                updateSwingOffset(3, 240);
                updateDelayedSoftKeyPresses();
                updateSprites();
                NET_Lizard.current.waitFrame();
                switch (commandCode) {
                    case 53:
                    case -6:
                    case -5:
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
                            selectedLevel--;
                            // selectedLevel wraps within 0..levelTotal-1. Example: stepping left
                            // from 0 with 4 entries gives 3.
                            if (selectedLevel < 0) selectedLevel = levelTotal - 1;
                            clearSprites();
                            advanceStage(-1);
                            commandCode = 0;
                            break;
                        }
                    case 54:
                    case -4:
                        {
                            selectedLevel++;
                            if (selectedLevel >= levelTotal) selectedLevel = 0;
                            clearSprites();
                            advanceStage(1);
                            commandCode = 0;
                            break;
                        }
                    default:
                        break;
                }
                Thread.sleep(50L);
            } catch (Exception e) {

            }
        }
        clearSprites();
    }

    /**
     * When fresh, the continue block is read after resetGameState, so the values read are not
     * reset afterwards. Otherwise ammoClips is taken from maxLives.
     */
    private static void startGame(boolean fresh) {
        runHowToPlayScreen();
        selectLevel();
        releaseResources();
        resetGameState();
        if (fresh) loadData((byte) 3);
        else ammoClips = maxLives;
        loadGame(fresh);
    }

    private final void runFade(int step) {
        if (!fade) return;
        if (step > 0) fadeLevel = 255;
        else fadeLevel = 0;
        while (fadeLevel >= 0  && fadeLevel <= 255) {
            fadeStepStart = System.currentTimeMillis();
            fadeLevel -= step;
            waitFrame();

            long now;
            if ((now = System.currentTimeMillis()) - fadeStepStart < 50L) {
                try {
                    Thread.sleep(50L - (now - fadeStepStart));
                } catch (Exception e) {
                }
            }
        }
    }

    private void showMainMenu() {
        mainMenuActive = true;
        Backdrop.update(mainMenuActive);
        releaseResources();
        backgroundTileImage = null;
        releaseMainFontImage();
        softKeyPressedImage = null;
        softKeyImage = null;
        framedBoxImages = null;
        commandCode = 0;
        resetFrameFlags();
        loading = true;
        menuMode = 5;
        MathUtil.startLoading(10 + (screenSpriteIds[1].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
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
        softKeySlideY = MathUtil.toFixed(softKeyFrameHeight);
        MathUtil.advanceLoading(1);
        musicTrack = MathUtil.random(musicTrackMin, musicTrackMax);
        playMenuMusic();
        MathUtil.advanceLoading(1);
        loadFrameImages(1, false);
        setSlotPreset(18);
        bubbleScaleDivisor = maxColHeight;
        int base = 0;
        hudY = screenHeight - cursorY;
        int cursorOffset;
        if (spriteImages != null && spriteImages[9] != null) cursorOffset = spriteImages[9].getHeight() >> 1;
        else cursorOffset = spriteFrameHeight[4] >> 1;
        if (layoutMode == 0) cursorOffset = 6;
        if (screenWidth == 220 && screenHeight == 176) cursorOffset = 0;
        if (screenWidth == 640) cursorOffset = 0;
        hudY -= cursorOffset;
        MathUtil.advanceLoading(1);
        menuMode = 1;
        MathUtil.finishLoading();
        loading = false;
        mainMenuItems[8][2] = (byte) (soundOn ? soundVolume / 10 : 0);
        mainMenuItems[9][2] = (byte) (vibrationOn ? 0 : 1);
        mainMenuItems[33][2] = (byte) (musicEnabled ? 1 : 0);
        mainMenuItems[37][2] = (byte) (extraLane ? 0 : 1);
        if (!soundFilesAvailable) mainMenuItems[1] = removeCode(mainMenuItems[1], 8);
        if (!active) mainMenuItems[1] = removeCode(mainMenuItems[1], 9);
        // Without musicTracksAvailable, the secondary option is forced off as well as hidden.
        if (!musicTracksAvailable) {
            musicEnabled = false;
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
        if ((panelW = menuRowMax + (borderWidth << 1)) > screenWidth) panelW = screenWidth;
        else if (panelW < screenWidth >> 1) panelW = screenWidth >> 1;
        int panelX = centerX - (panelW >> 1);
        int rowH = MathUtil.softKeyHeight + 2;
        if (MathUtil.softKeyImages != null && MathUtil.softKeyImages[0] != null) rowH = MathUtil.softKeyImages[0].getHeight() + 2;
        int panelH = screenHeight - (rowH << 1);
        // Layouts 0 and 1 subtract softKeyFrameHeight. The others subtract the sprite column and
        // the cursor offset when sprite images are loaded. 320x240 and 640-wide screens then reset
        // to the full height less two rows.
        switch (layoutMode) {
            case 0:
            case 1:
                panelH -= softKeyFrameHeight;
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
                        if ((top = MathUtil.fonts[fontIndex].getHeight()) < cellHeight2) top = cellHeight2;
                        int height = screenHeight - top - softKeyFrameHeight;
                        switch (layoutMode) {
                            case 3:
                                height = screenHeight - top;
                                break;
                            default:

                        }
                        backgroundTileImage = null;
                        loadSmallFont();
                        loadImageWithSuffix("lst");
                        String textKey = "h";
                        if (extraLane) textKey = textKey + "1";
                        MathUtil.openTextView(textKey, 0, top, width, height, true, false, true, 256, true, false);
                        MathUtil.runTextView();
                        MathUtil.closeTextView();
                        releaseMainFontImage();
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
                case 22:
                    repaintAndWait();
                    mainMenuItems[1] = removeCode(mainMenuItems[1], 25);
                    MathUtil.progressMode = 1;
                    MathUtil.resetProgress();
                    MathUtil.deleteRecord("NLHDOG_con0");
                    MathUtil.deleteRecord("NLHDOG_con1");
                    MathUtil.deleteRecord("NLHDOG_con");
                    MathUtil.deleteRecord("NLHDOG_rec");
                    resetState();
                    KeyHandler.reset();
                    mainMenuItems[0] = removeCode(mainMenuItems[0], 11);
                    mainMenuItems[0] = removeCode(mainMenuItems[0], 41);
                    tutorialShown = false;
                    continue;
                case 34:
                    mainMenuActive = false;
                    isRunning = true;
                    startGame(false);
                    continue;
                case 43:
                    continue;
                default:
                    isRunning = false;
                    mainMenuActive = false;
                    continue;
            }
        }
    }
  
  private static void runHowToPlayScreen()
  {
    if (tutorialDone) {
      return;
    }
    tutorialDone = true;
    selectedItem = 0;
    revealedCount = 0;
    animFrame2 = 0;
    loading = true;
    menuMode = 5;
    // Seven MathUtil.advanceLoading calls follow in this method.
    MathUtil.startLoading(7 + (screenSpriteIds[10].length - 1), 0, bottomY, screenWidth, 2, textTable[0][6]);
    MathUtil.advanceLoading(1);
    backgroundTileImage = null;
    releaseMainFontImage();
    softKeyPressedImage = null;
    softKeyImage = null;
    framedBoxImages = null;
    loadFrameImages(10, true);
    MathUtil.advanceLoading(1);
    loadNumberedImage(0);
    MathUtil.advanceLoading(1);
    loadItemImages();
    MathUtil.advanceLoading(1);
    loadSoftImages();
    MathUtil.advanceLoading(1);
    loadFrameImages(10, false);
    MathUtil.advanceLoading(1);
    setSlotPreset(18);
    computeMaxValues();
    MathUtil.advanceLoading(1);
    menuMode = 10;
    MathUtil.finishLoading();
    loading = false;
    resetFrameFlags();
    commandCode = 0;
    while (menuMode == 10)
    {
      try
      {
        updateSwingOffset(3, 240);
        updateDelayedSoftKeyPresses();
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
            revealedCount = 0;
            animFrame2 = 0;
            if (selectedItem >= animSpeed) {
              menuMode = 0;
            }
          }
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
      this.loadingIcon = MathUtil.copyImage(MathUtil.createImage(this.pixelBuffer));
    }
    catch (Exception ignored) {}
    long lastTime = System.currentTimeMillis();
    int stepTime = 4000 / ((screenWidth >> 2) - this.loadProgress);
    while (this.loadProgress < (screenWidth >> 2))
    {
      runLoadingStep(this.loadProgress);
      waitFrame();
      try
      {
        Thread.sleep(7L);
      }
      catch (Exception ignored) {}
      this.loadProgress++;
      long now;
      if ((now = System.currentTimeMillis()) - lastTime < stepTime) {
        try
        {
          Thread.sleep(stepTime - (now - lastTime));
        }
        catch (Exception ignored) {}
      }
      lastTime = System.currentTimeMillis();
    }
    this.loadProgress = ((short)screenWidth);
    this.loadingIcon = null;
  }
  
  public final void waitFrame()
  {
    if (hidden)
    {
      try
      {
        Thread.sleep(33L);
      }
      catch (Exception ignored) {}
      return;
    }
    processVibrationRequests();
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
        matched = 0;
      }
    }
    return false;
  }
  
  private static void setSlot(int slot, int value)
  {
    if (animState == null) {
      animState = new int['\013'][3];
    }
    animState[slot][0] = value;
    animState[slot][1] = 0;
    animState[slot][2] = 0;
  }
  
  private static void setSlotPreset(int preset)
  {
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
    int rowLength = compositeFrameParts[0].length;
    int maxCol = 0;
    int maxRow = 0;
    for (int band = 2; band < 10; band++)
    {
      int first = bandTable[band][0];
      int last = first + bandTable[band][1];
      for (int row = first; row < last; row++) {
        for (int col = 1; col < rowLength; col += 3)
        {
          if ((col >= 19) && (maxCol < compositeFrameParts[row][col])) {
            maxCol = compositeFrameParts[row][col];
          }
          if ((col >= 1) && (maxRow < compositeFrameParts[row][col])) {
            maxRow = compositeFrameParts[row][col];
          }
        }
      }
    }
    maxColHeight = maxCol;
    maxRowHeight = maxRow;
  }
  
  private static void releaseImages()
  {
    if ((spriteImages[2] == null) && (!lowMemory))
    {
      boolean keep = true;
      for (int i = 0; i < screenSpriteIds[2].length; i++) {
        if (screenSpriteIds[2][i] < 0) {
          keep = false;
        } else if (!keep) {
          spriteImages[screenSpriteIds[2][i]] = null;
        }
      }
      statsIcons = null;
      digitStripImage = null;
      cursorImage = null;
      animFrames = null;
      framedBoxImages = null;
      softKeyPressedImage = null;
      softKeyImage = null;
      System.out.println("min_heap");
      lowMemory = true;
      return;
    }
  }
  
  public static void setSoundVolume(int value)
  {
    Config.level = value;
    Config.apply();
  }
  
  public final void showNotify()
  {
    hidden = false;
    if (hideCount == 1) {
      hideCount += 1;
    }
    super.showNotify();
  }
  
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
  
  private static void playSoundEffectIfValid(int screen)
  {
    // Screens at or above musicTrackId are ignored.
    if (screen >= musicTrackId) {
      return;
    }
    playSoundTrack(screen, false);
  }
  
  private static void stopMusic()
  {
    Config.stopMusicChannel();
  }
  
  public static final void playMenuMusic()
  {
    if ((hidden) || (hideCount != 0)) {
      return;
    }
    playSoundTrack(musicTrackId, true);
  }
  
  public static void stopEffects()
  {
    Config.stopEffectsChannel();
  }
  
  private static void beginGameOver()
  {
    if (isGameOverRunning()) {
      return;
    }
    playSoundEffect(2);
    gameOverStep += 1;
    setSlot(1, 23);
  }
  
  private static void startMusic()
  {
    if ((hidden) || (hideCount != 0)) {
      return;
    }
    if (debugEnabled) {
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
      if (hidden) {
        return;
      }
      Config.play(musicTrack);
    }
  }
  
  private static void playSoundEffect(int screen)
  {
    if ((Config.mode == 6) && (screen != 6) && (Config.isBusy())) {
      return;
    }
    if (screen == 6) {
      stopEffects();
    }
    playSoundEffectIfValid(screen);
  }
  
  private static void collectFlyingBonus()
  {
    // A pickup counts only while the bonus is on screen and no bonus stage has started.
    if (!flyingBonusVisible) {
      return;
    }
    if (gameOverStep > 0) {
      return;
    }
    playSoundEffect(7);
    if (markerX == null)
    {
      markerX = new int[1];
      markerY = new int[1];
    }
    for (int i = 0; i < 1; i++)
    {
      markerX[0] = flyingBonus[1];
      markerY[0] = flyingBonus[2];
      setSlot(5, 24);
    }
    switch (flyingBonus[0])
    {
    case 143: 
      addScore(100);
      break;
    case 144: 
      addScore(250);
      break;
    case 145: 
      fastModeTime = 30000L;
      updateActiveObjects();
      break;
    case 146: 
      antiBonusTimer = 60000L;
      updateActiveObjects();
    }
    flyingBonus[0] = 0;
  }
  
  private boolean checkAlphaSupport()
  {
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
        BaseCanvas.blendRect(testGraphics, 0, 0, 1, 1, 0, 127);
        int[] pixel = new int[1];
        testImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        int blue = pixel[0] & 0xFF;
        if ((blue > 96) && (blue < 160)) {
          this.hasAlphaCache = 1;
        }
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
    return (releasedThisFrame) && (pressX >= x) && (pressX < x + width) && (pressY >= y) && (pressY < y + height) && (pointerX >= x) && (pointerX < x + width) && (pointerY >= y) && (pointerY < y + height) && (Math.abs(pointerX - pressX) <= 10) && (Math.abs(pointerY - pressY) <= 10) && (releaseTime - pressTime <= 410L);
  }
  
  public static final boolean isPressIn(int x, int y, int width, int height)
  {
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
  
  /**
   * Follows the pointer from the press point: the list footer reads the vertical drag, and a move
   * past the 10 px that a tap allows makes the gesture a drag.
   */
  private static void updatePointer()
  {
    dragStartY = pressY;
    dragCurrentY = pointerY;
    if ((Math.abs(pointerX - pressX) > 10) || (Math.abs(pointerY - pressY) > 10)) {
      dragging = true;
    }
  }

  private static final void handlePointer(int x, int y, boolean press, boolean release, boolean move)
  {
    if ((press) || (move))
    {
      if (!pointerSeen) {
        press = true;
      }
      pointerSeen = true;
      pointerX = x;
      pointerY = (y + pointerOffsetY);
      // pointerOffsetY shifts so that pointerY stays within 0 to screenHeight - 1. For example, y =
      // -5 with pointerOffsetY 0 gives pointerOffsetY 5 and pointerY 0.
      if (pointerY < 0)
      {
        pointerOffsetY += -pointerY;
        pointerY = (y + pointerOffsetY);
      }
      try
      {
        int maxY;
        if (((maxY = screenHeight - 1) > 0) && (pointerY > maxY))
        {
          pointerOffsetY -= pointerY - maxY;
          pointerY = (y + pointerOffsetY);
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
      releasedThisFrame = true;
      releaseTime = System.currentTimeMillis();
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
    if ((fatalHit) || (hasPending())) {
      return;
    }
    if (isGameOverRunning()) {
      return;
    }
    if (!tutorialShown) {
      return;
    }
    switch (slot)
    {
    case 0: 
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
    buttonPressShift[currentSlot] = buttonWidth;
    if (actorTable == null) {
      return;
    }
    // For example, hitZoneCenterY 100 and boxHeight 40 give a band from 80 to 120. An actor gets
    // its stats updated when it is in this lane, has field 7 at 0 and its extent overlaps the band.
    int top = hitZoneCenterY - (hitZoneHeight >> 1);
    int bottom = hitZoneCenterY + (hitZoneHeight >> 1);
    for (int i = 0; i < actorCount; i++) {
      if (actorTable[i][1] == slot)
      {
        int offset = actorTable[i][4];
        int[] extent = calcTilePos(actorTable[i]);
        if ((actorTable[i][7] == 0) && (offset + extent[1] >= top) && (offset + extent[0] <= bottom)) {
          handleCaughtActor(actorTable[i]);
        }
      }
    }
  }
  
  private void processVibrationRequests()
  {
    if (checkTouchSupport()) {
      return;
    }
    if ((shortVibrationRequest) || (fireRequest) || (mediumVibrationRequest) || (selectRequest))
    {
      int keyCode = 36;
      if (mediumVibrationRequest) {
        keyCode = 77;
      }
      if (selectRequest) {
        keyCode = 130;
      }
      if (vibrationOn) {
        try
        {
          Config.vibrateFor(keyCode);
        }
        catch (Exception ignored) {}
      }
      selectRequest = false;
      mediumVibrationRequest = false;
      fireRequest = false;
      shortVibrationRequest = false;
    }
  }
  
  /**
   * How many particles are alive: drawParticles draws only those with an image index above 0.
   */
  private static int countActiveParticles()
  {
    int count = 0;
    for (int i = 0; i < particleData.length; i++) {
      if (particleData[i][0] > 0) {
        count++;
      }
    }
    return count;
  }

  private static void drawParticles(Graphics g, int x, int limit, int startY, int normalCount, boolean spawnFront)
  {
    if (!sinLoaded) {
      return;
    }
    if ((particleData == null) || ((limit != bonusLimit) && (spawnFront)))
    {
      updateParticles(x, limit, startY, normalCount, spawnFront);
      if (spawnFront) {
        bonusLimit = limit;
      }
      return;
    }
    int start = drawStart;
    int end = particleData.length;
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
            if ((growing) && (particle[2] < screenHeight >> 2)) {
              particle[10] = 1;
            }
            if ((!growing) && (countActiveParticles() < 7))
            {
              int tries = 0;
              do
              {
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
