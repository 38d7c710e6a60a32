import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable
{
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
   public static final int[] speedTable;
   public static int cloudFields;
   public static Image[] backgroundImages;
   public static boolean buttonsHidden;
   public static boolean inMenu;
   public static boolean endTriggered;
   public static boolean showCounter;
   public static boolean menuShown;
   public static boolean resetNotices;
   public static boolean extraLane;
   public static boolean defeated;
   public static boolean sideButtonHeld;
   public static int animFrame;
   public static int leftTimer;
   public static int bonusCounter2;
   public static int counterTimer;
   public static int dialogTimer;
   public static int lives;
   public static int scrollOffset;
   public static int[] lifeBounce;
   public static Image backgroundImage;
   public static int barHeight;
   public static int charWidth;
   public static int borderWidth;
   public static int leftOffset;
   public static int lastAction;
   public static int counterOffset;
   public static BitmapFont[] fonts;
   public static int[] tickCounters;
   public static int leftPanelOffset;
   public static int baseY;
   public static int heightFactor;
   public static int counterPanelOffset;
   private static int screenHeight;
   private static int centerY2;
   public static int leftDrawLimit;
   public static int dropTimer;
   public static int lastValue;
   public static int boxHeight;
   public static int centerY;
   public static int ammoClips;
   public static int commandCode;
   public static Image iconImage;
   public static int lineThickness;
   public static int dashWidth;
   public static int clipWidthValue;
   public static int itemCount2;
   public static int flashThreshold;
   public static int optionCount;
   public static int iconSpacing;
   public static Image[] counterIcons;
   public static Image backdropImage;
   public static Image bottomImage;
   public static int bottomShiftX;
   public static int bottomShiftY;
   public static Image groundImage;
   public static int hitDelay;
   public static int hitOffset;
   public static byte layoutMode;
   public static byte menuMode;
   public static boolean releaseEachFrame;
   public static Image[] iconImages;
   public static int cellHeight2;
   public static int cellWidth;
   public static int bestHealth;
   public static Image[] iconImages2;
   public static int indicatorMaxH;
   public static int iconWidth;
   public static String[][] menuItems2;
   public static int menuIndex;
   public static int itemSpacing;
   public static int[] separatorState;
   public static int[] separatorGate;
   public static short[] enemyHalfHeight;
   public static short[] enemyHalfWidth;
   public static Image[] spriteImages;
   public static String[][] textTable;
   public static String[][] infoLines;
   public static int[] marginHeights;
   public static boolean backRequested;
   public static boolean downRequest;
   private static int screenWidth;
   private static int centerX;
   
   // UI slide state
   public static int leftSlideOffset;
   public static int rightSlideOffset;
   public static int counterSlideOffset;
   public static int leftSlideTotal;
   public static int rightSlideTotal;
   public static int counterSlideTotal;
   
   /**
    * Besides drawing, this advances per-frame state: the lifeBounce values, tickCounters, and the
    * defeated and sideButtonHeld flags. Calling it twice in one frame runs them twice as fast.
    */
   private static void drawStatusBar(Graphics g)
   {
      if (menuShown)
         return;
      int ch = centerY - (boxHeight >> 1);

      int barY = barHeight;
      // The bar height is the larger of barHeight and the height of sprite 13.
      if (spriteImages[13] != null)
         if (barY < spriteImages[13].getHeight())
            barY = spriteImages[13].getHeight();
      int margin = 2;
      int step = spriteImages[10].getWidth();

      switch(layoutMode)
      {
         case 0:
         {
            margin = 0;
            // In layout 0 there is no margin, and the icons overlap by one pixel.
            step--;
         }
            break;
      }
      int x = margin;
      int y = margin + (barY >> 1);

      // draw health life icons
      for (int i = 0; i < itemCount2; i++)
      {
         int oy = y;
         // A bouncing icon is lifted by its remaining count, which drops by 1 each frame, so it
         // settles back one pixel per frame.
         if (lifeBounce[i] > 0)
         {
            oy -= lifeBounce[i];
            lifeBounce[i]--;
         }
         // Icon 10 fills the first itemCount2 - ammoClips slots. Icon 11 is drawn over the first
         // itemCount2 - leftDrawLimit of them, but the empty slots still advance x.
         if (i < itemCount2 - ammoClips)
         {
            g.drawImage(spriteImages[10], x, oy, 6);
            if (i < itemCount2 - leftDrawLimit)
               g.drawImage(spriteImages[11], x, oy, 6);
         }
         x += step;
      }
      int clipWidth = x;
      x = screenWidth - margin;
      if (spriteImages[13] != null)
         g.drawImage(spriteImages[13], x, y, 10);
      // A tap in the right half above the box area sends -7 and sets downRequest.
      if (isTapIn(centerX, 0, centerX, ch))
      {
         commandCode = -7;
         downRequest = true;
      }

      int dx, dy;
      x -= spriteImages[13].getWidth();
      dx = x;
      dy = y;
      int ly = y;
      if (backgroundImage != null)
      {
         dy += (barHeight >> 1);
         ly += (barHeight >> 1);
      }
      else
         if (spriteImages[12] != null)
            ly += (spriteImages[12].getHeight() >> 1);

      // measure right sub-bars
      int ix = 0, lgap = 0;
      if (spriteImages[12] != null)
      {
         ix = spriteImages[12].getWidth();
         lgap = 5;
      }
      switch(layoutMode)
      {
         default:
            break;
         case 0:
            ix = lgap = 0;
            break;
         case 3:
            // In layout 3, icon 12 and its gap are kept only at 640x360.
            if (screenWidth != 640 || screenHeight != 360)
               ix = lgap = 0;
            break;
      }

      String s = "" + dropTimer;
      // This centres the number and icon 12 in the space between the life icons and sprite 13. For
      // example, dx 200, clipWidth 50, ix 16, two digits at 8, lgap 5 gives (200-50-16-16-5)>>1 =
      // 56, so tx is 144.
      int tx = dx - ((dx - clipWidth - ix - s.length() * charWidth - lgap) >> 1);
      dx = drawRightAlignedText(g, s, tx, dy);

      dx -= lgap;
      if (spriteImages[12] != null)
         if (ix > 0)
            g.drawImage(spriteImages[12], dx, ly, 40);

      x = margin;
      y = margin + barY + margin;
      if (spriteImages[14] != null)
         for (int i = 0; i < lastValue; i++)
         {
            g.drawImage(spriteImages[14], x, y, 20);
            x += spriteImages[14].getWidth();
         }
      // The tick counters count down even when the side buttons are hidden, because this runs
      // before the early return.
      for (int i = 0; i < tickCounters.length; i++)
         if (tickCounters[i] > 0)
            tickCounters[i]--;
      if (buttonsHidden)
         return;

      drawSideButton(g, 0, margin, ch);
      drawSideButton(g, 1, margin, ch);

      // These resets are skipped when buttonsHidden returns early.
      defeated = false;
      if (releaseEachFrame)
         sideButtonHeld = false;
      g.setClip(0, 0, screenWidth, screenHeight);
   }
   
   private static void drawSeparatorLines(Graphics g)
   {
      // Lines are drawn only in menu mode 2, when both separatorState[0] and separatorGate[0] are
      // zero.
      if (menuMode != 2)
         return;
      if (menuShown)
         return;
      int[] lineState = separatorState;
      if (lineState == null)
         return;
      if (lineState[0] != 0)
         return;
      lineState = separatorGate;
      if (lineState == null)
         return;
      if (lineState[0] != 0)
         return;

      int ly = centerY;
      int dx = dashWidth;

      // dash width comes from the image when there is one
      if (iconImage != null)
         dx = iconImage.getWidth();

      int dl = lineThickness;
      // Each dash is inset by a quarter of its step on both sides, so it covers the middle half.
      // For example, dx 16 gives a dash 8 px wide starting at lx+4.
      int ss = dx >> 2;
      int lx = 0;

      g.setColor(0xffffff);
      g.setClip((screenWidth - clipWidthValue) >> 1, 0, clipWidthValue, screenHeight);

      // dx must be positive, or this loop never ends.
      while (lx < screenWidth)
      {
         if (iconImage != null)
         {
            g.drawImage(iconImage, lx, ly - (boxHeight >> 1), 6);
            g.drawImage(iconImage, lx, ly + (boxHeight >> 1), 6);
         }
         else
         {
            // The thinner, wider rect plus the full-height, narrower one give the dash clipped
            // corners.
            if (dl > 2)
               g.fillRect(lx + ss, ly - (boxHeight >> 1) - (dl >> 1) + 1, dx - (ss << 1), dl - 2);
            g.fillRect(lx + ss + 1, ly - (boxHeight >> 1) - (dl >> 1), dx - (ss << 1) - 2, dl);
            if (dl > 2)
               g.fillRect(lx + ss, ly + (boxHeight >> 1) - (dl >> 1) + 1, dx - (ss << 1), dl - 2);
            g.fillRect(lx + ss + 1, ly + (boxHeight >> 1) - (dl >> 1), dx - (ss << 1) - 2, dl);
         }
         lx += dx;
      }
      g.setClip(0, 0, screenWidth, screenHeight);
   }
   
   public static void drawArrowPair(Graphics g, int x0, int y0, int x1, int y1)
   {
      int x = x0 - (x1 >> 1) - enemyHalfWidth[67];
      int y = y0 - (enemyHalfHeight[67] >> 1);
      // A tint offset moves the chosen arrow outward and upward: left for a negative y1, right for
      // a positive one.
      if (y1 < 0)
      {
         x += y1;
         y += y1;
      }
      drawSprite(g, 67, x, y);
      x = x0 + (x1 >> 1);
      y = y0 - (enemyHalfHeight[66] >> 1);
      if (y1 > 0)
      {
         x += y1;
         y -= y1;
      }
      drawSprite(g, 66, x, y);
   }
   
   private static void drawLeftScore(Graphics g)
   {
      if (resetNotices)
         inMenu = false;

      if (!inMenu)
         return;
      if (menuShown)
         return;

      int style = defaultFont;
      int gap = heightFactor;
      int step = iconSpacing;

      // fully slid out
      if (leftTimer <= 0 && leftSlideOffset == 0 && leftSlideTotal > leftPanelOffset)
         return;

      // animate slide
      if (leftSlideOffset < 0)
         leftSlideOffset = 0;
      // The panel slides up by step per frame until its offset reaches 0, then stays for leftTimer
      // frames, then slides down by step per frame. It is gone once leftSlideTotal exceeds
      // leftPanelOffset. An overshoot below zero is clamped on the next frame.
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
      int strW = fonts[style].width(textTable[9][2]);
      int strX = centerX - (strW >> 1);
      int itemY = y;
      int iconOriginX = -1;
      if (counterIcons != null)
      {
         if (counterIcons[0] != null)
         {
            iconW = counterIcons[0].getWidth();
            metaGap = 5;
            // Text, a 5 px gap and the icon are centred as one group, with the icon on the left.
            // For example, strW 60 and iconW 20 put the icon's left edge at centerX-42 and the
            // text at centerX-17.
            iconOriginX = centerX - ((strW + metaGap + iconW) >> 1);
            strX = iconOriginX;
         }
      }

      fonts[style].drawText(g, textTable[9][2], strX + (iconW + metaGap), y, 6);
      y += (gap + leftOffset);
      fonts[style].drawText(g, textTable[9][3], centerX, y, 3);

      if (counterIcons != null)
         if (counterIcons[0] != null)
         {
            int cx = iconOriginX + (iconW >> 1);
            // The current backgroundImages frame is drawn behind the icon only when animFrame is
            // within the array.
            if (backgroundImages != null)
               if (animFrame < backgroundImages.length)
                  if (backgroundImages[animFrame] != null)
                     g.drawImage(backgroundImages[animFrame], cx, itemY, 3);
            g.drawImage(counterIcons[0], cx, itemY, 3);
         }
   }
   
   private static void drawRightScore(Graphics g)
   {
      if (resetNotices)
      {
         bonusCounter2 = 0;
         rightSlideOffset = 0;
         // Setting the total to baseY+1 with a zero counter makes the panel count as already slid
         // out.
         rightSlideTotal = baseY + 1;
      }

      if (!endTriggered)
         return;
      if (menuShown)
         return;

      int style = defaultFont;
      int gap = heightFactor;
      int step = iconSpacing;

      // fully slid out
      if (bonusCounter2 <= 0 && rightSlideOffset == 0 && rightSlideTotal > baseY)
         return;

      // animate slide
      if (rightSlideOffset < 0)
         rightSlideOffset = 0;
      if (rightSlideOffset > 0)
         rightSlideOffset -= step;
      if (rightSlideOffset == 0)
      {
         bonusCounter2--;
         if (bonusCounter2 <= 0)
            rightSlideTotal += step;
      }

      int y = (screenHeight - baseY) + (gap >> 1) + rightSlideOffset + rightSlideTotal;

      // measure
      int iconW = 0;
      int metaGap = 0;
      int strW = fonts[style].width(textTable[9][0]);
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

      fonts[style].drawText(g, textTable[9][0], strX + (iconW + metaGap), y, 6);
      y += (gap + lastAction);
      fonts[style].drawText(g, textTable[9][1], centerX, y, 3);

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
   
   private static void drawCenterCounter(Graphics g)
   {
      if (!showCounter)
         return;
      if (menuShown)
         return;
      if (hasNoItems())
         return;

      int style = defaultFont;
      int gap = heightFactor;
      int step = iconSpacing;

      // fully slid out
      if (counterTimer <= 0 && counterSlideOffset == 0 && counterSlideTotal > counterPanelOffset)
      {
         // Unlike the side panels, this one clears its own flag once it has slid out.
         showCounter = false;
         return;
      }

      // animate slide
      if (counterSlideOffset < 0)
         counterSlideOffset = 0;
      if (counterSlideOffset > 0)
         counterSlideOffset -= step;
      if (counterSlideOffset == 0)
      {
         // changeScreen(10) fires once, on the frame the timer passes flashThreshold. If the timer
         // starts below the threshold it never fires.
         if (counterTimer == flashThreshold)
            changeScreen(10);
         counterTimer--;
         if (counterTimer <= 0)
            counterSlideTotal += step;
      }

      int y = (screenHeight - counterPanelOffset) + (gap >> 1) + counterSlideOffset + counterSlideTotal;

      fonts[style].drawText(g, textTable[9][4], centerX, y, 3);
      y += (gap + counterOffset);

      // measured strings
      String s = "" + bestHealth;
      int iconW = 0;
      int metaGap = 0;
      int strW = fonts[style].width(s);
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

      fonts[style].drawText(g, s, strX + (iconW + metaGap), y, 6);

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
      // The clip is left at the given rectangle, so the caller must reset it.
      g.setClip(clipX, clipY, clipW, clipH);
      g.setColor(clearColor);
      g.fillRect(clipX, clipY, clipW, clipH);

      if (backdropImage != null)
         g.drawImage(backdropImage, 0, 0, 20);

      if (groundImage != null)
      {
         int x = centerX, y = screenHeight;
         // The ground is bottom-centred and shifted down by hitDelay+hitOffset. The bottom image
         // sits on the ground's top edge.
         g.drawImage(groundImage, x, y + hitDelay + hitOffset, 33);
         if (bottomImage != null)
            g.drawImage(bottomImage, x, y - groundImage.getHeight() + bottomShiftX + bottomShiftY, 33);
      }
   }
   
   private static void drawResultPanel(Graphics g)
   {
      if (dialogTimer < 0)
         return;

      int l1 = fonts[fontIndex].height();
      // The panel is 3.5 line heights tall, for example 56 px for 16 px lines. It is drawn at
      // 192/255 opaque.
      int ln = (l1 << 1) + (l1 + (l1 >> 1));
      int hn = centerY2 - (ln >> 1);
      fillRectAlpha(g, 0, hn, screenWidth, ln, 0xffffff, 192);
      String s1, s2;
      if (extraLane)
      {
         s1 = textTable[0][14];
         s2 = textTable[0][15];
      }
      else
      {
         s1 = textTable[0][9];
         s2 = textTable[0][10];
      }

      // The text appears only after the timer passes 5. Values above 20 are reset to 0 here, which
      // hides the text again.
      if (dialogTimer > 5)
      {
         fonts[fontIndex].drawText(g, s1, screenWidth >> 1, hn + (ln >> 1) - (l1 >> 1), 33);
         fonts[fontIndex].drawText(g, s2, screenWidth >> 1, hn + (ln >> 1) + (l1 >> 1), 17);
      }
      if (dialogTimer > 20)
         dialogTimer = 0;
   }
   
   /**
    * Draws a box centred on the given point and returns the width it actually used, which may be
    * wider than requested. The centerX and centerY parameters shadow the static screen-centre
    * fields, so inside this method they mean the box centre.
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
      // The width is raised to at least two cells so the left and right caps never overlap. For
      // example, with cellWidth 12 a requested width of 10 becomes 24.
      if (width < (cellWidth << 1))
         width = cellWidth << 1;
      
      int x0 = centerX - (width >> 1);
      int x1 = centerX + (width >> 1);
      int y0 = centerY - (height >> 1);
      int y1 = centerY + (height >> 1);

      if (iconImages != null && iconImages[state] != null)
      {
         int cw, ch;
         int tx = x0;
         int ty = centerY;
         cw = cellWidth;
         ch = screenHeight;
         
         // Draw left border
         int[] lastClip = new int[]{currentClipX, currentClipY, currentClipW, currentClipH};
         // The selected overlays are drawn before the frame pieces, so the frame covers them.
         // Overlay 2 is right-anchored against the end of the left cell.
         if (selected && iconImages[2] != null)
         {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(iconImages[2], tx + cw, ty, 10);
         }
         setClipRect(g, tx, 0, cw, ch, lastClip[0], lastClip[1], lastClip[2], lastClip[3]);
         // iconImages[state] is a strip at least three cells wide. The left cap shows its first
         // cell through a one-cell clip.
         g.drawImage(iconImages[state], tx, ty, 6);

         tx += cellWidth;

         // Draw right border
         int rx = x1 - cellWidth;
         if (selected && iconImages[4] != null)
         {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(iconImages[4], rx, ty, 6);
         }
         setClipRect(g, rx, 0, cw, ch, lastClip[0], lastClip[1], lastClip[2], lastClip[3]);
         // The strip is shifted two cells left so the one-cell clip at rx shows its third cell as
         // the right cap.
         g.drawImage(iconImages[state], rx - (cellWidth << 1), ty, 6);

         // tile the middle
         for (int j = tx; j < rx; j += cw)
         {
            setClipRect(g, j, 0, (rx - j) < cw ? (rx - j) : cw, ch, lastClip[0], lastClip[1], lastClip[2], lastClip[3]);
            if (selected && iconImages[3] != null)
            {
               g.drawImage(iconImages[3], j, ty, 6);
            }
            // The middle tiles show the strip's second cell. The last tile's clip is narrowed to
            // what remains before rx, so the middle never runs into the right cap.
            g.drawImage(iconImages[state], j - cellWidth, ty, 6);
         }
      }
      else
      {
         // Without frame images the box uses its height: solid white when selected,
         // half-transparent white otherwise, and a two-pixel light-blue outline.
         if (selected)
         {
            g.setColor(0xffffff);
            g.fillRect(x0, y0, x1 - x0, y1 - y0);
         }
         else
         {
            fillRectAlpha(g, x0, y0, x1 - x0, y1 - y0, 0xffffff, 128);
         }
         g.setColor(0x97E0FC);
         g.drawRect(x0, y0, x1 - x0 - 1, y1 - y0 - 1);
         g.setColor(0x97E0FC);
         g.drawRect(x0 - 1, y0 - 1, x1 - x0 + 1, y1 - y0 + 1);
      }
      
      // The caller's clip is restored, so drawing after this call is not limited to the last tile.
      g.setClip(currentClipX, currentClipY, currentClipW, currentClipH);
      return width;
   }
   
   private static void drawLevelSelect(Graphics g)
   {
      g.setClip(0, 0, screenWidth, screenHeight);
      clearScreen(g, 0x95CEFF);
      fillRectAlpha(g, 0, 0, screenWidth, screenHeight, 0x000000, 128);
      int h = screenHeight - cellHeight2 - marginHeights[0] - marginHeights[1];
      // h is a quarter of the height left after the cell and both margins.
      h >>= 2;
      int y = h + (cellHeight2 >> 1);
      // The main font is used only when its glyphs are loaded; otherwise the default font is used.
      byte location = fonts[mainFontIndex].glyphs != null ? mainFontIndex : defaultFont;
      String s = "" + dropTimer;
      int ln = fonts[defaultFont].width(s) + (borderWidth << 1);
      // The box is at least half the screen wide.
      if (ln < centerX)
         ln = centerX;
      int sh = fonts[defaultFont].height();
      drawFramedBox(g, centerX, y, ln, sh, false);
      fonts[defaultFont].drawText(g, s, centerX, y, 3);
      y += ((cellHeight2 + sh) >> 1);
      if (infoLines == null)
         return;

      int ny;
      int i, j;
      String[] lines;
      String string;
      for (i = 0; i < 2; i++)
      {
         if (i == 1)
            y += (h << 1);
         lines = infoLines[i];
         if (lines != null)
         {
            ny = lines.length;
            for (j = 0; j < ny; j++)
            {
               string = infoLines[i][j];
               fonts[location].drawText(g, string, centerX, y, 3);
               y += sh;
            }
         }
      }
      // A tap on the left half sends -6 and a tap on the right half sends -7. Both request going
      // back.
      if (isTapIn(0, 0, centerX, screenHeight))
      {
         commandCode = -6;
         backRequested = true;
      }
      if (isTapIn(centerX, 0, centerX, screenHeight))
      {
         commandCode = -7;
         backRequested = true;
      }
      drawSides(g, 2, 0);
   }
   
   private static void drawMenuList(Graphics g)
   {
      if (!menuShown)
         return;
      // While lives is positive the list is held back one frame per call and nothing is drawn.
      if (lives > 0)
      {
         lives--;
         return;
      }
      int lm = layoutMode;
      if (scrollOffset > 255)
      {
         scrollOffset -= MathHelper.scale(scrollOffset, 2);
         // Once the offset falls to 255 or below it snaps to 0, so values 1 to 255 never remain
         // after a call that started above 255.
         if (scrollOffset <= 255)
            scrollOffset = 0;
      }
      byte location = fonts[mainFontIndex].glyphs != null ? mainFontIndex : defaultFont;
      int h = fonts[location].height();
      int s = fonts[location].width("0");
      int si = s;
      int i, j, k;
      i = h;
      if (i < barHeight)
         i = barHeight;
      if (i < indicatorMaxH)
         i = indicatorMaxH;
      h = i;
      int top = cellHeight2;
      // Option boxes are three quarters of cellHeight2 tall.
      j = top - (top >> 2);
      i = si;
      int l = screenWidth - (i << 1);
      int m = menuItems2.length;
      switch (lm)
      {
         default:
            break;
         case 0:
         case 1:
         case 3:
            // menuItems2 must hold at least m rows, because m can be forced up to 4 here
            // regardless of its length.
            m = 4;
      }
      if (screenWidth == 320 && screenHeight == 240)
         m = 3;
      if (screenWidth == 640 && screenHeight == 360)
         m = 3;
      if (screenWidth == 220 && screenHeight == 176)
         m = 3;

      // total height of the rows and the choice list
      i = -5;
      for (int idx = 0; idx < m; idx++)
         i += h + 5;
      k = i + ((j + itemSpacing) * optionCount - itemSpacing);

      // Only a quarter of the free height is used as the top offset. The same offset is added
      // again before the choice list.
      int offsetY = (screenHeight - k) >> 2;
      int y = offsetY - MathHelper.offset(scrollOffset);
      g.setClip(0, 0, screenWidth, screenHeight);
      fillRectAlpha(g, 0, 0, screenWidth, screenHeight, 0x000000, 128);
      for (k = 0; k < m; k++)
      {
         i = si;
         int ky = y + (h >> 1);
         if (iconImages2 != null && iconImages2[k] != null)
         {
            int x = i + (iconWidth >> 1);
            g.drawImage(iconImages2[k], x, ky, 3);
            i += iconWidth + (s >> 1);
         }
         fonts[location].drawText(g, menuItems2[k][0], i, ky, 6);
         drawRightAlignedText(g, menuItems2[k][1], si + l, ky + (backgroundImage == null ? 0 : (barHeight >> 1)));
         y += h + 5;
      }
      drawChoiceList(g, y + offsetY, j, itemSpacing, false);

      drawSides(g, 2, 0);
   }
   
   /**
    * Despite the names, x is the top of the list, y is the height of each box and z is the
    * vertical gap between boxes.
    */
   private static void drawChoiceList(Graphics g, int x, int y, int z, boolean hasPair)
   {
      byte location = defaultFont;
      int h = y;
      int x0 = x + (h >> 1);
      int id = centerX;
      int j, k, n;
      int[] li = new int[optionCount];
      // Each box is its text width plus a border on both sides. j ends as the total row width with
      // 5 px gaps, for example boxes 40 and 60 give 40 + 5 + 60 = 105.
      for (k = 0, j = -5; k < optionCount; k++)
      {
         String string = textTable[10][k];
         n = fonts[location].width(string);
         n += (borderWidth << 1);
         li[k] = n;
         j += n + 5;
      }

      if (hasPair)
         id = (id - (j >> 1)) + (li[0] >> 1);

      for (k = 0; k < optionCount; k++)
      {
         boolean bs = k == menuIndex;
         String str = textTable[10][k];
         int shift = 0;
         if (bs)
            shift = MathHelper.selectedTint;
         // The tap test uses the unshifted box position, so the selection tint offset does not
         // move the hit area.
         if (isTapIn(id - (li[k] >> 1), x0 - (h >> 1), li[k], h))
         {
            menuIndex = k;
            commandCode = 53;
            backRequested = true;
         }
         int w = drawFramedBox(g, id + shift, x0, li[k], h, bs);
         fonts[location].drawText(g, str, id + shift, x0, 3);

         if (hasPair)
         {
            // Moving on means half of this box, the 5 px gap, then half of the next box, so id
            // lands on the next centre.
            id += (li[k] >> 1) + 5;
            if (k < optionCount - 1)
               id += li[k + 1] >> 1;
         }
         else
         {
            if (bs)
               drawArrowPair(g, id, x0, w, MathHelper.selectedTint);
            x0 += h + z;
         }
      }
   }
}
