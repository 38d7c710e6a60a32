import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
extends BaseCanvas
implements Runnable {
    public static boolean debugEnabled;
    public static byte fontIndex;
    public static byte defaultFont;
    public static byte mainFontIndex;
    public static boolean lowMemory;
    public static boolean running = true;
    public static final int[] speedTable;
    public static final int[] blockTable;
    public static final int[] frameDelays;
    public static final int[] offsetTable;
    public static final int[] colorTable;
    public static final int[] altSuffixIds;
    public static final int[] angleTable;
    public static String playUrl;
    public static int frameCounter;
    public static int bestScore;
    public static int bestTime;
    public static int elapsedTicks;
    public static int maxCombo;
    public static int conStat;
    public static int levelTotal;
    private static int spriteCount;
    public static int[] arrowTable;
    public static Image[] backgroundImages;
    public static int[][] gridTable;
    public static boolean bonusEnabled;
    public static boolean dying;
    public static boolean stateFlag;
    public static boolean endTriggered;
    public static boolean confirmed;
    public static boolean recordFlag;
    public static int[][] actorTable;
    public static int[] spawnCounts;
    public static int bonusCounter2;
    public static int[] slotValues;
    public static int[][] birdTable;
    public static Image[] cachedIcons;
    public static Image backgroundImage;
    public static int borderWidth;
    public static int[] spawnX;
    public static int[] spawnY;
    public static BitmapFont[] fonts;
    public static Image buttonImage;
    public static Image[] effectImages;
    public static Image cursorImage;
    public static int baseY;
    private static int screenHeight;
    public static int leftDrawLimit;
    public static int dropTimer;
    public static int lastValue;
    public static long elapsedTime2;
    public static int hudY;
    public static int commandCode;
    public static int drawStart;
    public static boolean fastMode;
    public static Image iconImage;
    public static int itemCount2;
    public static int flashThreshold;
    public static int energyCap;
    public static int threshold;
    public static int lifeLimit;
    public static int[][] particleData;
    private static Random random;
    public static Image[] counterIcons;
    public static byte layoutMode;
    public static byte menuMode;
    public static int bestHealth;
    public static int[] sinTable;
    public static boolean effectsEnabled;
    public static Image overlayImage;
    public static Image panelImage;
    public static int bottomMargin2;
    public static Image statusImage;
    public static int[] activeEnemy;
    public static int maxHeight;
    public static int maxWidth;
    public static short[] enemyHalfHeight;
    public static short[] enemyHalfWidth;
    public static Image[] spriteImages;
    public static int[] enemyTypes;
    public static String[][] textTable;
    public static String[][] infoLines;
    public static int[] infoHeights;
    public static int nextBonusScore;
    public static Image titleImage;
    public static int[][] animState;
    private static int screenWidth;
    public static int rightSlideOffset;
    public static int rightSlideTotal;

    /**
     * Codes start at index 4, and byte 2 counts them. A code already present returns the same
     * array. Otherwise it goes just after the last match of any code in nArray, or right after the
     * header when nArray[0] is -1, so nArray must not be empty.
     */
    private static byte[] insertCode(byte[] byArray, int n, int[] nArray) {
        int n3;
        for (n3 = 4; n3 < byArray.length; ++n3) {
            if (byArray[n3] != n) continue;
            return byArray;
        }
        n3 = 4;
        if (nArray[0] != -1) {
            for (int n2 = 0; n2 < nArray.length; ++n2) {
                for (int n4 = 4; n4 < byArray.length; ++n4) {
                    if (byArray[n4] != nArray[n2] || n3 >= n4 + 1) continue;
                    n3 = n4 + 1;
                }
            }
        }
        byte[] byArray2 = new byte[byArray.length + 1];
        System.arraycopy(byArray, 0, byArray2, 0, n3);
        byArray2[2] = (byte)(byArray2[2] + 1);
        byArray2[n3] = (byte)n;
        System.arraycopy(byArray, n3, byArray2, n3 + 1, byArray.length - n3);
        return byArray2;
    }

    private static void addEnergy(int n) {
        GameScreen.dropTimer += n;
        if (dropTimer > energyCap) {
            dropTimer = energyCap;
        }
        // This fires once per run, guarded by endTriggered, and only while a positive best exists.
        // resetState sets bestHealth to 0, which turns it off.
        if (dropTimer > bestHealth && bestHealth > 0 && !endTriggered) {
            changeScreen(6);
            endTriggered = true;
            bonusCounter2 = flashThreshold;
            rightSlideOffset = baseY;
            rightSlideTotal = 0;
            spawnEntities(-1);
        }
        if (dropTimer >= 1000) {
            unlockEntry(84);
        }
        if (dropTimer >= 1500) {
            unlockEntry(74);
        }
        if (dropTimer >= 2500) {
            unlockEntry(130);
        }
        if (dropTimer >= 7500) {
            unlockEntry(131);
        }
        // The bonus threshold moves up by only one step of 600 per call, even when a large gain
        // passes several steps.
        if (bonusEnabled && dropTimer >= nextBonusScore) {
            nextBonusScore += 600;
            tryReviveOrAdvance();
        }
    }

    private static boolean tryConsumeLife() {
        if (lastValue >= lifeLimit) {
            return false;
        }
        ++lastValue;
        return true;
    }

    /**
     * -1 becomes 255.
     */
    private static int toUnsigned(byte by) {
        int n = by;
        if (by < 0) {
            n = 256 + by;
        }
        return n;
    }

    private static int[] rotatePoint(int n, int n2, int n3, int n4) {
        int n5;
        // Any angle is first folded into 0..359, so -90 becomes 270.
        for (n5 = n3; n5 < 0; n5 += 360) {
        }
        while (n5 >= 360) {
            n5 -= 360;
        }
        n3 = n4;
        int n6 = n;
        int n7 = n2;
        // The angle is scaled by 8 to index sinTable, and >> 15 undoes the Q15 scale. At 90
        // degrees y moves by exactly -radius, since sinTable[720] is 32768. Cosine is read as the
        // sine of angle + 90.
        n = n7 - (n3 * sinTable[n5 << 3] >> 15);
        n2 = (n5 += 90) >= 360 ? n5 - 360 : n5;
        return new int[]{n6 + (n3 * sinTable[n2 << 3] >> 15), n};
    }

    private static void updateFastMode() {
        fastMode = false;
        if (animState[4][0] == 16 && (animState[3][0] == 13 || animState[3][0] == 15 && animState[3][1] == 0)) {
            fastMode = true;
        }
    }

    private static void checkRecord() {
        if (dropTimer <= bestHealth) return;
        GameScreen.bestHealth = dropTimer;
        Util.saveRecord("NLHDOG_rec");
        if (dropTimer < threshold) {
            return;
        }
        dying = true;
        byte by = menuMode;
        commandCode = 0;
        Menu.cursor = 0;
        resetFrameFlags();
        infoLines = new String[2][];
        infoHeights = new int[2];
        int n = 0;
        while (n < 2) {
            infoLines[n] = Util.storage.wrapText(textTable[11][n], fonts[defaultFont], screenWidth - (borderWidth << 1), true);
            if (infoLines[n] != null) {
                infoHeights[n] = fonts[defaultFont].getHeight() * infoLines[n].length;
            }
            ++n;
        }
        // This loop blocks the caller, redrawing every 50 ms. It ends only when commandCode is set
        // elsewhere to one of the listed values. Exceptions are swallowed so a failed redraw does
        // not leave the loop.
        menuMode = 17;
        while (menuMode == 17) {
            try {
                NET_Lizard.current.refreshScreen();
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
            } while (Menu.state == 1);
        }
        // The menu mode saved on entry is put back whatever the choice was.
        menuMode = by;
        dying = false;
    }

    private static boolean setClipRect(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        // The rectangle is clipped to the region given by n5..n8. False means nothing is visible.
        // Example: (-5, 10, 20, 8) in (0, 0, 100, 100) sets the clip to (0, 10, 15, 8).
        if (n >= screenWidth || n2 >= screenHeight) return false;
        if (n + n3 < 0) return false;
        if (n2 + n4 < 0) return false;
        if (n < n5) {
            n3 -= n5 - n;
            n = n5;
        }
        if (n2 < n6) {
            n4 -= n6 - n2;
            n2 = n6;
        }
        if (n + n3 > n5 + n7) {
            n3 = n5 + n7 - n;
        }
        if (n2 + n4 > n6 + n8) {
            n4 = n6 + n8 - n2;
        }
        if (n3 <= 0) return false;
        if (n4 <= 0) return false;
        graphics.setClip(n, n2, n3, n4);
        return true;
    }

    /**
     * With bl set, case is ignored for A-Z and the basic Cyrillic block U+0410 to U+044F only; the
     * lower case is 32 above the upper. All other characters must match exactly.
     */
    private static boolean charsMatch(char c, char c2, boolean bl) {
        if (c == c2) {
            return true;
        }
        if (!bl) return false;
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

    private static void spawnEntities(int n) {
        int n2 = screenWidth >> 3;
        if (spawnX == null) {
            spawnX = new int[5];
            spawnY = new int[5];
        }
        if (spawnCounts == null) {
            spawnCounts = new int[5];
        }
        int n3 = 0;
        // A negative n starts a fresh burst of 3 to 5 entries, each allowed 5 respawns; the count
        // must not exceed 5, the array size. A non-negative n respawns only that entry while it
        // has respawns left.
        if (n < 0) {
            n3 = Util.randomRange(3, 5);
            int n4 = 0;
            while (n4 < n3) {
                spawnCounts[n4] = 5;
                ++n4;
            }
        } else {
            if (spawnCounts[n] <= 0) {
                return;
            }
            spawnCounts[n] = spawnCounts[n] - 1;
        }
        int n5 = n >= 0 ? n : 0;
        int n6 = n >= 0 ? n5 + 1 : n3;
        changeScreen(5);
        while (n5 < n6) {
            // Positions keep a margin of an eighth of the width on both sides and stay between the
            // HUD and the bottom margin.
            spawnX[n5] = Util.randomRange(n2, screenWidth - n2);
            spawnY[n5] = Util.randomRange(hudY, screenHeight - bottomMargin2);
            setSlot(6 + n5, 24);
            ++n5;
        }
    }

    private static void computeMaxSizes() {
        // A non-null activeEnemy marks the maxima as computed. releaseResources clears it, but
        // maxWidth and maxHeight are never reset, so they only grow.
        if (activeEnemy != null) {
            return;
        }
        int n = enemyTypes.length;
        activeEnemy = new int[4];
        int n2 = 0;
        while (n2 < n) {
            if (GameScreen.maxWidth < enemyHalfWidth[enemyTypes[n2]]) {
                GameScreen.maxWidth = enemyHalfWidth[enemyTypes[n2]];
            }
            if (GameScreen.maxHeight < enemyHalfHeight[enemyTypes[n2]]) {
                GameScreen.maxHeight = enemyHalfHeight[enemyTypes[n2]];
            }
            ++n2;
        }
    }

    public static final boolean loadSprite(int n, int n2) {
        if (spriteImages == null) {
            spriteImages = new Image[spriteCount];
        }
        // In low memory, category 2 is never loaded.
        if (lowMemory && n == 2) {
            return false;
        }
        switch (n) {
            case 2: {
                switch (n2) {
                    // 29 and 30 depend on 28 being loaded. Without it, the whole group is cleared.
                    case 29: 
                    case 30: {
                        if (spriteImages[28] == null) {
                            Image[] imageArray = spriteImages;
                            Image[] imageArray2 = spriteImages;
                            spriteImages[30] = null;
                            imageArray2[29] = null;
                            imageArray[28] = null;
                            return false;
                        }
                    }
                }
            }
        }
        String string = Util.decodeString(speedTable);
        try {
            spriteImages[n2] = Util.loadImage(new StringBuffer().append(string).append(n2).append(Util.decodeString(altSuffixIds)).toString());
            if (!debugEnabled) return spriteImages[n2] != null;
            System.out.println(new StringBuffer().append("spr_f_").append(n2).toString());
            return spriteImages[n2] != null;
        } catch (OutOfMemoryError outOfMemoryError) {
            switch (n) {
                case 2: {
                    // free other cached images one at a time and retry
                    if (titleImage != null) {
                        titleImage = null;
                        return GameScreen.loadSprite(n, n2);
                    }
                    if (cachedIcons != null) {
                        int length = cachedIcons.length;
                        for (int i = 0; i < length; ++i) {
                            if (cachedIcons[i] == null) continue;
                            cachedIcons[i] = null;
                            return GameScreen.loadSprite(n, n2);
                        }
                    }
                    if (fonts[mainFontIndex].image != null && mainFontIndex != defaultFont) {
                        GameScreen.releaseEntity();
                        return GameScreen.loadSprite(n, n2);
                    }
                    // Sprites 28 to 30 are dropped together, then control falls through to return
                    // false.
                    switch (n2) {
                        case 28: 
                        case 29: 
                        case 30: {
                            Image[] imageArray = spriteImages;
                            Image[] imageArray3 = spriteImages;
                            spriteImages[30] = null;
                            imageArray3[29] = null;
                            imageArray[28] = null;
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

    private static void loadSpriteQuiet(int n, int n2) {
        if (spriteImages == null) {
            spriteImages = new Image[spriteCount];
        }
        String string = Util.decodeString(speedTable);
        // Any Exception is ignored, leaving the slot null for the fallback below; errors still
        // propagate.
        try {
            spriteImages[n2] = Util.loadImage(new StringBuffer().append(string).append(n2).append(Util.decodeString(altSuffixIds)).toString());
            if (debugEnabled) {
                System.out.println(new StringBuffer().append("spr_n_").append(n2).toString());
            }
        } catch (Exception exception) {
        }
        // a missing sprite falls back to the next index
        switch (n) {
            case 9: {
                switch (n2) {
                    case 15: 
                    case 21: {
                        if (spriteImages[n2] != null) break;
                        GameScreen.loadSpriteQuiet(n, n2 + 1);
                    }
                }
                break;
            }
            case 10: {
                switch (n2) {
                    case 15: 
                    case 18: 
                    case 21: {
                        if (spriteImages[n2] != null) break;
                        GameScreen.loadSpriteQuiet(n, n2 + 1);
                    }
                }
            }
        }
    }

    private static void updateParticles(int n, int n2, int n3, int n4, boolean bl) {
        int n5 = 0;
        if (particleData == null) {
            particleData = new int[16][12];
            n5 = 1;
        }
        int n6 = 0;
        if (!bl) {
            n6 = drawStart;
        }
        if (particleData[n6][0] <= 0) {
            n5 = 1;
        }
        if (!bl && n5 == 0) {
            return;
        }
        int n7 = n3 >> 1;
        int n8 = n4 >> 1;
        int n9 = n + n7;
        int n10 = n2 + n8;
        // The size is 7/16 of the height; a height of 32 gives 14, with particle[4] = 3 and a
        // minimum of 1.
        int n11 = n4 * 7 >> 4;
        // With bl set, only slots below drawStart are refilled around the centre of the given
        // rectangle. Without bl, slots from drawStart to 15 are refilled only when freshly
        // allocated or when the first of them has particle[0] at 0 or below.
        for (int i = n6; i < particleData.length && (i < drawStart || n5 != 0 && !bl); ++i) {
            int[] particle = particleData[i];
            particle[0] = 0;
            if (effectImages != null) {
                particle[0] = Util.randomRange(0, effectImages.length - 1);
            }
            // The width and height must be at least 2, or the remainder by zero throws. Offsets
            // stay within plus or minus half the size minus one of the centre.
            particle[1] = n9 + random.nextInt() % n7;
            particle[2] = n10 + random.nextInt() % n8;
            particle[3] = n11;
            particle[4] = n11 >> 2;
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
                int n12 = 0;
                // A zero velocity is rerolled up to 16 times, so it can still be zero afterwards.
                do {
                    particle[8] = random.nextInt() % 3;
                    particle[9] = random.nextInt() % 3;
                } while (particle[8] == 0 && particle[9] == 0 && ++n12 < 16);
            }
        }
    }

    private static void initSinTables() {
        if (effectsEnabled) {
            return;
        }
        effectsEnabled = true;
        // The file must hold at least 1440 bytes for the 720 pairs read below. The flag is set
        // before loading, so this body runs at most once.
        byte[] byArray = Util.storage.loadBytes("sin", -1);
        // quarter wave stored as big-endian 16-bit values
        int[] nArray = new int[721];
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        while (n2 < 720) {
            nArray[n2] = 256 * GameScreen.toUnsigned(byArray[n]) + GameScreen.toUnsigned(byArray[n + 1]);
            n += 2;
            ++n2;
        }
        nArray[720] = 65536;
        n2 = 0;
        // Halving rounds away from zero, so 65536 becomes 32768 and 3 becomes 2.
        while (n2 < nArray.length) {
            nArray[n2] = nArray[n2] >= 0 ? nArray[n2] + 1 : nArray[n2] - 1;
            nArray[n2] = nArray[n2] >> 1;
            ++n2;
        }
        // Eight entries per degree, 2880 = 360 * 8. The quarter wave is mirrored for 90 to 180
        // degrees and negated for the second half. Index 720 comes from the fixed 65536, halved to
        // 32768, which is 1.0 in Q15.
        sinTable = new int[2880];
        arrowTable = new int[2880];
        n2 = 0;
        int n4 = 0;
        while (n4 < 720) {
            sinTable[n4] = nArray[n2++];
            ++n4;
        }
        int n5 = Integer.MAX_VALUE;
        long l = 0L;
        n4 = 720;
        while (n4 < 1440) {
            sinTable[n4] = nArray[n2--];
            ++n4;
        }
        n4 = 1440;
        while (n4 < 2160) {
            sinTable[n4] = -nArray[n2++];
            ++n4;
        }
        n4 = 2160;
        while (n4 < 2880) {
            sinTable[n4] = -nArray[n2--];
            ++n4;
        }
        // rounded reciprocals of the sine values, clamped to the int range
        n2 = 0;
        while (n2 < sinTable.length) {
            l = sinTable[n2] == 0 ? 524288L : (0x80000000L + (long)(Math.abs((int)sinTable[n2]) >> 1)) / (long)sinTable[n2];
            if (l > (long)n5) {
                l = n5;
            }
            if (l < (long)(-n5)) {
                l = -n5;
            }
            arrowTable[n2] = (int)l;
            ++n2;
        }
    }

    private static void decayEffect() {
        if (leftDrawLimit <= 0) {
            return;
        }
        GameScreen.leftDrawLimit = leftDrawLimit - 1;
        int n = 5;
        switch (layoutMode) {
            case 0: {
                n = 2;
            }
        }
        // Slots fill from the front as the counter drops. With itemCount2 = 4, the first call
        // writes index 0 and the next writes index 1.
        slotValues[itemCount2 - GameScreen.leftDrawLimit - 1] = n;
    }

    /**
     * Only the last occurrence at index 4 or beyond is removed, and byte 2 goes down by one. When
     * the code is absent the same array is returned.
     */
    private static byte[] removeCode(byte[] byArray, int n) {
        int n2 = -1;
        for (int i = 4; i < byArray.length; ++i) {
            if (byArray[i] != n) continue;
            n2 = i;
        }
        if (n2 == -1) {
            return byArray;
        }
        byte[] byArray2 = new byte[byArray.length - 1];
        System.arraycopy(byArray, 0, byArray2, 0, n2);
        byArray2[2] = (byte)(byArray2[2] - 1);
        System.arraycopy(byArray, n2 + 1, byArray2, n2, byArray2.length - n2);
        return byArray2;
    }

    private static boolean restoreLife() {
        if (lastValue <= 0) {
            return false;
        }
        lastValue = lastValue - 1;
        if (lastValue >= 0) return true;
        lastValue = 0;
        return true;
    }

    /**
     * Sleeps for what is left of the l budget after l2 has elapsed; an interruption just ends the
     * wait.
     */
    private static void sleepRemaining(long l, long l2) {
        if (l2 >= l) return;
        try {
            Thread.sleep(l - l2);
            return;
        } catch (Exception exception) {
        }
    }

    private static void resetState() {
        bestHealth = 0;
        elapsedTime2 = 0L;
        maxCombo = 0;
        elapsedTicks = 0;
        recordFlag = false;
    }

    public static void clearSprites() {
        int n = 0;
        // Needs spriteImages allocated; every index in the first levelTotal rows of gridTable is
        // released.
        while (n < levelTotal) {
            int n2 = 0;
            while (n2 < gridTable[n].length) {
                GameScreen.spriteImages[gridTable[n][n2]] = null;
                ++n2;
            }
            ++n;
        }
    }

    private static void releaseEntity() {
        // The default font image is never released.
        if (defaultFont == mainFontIndex) {
            return;
        }
        fonts[mainFontIndex].image = null;
    }

    private static void releaseResources() {
        animState = null;
        backgroundImage = null;
        actorTable = null;
        cursorImage = null;
        activeEnemy = null;
        iconImage = null;
        statusImage = null;
        activeEnemy = null;
        backgroundImages = null;
        counterIcons = null;
        cachedIcons = null;
        birdTable = null;
        buttonImage = null;
        panelImage = null;
        overlayImage = null;
    }
}
