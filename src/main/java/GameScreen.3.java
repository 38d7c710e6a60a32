import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {

  public static int frameCount;
  public static boolean soundEnabled;

  // Font indices
  public static byte fontIndex;
  public static byte defaultFont;
  public static byte mainFontIndex;

  public static boolean vibraEnabled;
  public static boolean keysLocked;
  public static boolean firstLaunch = true;
  public static boolean restartRequested;

  public static final int[] primaryPalette;
  public static final int[] secondaryPalette;
  public static final int[] accentPalette;
  public static final int[] shadowPalette;

  public static int levelNumber;
  public static int layerCount;
  public static int stageNumber;

  // Item list
  public static int pendingX;
  public static int listLength;
  public static int selectedIndex;
  public static int scrollIndex;
  public static int itemGap;
  public static int itemTop;
  public static Image stripImage;
  public static int rowStride;
  public static int itemWidth;
  public static int frameTick;
  public static int[] unlockFlags;
  public static int cellHeight;
  public static int lifeCount;
  public static int scrollDelta;
  public static int dragOffset;
  public static int[] itemIcons;
  public static int footerHeight;
  public static int gameTicks;
  public static int coinCount;

  public static int[][] laneTable;
  public static int[] saveSlots;
  public static boolean dataReady;
  public static boolean overlayShown;

  // Side buttons
  public static boolean singleButtonMode;
  public static boolean buttonBlocked;
  public static boolean buttonPressed;

  public static int[][] actorTable;
  public static int bounceOffset;
  public static int rowHeight;
  public static int bonusStage;

  // Background layers
  public static int[][] layerTable;
  public static Image[] layerImages;

  public static int[][] bubbleSpecs;
  public static boolean backgroundOnly;

  // Digit image
  public static Image digitImage;
  public static int[] digitOffsets;
  public static int digitHeight;
  public static int digitWidth;

  public static int borderWidth;

  // Marker positions
  public static int[] markerX;
  public static int[] markerY;
  public static int[] extraMarkerX;
  public static int[] extraMarkerY;

  public static int iconOffset;

  // Bitmap fonts
  public static BitmapFont[] fonts;

  public static int buttonMargin;
  public static Image buttonImage;
  public static int buttonHeight;
  public static int buttonWidth;
  public static int[] buttonPressShift;

  // Resource images
  public static Image[] effectImages;
  public static Image cursorImage;

  private static int screenHeight;

  public static int headerHeight;
  public static int maxColHeight;
  public static int hudY;
  public static int ammo2;
  public static int commandCode;
  public static boolean fastMode;
  public static int actorCount;
  public static int[][] bandTable;
  public static int optionIndex;

  // Layout
  public static byte layoutMode;
  public static byte menuMode;

  public static int cellHeight2;
  public static int[] hudShift;
  public static int[] buttonSlide;
  public static int sideInset;
  public static int activeSide;
  public static short[] enemyHalfHeight;
  public static short[] enemyHalfWidth;
  public static int variantCount;
  public static int firstRow;
  public static Image[] spriteImages;
  public static byte[] spriteImageIds;
  public static String[][] textTable;
  public static int titleTop;
  public static String[][] menuItems;
  public static int[][] animState;
  public static boolean backRequested;
  public static boolean commandPending;

  // Screen dimensions
  private static int screenWidth;
  private static int centerX;

  // Touch state
  public static int dragStartY;
  public static int dragCurrentY;
  public static int footerGap;
  public static int pointerStartY;
  public static int pointerY;

  private static void drawItemList(Graphics g) {
    BitmapFont f;
    f = fonts[mainFontIndex].glyphImage != null ? fonts[mainFontIndex] : fonts[defaultFont];

    int itemHeight, titleWidth;
    if ((itemHeight = f.getHeight()) < cellHeight2)
      itemHeight = cellHeight2;
    titleWidth = f.stringWidth(menuItems[0][0]) + (borderWidth << 1);
    var w2 = titleWidth >> 1;
    var h2 = itemHeight >> 1;

    // 배경색 설정
    clearScreen(g, 0x2d3984);

    // 제목 그리기
    drawTitleLogo(g);

    // 열린 항목 개수 세기
    int count = unlockFlags.length - 1;
    int x = 0;
    // Slot 0 of unlockFlags, itemIcons and menuItems is not a list item, so items run from 1 and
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
        fonts[mainFontIndex].drawString(g, menuItems[0][0], 5, h2, 6);
        break;

      default:
        drawFramedBox(g, w2, h2, titleWidth, itemHeight, false);
        fonts[fontIndex].drawString(g, menuItems[0][0], w2, h2, 3);
        break;
    }
    // 진척도 표시
    f.drawString(g, x + "/" + count, screenWidth - 5, h2, 10);

    // 스크롤바 폭
    int iW = 4, iM = 0;
    if (MathUtil.arrowImages != null && MathUtil.arrowImages[iM] != null && iW < MathUtil.arrowImages[iM].getWidth()) {
      iW = MathUtil.arrowImages[iM].getWidth();
    }
    int iX = screenWidth - iW;

    // 스크롤바 위 화살표
    MathUtil.drawArrow(g, 0, iX + (iW >> 1), coinCount + MathUtil.arrowInset,
        MathUtil.arrowColor, MathUtil.arrowBorderColor, false);

    // 스크롤바 아래 화살표
    MathUtil.drawArrow(g, 1, iX + (iW >> 1), coinCount + itemTop - MathUtil.arrowInset,
        MathUtil.arrowColor, MathUtil.arrowBorderColor, false);

    // 스크롤바 길이
    var scrollH = itemTop;
    var scrollY = coinCount;
    // With arrow images, the track loses arrowInset + 2 at each end. For example, itemTop 200 and
    // inset 6 give scrollH 184, starting 8 px lower.
    if (MathUtil.arrowImages != null && MathUtil.arrowImages[iM] != null) {
      scrollH -= (MathUtil.arrowInset + 2) << 1;
      scrollY += MathUtil.arrowInset + 2;
    }

    // 스크롤바 높이
    var barHeightX = scrollH >> 2;
    if (barHeightX < 1) {
      barHeightX = 1;
    }

    // 스크롤바 Y 위치
    var barY = scrollY + (scrollIndex * (scrollH - barHeightX) / (pendingX - listLength));
    // barY above maps scrollIndex 0 to the track top and scrollIndex pendingX - listLength to
    // scrollY + scrollH - barHeightX.
    var barX = iX + (iW >> 1) - 2;
    // The thumb is four one-pixel columns. The outer two are two pixels shorter, which rounds the
    // ends.
    g.setColor(0xffffff);
    g.fillRect(barX, barY + 1, 1, barHeightX - 2);
    g.fillRect(barX + 1, barY, 1, barHeightX);

    g.setColor(0xccf1ff);
    g.fillRect(barX + 2, barY, 1, barHeightX);

    g.setColor(0x99e2ff);
    g.fillRect(barX + 3, barY + 1, 1, barHeightX - 2);

    // 선택
    if (isPointerIn(0, coinCount, screenWidth, itemTop)) {
      // On the first frame of a press, the row under the pointer is picked. selectedIndex counts
      // from the first visible row, not from the list start.
      if (dragOffset == 0)
        selectedIndex = (pointerY - coinCount) / frameTick;
      dragOffset = pointerStartY - pointerY;
      var h3 = scrollIndex * frameTick;
      var h4 = (pendingX - scrollIndex) * frameTick;
      // dragOffset is clamped to [itemTop - (pendingX - scrollIndex) * frameTick, scrollIndex *
      // frameTick]. For example, with scrollIndex 2, frameTick 40, pendingX 10 and itemTop 200,
      // the range is -120..80.
      if (dragOffset > h3)
        dragOffset = h3;
      if (dragOffset < -h4 + itemTop)
        dragOffset = -h4 + itemTop;
    } else {
      if (dragOffset != 0) {
        // On release, the drag becomes whole rows, truncated toward zero. The highlight moves the
        // opposite way so it stays on the same item, and both indices are clamped.
        var dy = dragOffset / frameTick;
        scrollIndex += dy;
        if (scrollIndex < 0)
          scrollIndex = 0;
        if (scrollIndex > pendingX - listLength)
          scrollIndex = pendingX - listLength;
        selectedIndex -= dy;
        if (selectedIndex < 0)
          selectedIndex = 0;
        if (selectedIndex >= listLength)
          selectedIndex = listLength - 1;
      }
      dragOffset = 0;
    }
    // These default to item 1, unlocked, until the loop finds the selected row on screen.
    var index = 1;
    var locked = 1;
    var offsetY = coinCount;
    var h2_2 = frameTick >> 1;
    var y = offsetY + h2_2;
    for (x = 0; x < scrollIndex; x++)
      y -= rowStride;
    y += dragOffset;
    // Rows are clipped to the list area so partly scrolled rows are cut off. The full-screen clip
    // comes back after the loop.
    g.setClip(0, coinCount, screenWidth, itemTop);
    for (int i = 0; i < pendingX; i++) {
      // Only rows overlapping the list area are drawn and hit-tested.
      if ((y + h2_2) >= coinCount && y - h2_2 <= coinCount + itemTop) {
        x = i + 1;
        // 잠김 여부 / 아이콘
        var rowLocked = unlockFlags[x] == 0 ? 1 : 0;
        var icon = rowLocked != 0 ? itemIcons[0] : itemIcons[x];

        int w = cellHeight - 10;
        if (i == (selectedIndex + scrollIndex)) {
          index = x;
          locked = rowLocked;

          fillRectAlpha(g, 0, y - (frameTick >> 1), screenWidth, frameTick, 0xffffff, 128);
        }

        // 아이콘 이미지가 없으면 대체 스프라이트 사용
        if (spriteImages[spriteImageIds[icon]] == null) {
          // When the image is missing, only image ids 15 and 21 switch to another icon index.
          if (spriteImageIds[icon] == 15) {
            icon += 11;
          } else if (spriteImageIds[icon] == 21) {
            icon += 4;
          }
        }

        drawSprite(g, icon, gameTicks + (itemWidth >> 1) - (enemyHalfWidth[icon] >> 1), y
            - (enemyHalfHeight[icon] >> 1));

        // 레벨 이름
        var textX = gameTicks + itemWidth + itemGap;
        var fH = f.getHeight();
        MathUtil.drawTextBox(g, f, menuItems[x][0], textX, y - (frameTick >> 1), w,
            frameTick, i == (selectedIndex + scrollIndex), textX, y - (fH >> 1), 20);

        // 탭으로 항목 선택
        if (isTapIn(0, y - (frameTick >> 1), screenWidth, frameTick)
            && isTapIn(0, coinCount, screenWidth, itemTop)
            && MathUtil.abs(pointerStartY - pointerY) < 10) {
          selectedIndex = i - scrollIndex;
          updateScreenOffset();

          backRequested = true;
        }
      }

      y += frameTick;
    }

    // 드래그 상태
    if (isPointerIn(0, coinCount, screenWidth, itemTop))
      dragOffset = pointerY - pointerStartY;
    g.setClip(0, 0, screenWidth, screenHeight);

    // 푸터(설명 부분)
    var footerY = screenHeight - footerHeight;
    g.setColor(0xffffff);
    g.fillRect(0, footerY, screenWidth, footerHeight);
    drawTiledStrip(g, 0, footerY, screenWidth);

    // 잠김 여부에 따른 설명 표시
    var column = locked != 0 ? 2 : 1;
    // Column 2 holds the locked description and column 1 the unlocked one.
    var text = menuItems[index][column];
    if (column == 2) {
      text += ". " + textTable[14][0] + " " + statText(index);
    }

    // 푸터 폭
    var startX = screenWidth - (sideInset >> 2) - sideInset;
    var bottom = coinCount + itemTop;

    // 포인터 상태 여부
    if (isPointerIn(0, bottom, screenWidth, screenHeight - bottom)) {
      // While the footer is held, the text scroll position at touch-down is kept in lifeCount and
      // the drag is added to it. Leaving the footer clears both.
      if (scrollDelta == 0)
        lifeCount = MathUtil.textScroll;
      scrollDelta = dragCurrentY - dragStartY;
      MathUtil.textScroll = lifeCount + scrollDelta;
    } else if (scrollDelta != 0 || lifeCount != 0) {
      lifeCount = scrollDelta = 0;
    }

    // 설명
    MathUtil.drawTextBox(g, fonts[defaultFont], text, 0, footerY, startX, footerHeight,
        true, 0 + (startX >> 1), footerY + (footerHeight >> 1)
            - (fonts[defaultFont].baseHeight >> 1), 17, scrollDelta == 0);
    drawSides(g, -1, 3);
  }

  private static void drawFixedIcon(Graphics g, int type, int x, int y) {
    // Field 0 is a bandTable row, with 0 meaning nothing to draw. Field 1 is the offset within
    // that band.
    var id = animState[type][0];
    if (id == 0)
      return;
    drawCompositeSprite(g, bandTable[id][0] + animState[type][1], x, y, true);
  }

  public static void drawCompositeSprite(Graphics g, int index, int x, int y, boolean bl) {
    if (laneTable == null)
      return;

    int s = 0, bl2 = 0, r = 0;
    int rowStart = firstRow, rowEnd = firstRow + variantCount - 1;

    // Each band is the half-open index range [bandTable[n][0], bandTable[n][0] + bandTable[n][1]).
    // Band 24 turns on random tiles, and bands 19 and 25 suppress the 201/202 lift.
    if (bandTable[24][0] <= index && bandTable[24][0] + bandTable[24][1] > index) {
      s = 1;
    }
    if (bandTable[19][0] <= index && bandTable[19][0] + bandTable[19][1] > index) {
      bl2 = 1;
    }
    if (bandTable[25][0] <= index && bandTable[25][0] + bandTable[25][1] > index) {
      bl2 = 1;
    }

    // 앞부분 또는 마지막 6개 값(3개 항목)만 그림
    var ts = laneTable[index];
    var i = 0;
    var count = ts.length;
    // ts holds (x, y, tile) triples. With bl set, everything but the last six values is drawn;
    // otherwise only those six, i.e. the final two triples.
    if (bl)
      count -= 6;
    else
      i = count - 6;
    while (i < count) {
      var vx = ts[i++];
      var vy = ts[i++];
      var tn = ts[i++];

      if (tn == 255 || tn == 0)
        continue;

      // In band 24 an extra sprite is drawn at doubled offsets. It and the main draw below each
      // pick their own random tile from firstRow to firstRow + variantCount - 1.
      if (s != 0) {
        var tt = MathUtil.random(rowStart, rowEnd);

        r = MathUtil.random(rowStart, rowEnd);

        drawSprite(g, s != 0 ? tt : tn, x + (vx << 1), y - (vy << 1));
      }

      // In fastMode these four tile numbers also draw animState slot 3 at the composite's origin,
      // standing in for the HUD's own slot-3 draw.
      if (fastMode) {
        switch (tn) {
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

      // In layouts 0 and 1, tiles 201 and 202 are raised 12 px, because vy is subtracted from y,
      // unless the index lies in band 19 or 25.
      switch (layoutMode) {
        case 0:
        case 1:
          switch (tn) {
            case 202:
            case 201:
              if (bl2 == 0)
                vy += 12;
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
      drawSprite(g, s != 0 ? r : tn, x + vx, y - vy);
    }
  }

  private static void drawFixedIconMirrored(Graphics g, int type, int x, int y) {
    var id = animState[type][0];
    if (id == 0)
      return;
    // Passing false draws only the trailing two triples of the composite.
    drawCompositeSprite(g, bandTable[id][0] + animState[type][1], x, y, false);
  }

  private static void drawFloatingItems(Graphics g) {
    if (actorTable == null)
      return;
    {
      if (overlayShown)
        return;
    }

    for (int i = 0; i < actorCount; i++) {
      if (actorTable[i][0] == 0) {
        continue;
      }

      // Slots whose field 0 is 0 are skipped. When field 7 is positive, fields 8 and 9 add
      // fixed-point offsets.
      var x = actorTable[i][3] + actorTable[i][5];
      var y = actorTable[i][4];
      if (actorTable[i][7] > 0) {
        x += MathUtil.fixedToInt(actorTable[i][8]);
        y += MathUtil.fixedToInt(actorTable[i][9]);
      }
      drawCompositeSprite(g, calcTileIndex(actorTable[i]), x, y, true);
    }
  }

  // 배경 레이어를 가로로 반복해서 그림
  private static void drawBackgroundLayers(Graphics g) {
    if (layerTable != null && layerImages != null) {
      for (int i = 0; i < layerCount; i++) {
        var layer = layerTable[i];
        if (layerImages[layer[0]] != null) {
          var x = MathUtil.fixedToInt(layer[1]);
          var y = layer[2];
          var step = layer[4];
          // layer[1] is fixed-point. Copies repeat every layer[4] px up to the right edge, so
          // layer[4] must be positive or this loop never ends.
          for (; x < screenWidth; x += step) {
            g.drawImage(layerImages[layer[0]], x, y, 6);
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
    // The strip is drawn bottom-anchored at y, so the clip covers the tileHeight band above y. The
    // caller's clip is restored afterwards.
    g.setClip(x, y - tileHeight, width, tileHeight);
    for (; x < width; x += tileWidth) {
      g.drawImage(stripImage, x, y, 36);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  // 오른쪽 끝에서 왼쪽으로 숫자 문자열을 그리고 마지막 x를 돌려줌
  private static int drawNumberText(Graphics g, String text, int x, int y) {
    byte font = fonts[mainFontIndex].glyphImage != null ? mainFontIndex : defaultFont;
    if (digitImage != null) {
      // With the digit strip, y is taken as the bottom edge of the digits.
      y -= digitHeight;
    }
    for (int i = text.length() - 1; i >= 0; i--) {
      if (digitImage == null) {
        char ch = text.charAt(i);
        x -= fonts[font].drawChar(g, ch, x, y, 10);
        x -= 2;
      } else {
        x -= digitWidth;
        char ch = text.charAt(i);
        int digit = ch - '0';
        if (ch == '/') {
          digit += 12;
        }
        // The clip shows one digitWidth cell. The strip is shifted left by that digit's offset so
        // only its glyph falls inside the cell.
        g.setClip(x, y, digitWidth, digitHeight);
        // '/' is one below '0', so it maps to -1 + 12 = 11. ':' maps to 10 and comes from the
        // strip only when digitOffsets has more than 10 entries; otherwise the font draws it.
        if (digit >= 0 && digit < digitOffsets.length) {
          g.drawImage(digitImage, x - digitOffsets[digit], y, 20);
        } else if (ch == ':') {
          fonts[font].drawString(g, ":", x + (digitWidth >> 1), y + digitHeight, 33);
        }
      }
    }
    // The clip is reset to the full screen, not to the caller's clip. The returned x is the left
    // edge of the leftmost character.
    g.setClip(0, 0, screenWidth, screenHeight);
    return x;
  }

  // 잠시 13번 화면 상태로 다시 그린 뒤 대기
  private static void repaintAndWait() {
    byte savedMode = menuMode;
    // Mode 13 is active only for this one flush. The old mode is restored before the 2.5 s sleep,
    // which blocks the calling thread.
    menuMode = 13;
    NET_Lizard.canvas.flushRepaint();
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
    var option = textTable[17][optionIndex + 1];
    var top = headerHeight;
    var boxHeight = cellHeight2;
    var labelWidth = fonts[defaultFont].stringWidth(label) + (borderWidth << 1);
    var x = centerX;
    var labelY = titleTop + (boxHeight >> 1);
    var labelX = x + MathUtil.fixedToInt(iconOffset);
    drawFramedBox(g, labelX, labelY, labelWidth, boxHeight, false);
    fonts[defaultFont].drawString(g, label, labelX, labelY, 3);

    int optionWidth;
    // The option box is never narrower than half the screen.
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
    // The shift binds after the subtraction. For example, top 40, bottom 200 and boxHeight 30 give
    // 30 + (130 >> 1) = 95.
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
      commandPending = true;
    }
    if (isTapIn(centerX, 0, centerX, screenHeight)) {
      commandCode = -4;
      commandPending = true;
    }
    drawSides(g, 2, -1);
  }

  private static void drawMarkers(Graphics g) {
    if (overlayShown)
      return;
    if (markerX != null && markerY != null) {
      for (int i = 0; i < 1; i++) {
        drawFixedIcon(g, 5, markerX[0], markerY[0]);
      }
    }
    if (extraMarkerX != null && extraMarkerY != null) {
      // extraMarkerX and extraMarkerY need at least five entries, for animState slots 6 to 10.
      for (int i = 0; i < 5; i++) {
        drawFixedIcon(g, 6 + i, extraMarkerX[i], extraMarkerY[i]);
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
        x = buttonMargin - panelShift(buttonSlide) - buttonPressShift[0];
        y = screenHeight - bottomGap - buttonHeight + buttonPressShift[0];
        touchX = 0;
        command = 52;
        frameX = 0;
        break;
      case 1:
        x = screenWidth - buttonMargin + panelShift(buttonSlide) - buttonWidth + buttonPressShift[1];
        y = screenHeight - bottomGap - buttonHeight + buttonPressShift[1];
        touchX = centerX;
        command = 54;
        frameX = buttonWidth;
        break;
      default:
        break;
    }
    if (singleButtonMode && activeSide != side)
      return;
    // buttonImage holds both buttons side by side, and frameX picks the right half for side 1.
    if (buttonImage != null) {
      g.setClip(x, y, buttonWidth, buttonHeight);
      g.drawImage(buttonImage, x - frameX, y, 20);
    } else {
      g.setColor(0xffffff);
      g.fillArc(x, y, buttonWidth, buttonHeight, 0, 360);
      g.setColor(0x98d1e3);
      g.fillArc(x + 4, y + 4, buttonWidth - 8, buttonHeight - 8, 0, 360);
    }
    // buttonPressed latches, so a held button issues its command once until the flag is cleared
    // elsewhere.
    if (isHeldIn(touchX, touchTop, centerX, screenHeight - touchTop) && !buttonPressed && !buttonBlocked) {
      buttonPressed = true;
      commandCode = command;
      commandPending = true;
    }
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  private static void drawGameScene(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    clearScreen(g, 0x95ceff);
    drawBackgroundLayers(g);
    // Layers are painted back to front, and backgroundOnly stops after the scrolling layers.
    if (backgroundOnly)
      return;
    drawTerrain(g);
    drawMarkers(g);
    drawHud(g);
    drawFloatingItems(g);
    drawPlayer(g);
    drawEnemies(g);
    drawBanner(g);
    drawScorePanel(g);
    drawLivesPanel(g);
    drawControls(g);
    // 오버레이 표시 중 아무 곳이나 탭
    if (overlayShown && isTapIn(0, 0, screenWidth, screenHeight)) {
      commandCode = 53;
      backRequested = true;
    }
    drawPopups(g);
  }

  public static void drawTitleLogo(Graphics g) {
    if (effectImages == null)
      return;
    // Any exception while drawing the logo is swallowed so the rest of the frame still draws.
    try {
      var cx = screenWidth >> 2;
      var cy = screenHeight;
      var w = screenWidth >> 1;
      var h = screenHeight >> 4;
      drawChoiceList(g, cx, cy, w, h, false);

      cy = screenHeight >> 1;
      if (cy >= 0) {
        var w2 = screenWidth * 3 >> 2;
        var x = (screenWidth >> 1) - (w2 >> 1);
        var h2 = screenHeight >> 3;
        drawParticlesAt(g, x, cy - (h2 >> 1), w2, h2);
      }
    } catch (Exception e) {
      // 그리기 실패는 무시
    }
  }

  private static void drawBanner(Graphics g) {
    {
      if (overlayShown)
        return;
    }
    // No banner is shown for ammo2 values of 0 or less, or for 9, 10, 13, 14 and 16.
    if (ammo2 <= 0 || ammo2 == 16)
      return;

    switch (ammo2) {
      case 9:
      case 10:
      case 13:
      case 14:
        return;
    }

    // *Centerize
    var x = centerX;
    // This is the midpoint between hudY and the screen bottom. For example, hudY 200 and height
    // 320 give 260.
    var y = hudY + (screenHeight - hudY >> 1);

    if (cursorImage != null) {
      g.drawImage(cursorImage, x, y, 3);
      return;
    }

    fonts[defaultFont].drawString(g, textTable[15][0], x, y, 3);
  }

  public static void drawHud(Graphics g) {
    {
      if (overlayShown)
        return;
    }
    var x = centerX;
    var baseY = hudY;

    // Modes 1 and 10 hide the HUD in layouts 0 and 1, on 320x240 screens and on 640-wide screens.
    // In layout 3, modes 10 and 11 raise it by half of maxColHeight.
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
    var bl2 = true;

    if (menuMode == 2 && hasBonus() && bonusStage > 2) {
      bl2 = false;
    }

    var y = baseY;
    {
      if (menuMode == 2 && hudShift != null && hudShift[0] != 0) {
        y += hudShift[0];
      } else if (layoutMode != 0 && screenWidth != 640) {
        switch (menuMode) {
          case 1:
          case 10:
          case 11:
            y += MathUtil.fixedToInt(iconOffset);
            // bounceOffset decays by rowHeight each frame and stops at 0.
            if (bounceOffset > 0) {
              y += bounceOffset;

              bounceOffset -= rowHeight;
              if (bounceOffset < 0)
                bounceOffset = 0;
            }
            break;
        }
      }
    }

    // Bubble Draw
    if (bl2) {
      if (spriteImages[9] != null) {
        g.drawImage(spriteImages[9], x, y, 3);
      } else {
        g.setColor(0xffffff);
        if (bubbleSpecs != null) {
          var n = bubbleSpecs.length;
          for (int i = 0; i < n; i++) {
            var s = bubbleSpecs[i];
            var tx = s[0];
            var ty = s[1];
            var tr = s[2];
            // Each spec is (dx, dy, radius), with dy measured upward from y.
            g.fillArc(x + tx - tr, y - ty - tr, tr << 1, tr << 1, 0, 360);
          }
        }
      }
    }
    // Slot 1 stays at baseY and ignores the bounce and hudShift offsets.
    drawFixedIcon(g, 1, x, baseY);

    drawSeparatorLines(g);
    y += footerGap;

    updateFastMode();
    drawFixedIcon(g, 2, x, y);
    if (!fastMode)
      drawFixedIcon(g, 3, x, y);
    drawFixedIcon(g, 4, x, y);
    drawFixedIconMirrored(g, 2, x, y);
  }

}
