import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose screens each run as a blocking loop that polls keyCode and repaints
 * until gameState changes. Almost all state is static, so it is shared by every instance.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
    public static int menuIndex;
    public static boolean paused;
    public static boolean gameOver;
    public static boolean levelComplete;
    public static boolean vibrationEnabled;
    public static boolean cheatMode;
    public static byte titleFontIndex;
    public static byte fontIndex;
    public static byte largeFontIndex;
    public static boolean hintShown;
    public static boolean musicEnabled;
    public static boolean effectsEnabled = true;
    public static boolean tutorialEnabled;
    public static boolean bannerAvailable;
    public static boolean firstLaunch = true;
    public static final int[] packedAlpha;
    public static final int[] packedBeta;
    public static final int[] packedGamma;
    public static final int[] packedDelta;
    public static final int[] packedEpsilon;
    public static final int[] packedZeta;
    public static final int[] packedEta;
    public static final int[] packedTheta;
    public static final int[] packedIota;
    public static final int[] splashDir;
    public static final int[] packedKappa;
    public static final int[] packedLambda;
    public static final int[] packedMu;
    public static final int[] splashFile;
    public static final int[] packedNu;
    public static String pendingMessage;
    public static int score;
    public static int highScore;
    public static int bonusScore;
    public static int levelNumber;
    public static int stageNumber;
    public static int enemyCount;
    public static int killCount;
    public static int levelCount;
    public static int playerX;
    public static int playerY;
    public static int playerDirection;
    public static int startLives;
    public static int weaponCount;
    private static int scrollX;
    private static int scrollY;
    public static int difficulty;
    public static int speedLevel;
    public static int comboCount;
    public static int comboLimit;
    private static int hudHeight;
    public static int cameraX;
    public static int cameraStep;
    public static boolean demoMode;
    public static int[] scoreTable;
    public static int columnCount;
    public static int lastItem;
    public static int visibleRows;
    public static int listCursor;
    public static int listTop;
    public static int iconGap;
    public static Image[] itemIcons;
    public static int listHeight;
    public static Image headerImage;
    public static int maxIconHeight;
    public static int maxIconWidth;
    public static int rowHeight;
    public static int[] itemUnlocked;
    public static int lineHeight;
    public static int textWidth;
    public static int selectedWeapon;
    public static int selectedItem;
    public static int itemScroll;
    public static int[] itemSprites;
    public static int headerHeight;
    public static int listWidth;
    public static int listX;
    public static int listY;
    public static int[][] enemyData;
    public static int[][] weaponUpgrades;
    public static int[][] menuLayouts;
    public static int[] weaponAmmo;
    public static int[] statValues;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean loadFailed;
    public static boolean keyFire;
    public static boolean keySoftLeft;
    public static boolean keySoftRight;
    public static boolean keyStar;
    public static boolean keyHash;
    public static boolean newItemNotice;
    public static boolean levelStarted;
    public static boolean bossActive;
    public static boolean bossDefeated;
    public static boolean playerHit;
    public static boolean playerDead;
    public static boolean shieldActive;
    public static boolean turboActive;
    public static boolean allWeapons;
    public static boolean godMode;
    public static boolean menuOpen;
    public static boolean exitRequested;
    public static boolean saveRequested;
    public static boolean bannerEnabled;
    public static boolean resumeAvailable;
    public static boolean alphaSupported;
    public static boolean lowMemory;
    public static boolean fullScreen;
    public static boolean autoFire;
    public static boolean[] slotUsed;
    public static boolean vibrating;
    public static boolean showPressed;
    public static int[][] mapTiles;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapOffsetX;
    public static int mapOffsetY;
    public static Image[] tileImages;
    public static int tileSize;
    public static int tileCount;
    public static int animFrame;
    public static int[] animFrames;
    public static int animTimer;
    public static int noticeTimer;
    public static int shakeTimer;
    public static int shakeAmount;
    public static int bulletCount;
    public static int maxBullets;
    public static int bulletSpeed;
    public static int screenTicks;
    public static int textScroll;
    public static int textLines;
    public static int textTop;
    public static int textBottom;
    public static int textSpeed;
    public static int[] lineOffsets;
    public static int[] cursorPos;
    public static int blinkState;
    public static int blinkTimer;
    public static int softkeyHeight;
    public static int[][] enemyPaths;
    public static Image[] enemyImages;
    public static int[][] colorSet;
    public static int[][] paletteColors;
    public static int paletteIndex;
    private static byte[][] extraScript;
    public static boolean scriptRunning;
    public static int scriptStep;
    public static Image scriptImage;
    public static int[] scriptArgs;
    public static int scriptTimer;
    public static int scriptDelay;
    public static int scriptIndex;
    public static int scriptSpeed;
    public static int dialogX;
    public static int dialogY;
    public static int dialogWidth;
    public static boolean dialogVisible;
    public static int dialogHeight;
    public static int[] dialogLines;
    public static int[] dialogColors;
    public static int[] dialogOffsets;
    public static int[] dialogWidths;
    public static boolean dialogDone;
    public static int popupX;
    public static int popupY;
    public static int popupWidth;
    public static int popupHeight;
    public static int popupTimer;
    public static BitmapFont[] fonts;
    public static Font systemFont;
    public static int fontSpacing;
    public static Image fontImage;
    public static int effectTimer;
    public static int effectCounter;
    public static int[] effectPos;
    public static int effectType;
    public static long effectStart;
    public Graphics graphics;
    public static boolean graphicsReady;
    public static int zoom;
    public static Image[] effectImages;
    public static Image backgroundImage;
    public static int frameCount;
    public static int backgroundX;
    public static int backgroundY;
    public static int backgroundSpeed;
    private static int maxLoadingHeight;
    private static int loadingBarWidth;
    public static int progress;
    public static int health;
    public static int armor;
    public static int ammo;
    public static int money;
    public static int experience;
    public static int rank;
    public static long levelStartTime;
    public static long levelTime;
    public static int timeLimit;
    public static int timeBonus;
    public static int shotsFired;
    public static int shotsHit;
    public static int[] enemyX;
    public static int[] enemyY;
    public static int targetX;
    public static int targetY;
    public static int targetIndex;
    public static int keyCode;
    public static int[] recentKeys;
    public static boolean repaintNeeded;
    public static boolean resetKeyPending;
    public static int maxRecentKeys;
    public static int menuItemCount;
    public int[] packedXi;
    public static boolean menuAnimating;
    public static Image menuBackground;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static Image[] menuIcons;
    public Image offscreen;
    private static Image loadingImage;
    private static int loadingImageHeight;
    private static int loadingImageWidth;
    public short lastKey = -1;
    public static int keyRepeatDelay;
    public static int keyRepeatRate;
    public static int repeatTimer;
    public static int maxHealth;
    public static int noticeDuration;
    public static int spawnDelay;
    public static int maxMoney;
    public static int maxArmor;
    public static int maxProgress;
    public static int continues;
    public static int maxAmmo;
    public static int maxEnemies;
    public static int bossLives;
    public static boolean bossWarning;
    public static int bossX;
    public static int bossY;
    public static long bossTimer;
    public static int bossHealth;
    public static int bossPhase;
    public static int bossAttack;
    private static byte[][] mainScript;
    public static int scriptLength;
    public static boolean scriptLoaded;
    public static int[][] triggerAreas;
    public static int[][] spawnPoints;
    public static int spawnIndex;
    public static int spawnLimit;
    public static int spawnCount;
    private static Random random;
    public static Image[] explosionImages;
    public static int explosionFrame;
    public static int explosionX;
    public static Image[] digitImages;
    public static boolean explosionActive;
    public static Image titleImage;
    public static Image logoImage;
    public static int logoX;
    public static int logoY;
    public static int logoAlpha;
    public static Image arrowImage;
    public static int arrowX;
    public static int arrowY;
    public static int arrowFrame;
    public static byte previousState;
    public static byte gameState;
    public static boolean stateChanged;
    public static boolean stateLocked;
    public static boolean stateReady;
    public static int stateTimer;
    public static Image[] bulletImages;
    public static int bulletFrame;
    public static int bulletTimer;
    public static int hudX;
    public static int hudY;
    public static Image[] hudImages;
    public static int hudWidth;
    public static int hudFrame;
    public static String[][] helpTexts;
    public static int helpPage;
    public static int helpPages;
    public static int helpScroll;
    public static boolean helpVisible;
    public static int helpLine;
    public String[] messageLines;
    public Image messageImage;
    public int messageIndex;
    public static boolean messageShown;
    public static int[] messageTimes;
    public static boolean messagePending;
    private static int itemBaseIndex;
    private static int totalSprites;
    private static long randomSeed;
    public static int[] spriteX;
    public static int[] spriteY;
    public static int spriteCount;
    public static Image spriteSheet;
    public static Image shadowImage;
    public static int sheetColumns;
    public static int sheetRows;
    public static int frameWidth;
    public static int frameHeight;
    public static int[][] frameRects;
    public static boolean soundEnabled;
    public static int soundVolume;
    public static int soundId;
    public static Image soundIcon;
    public static String[] soundNames;
    public static int musicTrack;
    public static boolean musicPlaying;
    public static int[] trackLengths;
    public static int trackPosition;
    public static int trackCount;
    public static short[] spriteHeights;
    public static short[] spriteWidths;
    public static short[] spriteOffsetX;
    public static short[] spriteOffsetY;
    public static int imageCount;
    public static int spriteTotal;
    public static Image[] spriteImages;
    public static byte[] spriteImageIndex;
    public static short[] spriteSourceX;
    public static short[] spriteSourceY;
    public static int[] pickupSprites;
    public static int[] pickupTypes;
    public static int pickupCount;
    public static int pickupTimer;
    public static long pickupLifetime;
    public static long pickupTime;
    public boolean running;
    public static String[][] levelNames;
    public static long playTime;
    public static long bestTime;
    public static long totalTime;
    public static String[][] recordNames;
    public static int[] recordScores;
    public static long lastSave;
    public boolean visible;
    public boolean active;
    private static int pauseTimer;
    private static int pauseMenuIndex;
    public static int pauseItems;
    public static Image pauseImage;
    public static Thread thread;
    private static long lastFrame;
    private static long frameTime;
    private static long frameDelay;
    public static long fpsTime;
    public static long fpsFrames;
    private static long idleTime;
    private static long waitNow;
    private static long waitStart;
    private static long lastInput;
    private static long lastRepaint;
    private static long lastUpdate;
    public static int fps;
    public static long startTime;
    public int pointerX;
    public int pointerY;
    public static int dragStartX;
    public static int dragStartY;
    public static int dragX;
    public static int dragSpeed;
    public static int dragThreshold;
    public static int dragY;
    public static String[][] menuTexts;
    public static int menuTextIndex;
    public static int[][] menuRects;
    public static boolean menuVisible;
    public static boolean menuChanged;
    public static boolean menuLocked;
    public static boolean menuBack;
    public static boolean menuConfirm;
    private static int maxLoadingWidth;
    private static int fullWidth;
    public static int screenWidth;
    public static int screenHeight;
    public static int noticeSince;
    public static int centerX;
    public static int centerY;
    public static int noticeFrame;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static int focusIndex;
    public static int focusX;
    public static int focusY;

    static {
        bannerAvailable = true;
        musicEnabled = true;
        tutorialEnabled = true;
        int[] reservedIds = {131, 128, 129, 130};
        randomSeed = 53L;
        scriptSpeed = 10;
        keyHash = false;
        alphaSupported = true;
        cheatMode = false;
        lowMemory = false;
        showPressed = false;
        zoom = 1;
        messageShown = false;
        dialogVisible = false;
        pendingMessage = null;
        vibrating = false;
        keyLeft = false;
        maxProgress = 100;
        keyCode = 0;
        soundId = 0;
        scriptLoaded = false;
        textSpeed = 0;
        autoFire = false;
        recentKeys = new int[5];
        demoMode = false;
        explosionActive = false;
        helpVisible = false;
        stateLocked = false;
        stateReady = false;
        stateChanged = false;
        difficulty = 3;
        maxBullets = 5;
        paletteColors = new int[][]{{227, 60, 42}, {88, 26, 16}, {142, 42, 26}, {29, 17, 31}, {37, 44, 31}, {177, 55, 36},
                {203, 44, 52}, {155, 28, 36}, {133, 21, 21}, {75, 4, 21}, {105, 11, 16}, {128, 17, 11}, {108, 8, 11}};
        experience = 0;
        money = 0;
        highScore = 0;
        bonusScore = 0;
        score = 0;
        tileCount = 0;
        speedLevel = 3;
        keyRepeatRate = 14;
        statValues = new int[18];
        saveRequested = false;
        comboLimit = 5;
        continues = 3;
        helpScroll = 0;
        effectPos = new int[2];
        fontSpacing = 5;
        effectCounter = 0;
        effectTimer = 0;
        maxArmor = 5;
        maxMoney = 99999;
        backgroundY = 0;
        spawnDelay = 20;
        explosionFrame = 0;
        noticeDuration = 20;
        // Item sprite ids. The order sets each item's index in itemUnlocked and the order of rows
        // in the list.
        itemSprites = new int[]{73, 84, 131, 90, 129, 76, 74, 130, 128, 75, 85, 77};
        // One flag per item, 0 while locked and 1 once unlocked, kept the same length as
        // itemSprites.
        itemUnlocked = new int[itemSprites.length];
        selectedItem = 0;
        selectedWeapon = 0;
        allWeapons = false;
        dragThreshold = 3;
        dragSpeed = 4;
        levelCount = 11;
        maxAmmo = 30;
        // Parallel to pickupTypes, so both arrays must keep the same length and order.
        pickupSprites = new int[]{143, 144, 145, 146};
        pickupTypes = new int[]{74, 75, 76, 77};
        totalTime = 0L;
        lastSave = 0L;
        blinkTimer = 0;
        blinkState = 0;
        columnCount = 4;
        cursorPos = new int[2];
        slotUsed = new boolean[2];
        bulletSpeed = 0;
        comboCount = 0;
        pickupCount = 3;
        dialogHeight = 10;
        maxEnemies = 18;
        maxHealth = 5;
        bossLives = 3;
        godMode = false;
        startLives = 3;
        cameraStep = 5;
        // Index 0 is empty, so the first weapon has no upgrades.
        weaponUpgrades = new int[][]{new int[0], {32, 38}, {34, 33}, {35, 36}, {37}};
        weaponCount = 5;
        hintShown = false;
        spawnCount = 0;
        spawnLimit = 6;
        mainScript = new byte[][]{{0, -1, 6, 0, 34, 42, 5, 12, 13, 7}, {0, 6, 4, 0, 8, 33, 9, 4},
                {0, 5, 9, 0, 24, 25, 26, 27, 28, 29, 30, 31, 32, 4}, {0, 16, 2, 0, 14, 4}, {3, 1, 0, 1}, {3, 6, 1, 1},
                {3, 5, 2, 1}, {3, 2, 3, 1}, {2, 11, 1, 1, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30},
                {2, 2, 0, 1, 13, 14}, {3, 17, 17, 1}, {3, 4, 40, 1}, {1, 7, 1}, {1, 8, 1}, {1, 16, 1}, {1, 33, 1},
                {3, 18, 17, 1}, {0, 46, 2, 0, 34, 35}, {3, 3, 19, 1}, {0, 3, 2, 0, 10, 16}, {1, 18, 1},
                {2, 2, 0, 1, 17, 18}, {1, 52, 1}, {0, 16, 2, 0, 22, 24}, {3, 1, 1, 1}, {3, 19, 23, 1}, {1, 35, 1},
                {1, 39, 1}, {1, 40, 1}, {3, 15, 30, 1}, {0, 15, 3, 0, 31, 39, 4}, {1, 15, 1}, {2, 2, 0, 1, 42, 43},
                {2, 2, 0, 1, 44, 45}, {1, 3, 1}, {1, 49, 1}, {1, 48, 1}, {2, 2, 0, 1, 50, 51}, {1, 34, 1}, {1, 32, 1},
                {0, 3, 0, 0}, {1, 4, 1}, {1, 35, 1}, {1, 41, 1}};
        extraScript = new byte[][]{{0, -1, 5, 0, 2, 3, 12, 7, 9}, {2, 11, 1, 1, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20},
                {1, 0, 1}, {1, 5, 1}, {1, 8, 1}, {1, 8, 1}, {0, 6, 2, 0, 4, 10}, {3, 6, 6, 1}, {0, 7, 2, 0, 5, 10},
                {3, 7, 8, 1}, {3, 9, 0, 1}, {1, 21, 1}, {3, 22, 13, 1}, {0, 22, 4, 0, 1, 18, 21, 10}, {1, 23, 1},
                {1, 24, 1}, {1, 25, 1}, {2, 2, 0, 1, 26, 27}, {2, 2, 0, 1, 29, 30}, {1, 27, 1}, {2, 2, 0, 1, 28, 28},
                {2, 2, 0, 1, 31, 32}};
        pickupLifetime = 1000L;
        keyRepeatDelay = 250;
        softkeyHeight = 22;
        spriteTotal = 156;
        imageCount = 9;
        hudHeight = 39;
        menuLayouts = new int[][]{new int[0], {0, -1, 3, 9},
                {16, 0, 1, 24, 19, 22, 13, 10, 11, -1, 14, 2, 9, 31, 15, 17, 18, 20, 21, 23, 12, 25, 27, 28, 29, 30},
                new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {15, 26, 21, -1},
                {15, 0, 18, 21, -1, 3, 9}, {0, -1, 3, 9}};
        // With 12 items this gives 31 + 24 + 6 = 61 sprites, so adding an item adds two sprites.
        totalSprites = 31 + (itemUnlocked.length << 1) + 6;
        itemBaseIndex = 42;
        bulletTimer = 0;
        bulletFrame = 0;
        menuItemCount = 11;
        fontIndex = 0;
        titleFontIndex = 0;
        largeFontIndex = 1;
        (new int[1])[0] = 796160768;
        packedEpsilon = new int[]{795042560};
        packedAlpha = new int[]{794914304};
        packedKappa = new int[]{1836409088};
        (new int[1])[0] = 2003398144;
        packedDelta = new int[]{1660944384};
        packedBeta = new int[]{1650917376};
        (new int[1])[0] = 795672576;
        packedZeta = new int[]{795046446, 1886283520};
        (new int[1])[0] = 795344896;
        (new int[1])[0] = 1751384064;
        packedGamma = new int[]{1651469824};
        int[] spareName = {795356784, 1852243968};
        packedNu = new int[]{796161070, 1886283520};
        packedEta = new int[]{1668638208};
        packedTheta = new int[]{1735327744};
        (new int[1])[0] = 1936486144;
        packedMu = new int[]{1869766502};
        (new int[1])[0] = 1795162112;
        packedLambda = new int[]{1869742080};
        (new int[1])[0] = 1986134016;
        int[] sparePath = {796143662, 1886283520};
        splashDir = new int[]{795638272};
        splashFile = new int[]{779120231};
        (new int[1])[0] = 1912602624;
        packedIota = new int[]{778727527};
        (new int[1])[0] = 778922340;
        (new int[1])[0] = 778136946;
        int[] oldPath = {794914350, 1886283520};
        int[] extraPath = {796225070, 1886283520};
        (new int[1])[0] = 1936684544;
        (new int[1])[0] = 1818588672;
        int[] tailName = {1852142687, 1818851937, 1919156224};
        (new int[1])[0] = 1852571648;
        random = new Random();
        maxRecentKeys = 6;
        focusIndex = -1;
        messagePending = false;
    }

    public GameScreen() {
        packedXi = new int[]{1818492928};
        // -1 stays outside every screen coordinate until a pointer event arrives.
        pointerY = -1;
        pointerX = -1;
        running = true;
        messageIndex = -1;
        messageImage = null;
        graphics = null;
        visible = true;
        active = true;
        // The thread is only created here, and the static field is overwritten by each new
        // instance.
        thread = new Thread(this);
        // Face system (0), style plain (0), size small (8).
        systemFont = Font.getFont(0, 0, 8);
    }

    /**
     * Intro screen asking whether to play with sound. It leaves only through leaveScreen, which
     * sets gameState to 0.
     */
    private final void runIntroLoop() {
        gameState = 3;
        loadFrameImages(3, true);
        loadSoftImages();
        resetFrameFlags();
        keyCode = 0;
        while (gameState == 3) {
            try {
                waitFrame();
                // 52, 53 and 54 are the key codes of '4', '5' and '6', and 35 is '#'. The negative
                // codes are device soft and navigation keys.
                switch (keyCode) {
                    case -7:
                    case -4:
                    case 35:
                    case 54:
                        // Answers "no": sound is switched off.
                        leaveScreen(false);
                        break;
                    case -6:
                    case -5:
                    case -3:
                    case 52:
                    case 53:
                        // Answers "yes": sound is switched on.
                        leaveScreen(true);
                        break;
                }
                // Any exception in a pass is swallowed so the screen keeps looping.
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
    }

    /**
     * Shown only when checkBanner enabled it. It ends after 2.5 seconds or on a select key.
     */
    private final void runSplashScreen() {
        if (!bannerEnabled)
            return;
        loadFrameImages(3, true);
        gameState = 16;
        digitImages = new Image[2];
        for (short s = 0; s < digitImages.length; s = (short)(s + 1)) {
            try {
                // Loads "obn0" and "obn1". A slot stays null if memory runs out, so drawing must
                // accept null entries.
                digitImages[s] = MathUtil.loadImage("obn" + s);
            } catch (OutOfMemoryError outOfMemoryError) {}
        }
        resetFrameFlags();
        keyCode = 0;
        long l = System.currentTimeMillis();
        while (gameState == 16) {
            waitFrame();
            // Leaves automatically 2500 ms after the loop starts, even with no key pressed.
            if (l + 2500L < System.currentTimeMillis())
                gameState = 0;
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    gameState = 0;
                    break;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
        // Drops the images once the screen is done so their memory can be reclaimed.
        digitImages = null;
    }

    /**
     * Loads tables and assets while showing the loading image. Any exception sets loadFailed. An
     * Error such as OutOfMemoryError is not an Exception, so it is not caught here.
     */
    private final void loadResources() {
        // The probe runs only while alpha is still assumed to be supported, and a probe that
        // throws counts as unsupported.
        if (alphaSupported)
            try {
                alphaSupported = checkAlphaSupport();
            } catch (Exception exception) {
                alphaSupported = false;
            }
        loadShortTables();
        configureByScreenSize();
        loadTextTables();
        // Stops before any image loading if the text tables failed.
        if (loadFailed)
            return;
        gameState = 15;
        try {
            loadingImage = MathUtil.loadImage(MathUtil.decodeString(splashDir) + MathUtil.decodeString(splashFile));
            loadingImageWidth = loadingImage.getWidth();
            loadingImageHeight = loadingImage.getHeight();
            // Clamps the drawn size to the loading area. For example, a 200-pixel-wide image with
            // maxLoadingWidth 176 is drawn 176 wide.
            loadingImageWidth = (loadingImageWidth > maxLoadingWidth) ? maxLoadingWidth : loadingImageWidth;
            loadingImageHeight = (loadingImageHeight > maxLoadingHeight) ? maxLoadingHeight : loadingImageHeight;
            // Paired with shiftProgress(-10) below. Both calls must stay symmetric around
            // loadAssets.
            shiftProgress(10);
            loadAssets();
            shiftProgress(-10);
            // The loading image is only needed during loading, so it is released here.
            loadingImage = null;
            setLoadPhase((byte)0);
        } catch (Exception exception) {
            NET_Lizard.reportLoadError();
            loadFailed = true;
        }
    }

    /**
     * Credits screen. screenTicks counts frames so the drawing can follow elapsed time.
     */
    private final void runCreditsScreen() {
        screenTicks = 0;
        gameState = 8;
        loadFrameImages(8, true);
        resetFrameFlags();
        keyCode = 0;
        while (gameState == 8) {
            screenTicks++;
            waitFrame();
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    // One last frame is drawn with screenTicks at -1 before the state changes.
                    screenTicks = -1;
                    waitFrame();
                    gameState = 0;
                    // Clears the press so it does not carry into the next screen.
                    keyCode = 0;
                    break;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {}
        }
    }

    /**
     * Nothing is shown, and there is no wait, when the title image did not load.
     */
    private final void runLogoScreen() {
        gameState = 4;
        loadTitleImages(true);
        loadFrameImages(4, true);
        if (titleImage != null) {
            shiftProgress(10);
            waitStart = System.currentTimeMillis();
            int ticks = 0;
            boolean done;
            // Shown for at least one second and until loading has finished.
            do {
                // Sampled before the frame is drawn, so at least one more frame appears after
                // loading reports done.
                done = isLoadingDone();
                waitFrame();
                waitNow = System.currentTimeMillis();
                try {
                    Thread.sleep(50L);
                } catch (Exception exception) {}
            } while (waitNow - waitStart < 1000L || !done);
        }
    }

    /**
     * Detection runs only while a banner is still thought available. Once false it stays false,
     * and bannerEnabled is never cleared here.
     */
    private final void checkBanner() {
        if (bannerAvailable)
            bannerAvailable = detectBanner();
        if (!bannerAvailable)
            return;
        bannerEnabled = bannerAvailable;
    }

    /**
     * Fits the item list into the given box. Rows are at least as tall as the tallest item icon
     * and the text line, and only whole rows are kept.
     */
    private static void layoutList(int x, int y, int width, int height) {
        listX = x;
        listY = y;
        listWidth = width;
        listHeight = height;
        listCursor = 0;
        listTop = 0;
        resetListLayout();
        int length = itemSprites.length;
        // The maxima only grow in this loop, so they end up at least as large as the biggest item
        // sprite.
        for (int index = 0; index < length; index++) {
            if (maxIconWidth < spriteWidths[itemSprites[index]])
                maxIconWidth = spriteWidths[itemSprites[index]];
            if (maxIconHeight < spriteHeights[itemSprites[index]])
                maxIconHeight = spriteHeights[itemSprites[index]];
        }
        // The gap is a quarter of the widest icon. For example, a 24-pixel icon gives a 6-pixel
        // gap.
        iconGap = maxIconWidth >> 2;
        textWidth = listWidth - maxIconWidth - iconGap;
        int textCount;
        // With no menu texts, lastItem is -1.
        lastItem = (textCount = menuTexts.length) - 1;
        listWidth = fullWidth;
        int fontHeight;
        // Line height is 1.5 times the font height. For example, a 12-pixel font gives 12 + 6 =
        // 18.
        lineHeight = (fontHeight = fonts[fontIndex].getHeight()) + (fontHeight >> 1);
        headerHeight = fontHeight + (fontHeight >> 1);
        listHeight -= headerHeight;
        if (headerImage != null)
            listHeight -= headerImage.getHeight();
        // rowHeight must end up positive, or the division below fails.
        rowHeight = lineHeight;
        if (rowHeight < maxIconHeight)
            rowHeight = maxIconHeight;
        // Only whole rows fit. For example, a height of 100 with 18-pixel rows gives 5 rows, using
        // 90 pixels and leaving 10 spare.
        visibleRows = listHeight / rowHeight;
        int fullHeight = listHeight;
        listHeight = visibleRows * rowHeight;
        int spare = fullHeight - listHeight;
        // Center the rows in the space left over.
        listY += spare >> 1;
    }

    private static void clearHeaderImage() {
        headerImage = null;
    }

    // Runs the list until handleListKey accepts a selection key.
    private static void runListLoop() {
        // Runs until handleListKey accepts a key. The cursor moves within the visible rows first,
        // and the list scrolls only when the cursor is at an edge.
        long delay = 50L;
        int looping = 1;
        int scrollStep;
        // The scroll step is a quarter of the width of 'A' and never less than 1. For example, a
        // 7-pixel 'A' gives a step of 1.
        if ((scrollStep = fonts[fontIndex].charWidth('A') >> 2) < 1)
            scrollStep = 1;
        keyCode = 0;
        NET_Lizard.canvas.waitFrame();
        while (looping != 0) {
            updateTimers();
            MathUtil.refresh();
            int moved = 0;
            switch (keyCode) {
                case -7:
                case -6:
                case -5:
                case 35:
                case 42:
                case 53:
                    // 42 is '*' and 35 is '#'. handleListKey returning false keeps the list open,
                    // and the key is cleared either way so one press acts once.
                    if (!handleListKey(keyCode)) {
                        keyCode = 0;
                        break;
                    }
                    keyCode = 0;
                    looping = 0;
                    break;
                case -4:
                case 54:
                    MathUtil.scrollOffset -= scrollStep;
                    MathUtil.scrollOffset -= scrollStep << 2;
                    break;
                case -3:
                case 52:
                    MathUtil.scrollOffset -= scrollStep;
                    MathUtil.scrollOffset += scrollStep << 2;
                    break;
                case -2:
                case 56:
                    // Up and down keys do nothing while canScroll reports false.
                    if (!canScroll())
                        break;
                    // The cursor moves down within the visible rows first. Only at the bottom row
                    // does the list itself scroll.
                    if (listCursor < visibleRows - 1) {
                        listCursor++;
                        moved = 1;
                        break;
                    }
                    if (listTop < lastItem - visibleRows) {
                        listTop++;
                        moved = 1;
                    }
                    break;
                case -1:
                case 50:
                    if (!canScroll())
                        break;
                    // Moves the cursor first, and scrolls up only when the cursor is already on
                    // the top row.
                    if (listCursor > 0) {
                        listCursor--;
                        moved = 1;
                        break;
                    }
                    if (listTop > 0) {
                        listTop--;
                        moved = 1;
                    }
                    break;
            }
            // Called only when the cursor or the top row actually changed.
            if (moved != 0)
                onListCursorMoved();
            repaintNeeded = true;
            // Lets other code request that the current key be dropped after this pass.
            if (resetKeyPending) {
                keyCode = 0;
                resetKeyPending = false;
            }
            try {
                NET_Lizard.canvas.waitFrame();
            } catch (Exception exception) {}
            MathUtil.pause(delay);
        }
    }

    /**
     * Leaves the intro with sound on or off. showPressed is held for exactly one frame so the
     * press is drawn before leaving.
     */
    private void leaveScreen(boolean enable) {
        showPressed = true;
        waitFrame();
        showPressed = false;
        soundEnabled = enable;
        if (enable) {
            // Turning sound on with the volume at 0 restores the default, so "on" never stays
            // silent.
            if (soundVolume == 0)
                soundVolume = Settings.defaultVolume;
        } else {
            soundVolume = 0;
        }
        applyVolume(soundVolume);
        gameState = 0;
    }

    /**
     * Ids that are not item sprites are ignored. Unlocking again is harmless and gives no second
     * sound or notice.
     */
    private static void unlockItem(int id) {
        int index;
        if ((index = findItemIndex(id)) < 0)
            return;
        if (itemUnlocked[index] == 0) {
            playSound(6);
            newItemNotice = true;
            // Starts the new-item notice, with its frame counter reset and the start frame
            // recorded.
            noticeTimer = noticeDuration;
            noticeSince = frameCount;
            noticeFrame = 0;
        }
        itemUnlocked[index] = 1;
    }

    /**
     * The total never rises above maxHealth. A negative amount is not limited, so health can drop
     * below zero.
     */
    private static void addHealth(int amount) {
        health += amount;
        if (health >= maxHealth)
            health = maxHealth;
    }
}
