import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
    public static boolean initialized;
    public static boolean mediaDisabled;
    public static byte gameState;
    public static byte defaultFont;
    public static boolean lowMemory;
    public static boolean liteMode;
    public static boolean overlayShown;
    public static boolean firstLaunch = true;
    public static final int[] bgPrefixCode;
    public static final int[] extraNameCode;
    public static final int[] spriteTableCode;
    public static final int[] cursorNameCode;
    public static final int[] imageExtCode;
    public static final int[] animTableCode;
    public static final int[] backdropNameCode;
    public static final int[] bottomNameCode;
    public static final int[] altImageExtCode;
    public static final int[] textTableCode;
    public static int scoreValue;
    public static int itemCount;
    public static int stageLevel;
    public static int screenState;
    public static int cloudIndex;
    public static int maxFrames;
    public static int ammo;
    public static int imageCount;
    private static int spriteImageCount;
    public static int bgMode;
    public static int fontHeight;
    public static int levelIndex;
    public static Image[] footerImages;
    public static int menuIndex;
    public static Image splashImage;
    public static int scrollX;
    public static int scrollY;
    public static int scrollSpeed;
    public static int[] levelScores;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static int menuStep;
    public static int[] levelTimes;
    public static int pointerX;
    public static int pointerY;
    public static int pointerWidth;
    public static int pointerHeight;
    public static int[][] pathPoints;
    public static int[][] pathTargets;
    public static int[][] levelLayouts;
    public static int[] backgroundIds;
    public static int[] bonusIds;
    public static boolean bossActive;
    public static boolean effectsOn;
    public static boolean fadeActive;
    public static boolean stageEnding;
    public static boolean loadFailed;
    public static boolean useMenuBackground;
    public static boolean eventPending;
    public static boolean tutorActive;
    public static boolean spawnStopped;
    public static boolean extraLane;
    public static boolean bonusReady;
    public static int[][] actorTable;
    public static int gapY;
    public static int currentSpeed;
    public static int targetSpeed;
    public static int gapX;
    public static int animFrame;
    public static int errorTimer;
    public static int totalTicks;
    public static int rowHeight;
    public static int frameStep;
    public static boolean updatesHeld;
    public static int dialogWidth;
    public static int cloudCursor;
    public static int defaultFontHeight;
    public static int lastLevel;
    public static int lowerCurve;
    public static int upperCurve;
    public static int rowLimit;
    public static GameFont[] fonts;
    public static int tutorPadding;
    public static Image buttonImage;
    public static int tutorMargin;
    public static int settingsItemHeight;
    public static Image[] effectImages;
    public static Image cursorImage;
    public static int heightFactor;
    private static int screenHeight;
    private static int centerY2;
    public static int leftDrawLimit;
    public static int dropTimer;
    public static int gapHeight;
    public static int cellWidth;
    public static int hitZoneHeight;
    public static int centerY;
    public static int[] panelOffsets;
    public static int[] panelTargets;
    public static Image iconImage;
    public static int lineThickness;
    public static int boxWidth;
    public static int clipWidthValue;
    public static Image[] loaderImages;
    public static int actorCount;
    public static int energyCap;
    public static boolean suspended;
    public static int cursorY;
    public static int bgTileWidth;
    public static int menuRowMax;
    public static int boxHeight;
    public static int[][] bandTable;
    public static Image[] counterIcons;
    public static int buttonHeight;
    public static Image backdropImage;
    public static Image bottomImage;
    public static int knockCounter;
    public static int bottomShiftX;
    public static Image bottomImage2;
    public static int hitCounter;
    public static int hitDelay;
    public static byte layoutMode;
    public static byte menuMode;
    public static Image[] iconImages;
    public static int itemHeight;
    public static int itemWidth;
    public static int labelWidth;
    public static Image[] iconImages2;
    public static int indicatorMaxH;
    public static int iconWidth;
    public static int maxLabel;
    public static int cellWidth2;
    public static Image softKeyImage;
    public static Image softKeyImage2;
    public static int bottomMargin2;
    public static int sideWidth;
    public static int[][] hitBoxes;
    public static int difficulty;
    public static Image tutorImage;
    public static String[] menuItems;
    public static int activeSide;
    public static boolean tutorShown;
    public static short[] enemyHalfHeight;
    public static short[] enemyHalfWidth;
    public static short[] frameX;
    public static short[] frameY;
    public static Image[] spriteImages;
    public static byte[] spriteImageIds;
    public static short[] frameFlags;
    public static short[] frameShift;
    public static int firstEnemy;
    public static String[][] textTable;
    public static Image titleImage;
    public static int extraOffset;
    public static int bandY;
    public static String[][] achievements;
    public static int lastInput;
    public static int[][] animState;
    private static int screenWidth;
    private static int centerX;

    private static void loadGlowImages() {
        // Glow images load once. A slot that runs out of memory stays null and loading continues.
        if (effectImages != null) return;
        effectImages = new Image[cloudIndex];
        for (int i = 0; i < effectImages.length; i++) {
            try {
                effectImages[i] = MathUtil.loadImage(new StringBuffer().append("glow").append(i).toString());
            } catch (OutOfMemoryError e) {
            }
        }
    }

    private static void loadCursorImage() {
        // Low-memory mode never loads the cursor, so cursorImage stays null.
        if (lowMemory) return;
        try {
            cursorImage = MathUtil.loadImage(MathUtil.decode(cursorNameCode));
        } catch (OutOfMemoryError e) {
        }
    }

    private static void loadLineImage() {
        try {
            iconImage = MathUtil.loadImage("line");
        } catch (OutOfMemoryError e) {
            iconImage = null;
        }
    }

    private static void loadLoaderImages() {
        loaderImages = new Image[4];
        for (int i = 0; i < loaderImages.length; i++) {
            // Only loader index 2 is loaded, so the other slots stay null. If it runs out of
            // memory, the whole array becomes null, so callers must check the array as well as its
            // slots.
            if (i == 2)
                try {
                    loaderImages[i] = MathUtil.loadImage(new StringBuffer().append("loader").append(2).toString());
                } catch (OutOfMemoryError e) {
                    loaderImages = null;
                    break;
                }
        }
    }

    private static void loadDirectionTable() {
        byte table[] = MathUtil.storage.readBytes(MathUtil.decode(animTableCode), -1);
        // Each record is 3 bytes: an unsigned first value, then two signed ones. updateSprites
        // uses [1] as the frame count and [2] as the ticks per frame.
        bandTable = new int[table.length / 3][3];
        int k = 0;
        for (int i = 0; i < bandTable.length; i++) {
            bandTable[i][0] = table[k++] & 0xff;
            bandTable[i][1] = table[k++];
            bandTable[i][2] = table[k++];
        }
    }

    /**
     * Background image
     */
    private static boolean loadImageWithSuffix(String prefix) {
        String s = prefix;

        try {
            try {
                // A failed first attempt is ignored, and the alternate extension is tried only
                // when no image is set.
                titleImage = MathUtil.tryLoadImage(new StringBuffer().append(s).append(MathUtil.decode(imageExtCode)).toString());
            } catch (Exception e) {
            }
            if (titleImage == null)
                titleImage = MathUtil.loadImage(new StringBuffer().append(s).append(MathUtil.decode(altImageExtCode)).toString());
            try {
                // If the copy runs out of memory, the uncopied image is kept.
                titleImage = GameScreen.copyImage(titleImage);
            } catch (OutOfMemoryError outofmemoryerror) {
            }
        } catch (OutOfMemoryError outofmemoryerror1) {
            titleImage = null;
        }
        // The width is 0 when no image loaded.
        bgTileWidth = titleImage != null ? titleImage.getWidth() : 0;

        return titleImage != null;
    }

    private static void configureByScreenSize() {
        // The layout mode is picked from a sprite size in the loaded table, so loadShortTables
        // must run first.
        if (enemyHalfWidth[1] == 50)
            layoutMode = 3;
        else if (enemyHalfWidth[1] == 25)
            layoutMode = 2;
        else if (enemyHalfWidth[1] == 19) {
            layoutMode = 1;
            if (screenWidth == 128) layoutMode = 0;
        } else
            layoutMode = 0;
        MathUtil.resetLayout();
        switch (layoutMode) {
            case 0:
                rowLimit = 3;
                defaultFontHeight = 10;
                rowHeight = 5;
                MathUtil.itemSpacing = 4;

                cellWidth = 42;
                hitZoneHeight = 42;
                boxWidth = 5;
                lineThickness = 2;

                frameStep = 6;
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
                defaultFontHeight = 15;
                rowHeight = 7;
                MathUtil.itemSpacing = 4;

                cellWidth = 42;
                hitZoneHeight = 42;
                boxWidth = 5;
                lineThickness = 2;

                frameStep = 4;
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
                defaultFontHeight = 20;
                rowHeight = 10;
                MathUtil.itemSpacing = 4;

                cellWidth = 52;
                hitZoneHeight = 50;
                boxWidth = 10;
                lineThickness = 4;

                frameStep = 3;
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
                defaultFontHeight = 30;
                rowHeight = 15;
                MathUtil.itemSpacing = 8;

                cellWidth = 119;
                hitZoneHeight = 70;
                boxWidth = 16;
                lineThickness = 6;

                frameStep = 2;
                MathUtil.iconSpacing = 3;
                MathUtil.rowStride = 1;
                gapHeight = 15;
                boxHeight = 20;
                // In mode 3 at width 640, extraOffset keeps whatever value it had before. The
                // other modes always set it to 0.
                if (screenWidth != 640) extraOffset = 10;
                cellWidth2 = 20;
                settingsItemHeight = 100;

                break;
        }
    }

    private static void loadItemImages() {
        iconImages = new Image[5];
        for (int i = 0; i < iconImages.length; i++) {
            try {
                iconImages[i] = MathUtil.loadImage(new StringBuffer().append("item").append(i).toString());
            } catch (OutOfMemoryError outofmemoryerror) {
                boolean stop = false;
                switch (i) {
                    case 2: // '\002'
                    case 3: // '\003'
                    case 4: // '\004'
                        // Items 2..4 are kept only as a set. Running out of memory on any of them
                        // clears all three and stops. A failure on 0 or 1 just leaves that slot
                        // null.
                        iconImages[3] = iconImages[4] = iconImages[2] = null;
                        stop = true;
                        break;

                    default:
                        break;
                }
                if (stop)
                    break;
            }
        }

        // Sizes are computed only while both are still 0, so a later call keeps them.
        if (itemWidth == 0 && itemHeight == 0) {
            if (iconImages == null || iconImages[0] == null) {
                int j = fonts[defaultFont].getHeight();
                // The fallback height is the font height plus a quarter: 16 gives 20. itemWidth
                // stays 0 in this case.
                itemHeight = j + (j >> 2);
                return;
            }
            int k = iconImages[0].getWidth();
            int l = iconImages[0].getHeight();
            // The width is divided by three, so a 90-pixel-wide image gives itemWidth 30.
            itemWidth = k / 3;
            itemHeight = l;
        }
    }

    private static void loadIconImages() {
        if (lowMemory) return;
        iconImages2 = new Image[imageCount];
        for (int i = 0; i < iconImages2.length; i++)
            try {
                iconImages2[i] = MathUtil.loadImage(new StringBuffer().append("i").append(i).toString());
            } catch (OutOfMemoryError outofmemoryerror) {
                // Any failure drops every icon. The maxima below only ever grow and are not reset.
                iconImages2 = null;
                return;
            }

        for (int j = 0; j < iconImages2.length; j++) {
            if (iconImages2[j] == null)
                continue;
            if (iconWidth < iconImages2[j].getWidth())
                iconWidth = iconImages2[j].getWidth();
            if (indicatorMaxH < iconImages2[j].getHeight())
                indicatorMaxH = iconImages2[j].getHeight();
        }

    }

    private static void loadSoftImages() {
        try {
            softKeyImage = MathUtil.loadImage("soft");
        } catch (OutOfMemoryError outofmemoryerror) {
        }
        if (softKeyImage != null) {
            sideWidth = softKeyImage.getWidth();
            // Integer division, so fontHeight must be non-zero. A 30-pixel image with fontHeight
            // 12 gives 2.
            bottomMargin2 = softKeyImage.getHeight() / fontHeight;
            try {
                // The second soft key is tried only when the first one loaded.
                softKeyImage2 = MathUtil.loadImage("soft2");
            } catch (OutOfMemoryError outofmemoryerror) {
            }
        }
    }

    private static void loadTutorImage() {
        try {
            tutorImage = MathUtil.loadImage("tutor");
        } catch (OutOfMemoryError e) {
            tutorImage = null;
        }
        layoutTutorText();
    }

    private static void layoutTutorText() {
        int i = screenWidth - tutorMargin;
        switch (layoutMode) {
            case 0:
            case 1:
                // Modes 0 and 1 pad both sides. The other modes subtract tutorMargin once.
                i = screenWidth - (tutorPadding << 1);
                break;
        }
        // Text is wrapped only when the tutor image exists, so otherwise menuItems keeps its
        // earlier value.
        if (tutorImage != null)
            menuItems = MathUtil.storage.wrapText(textTable[12][1], fonts[defaultFont], i, true);
    }

    private static void loadBackgroundImages(boolean bottom) {
        // The backdrop is loaded once and kept across calls.
        if (backdropImage == null)
            try {
                try {
                    backdropImage = MathUtil.tryLoadImage(MathUtil.decode(backdropNameCode));
                } catch (Exception e) {
                }
                try {
                    backdropImage = GameScreen.copyImage(backdropImage);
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
                // A loaded bottom image starts one screen height off to the left, with a counter
                // of 3.
                bottomShiftX = -screenHeight;
            }
            try {
                bottomImage2 = MathUtil.loadImage(MathUtil.decode(bottomNameCode) + "" + 1);
            } catch (OutOfMemoryError outofmemoryerror3) {
                bottomImage2 = null;
            }
            if (bottomImage2 != null) {
                hitCounter = 3;
                hitDelay = bottomImage2.getHeight();
            }
        }
    }

    private static void loadFrameImages(int i, boolean flag) {

        // Passing flag reallocates the sprite array and loads the first group quietly. Otherwise
        // the array is kept and the second group is loaded. An empty group leaves ids null, but
        // count is then 0, so the loop never reads it.
        if (spriteImages == null || flag)
            spriteImages = new Image[spriteImageCount];
        int layout[] = levelLayouts[i];
        int j = layout.length;
        if (j <= 0)
            return;
        int k = 0;
        int l = 0;
        int[] firstIds = null;
        int[] secondIds = null;
        boolean flag2 = true;
        // layout is read as a first group of ids, then a negative separator, then a second group.
        // k counts the ids before the first negative and l the non-negative ids after it.
        for (int i1 = 0; i1 < j; i1++)
            if (layout[i1] < 0)
                flag2 = false;
            else if (flag2)
                k++;
            else
                l++;

        if (k > 0) {
            firstIds = new int[k];
            System.arraycopy(layout, 0, firstIds, 0, k);
        }
        if (l > 0) {
            // the ids after the negative separator
            secondIds = new int[l];
            System.arraycopy(layout, k + 1, secondIds, 0, l);
        }
        int count = flag ? k : l;
        int[] ids = flag ? firstIds : secondIds;
        for (int k1 = 0; k1 < count; k1++) {
            switch (i) {
                default:
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 9: // '\t'
                case 10: // '\n'
                    MathUtil.stepAnimation(1);
                    break;
            }
            // Ids past the array end and slots that are already filled are skipped, so calling
            // this again only loads what is missing.
            if (ids[k1] < spriteImages.length && spriteImages[ids[k1]] == null)
                if (flag)
                    loadSpriteQuiet(i, ids[k1]);
                else
                    loadSprite(i, ids[k1]);
        }

    }

    private static void loadShortTables() {
        int i = 0;
        byte data[] = MathUtil.storage.readBytes(MathUtil.decode(spriteTableCode), -1);
        // Each record is 7 bytes, and trailing bytes that do not fill a record are ignored.
        // frameShift and spriteImageIds are read signed, and the other five fields unsigned
        // (0..255).
        int j = data.length / 7;
        frameX = new short[j];
        frameY = new short[j];
        enemyHalfWidth = new short[j];
        enemyHalfHeight = new short[j];
        frameFlags = new short[j];
        frameShift = new short[j];
        spriteImageIds = new byte[j];
        for (int k = 0; k < j; k++) {
            frameX[k] = (short) (data[i++] & 0xff);
            frameY[k] = (short) (data[i++] & 0xff);
            enemyHalfWidth[k] = (short) (data[i++] & 0xff);
            enemyHalfHeight[k] = (short) (data[i++] & 0xff);
            frameFlags[k] = (short) (data[i++] & 0xff);
            frameShift[k] = data[i++];
            spriteImageIds[k] = data[i++];
            // spriteImageCount ends as the largest id plus one. Ids 0, 3, 1 give 4. This must run
            // before loadFrameImages sizes spriteImages.
            if (spriteImageCount <= spriteImageIds[k])
                spriteImageCount = spriteImageIds[k] + 1;
        }

    }

    private static void loadTextTables() {
        textTable = MathUtil.storage.readTable(MathUtil.decode(textTableCode));
        // On a missing text table, loading stops before the achievements and widths are read, and
        // loadFailed is set.
        if (textTable == null) {
            NET_Lizard.showLoadError();
            loadFailed = true;
            return;
        }
        achievements = MathUtil.storage.readTable("ach");

        // Rows 1 and 2 give the widest menu entry and dialog line in the default font, so fonts
        // must be loaded first.
        for (int j = 1; j <= 2; j++) {
            int l = 0;
            String lines[] = textTable[j];
            for (int i1 = 0; i1 < lines.length; i1++) {
                int k1 = fonts[defaultFont].stringWidth(lines[i1]);
                if (k1 > l)
                    l = k1;
            }

            switch (j) {
                case 1: // '\001'
                    menuRowMax = l;
                    break;

                case 2: // '\002'
                    dialogWidth = l;
                    break;
            }
        }
    }

    /**
     * Loads the background image for the given background index.
     */
    private static void loadNumberedImage(int i) {
        if (bgMode == 0)
            return;
        // The menu background replaces the numbered one while suspended or in menu mode 10.
        // cloudCursor is then left unchanged.
        if (useMenuBackground && (suspended || menuMode == 10)) {
            loadImageWithSuffix("m");
            return;
        }
        cloudCursor = i;
        String s = new StringBuffer().append(MathUtil.decode(bgPrefixCode)).append(backgroundIds[i]).toString();
        try {
            try {
                String s2 = s;
                titleImage = MathUtil.tryLoadImage(new StringBuffer().append(s2).append(MathUtil.decode(imageExtCode)).toString());
            } catch (Exception e) {
            }
            if (titleImage == null)
                titleImage = MathUtil.loadImage(new StringBuffer().append(s).append(MathUtil.decode(altImageExtCode)).toString());
            try {
                titleImage = GameScreen.copyImage(titleImage);
            } catch (OutOfMemoryError outofmemoryerror) {
            }
        } catch (OutOfMemoryError outofmemoryerror1) {
            titleImage = null;
        }
    }

    /**
     * Computes the largest item width and height.
     */
    private static void computeMaxValues() {
        for (int i = 0; i < itemCount; i++) {
            // Item sizes start at sprite index 80. gapX and gapY only grow here, so they must
            // start at zero. Mode 0 subtracts 4 from gapX on every call.
            if (gapX < enemyHalfWidth[80 + i]) gapX = enemyHalfWidth[80 + i];
            if (gapY < enemyHalfHeight[80 + i]) gapY = enemyHalfHeight[80 + i];
        }

        bandY = 1;
        if (layoutMode == 0) gapX -= 4;
    }
    /**
     * Runs one loading step.
     */
    private static void runStateStep(int i) {
        switch (i) {
            case 0:
                loadDirectionTable();
                initStage();
                break;
            case 1:
                // The media holder is created only once and never when media is disabled.
                if ((!mediaDisabled) && !(MediaHolder.media != null))
                    MediaHolder.init(NET_Lizard.instance);

                advanceStage((byte) 0);
                break;
            case 2:
                labelWidth = fonts[0].getHeight();
                maxLabel = 0;

                for (int j = 0; j < textTable[3].length; j++) {
                    int l1 = fonts[0].stringWidth(textTable[3][j]);
                    // Every row after the first gets room for five digits. Adding two label widths
                    // as margins, a 40-pixel label plus 30 for the digits at font height 10 gives
                    // 90.
                    if (j >= 1) l1 += fonts[0].stringWidth("00000");
                    if (maxLabel < l1) maxLabel = l1;
                }

                maxLabel += labelWidth << 1;
                panelTargets = new int[2];
                panelOffsets = new int[2];
                cursorY = 0;
                targetSpeed = screenHeight * 700;
                break;
            case 3:
                // Each box is [left, top, right, bottom]. The two boxes split the bottom strip of
                // height bottomMargin2 into left and right halves at centerX.
                hitBoxes = new int[2][4];
                hitBoxes[0][0] = 0;
                hitBoxes[0][1] = screenHeight - bottomMargin2;
                hitBoxes[0][2] = centerX - 1;
                hitBoxes[0][3] = screenHeight;
                hitBoxes[1][0] = centerX;
                hitBoxes[1][1] = screenHeight - bottomMargin2;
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
                heightFactor = fonts[defaultFont].getHeight();
                if (heightFactor < buttonHeight) heightFactor = buttonHeight;

                loadFoot();
                buttonImage = null;
                break;
            case 6:
                MathUtil.releaseResources();
                break;
            case 7:
                advanceStage((byte) 1);
                break;
            case 8:
                setDifficulty(difficulty);
                break;
            case 9:
                break;
            default:
                // Steps 10 and above are passed to loadSaves with their own index.
                loadSaves(i);
                break;
        }
    }

    private static void updateGame() {
        // While suspended or held, nothing advances, including totalTicks.
        if (suspended || updatesHeld) return;
        totalTicks++;
        updateHitTimers();
        updateFadeIn();
        MathUtil.tickTimers();
        advanceTick();
        updateCooldowns();

        // Timers, fade and the frame counter above keep running while something is pending or
        // blinking. Only gameplay below stops.
        if (hasPending()) return;
        if (eventPending) return;
        if (updateBlinkState()) return;
        updateGameTimers();
        tickSpeedCooldown();
        if (dropTimer > energyCap) {
            dropTimer = energyCap;
        }
        updateSprites();
        updateObstacles();
        updateBirdPositions();
        updateEnemyMovement();
        updateBonusTimer();
        updateBossPhase();
        if (stageLevel >= 5 && clipWidthValue > 0) {
            // From stage 5 the clip shrinks by one sixteenth of the screen width per tick, e.g. 15
            // pixels at width 240, and stops at 0.
            int i = screenWidth >> 4;
            clipWidthValue -= i;
            if (clipWidthValue < 0) clipWidthValue = 0;
        }
    }

    /**
     * Advances the cyclic frame counter.
     */
    private static void advanceTick() {
        animFrame++;
        // animFrame cycles through 21 values, 0..20.
        if (animFrame > 20) animFrame = 0;
    }

    /**
     * Processes sprite animations
     */
    public static void updateSprites() {
        int i = 11;
        // Each slot is [band, frame, tick counter]. Band 0 means the slot is idle.
        if (animState == null) animState = new int[i][3];
        for (int j = 0; j < i; j++) {
            int k = animState[j][0];
            if ((k != 0)) {
                int l = bandTable[k][1];
                int i1 = bandTable[k][2];
                // Band 19 holds frames 1 and 2 twice as long, frame 3 four times and frame 6 eight
                // times. With 3 ticks per frame, frame 3 lasts 12 ticks.
                if (k == 19) {
                    switch (animState[j][1]) {
                        case 1: // '\001'
                        case 2: // '\002'
                            i1 <<= 1;
                            break;

                        case 3: // '\003'
                            i1 <<= 2;
                            break;

                        case 6: // '\006'
                            i1 <<= 3;
                            break;
                    }
                }
                if (k == 25) {
                    switch (animState[j][1]) {
                        case 2: // '\002'
                        case 5: // '\005'
                            i1 <<= 2;
                            break;
                    }
                }
                animState[j][2]++;
                if (animState[j][2] >= i1) {
                    animState[j][2] = 0;
                    animState[j][1]++;
                    if (animState[j][1] >= l) {
                        animState[j][1] = 0;
                        switch (k) {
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
                                // Only slots 6..10 spawn on finishing, mapping to entity indices
                                // 0..4.
                                if (j >= 6 && j < 11) spawnEntities(j - 6);
                                break;

                            case 19: // '\023'
                            case 25: // '\031'
                                // Bands 19 and 25 stay on their last frame, so startGame is called
                                // again each time that frame's duration runs out.
                                animState[j][1] = l - 1;
                                startGame();
                                break;

                            default:
                                // Enemy bands from firstEnemy to lastLevel use one ammo per
                                // finished cycle. At zero the preset switches to 18.
                                if (k >= firstEnemy && k <= lastLevel) {
                                    ammo--;
                                    if (ammo <= 0) setSlotPreset(18);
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
    private static void updateBossPhase() {
        if (!bossActive) return;
        // Without sprite 2, the fire handler runs at once and the timer is skipped.
        if (spriteImages[2] == null) {
            handleFire();
            return;
        }
        if (errorTimer > 0) {
            errorTimer--;
            if (errorTimer == 0) {
                // The switch happens only on the tick the timer reaches 0. Last input 13 selects
                // screen 4 and preset 25, and any other input selects screen 3 and preset 19.
                changeScreen((lastInput == 13) ? 4 : 3);
                setSlotPreset((lastInput == 13) ? 25 : 19);
            }
        }
    }

    /**
     * Spawns and moves the obstacles.
     */
    private static void updateObstacles() {
        if (spawnStopped) return;
        boolean flag = false;
        // Each row holds one actor: [0] kind (0 marks a free slot), [1] lane 0 or 1, [2] animation
        // band, [3] x, [4] y, [5] curve offset, [6] passed flag, [7] exit frame count, [8] and [9]
        // drift totals fed by [10] and [11], [12] tick counter, [13] frame. A freshly allocated
        // table sets flag so the first spawn starts just below the screen.
        if (actorTable == null) {
            flag = true;
            actorTable = new int[actorCount][14];
        }
        int i = enemyHalfWidth[4] >> 1;
        // currentSpeed is 16.16 fixed point and is not reset here, so it keeps growing each tick.
        // With screenHeight 320 it gains 800 per tick, and i1 first reaches 1 pixel per tick after
        // about 82 ticks.
        currentSpeed += 20 * (screenHeight >> 3);
        int i1 = currentSpeed >> 16;
        int zoneBounds[] = new int[2];
        zoneBounds[0] = centerY - (hitZoneHeight >> 1);
        // The second bound lies halfway between the top of the hit zone and the screen bottom.
        // With centerY 160, hitZoneHeight 42 and screenHeight 320, the top is 139 and the second
        // bound is 139 + 90 = 229.
        zoneBounds[1] = zoneBounds[0] + ((screenHeight - zoneBounds[0] >> 1));
        int k = 0;
        int i3 = screenHeight + enemyHalfHeight[80];
        // While the front slot is free, every row shifts up by one and a new actor is written into
        // the last row. A fresh table can therefore take up to actorCount spawns in one call.
        // actorCount must be at least 2, because the previous row is read.
        while (actorTable[0][0] == 0) {
            for (int j = 0; j < actorCount - 1; j++)
                System.arraycopy(actorTable[j + 1], 0, actorTable[j], 0, 14);

            int j1 = actorCount - 1;
            int l1 = MathUtil.random(0, 1);
            int j2 = actorTable[j1 - 1][1];
            int l2 = pickWeightedIndex();
            // The minimum vertical gap doubles when the lane switches, so the player has room to
            // cross sides.
            int i4 = l1 == j2 ? enemyHalfHeight[80] << 1 : enemyHalfHeight[80];
            int j4 = MathUtil.random(i4, centerY2);
            if (flag && k == 0)
                j4 = i3;
            else if (dropTimer == 0 && k < 5)
                j4 = MathUtil.random(centerY2, screenHeight);
            if (extraLane && (l1 != j2) && (j4 < hitZoneHeight))
                j4 = hitZoneHeight;
            int laneX = l1 == 0 ? ((centerX - gapHeight) - i) : ((centerX - gapHeight) + i);
            // New y is relative to the actor in the row before it, so spawns stay ordered from top
            // to bottom.
            j4 += actorTable[j1 - 1][4];
            actorTable[j1][0] = l2;
            actorTable[j1][1] = l1;
            actorTable[j1][2] = spriteImages[15] != null ? 20 : 21;
            actorTable[j1][13] = 0;
            actorTable[j1][12] = 0;
            actorTable[j1][3] = laneX;
            actorTable[j1][4] = j4;
            actorTable[j1][5] = 0;
            actorTable[j1][6] = 0;
            actorTable[j1][7] = 0;
            k++;
        }
        for (int i2 = 0; i2 < actorCount; i2++) {
            // A positive [7] means the actor is leaving. It drifts by [10] and [11] and is freed
            // once [7] passes maxFrames, instead of scrolling.
            if (actorTable[i2][7] > 0) {
                actorTable[i2][8] += actorTable[i2][10];
                actorTable[i2][9] += actorTable[i2][11];
                if (actorTable[i2][7] > maxFrames) actorTable[i2][0] = 0;
                actorTable[i2][7]++;
            } else {
                (actorTable[i2])[4] -= i1;
                if (!tutorShown && actorTable[i2][4] <= centerY + (hitZoneHeight >> 1)) {
                    // tutorShown is set even when there is no tutor image, so this check fires at
                    // most once per run.
                    tutorShown = true;
                    if (tutorImage != null) {
                        tutorActive = true;
                        changeScreen(8);
                        activeSide = actorTable[i2][1];
                        setSlot(2, 17);
                    }
                }
                int j3 = actorTable[i2][2];

                (actorTable[i2])[12] = actorTable[i2][12] + 1;
                if ((actorTable[i2][12] >= bandTable[j3][2]))

                {
                    actorTable[i2][12] = 0;
                    actorTable[i2][13] = actorTable[i2][13] + 1;

                    if ((actorTable[i2][13] >= bandTable[j3][1]))

                        actorTable[i2][13] = 0;
                }
                switch (actorTable[i2][0]) {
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
                        int tilePos[] = calcTilePos(actorTable[i2]);
                        // Setting [6] makes the pass trigger fire only once per actor, when the
                        // top of its tile reaches the top of the hit zone.
                        if ((actorTable[i2][6] == 0 && ((actorTable[i2][4] + tilePos[1]) <= (centerY - (hitZoneHeight >> 1))))) {
                            (actorTable[i2])[6] = 1;

                            decayEffect();
                            changeScreen(0);
                            if (leftDrawLimit <= 0) handleFire();
                        }
                        break;
                }
                // Above the hit zone the band becomes 22, or 21 if sprite 17 is missing. Between
                // the two bounds it becomes 21. Below both, the band is left unchanged.
                if (actorTable[i2][4] <= zoneBounds[0])
                    actorTable[i2][2] = spriteImages[17] != null ? 22 : 21;
                else if (actorTable[i2][4] <= zoneBounds[1])
                    actorTable[i2][2] = 21;
                if ((actorTable[i2][0] != 0) && (actorTable[i2][4] <= -enemyHalfHeight[80])) actorTable[i2][0] = 0;
                if (actorTable[i2][4] <= screenHeight + enemyHalfHeight[80]) {
                    // The offset grows with the square of the distance from centerY. For example,
                    // y 40 above centre with upperCurve 80 gives 1600 / 80 = 20, negated to -20
                    // for lane 0. lowerCurve and upperCurve must be non-zero.
                    if (actorTable[i2][4] > centerY)
                        actorTable[i2][5] = ((actorTable[i2][4] - centerY) * ((actorTable[i2][4] - centerY))) / lowerCurve;
                    else
                        actorTable[i2][5] = ((centerY - actorTable[i2][4]) * ((centerY - actorTable[i2][4]))) / upperCurve;
                    if (actorTable[i2][1] == 0) actorTable[i2][5] = -actorTable[i2][5];
                }
            }
        }

    }
}
