import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable
{
	public static boolean	cheatMode;
	public static byte		fontIndex;
	public static byte		defaultFont;
	public static byte		mainFontIndex;
	public static boolean	lowMemory;
	public static boolean	isPaused;
	public static boolean	running = true;
	public static boolean	optionFlag;
	public static boolean	modeFlag;

	public static final int[] mapFileCodes;
	public static final int[] saveNameCodes;
	public static final int[] animImageCodes;
	public static final int[] extraNameCodes;
	public static final int[] digitImageCodes;
	public static final int[] saveSuffixCodes;
	public static final int[] altSuffixIds;

	public static int stepCount;
	public static int tickCount;
	public static int conStatB;
	public static int bestScore2;
	public static int cloudImageCount;
	public static int levelTotal;

	private static int mmResult;
	private static int rootResult;

	public static int offsetX;
	public static int offsetY;
	public static int limitValue;
	public static int imageCount;
	public static int sideCount;
	public static int cloudFields;
	public static boolean activeFlag;
	public static int[] valueTable;
	public static int baseX;
	public static int baseY;
	public static int baseWidth;
	public static int baseHeight;
	public static int baseStep;
	public static int baseIndex;
	public static Image[] iconImages;
	public static Image dialogImage;
	public static int itemIndex;
	public static int itemOffset;
	public static int[] unlockFlags;
	public static int rowIndex;
	public static int rowCount;
	public static int columnIndex;
	public static int columnCount;
	public static int[][] laneTable;
	public static int[][] levelLayouts;
	public static int[][] stageTable;
	public static int[] saveSlots;
	public static int[] spawnWeights;
	public static boolean suspended;
	public static boolean fastLoad;
	public static boolean extraLoaded;
	public static boolean overlayShown;
	public static boolean randomizeStart;
	public static boolean canShowMenuEtc;
	public static boolean dialogShown;
	public static boolean eventPending;
	public static boolean sceneReady;
	public static boolean bossLocked;
	public static boolean touchEnabled;
	public static boolean inputLocked;
	public static boolean downHeld;
	public static int[][] actorTable;
	public static Image[] animFrames;
	public static int bonusStage;
	public static int repeatCount;
	public static int bonusCounter;
	public static int mapCols;
	public static int[][] birdTable;
	public static Image[] cachedIcons;
	public static int[][] bubbleSpecs;
	public static int[][] colorTable2;
	public static int frameStep;
	public static boolean exitRequested;
	public static Image backgroundImage;
	public static int[] digitOffsets;
	public static int barHeight;
	public static int charWidth;
	public static int currentSlot;
	public static boolean confirmMode;
	public static boolean scanSaves;
	public static int divA;
	public static int divB;
	public static BitmapFont fonts[];
	public static Image buttonImage;
	public static int bottomMargin;
	public static int buttonWidth;
	public static int defaultFontHeight;
	public static boolean isRunning;
	public static Image[] extraImages;

	private static int screenHeight;
	private static int centerY2;

	public static int dropTimer;
	public static long elapsedTime;
	public static int hudY;
	public static int boxWidth;
	public static int centerY;
	public static int[] timeDigits;
	public static int[] secDigits;
	public static int iNeedSound;
	public static int ammoClips;
	public static int commandCode;
	public static int[] keyHistory;
	public static boolean checked;
	public static boolean checkOutTime;
	public static int mapRows;
	public static int actorCount;
	public static int totalWeight;
	public static int frameCount;
	public static boolean exc;
	public static boolean hidden;
	public static int cursorSaved;
	public static int cursorMax;
	public static int cursorMin;
	public static Image[] counterImages;
	public static int buttonHeight;
	public static int langIndex;
	public static byte layoutMode;
	public static byte menuMode;
	public static Image[] effectImages;
	public static int m_loadState;
	public static String[][] menuItems2;
	public static int menuIndex;
	public static int currentLevel;
	public static int[] itemTimer;
	public static int[] footTimer;
	public static Image overlayImage;
	public static Image frameImage;
	public static int hideCount;
	public static int activeSide;
	public static Image[] spriteImages;
	public static int bossThreshold;
	public static long lastPressTime;
	public static String[][] textTable;
	public static long fastModeTime;
	public static long antiBonusTimer;
	public static Image splashImage;

	private static long lastTickTime;
	private static int screenWidth;
	private static int centerX;

	public static int bonusCount;
	public static int bottomY;


	/** Случайный выбор типа по весам */
	private static int pickSpawnType()
	{
		// Weights are rebuilt on every pick, so unlocks and the timers take effect on the next
		// spawn; slots 11–17 only count once conStatB reaches bossThreshold.
		resetWeights( conStatB >= bossThreshold );

		final int roll = MathUtil.random( 0, totalWeight );

		int sum = 0;
		// Slot i maps to type i + 1, so a match returns 1..18. With weights 100, 100 and a roll of
		// 150, the sum first passes 150 at slot 1, giving type 2.
		for( int i = 0; i < 18; i++ )
		{
			sum += spawnWeights[i];

			if( roll < sum )
				return i + 1;
		}

		// Returns 0 when no cumulative weight exceeds the roll, for example when every weight is
		// zero.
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

		if( lastPressTime != 0 )
			lastPressTime = 0;

		if( isRunning && !canShowMenuEtc && !suspended )
		{
			lastTickTime = 0;

			actorTable = null;

			iNeedSound = 16;

			if( !Backdrop.isActive() )
			{
				exitRequested = true;

				isRunning = false;
			}
		}

		stopEffects();

		super.hideNotify();
	}

	private static String formatTime(long timeMS)
	{
		// Shifting by 10 divides by 1024. For example, 61440 ms gives 60, which formats as
		// "01:00".
		int count = (int)(timeMS >> 10);

		final int secMS		= count % 60;
		count -= secMS;

		// Вычисляем секунды и минуты
		final int minMS	= (count % 3600) / 60;

		// Minutes wrap at 60 and hours are dropped, so each field is always two digits.
		timeDigits[1] =	(minMS % 10);
		timeDigits[0] =	(minMS / 10);

		secDigits[1] =	(secMS % 10);
		secDigits[0] =	(secMS / 10);
		
		StringBuffer  sbTime= new StringBuffer();
		sbTime.append( timeDigits[0] );
		sbTime.append( timeDigits[1] );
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
		return m_loadState;
	}

	private void initScreenSize()
	{
		// Для экрана
		screenWidth = getWidth();
		screenHeight = getHeight();

		centerX = screenWidth >> 1;
		centerY2 = screenHeight >> 1;

		MathUtil.init( this, screenWidth, screenHeight );

		fonts = MathUtil.fonts;
	}

	private static void scalePoints()
	{
		// Takes one row per colorTable2 entry. frameStep must be nonzero.
		bubbleSpecs = new int[colorTable2.length][3];

		final int _frameStep = frameStep;

		int[] _kt;

		for( int i = 0; i < bubbleSpecs.length; i++ )
		{
			_kt = colorTable2[i];

			// The first two components are cut to signed bytes (-128..127); the third is used as
			// stored.
			final int kr = (byte)_kt[0];
			final int kg = (byte)_kt[1];
			final int kb = _kt[2];

			int kr0 = kr;
			int kg0 = kg;
			int kb0 = kb;
			
			kr0 += kb;
			kg0 -= kb;

			kr0 <<= 1;
			kg0 <<= 1;
			kb0 <<= 1;

			// Example: 10, 20, 5 with frameStep 3 gives (10+5)*2/3 = 10, (20-5)*2/3 = 10 and 5*2/3
			// = 3.
			final int kr_ = kr0/_frameStep;
			final int kg_ = kg0/_frameStep;
			final int kb_ = kb0/_frameStep;

			bubbleSpecs[i][0] = kr_;
			bubbleSpecs[i][1] = kg_;
			bubbleSpecs[i][2] = kb_;
		}
	}

	private static void initCloudLayout()
	{
		if( cachedIcons == null )
			return;
		
		// Fields 0..4 are written below, so cloudFields must be at least 5.
		birdTable = new int[cloudImageCount][cloudFields];
		
		// With a height of 320, delta is 80, so clouds start at 80, 160, 240 and so on.
		final int delta = screenHeight >> 2;
		
		final int bottomCloudIndex = (cloudImageCount - 1);

		for (int i = 0; i < cloudImageCount; i++)
		{
			birdTable[i][0] = i;

			birdTable[i][4] = ( cachedIcons[i] != null ) ? cachedIcons[i].getWidth() : 0;

			birdTable[i][2] =  delta + i*delta;	// Первый пройдет через 1/4, второй через 1/2
			
			// The last cloud is moved to screenHeight minus half its own height.
			if( i == bottomCloudIndex && cachedIcons[i] != null )
				birdTable[i][2] = screenHeight - (cachedIcons[i].getHeight() >> 1 );
			
			birdTable[i][1] = 0;

			final int cloudDelta = (screenWidth >> 3);
			// With a width of 240, speeds are 30, 90, 150 for clouds 0, 1, 2, and the sign is
			// picked at random.
			final int yo2 = cloudDelta + ((cloudDelta * i) << 1);

			// Случайное направление движения
			birdTable[i][3] = ( MathUtil.random( 0, 1 ) == 0 ) ? yo2 : -yo2;
		}
	}

	private static void showLoading(int k8)
	{
		// Сразу отчищаем
		splashImage = null;

		loadImageWithSuffix("loader");

		loadFrameImages(5,true);

		loadLoaderImages();

		menuMode = 5;

		final int jo = fonts[fontIndex].getHeight();
		// The bar is 7/8 of the screen wide and centred. At a width of 240 it is 210 wide and
		// starts at x 15.
		final int l3 = screenWidth - (screenWidth >> 3);

		MathUtil.startProgress( k8, (screenWidth - l3) >> 1, centerY2, l3, jo, textTable[0][0x06] );
	}

	private static void checkMusicFiles()
	{
		mmResult = countSounds("/mm");

		rootResult = countSounds("/");
	
		isPaused = ( mmResult != 0 ) ? true : false;

		// Music is enabled if /mm.mid exists or either folder holds sounds. isPaused only reflects
		// /mm.
		if( MathUtil.resources.sizeOf("/mm.mid") > 0 || (rootResult != 0 || mmResult != 0) )
			running = true;
		else
			running = false;
	}

	private static void resetWeights(boolean resBoss)
	{
		// Every slot is cleared first, so slots not set below (8, and 11–17 when resBoss is false)
		// stay zero.
		for( int i = spawnWeights.length - 1; i >= 0; i-- )
			spawnWeights[i] = 0;

		spawnWeights[0] = 100;
		spawnWeights[1] = 100;
		spawnWeights[2] = 100;
		spawnWeights[3] = 100;
		spawnWeights[4] = ( isUnlocked(0x0054) ) ? 0 : 100;
		spawnWeights[5] = ( isUnlocked(0x0055) ) ? 0 : 50;
		spawnWeights[6] = 100;
		spawnWeights[7] = 100;
		spawnWeights[8] = 0;
		spawnWeights[9] = 100;
		spawnWeights[10]= ( isUnlocked(0x005a) ) ? 0 : 15;

		if( resBoss )
		{
			// While antiBonusTimer runs, slots 11–13 cannot spawn even in the boss phase.
			if( antiBonusTimer > 0 )
			{
				spawnWeights[11] = 0;
				spawnWeights[12] = 0;
				spawnWeights[13] = 0;
			}
			else
			{
				spawnWeights[11] = 80;
				spawnWeights[12] = ( isUnlocked(0x0054) ) ? 0 : 80;
				spawnWeights[13] = ( isUnlocked(0x0055) ) ? 0 : 80;
			}

			spawnWeights[14] = ( isUnlocked(0x0080) ) ? 0 : 15;
			spawnWeights[15] = ( isUnlocked(0x0081) ) ? 0 : 5;
			spawnWeights[17] = ( isUnlocked(0x0083) ) ? 0 : 5;
			spawnWeights[16] = ( isUnlocked(0x0082) ) ? 0 : 5;
		}

		// Doubling runs after the unlock checks, so a zeroed weight stays zero.
		if( fastModeTime > 0 )
		{
			// Удваиваем веса
			spawnWeights[4] <<= 1;
			spawnWeights[5] <<= 1;
			spawnWeights[10] <<= 1;
		}

		// Only the first 18 slots are summed, so spawnWeights needs at least 18 entries.
		totalWeight = 0;
		for( int i = 0; i < 18; i++ )
			totalWeight += spawnWeights[i];
	}

	private static void buildStatsText()
	{
		menuItems2 = new String[imageCount][2];

		for( int i = 0; i < menuItems2.length; i++ )
		{
			menuItems2[i][0] = textTable[7][1+i];

			switch( i )
			{
				case 0:
					menuItems2[i][1] = dropTimer+"";
				break;

				case 1:
					menuItems2[i][1] = formatTime(elapsedTime);
					break;

				case 2:
					menuItems2[i][1] = conStatB+"";
				break;

				case 3:
					menuItems2[i][1] = bestScore2+"";
				break;
				
				// Открыто / всего
				case 4:
				{
					int	d5		 = 0;

					// Entry 0 is left out of both the count and the total. Flags 0, 2, 0, 1 show
					// "2/3".
					for( int i3 = 1; i3 < unlockFlags.length; i3++ )
						if( unlockFlags[i3] > 0 )
							d5++;

					menuItems2[i][1] = d5+"/"+(unlockFlags.length-1);
					break;
				}
			} // switch( i )
		}
	} // buildStatsText()

	private static void loadSaves(int progress4)
	{
		// Runs even when scanSaves is false, so the "m" image is always tried at step 10.
		if( progress4 == 10 )
		{
			extraLoaded		= loadImageWithSuffix("m");
			splashImage	= null;
		}

		if( !scanSaves )
			return;

		if( progress4 < 10 )
			return;

		// Step 10 restarts the scan; the slot list is only valid after steps 10..19.
		if( progress4 == 10 )
		{
			sideCount		= 0;

			currentSlot			= 0;

			saveSlots			= new int[10];
		}

		// Проверяем не больше одного слота за вызов
		int jj = ( 1 );

		// One slot per call: step 10 + n checks slot n.
		int start = (progress4-10)*jj;

		for( int l1 = start; l1 < 10; l1++ )
		{
			if( jj == 0 )
				break;

			boolean use = false;

			byte p1[] = MathUtil.resources.read( MathUtil.decode(saveNameCodes) + l1 + MathUtil.decode(saveSuffixCodes), -1 );

			// A file counts only if it is longer than 5 bytes. The alternate suffix is tried when
			// the first is missing or too short.
			if( p1 != null && p1.length > 0x05 )
				use = true;
			else
			{
				p1 = MathUtil.resources.read( MathUtil.decode(saveNameCodes) + l1 + MathUtil.decode(altSuffixIds), -1 );

				if( p1 != null && p1.length > 0x05 )
					use = true;
			}

			if( use )
			{
				saveSlots[sideCount] = l1;
				sideCount++;
			}

			jj--;
		}
	}

	private static boolean hasBonus()
	{
		if( bonusCount > 0 || bonusStage > 0 )
			return true;

		return false;
	}
	
	private static boolean hasPending()
	{
		if( hasNoItems() )
			return true;

		if( ammoClips == 0 && iNeedSound == 0 )
			return false;

		return true;
	}

	/**
	 * Returns false only when both timers exist and both first entries are zero.
	 */
	private static boolean hasNoItems()
	{
		if( itemTimer != null && itemTimer[0x00] == 0 )
		{
			if( footTimer != null && footTimer[0x00] == 0 )
				return false;

			return true;
		}

		return true;
	}

	/**
	 * Returns true when the flag for that code is zero, and false for codes that indexOfCode does
	 * not find.
	 */
	private static boolean isUnlocked( int iconId3 )
	{
		int index = indexOfCode(iconId3);

		if( index < 0 )
			return false;

		if( unlockFlags[index] == 0 )
			return true;

		return false;
	}

	private static void handleCommand()
	{
		// keyReleased reads this to tell whether the press was already handled.
		checked = true;

		switch( commandCode )
		{
			case -7:
			case Canvas.KEY_POUND:
			{
				if( tryConsumeButton(commandCode) && !dialogShown )
				{
					canShowMenuEtc = false;

					lastTickTime = 0;
					actorTable = null;
					iNeedSound = 16;

					exitRequested = true;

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
					if( canShowMenuEtc )
					{
						if( confirmMode )
						{
							confirmAction();

							Backdrop.mode = 8L;
						}
						else
						{
							switch( menuIndex )
							{
								case 0:
									restartGame();
									break;
								case 1:
									canShowMenuEtc = false;
									resumeGame();
									break;
								case 2:
									canShowMenuEtc = false;
									exc = true;
									isRunning = false;
									break;
							}

							// Branches that return early clear commandCode themselves so the key
							// is not handled again.
							commandCode = 0x0000;
							return;
						}
					}
					else
					if( eventPending )
					{
						handleEvents();
					}
				}
			}
			break;

			case -4:
			case Canvas.KEY_NUM6:
			{
				if( canShowMenuEtc )
				{
					menuIndex++;
					// The menu index wraps within 0..frameCount-1.
					if( menuIndex >= frameCount )
						menuIndex = 0;

					commandCode = 0x0000;
					return;
				}

				if( dialogShown )
				{
					// While a dialog is open, only the key matching activeSide closes it and goes
					// on to open the slot.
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
				if( canShowMenuEtc )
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
				if( canShowMenuEtc )
				{
					menuIndex++;
					if( menuIndex >= frameCount )
						menuIndex = 0;
				}

				commandCode = 0x0000;
				return;

			case -1:
			case Canvas.KEY_NUM2:
				if( canShowMenuEtc )
				{
					menuIndex--;
					if( menuIndex < 0 )
						menuIndex = frameCount - 1;
				}
				
				if( cheatMode )
					bossLocked = !bossLocked;

				commandCode = 0x0000;
			return;

			case Canvas.KEY_NUM0:
				commandCode = 0x0000;
			return;

			case Canvas.KEY_NUM1:
				if( cheatMode )
					spawnEnemy(true);

				commandCode = 0x0000;
			return;

			// Смена бонуса у ближайшего объекта
			case Canvas.KEY_NUM3:
				if( cheatMode && actorTable != null )
				{
					int ind24 = 0;

					// If no actor is at or below centerY, actor 0 is changed.
					for( int i5 = 0; i5 < actorCount; i5++ )
					{
						if( actorTable[i5][4] >= centerY )
						{
							ind24 = i5;
							break;
						}
					}

					// bonusCounter cycles 0..3, so the type set here runs 15..18.
					actorTable[ind24][0] = 14 + bonusCounter + 1;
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

	/**
	 * True on the first tick after a press, then on every tick after the sixth.
	 */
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

		processNetworkQueue();

		if (Backdrop.handleKey(keyCode))
			return;

		if( KeyHandler.handleKey(keyCode) )
			return;

		switch( menuMode )
		{
			case 0x0c:
			{
				long _time;
				// History only shifts when more than a second has passed since
				// MathUtil.lastKeyTime.
				if( ( _time = System.currentTimeMillis() ) - MathUtil.lastKeyTime > 1000 )
				{
					// Сдвигаем историю нажатий
					for( int i6 = 0; i6 < keyHistory.length - 1; i6++ )
						keyHistory[i6] = keyHistory[i6+1];

					keyHistory[keyHistory.length - 1] = keyCode;
				}

				// Проверка чит-кода по истории нажатий
				MathUtil.cheatState = 0;

				// The sequence is '#' (KEY_POUND is 0x23), then 2, 7, 8 or 9, and the current key
				// must be 5 (0x35).
				for( int i6 = 0; i6 < keyHistory.length; i6++ )
				{
					switch( i6 )
					{
						case 0:
							if( keyHistory[i6] == 0x0023 )
								MathUtil.cheatState = 1;
						break;

						// Only keyHistory[1] picks the code, because cheatState is no longer 1
						// after it. Positions 2 and 3 are never checked.
						case 1:
						case 2:
						case 3:
							if( MathUtil.cheatState == 0x0001 )
							{
								switch( keyHistory[i6] )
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

						// cheatState 10..13 maps to MathUtil.cheats[0..3].
						case 4:
							if( MathUtil.cheatState >= 0x0a && keyCode == 0x0035 )
							{
								MathUtil.cheats[MathUtil.cheatState - 10] = true;

								MathUtil.cheatState = 0x00;
							}
						break;
					} // switch( i6 )
				} // for
			} // 0x0c
			break;
		} // switch( menuMode )

		// The key is stored for handleCommand and marked as not yet handled.
		commandCode = keyCode;

		checked = false;
	}

	public final void keyReleased(int keyCode)
	{
		if (Backdrop.handleRelease())
			return;

		if( KeyHandler.handleRelease() )
			return;

		// An already handled command is dropped on release; otherwise checkOutTime marks that it
		// is still pending.
		if( checked )
		{
			commandCode = 0x00;
			return;
		}
		else
		{
			checkOutTime = true;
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
			dialogImage				= MathUtil.loadImage("dialog");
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

		counterImages		= new Image[2];
		
		// Загрузку по очереди
		for( int i = 0; i < counterImages.length; i++ )
		{
			try
			{
				counterImages[i] = MathUtil.loadImage("bllc_"+i);
			}
			catch( OutOfMemoryError oome )
			{
			}
			
			// A failed counter image leaves a null entry, and buttonHeight only ever grows here.
			if( counterImages[i] != null )
			{
				// Запоминаем наибольшую высоту
				if( buttonHeight < counterImages[i].getHeight() )
					buttonHeight = counterImages[i].getHeight();
			}
		}

		if( !icon )
			return;

		iconImages = new Image[4];

		// Загрузку по очереди
		for( int i = 0; i < iconImages.length; i++ )
		{
			try
			{
				iconImages[i] = MathUtil.loadImage("bllc"+i);
			}
			catch( OutOfMemoryError oome )
			{
				// Any failed icon drops the whole icon set.
				iconImages = null;
				break;
			}
		}
	}

	/** Загрузка карты */
	private static void loadMapData()
	{
		byte sd[] = MathUtil.resources.read( MathUtil.decode(mapFileCodes), -1 );
		
		// rowLength holds three values per column.
		laneTable = new int[mapRows][mapCols*3];
		
		int i2 = 0;

		int index = 0;

		final int rowLength = mapCols * 3;
		
		// Rows are filled until the data runs out, so the file must hold whole rows and no more
		// than mapRows of them.
		while( i2 < sd.length )
		{
			for( int j = 0; j < rowLength; j += 3 )
			{
				switch( layoutMode )
				{
					// Значения по два байта
					case 3:
						// Six bytes per cell: the first byte is skipped, one signed byte follows,
						// then two big-endian 16-bit values. For example, 0x01 0x2C reads as 300.
						laneTable[index][j]		= sd[i2+1];
						laneTable[index][j+1]	= ((sd[i2+2] & 0xff) << 8) + (sd[i2+3] & 0xff);
						laneTable[index][j+2]	= ((sd[i2+4] & 0xff) << 8) + (sd[i2+5] & 0xff);
						i2+=6;
					break;

					default:
						// Three bytes per cell: two signed values and one unsigned value.
						laneTable[index][j]		= (sd[i2++]);
						laneTable[index][j+1]	= (sd[i2++]);
						laneTable[index][j+2]	= ((sd[i2++] & 0xff));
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

		// Frames load only once, until animFrames is cleared.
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
				// If the first frame fails, nothing is kept; if a later frame fails, only frame 0
				// is kept.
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
		cachedIcons = new Image[cloudImageCount];

		// The first half of the save slots uses cloud0.. and the rest use the next set. With 3
		// clouds, 4 slots and slot 2, cloud3..cloud5 are loaded.
		final int start = ( currentSlot < (sideCount >> 0x01 ) ) ? 0 : cloudImageCount;

		for (int i = 0; i < cachedIcons.length; i++)
		{
			try
			{
				cachedIcons[i] = MathUtil.loadImage("cloud"+ (start + i));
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
			backgroundImage = MathUtil.loadImage( MathUtil.decode(digitImageCodes) );
		}
		catch( OutOfMemoryError e )
		{
		}

		if( backgroundImage != null )
		{
			// 12 символов в одной полосе
			charWidth = (backgroundImage.getWidth() / (0x0c) );

			barHeight = backgroundImage.getHeight();

			// With a strip 120 wide, charWidth is 10 and the offsets are 0, 10 .. 110.
			digitOffsets = new int[0x0c];
			
			int x1 = 0;

			for( int i = 0; i < 0x0c; i++ )
			{
				digitOffsets[i] = x1;
				x1 += charWidth;
			}
		}
		else
		{		
			// Если не загрузилось используем шрифт
			fonts[fontIndex].stringWidth( "0" );
			charWidth = fonts[fontIndex].stringWidth( "0" );

			barHeight = fonts[fontIndex].getHeight();
		}
	}

	public static boolean advanceStage(int result)
	{
		// Steps by result and wraps at both ends. Stage 0 always reports ready, so the loop ends
		// once langIndex reaches 0.
		while( !isStageReady(langIndex))
		{
			clearSprites();

			langIndex += result;
			if( langIndex >= levelTotal )
				langIndex = 0;

			if( langIndex < 0 )
				langIndex = levelTotal-1;
		}

		return true;
	}
	
	private static boolean isStageReady(int typeStage)
	{
		// Sprites are loaded before the check, and a failed stage clears them in advanceStage.
		for( int i = 0; i < levelLayouts[typeStage].length; i++ )
			loadSprite( 2, levelLayouts[typeStage][i]);

		boolean val1 = false;

		// Stages above 4 never report ready.
		switch( typeStage )
		{
			case 0:
			{
				val1 = true;
			}
			break;

			case 1:
			{
				if( spriteImages[0x20] != null )
					val1 = true;
			}
			break;
			
			case 2:
			{
				if( spriteImages[0x21] != null )
					if( spriteImages[0x22] != null )
						val1 = true;
			}
			break;

			case 3:
			{
				if( spriteImages[0x23] != null )
					val1 = true;
			}
			break;

			case 4:
			{
				if( spriteImages[0x25] != null )
					val1 = true;
			}
			break;
		} // switch( typeStage )

		return val1;
	}
	
	private static void loadSmallFont()
	{
		// Skipped when the font already has an image or is the default font.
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
			// buttonWidth is half the image width, and the timer below uses the full width again.
			buttonWidth		= buttonImage.getWidth() >> 0x01;
			bottomMargin	= buttonImage.getHeight();
		}
		else
		{
			buttonWidth		= bottomMargin = defaultFontHeight;
		}

		footTimer = updateTimer(footTimer, screenWidth >> 0x04, (buttonWidth << 0x01), 5-1, 11-1, true);
	}

	private static void loadGame(boolean result)
	{
		splashImage = null;

		releaseEntity();
		
		frameImage = null;
		overlayImage = null;

		effectImages = null;
		extraImages = null;

		// Counts the 19 progress(1) calls in this method plus stageTable[2].length - 1.
		int j36 = (1+18)+((stageTable[2].length - 1));	// Прогрессия

		if( fastLoad )
		{
			menuMode = 5;

			MathUtil.startProgress( j36, 0, bottomY, screenWidth, 2, textTable[0][0x06] );
		}
		else
			showLoading(j36);

		MathUtil.progress( 1 );

		loadFrameImages(2,true);

		MathUtil.progress( 1 );

		// Высота игровой линии
		switch( layoutMode )
		{
			case 0:
				// Example: at a height of 320 in layout 0, the line is at 160 + 80 - 5 = 235.
				hudY = centerY2 + (screenHeight >> 2) - 5;
			break;

			case 1:
				hudY = centerY2 + (screenHeight >> 4);
			break;

			case 3:
				hudY = centerY2;
			break;

			default:
				hudY = centerY2 - (screenHeight >> 4);
			break;
		}

		// Поправки для отдельных разрешений экрана
		if( screenWidth == 320 && screenHeight == 240 )
			hudY = centerY2 + (screenHeight >> 3);
		
		if( screenWidth == 220 && screenHeight == 176 )
			hudY = centerY2 + (screenHeight >> 3);

		if( screenWidth == 640 && screenHeight == 360 )
			hudY = centerY2 + (screenHeight >> 2);

		// Placed after the per-resolution overrides so centerY, divA and divB follow the final
		// hudY.
		centerY = hudY - boxWidth;

		// Example: with height 320, centerY 200 and centerX 120, divA is 120*120/120 = 120 and
		// divB is 200*200/120 = 333.
		divA = (screenHeight - centerY);

		divA *= divA;

		divA/=centerX;

		divB = centerY;

		divB *= divB;

		divB/=centerX;

		setSlotPreset(18);

		MathUtil.progress( 1 );

		loadClouds();

		MathUtil.progress( 1 );

		// Результат не используется
		if( sideCount != 0 )
			MathUtil.random( 0, sideCount-1 );

		loadNumberedImage( ((result) ? (currentLevel) : (1)) );

		initCloudLayout();

		MathUtil.progress( 1 );

		loadSmallFont();

		MathUtil.progress( 1 );

		loadFoot();

		MathUtil.progress( 1 );

		loadImageFont();

		MathUtil.progress( 1 );

		loadTutorImage();

		MathUtil.progress( 1 );

		loadCursorImage();

		MathUtil.progress( 1 );

		loadItemImages();

		MathUtil.progress( 1 );

		loadSoftImages();

		MathUtil.progress( 1 );

		loadLineImage();

		MathUtil.progress( 1 );

		loadFrameImages(2,false);

		MathUtil.progress( 1 );

		releaseImages();

		advanceStage(1);

		MathUtil.progress( 1 );

		loadHud();

		MathUtil.progress( 1 );

		loadIconImages();

		MathUtil.progress( 1 );

		loadButtons(true);

		MathUtil.progress( 1 );

		loadFoot();

		MathUtil.progress( 1 );

		MathUtil.finishLoading();

		stopEffects();

		if( randomizeStart )
		{
			// The cursor is picked within cursorMin..cursorMax before handleTouchInput uses it.
			cursorSaved = MathUtil.random( cursorMin, cursorMax );

			handleTouchInput();
		}

		menuMode = 0x02;

		if( !fastLoad )
		{
			long _timeNow = System.currentTimeMillis();
			// Время минимальное
			sleepRemaining( _timeNow + 1000, _timeNow );
		}

		System.out.println("game loaded!");
	}

} // public final class GameScreen extends BaseCanvas
