import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas that runs its own frame thread. All game state is static and shared by the drawing and
 * update methods.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
    public static boolean exitRequested2;
    public static boolean optionFlag;
    public static byte fontIndex;
    public static byte defaultFont;
    public static byte auxFontIndex;
    public static boolean activeFlag = true;
    public static boolean pendingFlag;
    public static final int[] valueTable;
    public static final int[] paletteTable;
    public static final int[] speedTable;
    public static final int[] blockTable;
    public static final int[] offsetTable;
    public static final int[] colorTable;
    public static String playUrl;
    public static int bestTime;
    public static int bestScore;
    public static int lastTick;
    public static int elapsedTicks;
    public static int maxFrames;
    public static int comboCount;
    public static int topCombo;
    public static int spareCounter;
    public static int maxBars;
    public static int bestHealth;
    public static int bestStat2;
    public static int speedDivisor;
    public static int stateValue;
    public static int modeValue;
    public static int auxValue;
    public static int[] unlockFlags;
    public static int[] codes;
    public static int[][] laneTable;
    public static boolean bossActive;
    public static boolean iconHidden;
    public static boolean resultsVisible;
    public static boolean secondaryFlag;
    public static boolean scrollBackground;
    public static boolean gameFinished;
    public static boolean hintVisible;
    public static boolean bonusVisible;
    public static boolean bonusPending;
    public static boolean extraLane;
    public static boolean defeated;
    public static boolean fade;
    public static boolean hidden;
    public static int gapY;
    public static int gapX;
    public static Image[] animFrames;
    public static int errorTimer;
    public static int animIndex;
    public static int lives;
    public static int scrollOffset;
    public static int bonusStage;
    public static int[] keyHighlight;
    public static int sequenceIndex;
    public static int borderWidth;
    public static int iconOffset;
    public static BitmapFont[] fonts;
    public static int leftPanelX;
    public static int bottomMargin;
    public static int buttonWidth;
    public static boolean isRunning;
    private static int screenHeight;
    private static int centerY2;
    public static int gapHeight;
    public static int hudHeight;
    public static long elapsedTime2;
    public static int gridBottom;
    public static int centerY;
    public static int commandCode;
    public static boolean tiledBackground;
    public static int bgOffset;
    public static int bgTileWidth;
    public static int[][] bandTable;
    public static byte menuMode;
    public static byte menuMode2;
    public static int animTick;
    public static int cellHeight2;
    public static int progressCount;
    public static int menuIndex;
    public static Image softKeyImage;
    public static Image softKeyPressedImage;
    public static int bottomMargin2;
    public static int sideWidth;
    public static int offsetXLeft;
    public static int offsetXRight;
    public static Image hintImage;
    public static String[] menuItems;
    public static int activeSide;
    public static int[] activeEnemy;
    public static int maxHeight;
    public static int maxWidth;
    public static short[] enemyHalfHeight;
    public static short[] enemyHalfWidth;
    public static short[] spriteOffsetX;
    public static short[] spriteOffsetY;
    public static Image[] spriteImages;
    public static byte[] spriteImageIndex;
    public static short[] spriteShiftX;
    public static short[] spriteShiftY;
    public static int[] bonusIds;
    public static int[] bonusUnlockIds;
    public static long lastPressTime;
    public static String[][] textTable;
    private static int bgTileHeight;
    public static Image titleImage;
    public static Thread gameThread;
    public static int bandY;
    public static int cellWidth2;
    public static int revealedCount;
    public static int animFrame2;
    public static int animSpeed;
    public static int selectedItem;
    public static int lastInput;
    public static boolean downRequest;
    private static int screenWidth;
    private static int centerX;
    public static int footerGap;
    public static int footerBottom;

    public static void drawSides(Graphics g, int leftSide, int rightSide) {
        if(!hidden) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int range = MathUtil.unit;

            if(offsetXRight != 0) {
                // The offsets slide back halfway toward zero each call and snap to 0 once inside
                // one fixed-point unit. offsetXLeft moves the keys sideways, and offsetXRight
                // moves them vertically.
                offsetXRight -= MathUtil.divide(offsetXRight, 2);
                if(offsetXRight < range && offsetXRight > -range) {
                    offsetXRight = 0;
                }
            }
            if(offsetXLeft != 0) {
                offsetXLeft -= MathUtil.divide(offsetXLeft, 2);
                if(offsetXLeft < range && offsetXLeft > -range) {
                    offsetXLeft = 0;
                }
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            int xPos = screenHeight - bottomMargin2;
            int pressed = 0;

            if(leftSide >= 0) {
                if(keyHighlight[0] > 0 && softKeyPressedImage != null) {
                    ++pressed;
                }

                if(softKeyImage != null) {
                    int startX = 0;
                    // The soft-key image is a vertical strip of frames, each bottomMargin2 tall.
                    // Drawing it raised by index * bottomMargin2 shows frame number leftSide in
                    // the clip.
                    for(int ix = 0; ix < leftSide; ++ix) {
                        startX += bottomMargin2;
                    }
                    int leftX = 0 - MathUtil.toInt(offsetXLeft);
                    int bottomY = xPos + MathUtil.toInt(offsetXRight);
                    g.setClip(leftX, bottomY, sideWidth, bottomMargin2);
                    g.drawImage(pressed != 0? softKeyPressedImage : softKeyImage, leftX, bottomY - startX, 20);
                } else {
                    int boxWidth = fonts[defaultFont].stringWidth(textTable[16][leftSide]) + 10;
                    int boxHeight = fonts[defaultFont].getHeight() + 10;
                    fillRectAlpha(g, 0, screenHeight - boxHeight, boxWidth, boxHeight, 16777215, 192);
                    g.setColor(255);
                    g.drawRect(0, screenHeight - boxHeight, boxWidth - 1, boxHeight - 1);
                    fonts[defaultFont].drawString(g, textTable[16][leftSide], 5, screenHeight - 5, 36);
                }

                // The tap area is twice the key's size and starts one key height above it, so taps
                // near the corner still count.
                if(isTapIn(0, xPos - bottomMargin2, sideWidth << 1, bottomMargin2 << 1)) {
                    commandCode = -6;
                    downRequest = true;
                    resetFrameFlags();
                }
            }

            pressed = 0;
            if(rightSide >= 0) {
                if(keyHighlight[1] > 0 && softKeyPressedImage != null) {
                    ++pressed;
                }

                if(softKeyImage != null) {
                    int startX = 0;

                    for(int ix = 0; ix < rightSide; ++ix) {
                        startX += bottomMargin2;
                    }
                    int rightX = screenWidth - sideWidth + MathUtil.toInt(offsetXLeft);
                    int bottomY = xPos + MathUtil.toInt(offsetXRight);
                    g.setClip(rightX, bottomY, sideWidth, bottomMargin2);
                    g.drawImage(pressed != 0? softKeyPressedImage : softKeyImage, rightX, bottomY - startX, 20);
                } else {
                    int boxWidth = fonts[defaultFont].stringWidth(textTable[16][rightSide]) + 10;
                    int boxHeight = fonts[defaultFont].getHeight() + 10;
                    fillRectAlpha(g, screenWidth - boxWidth, screenHeight - boxHeight, boxWidth, boxHeight, 16777215, 192);
                    g.setColor(255);
                    g.drawRect(screenWidth - boxWidth, screenHeight - boxHeight, boxWidth - 1, boxHeight - 1);
                    fonts[defaultFont].drawString(g, textTable[16][rightSide], screenWidth - 5, screenHeight - 5, 40);
                }

                if(isTapIn(screenWidth - (sideWidth << 1), xPos - bottomMargin2, sideWidth << 1, bottomMargin2 << 1)) {
                    commandCode = -7;
                    downRequest = true;
                    resetFrameFlags();
                }
            }

            // Restores the caller's clip, because the key drawing above replaced it.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    private static void drawHud2(Graphics g) {
        if(!hasPending()) {
            if(hintVisible) {
                int panelX = leftPanelX + buttonWidth;
                int hintY = screenHeight - (leftPanelX + bottomMargin);
                switch(menuMode) {
                    case 0:
                    case 1:
                        hintY = screenHeight - leftPanelX - (bottomMargin >> 1);
                        break;
                }

                int hintWidth = hintImage != null ? hintImage.getWidth() : 0;
                int hintHeight = hintImage != null ? hintImage.getHeight() >> 1 : 0;
                if(!iconHidden && hintImage != null) {
                    // the image holds two frames stacked vertically, one per side
                    if(activeSide == 0) {
                        g.setClip(panelX, hintY, hintWidth, hintHeight);
                        g.drawImage(hintImage, panelX, hintY, 20);
                    }

                    if(activeSide == 1) {
                        g.setClip(screenWidth - panelX - hintWidth, hintY, hintWidth, hintHeight);
                        // Drawing the image raised by one frame height shows the lower frame for
                        // the right side.
                        g.drawImage(hintImage, screenWidth - panelX - hintWidth, hintY - hintHeight, 20);
                    }

                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                int textX = centerX;
                int textY = hintY - hintHeight;
                switch(menuMode) {
                    // Without a break, mode 3 only moves textY and then takes the default
                    // adjustments too.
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
                        if(menuMode == 0) {
                            line = 0;
                            int bandHeight = (lineHeight << 1) + 4;
                            g.setColor(16777215);
                            g.fillRect(0, textY - bandHeight + 2, screenWidth, bandHeight);
                        }

                        if(menuItems != null) {
                            // Items are drawn from the last one upward, so the last item sits at
                            // textY and earlier items stack above it.
                            for(line = menuItems.length - 1; line >= 0; --line) {
                                fonts[defaultFont].drawString(g, menuItems[line], textX, textY, 33);
                                textY -= lineHeight;
                            }

                        }
                }
            }
        }
    }

    private static void drawSprites(Graphics g) {
        if(activeEnemy != null) {
            if(bonusVisible) {
                if(!gameFinished) {
                    int index = activeEnemy[0];
                    short w = enemyHalfWidth[index];
                    short h = enemyHalfHeight[index];
                    // activeEnemy[1] and [2] are the sprite's centre; the top-left corner is
                    // derived from the frame size.
                    int x = activeEnemy[1] - (w >> 1);
                    int y = activeEnemy[2] - (h >> 1);

                    drawSprite(g, index, x, y);

                    // Tapping the bonus marks it defeated and queues command 53.
                    if (isTapIn(x, y, w, h)) {
                        defeated = true;
                        commandCode = 53;
                        downRequest = true;
                    }

                    if (!extraLane && animFrames != null) {
                        animTick++;
                        // The animation frame advances every third call, and it wraps to 0 at the
                        // end of the array or at the first null slot.
                        if (animTick>2) {
                            animTick = 0;
                            animIndex++;
                            // The length test must come first so the null check never indexes past
                            // the end.
                            if (animIndex>=animFrames.length || animFrames[animIndex]==null) {
                                animIndex = 0;
                            }
                        }
                        if (animFrames[animIndex]!=null) {
                            int bossX = centerX;
                            // Horizontally centred, with its bottom edge on the screen bottom.
                            int bossY = screenHeight - (animFrames[animIndex].getHeight() >> 1);
                            g.drawImage(animFrames[animIndex], bossX, bossY, Graphics.HCENTER|Graphics.VCENTER);
                        }
                    }
                }
            }
        }
    }

    public static void drawSprite(Graphics g, int id, int y1, int y2) {

        // Id 0, an id past the table, or a negative image index means there is no sprite to draw.
        if (id == 0 || id >= spriteImageIndex.length || spriteImageIndex[id] < 0 || spriteImages[spriteImageIndex[id]] == null) {
            return;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // The second and third parameters are the target x and y. The shift is added on x but
        // subtracted on y.
        int drawX = y1 + spriteShiftX[id];
        int drawW = drawX;
        int drawY = y2 - spriteShiftY[id];
        int drawH = drawY;
        int w = enemyHalfWidth[id];
        int h = enemyHalfHeight[id];

        if (drawX >= screenWidth || drawY >= screenHeight) {
           return;
        }

        if (drawW + w < 0 || drawH + h < 0) {
           return;
        }

        // intersect the sprite's frame with the current clip
        if (drawW < clipX) {
           w -= clipX - drawW;
           drawW = clipX;
        }
        if (drawH < clipY) {
           h -= clipY - drawH;
           drawH = clipY;
        }

        if (drawW + w > clipX + clipW) {
           w = clipX + clipW - drawW;
        }
        if (drawH + h > clipY + clipH) {
           h = clipY + clipH - drawH;
        }

        // Nothing of the frame lies inside the clip.
        if (w <= 0 || h <= 0) {
           g.setClip(clipX, clipY, clipW, clipH);
           return;
        }

        g.setClip(drawW, drawH, w, h);
        // The image is an atlas; shifting it by the sprite offset puts the wanted frame under the
        // clip window.
        g.drawImage(spriteImages[spriteImageIndex[id]], drawX - spriteOffsetX[id], drawY - spriteOffsetY[id], 20);

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void clearScreen(Graphics g, int color) {
        int startX = 0;
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(tiledBackground && scrollBackground && bgTileWidth > 0) {
            // Steps the scroll offset down one tile at a time until it is at or left of the screen
            // edge, so the tiling covers the left border. For example, offset 50 and tile width 32
            // give 50, 18, then -14.
            for(startX = MathUtil.toInt(bgOffset); startX > 0; startX -= bgTileWidth) {
            }
        }

        if(titleImage != null) {
            int xPos;
            if(tiledBackground && bgTileWidth > 0) {
                for(xPos = startX; xPos < screenWidth; xPos += bgTileWidth) {
                    g.drawImage(titleImage, xPos, 0, 20);
                }
            } else {
                g.drawImage(titleImage, startX, 0, 20);
            }

            // bgTileHeight is passed as the blend amount of a black overlay; it is only applied
            // above 7.
            if(menuMode2 != 5 && !tiledBackground && fade && bgTileHeight > 7) {
                BaseCanvas.blendRect(g, 0, 0, screenWidth, screenHeight, 0, bgTileHeight);
            }

            // Returning here skips the plain fill below, so that fill only runs when there is no
            // title image.
            return;
        }

        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void drawLevelSelect(Graphics g) {
        clearScreen(g, 2864871);
        String title = textTable[13][selectedItem];

        int titleWidth = fonts[defaultFont].stringWidth(title) + (borderWidth << 1);
        int titleHeight = cellHeight2;
        int textX = centerX;
        int headerY = bandY + (titleHeight >> 1);
        int addX = textX + MathUtil.toInt(iconOffset);
        drawFramedBox(g, addX, headerY, titleWidth, titleHeight, false);
        fonts[defaultFont].drawString(g, title, addX, headerY, 3);
        int lineHalf = hudHeight;
        switch (menuMode) {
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
        int bottomY = gridBottom;
        switch (menuMode) {
        case 3:
              if (screenWidth != 640) {
                bottomY -= hudHeight >> 1;
              }

              break;
        }

        // The shift binds after the subtractions, so this is the midpoint of the free space below
        // the header. For example, headerBottom 40, bottomY 200 and lineHalf 20 give 40 + 70 =
        // 110.
        int topY = headerBottom + (bottomY - headerBottom - lineHalf >> 1);

        int shown = 0;
        int rowCount;
        int gridW;
        int gridH;
        int startX;
        int startY;
        int offsetX;
        int index;
        int x;
        int rowIndex;
        int columnIndex;
        int halfW;
        int halfH;
        switch(selectedItem)
        {
        case 0:
            rowCount = 3;
            switch (menuMode) {
            case 3:
               rowCount = 2;
               break;

            }

            // gridH ends as rowCount * (gapY + 1) - 1, and rows below step by the same gapY + 1.
            gridH = (-1);
            for (columnIndex = 0; columnIndex<rowCount ; columnIndex++) {
                gridH += (gapY + 1);
            }

            startY = topY - (gridH >> 1) + (gapY >> 1);
            for (rowIndex = 0; rowIndex<rowCount ; rowIndex++) {
                x = 3;
                switch (rowIndex) {
                case 1:
                   x = 4;
                   break;

                }

                switch (menuMode) {
                case 3:
                  x = 5;
                  break;

                }

                // gridW ends as (n - 1) * (cellWidth2 + gapX), the span between the first and last
                // cell centres. For example, 3 columns with cell 40 and gap 10 give 100, and on a
                // 240-wide screen startX is 70 and the first centre is 75.
                gridW = -(cellWidth2);
                for (columnIndex = 0; columnIndex<x ; columnIndex++) {
                    gridW += (cellWidth2 + gapX);
                }

                startX = screenWidth - gridW >> 1;
                offsetX = startX + (gapX >> 1);

                // Ids 80 onward are used, or 91 onward when sprite 80 has no image. One id in the
                // range (88 or 99) is never drawn, but it still counts as a shown slot.
                int firstSprite = 80;
                int skipSprite = 88;
                if (spriteImages[spriteImageIndex[firstSprite]] == null) {
                  firstSprite = 91;
                  skipSprite = 99;
                }

                for (columnIndex = 0; columnIndex<x ; columnIndex++) {
                    index = firstSprite + shown;
                    if (index==skipSprite) {
                        // If the reveal counter sits exactly on the skipped id, it is pushed past
                        // it so the reveal does not stall on an empty slot.
                        if (revealedCount == shown) {
                            revealedCount++;
                        }

                        index++;
                        shown++;
                    }

                    if (revealedCount > shown) {
                        halfW = enemyHalfWidth[index] >> 1;
                        halfH = enemyHalfHeight[index] >> 1;
                        drawSprite(g, index, offsetX - halfW, startY - halfH);
                    }

                    offsetX += gapX + cellWidth2;
                    shown++;
                }

                startY += (gapY + 1);
            }

            // This fires while revealedCount is 5 and the reveal timer is at zero, which first
            // happens on the frame after the fifth item appears.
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
            if (spriteImages[spriteImageIndex[iconSprite]] == null) {
              iconSprite = 119;
            }

            for (columnIndex = 0; columnIndex<iconCount ; columnIndex++) {
                index = iconSprite + shown;
                if (revealedCount > shown) {
                    halfW = enemyHalfWidth[index] >> 1;
                    halfH = enemyHalfHeight[index] >> 1;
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
            if (spriteImages[spriteImageIndex[barSprite]] == null) {
              barSprite = 132;
            }

            for (columnIndex = 0; columnIndex<rowCount ; columnIndex++) {
                index = barSprite + shown;
                if (revealedCount > shown) {
                    halfW = enemyHalfWidth[index] >> 1;
                    halfH = enemyHalfHeight[index] >> 1;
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
        // A tap anywhere above the soft-key band acts like the left soft key (-6).
        if (isTapIn(0, 0, screenWidth, screenHeight - bottomMargin2)) {
          commandCode = -6;
          downRequest = true;
          resetFrameFlags();
        }

        // Draws frame 2 of the left soft key and no right key.
        drawSides(g, 2, -1);
    }

    /**
     * One frame is rendered in mode 14 and then the previous mode is put back. Exceptions from the
     * render are swallowed so the restore still runs.
     */
    public static void pauseGame() {
        byte previousState = menuMode2;
        menuMode2 = 14;
        try {
            NET_Lizard.current.renderFrame();
        } catch(Exception e) {
        }

        menuMode2 = previousState;
    }

    private static void drawFooter(Graphics g, String text) {
        byte font = fontIndex;
        int barHeight = fonts[font].getHeight() + 6;
        int barY = screenHeight - barHeight - 1;
        // The bar ends one pixel above the screen bottom; the text baseline sits 3 pixels above
        // the bar's end.
        footerBottom = barY + barHeight;
        fillRectAlpha(g, 0, barY, screenWidth, barHeight, 16777215, 160);
        fonts[font].drawString(g, text, centerX, barY + fonts[font].getHeight() + 3, 33);
    }

    private static void updateStats(int[] status) {
        // status[0] is 1-based; kinds outside 0 to 17 only get the movement and unlock updates
        // below.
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
                addEnergy(10);
                ++bestHealth;
                ++bestScore;
                if (kind == 1) {
                    ++comboCount;
                    if (topCombo < comboCount) {
                        topCombo = comboCount;
                    }
                }

                if (kind == 2) {
                    ++lastTick;
                }

                break;
            case 4:
                collected = true;
                addEnergy(15);
                ++bestHealth;
                ++bestScore;
                ++bestTime;
                break;
            case 5:
                collected = true;
                addEnergy(20);
                ++bestHealth;
                ++bestScore;
                ++lastTick;
                break;
            case 10:
                collected = true;
                addEnergy(50);
                ++bestHealth;
                ++bestScore;
                ++elapsedTicks;
                if (maxFrames < elapsedTicks) {
                    maxFrames = elapsedTicks;
                }
                break;
            // Kinds 11 to 13 do not count as collected, so the screen is not changed for them. If
            // restoreLife fails, an 8-frame error state is raised and the kind is remembered in
            // lastInput.
            case 11:
            case 12:
            case 13:
                if (!restoreLife()) {
                    bossActive = true;
                    errorTimer = 8;
                    lastInput = kind;
                }
                ++maxBars;

                break;
            case 14:
                collected = true;
                addStat(1);
                ++bestStat2;
                break;
            case 15:
                collected = true;
                addStat(2);
                ++bestStat2;
                break;
            case 16:
                collected = true;
                tryConsumeLife();
                ++bestStat2;
                break;
            case 17:
                collected = true;
                // Each of the three outcomes depends on MathUtil.random covering both bounds.
                int roll = MathUtil.random(0, 2);
                switch (roll) {
                    case 0:
                        addEnergy(1000);
                        break;
                    case 1:
                        addStat(1);
                        break;
                    case 2:
                        tryConsumeLife();
                        break;
                }

                ++bestStat2;
                break;
        }

        if (collected) {
            changeScreen(1);
        }

        status[7] = 1;
        // The distance to the target point is scaled to fixed point and divided by speedDivisor,
        // so speedDivisor must not be zero.
        status[10] = MathUtil.toFixed(centerX - gapHeight - (status[3] + status[5])) / speedDivisor;
        status[11] = MathUtil.toFixed(centerY - status[4]) / speedDivisor;
        status[8] = 0;
        status[9] = 0;
        // Sprite 22 is used when image 17 exists, otherwise 21.
        status[2] = (spriteImages[17] != null) ? 22 : 21;
        // These thresholds are checked on every pickup, so unlockEntry is called again each time
        // once a threshold is passed.
        if (bestScore >= 1500) {
            unlockEntry(90);
        }

        if (bestTime >= 30) {
            unlockEntry(128);
        }

        if (lastTick >= 500) {
            unlockEntry(129);
        }

        if (comboCount >= 20) {
            unlockEntry(85);
        }

        if (elapsedTicks >= 5) {
            unlockEntry(75);
        }
    }

    private static void startGame() {
        if(!gameFinished && !exitRequested2) {
            if (!isRunning)
              return;
            checkRecord();
            // Setting gameFinished makes later calls return at the first check, so the results are
            // built once per game.
            gameFinished = true;
            footerGap = 0;
            bonusStage = 0;
            buildStatsText();
            menuIndex = 1;
            lives = 3;
            // The results scroll starts at centerY2 in fixed point.
            scrollOffset = MathUtil.toFixed(centerY2);
            resultsVisible = true;
            reportLoss();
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
        tiledBackground = false;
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
            // platformRequest can throw when the request cannot be handled. The time is only
            // recorded on success, and the fallback alert shows the URL as text.
            NET_Lizard.midlet.platformRequest(playUrl);
            lastPressTime = System.currentTimeMillis();
        } catch (Exception e) {
            try {
                KeyHandler.showAlert(null, KeyHandler.texts[9][0] + playUrl);
            } catch (Exception ignored) {
            }
        }

    }

    private static void loadMenu() {
        titleImage = null;
        loadSmallFont();
        loadImageWithSuffix("lst");
        // Any of the three fonts that came without glyphs is replaced by the default font, which
        // must already be loaded.
        if (KeyHandler.firstFont.glyphs == null) KeyHandler.firstFont = fonts[defaultFont];
        if (KeyHandler.secondFont.glyphs == null) KeyHandler.secondFont = fonts[defaultFont];
        if (KeyHandler.thirdFont.glyphs == null) KeyHandler.thirdFont = fonts[defaultFont];
        KeyHandler.setRange(0, screenHeight);
        KeyHandler.setPicture((Image) null);
        resetFrameFlags();
        commandCode = 0;
        releaseEntity();
        loadNumberedImage(0);
    }

    public final void show() {
        Display.getDisplay(NET_Lizard.midlet).setCurrent(this);
        // A Thread can only be started once, so a second call to show throws
        // IllegalThreadStateException.
        gameThread.start();
    }

    private static void spawnEnemy(boolean inSequence) {
        if (activeEnemy == null) {
            computeMaxSizes();
        }

        int count = bonusIds.length;
        int[] candidates = new int[count];
        int candidateCount = 0;

        // Only bonuses whose unlock id is not yet unlocked are candidates. With none left, nothing
        // spawns and bonusPending keeps its value.
        for(int index = 0; index < count; ++index) {
            if(!isUnlocked(bonusUnlockIds[index])) {
                candidates[candidateCount++] = bonusIds[index];
            }
        }

        if(candidateCount == 0) {
            return;
        }

        bonusPending = false;
        // A random start delay of 300 to 600 is set. In sequence mode this is replaced by no delay
        // and the next id in bonusIds, cycling through all of them whether unlocked or not.
        activeEnemy[3] = MathUtil.random(300, 600);
        activeEnemy[0] = candidates[MathUtil.random(0, candidateCount - 1)];
        if(inSequence) {
            activeEnemy[3] = 0;
            activeEnemy[0] = bonusIds[sequenceIndex];
            ++sequenceIndex;
            if(sequenceIndex >= count) {
                sequenceIndex = 0;
            }
        }

        // the id decides which screen edge the bonus enters from
        switch(activeEnemy[0]) {
            case 143:
                activeEnemy[1] = MathUtil.random(maxWidth, screenWidth - maxWidth);
                activeEnemy[2] = screenHeight + maxHeight;
                break;
            case 144:
                // x can be negative here, so the bonus may start left of the screen.
                activeEnemy[1] = MathUtil.random(-centerX, centerX);
                activeEnemy[2] = screenHeight + maxHeight;
                break;
            case 145:
                activeEnemy[1] = -maxWidth;
                activeEnemy[2] = MathUtil.random(maxHeight, screenHeight - maxHeight);
                break;
            case 146:
                activeEnemy[1] = screenWidth + maxWidth;
                activeEnemy[2] = MathUtil.random(maxHeight, screenHeight - maxHeight);
        }

    }

    private static int indexOfCode(int code) {
        // The loop is bounded by unlockFlags, so codes must be at least as long.
        int len = unlockFlags.length;

        for (int i = 0; i < len; i++) {
            if (codes[i] == code)
                return i;
        }
        return -1;
    }

    private static String statText(int index) {
        switch (codes[index]) {
            case 74:
            case 84:
            case 130:
            case 131:
                // Four codes share the progress counter; any code not listed shows "0".
                return new StringBuffer().append(progressCount).append("").toString();

            case 90:
                return new StringBuffer().append(bestScore).append("").toString();

            case 76:
                return formatTime(elapsedTime2);

            case 85:
                return new StringBuffer().append(comboCount).append("").toString();

            case 75:
                return new StringBuffer().append(elapsedTicks).append("").toString();

            case 128:
                return new StringBuffer().append(bestTime).append("").toString();

            case 129:
                return new StringBuffer().append(lastTick).append("").toString();

            default:
                return "0";
        }
    }

    /**
     * Counts sounds prefix0, prefix1 and so on, in any of four formats. The count stops at the
     * first index with none of them, so a gap hides later files.
     */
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

    /**
     * Each lane takes two consecutive sprite ids after the band's base id, and tile[13] picks
     * between them. For example, base 10, tile[0] = -3 and variant 1 give 10 + 4 + 1 = 15.
     */
    private static int calcTileIndex(int[] tile) {
        int band = tile[2];
        int lane = tile[0] < 0 ? -tile[0] - 1 : tile[0] - 1;
        int laneOffset = lane << 1;

        int variant = tile[13];
        // The second variant needs sprites 28 to 30; if any of them is missing, every tile falls
        // back to variant 0.
        if (spriteImages[28] == null || spriteImages[29] == null || spriteImages[30] == null) {
          variant = 0;
        }

        return bandTable[band][0] + laneOffset + variant;
    }

    /**
     * Lanes are 1-based and signed, and the sign is dropped, so tile[0] of 3 or -3 is lane 2.
     * Unlike calcTileIndex, the lane is not doubled here, so this row is not the sprite index. The
     * x is minus three quarters of the lane's laneTable[row][1] value, for example 40 becomes -30,
     * and y is always 0.
     */
    private static int[] calcTilePos(int[] tile) {
        int lane = tile[0] < 0 ? -tile[0] - 1 : tile[0] - 1;
        int row = bandTable[tile[2]][0] + lane;
        int[] pos = new int[2];
        pos[0] = -(laneTable[row][1] - (laneTable[row][1] >> 2));
        pos[1] = 0;
        return pos;
    }

}
