/*
 * Runs a MIDP game canvas that owns the game loop, the screen state machine, key handling and all
 * menu and text drawing. The constructor sets the screen size, fonts, configuration, images and
 * audio. It then picks the language or sound prompt as the first state and starts a thread whose
 * loop updates the current level or menu, requests a repaint, waits for paint to finish and paces
 * the frame. GameConfig.state decides both what render draws and how keyPressed reacts, and every
 * transition goes through changeState, which resolves the back and resume pseudo states and
 * records the previous state. The level, stage and menus live in static fields shared with other
 * game classes, and the loading routines null them before building the next stage.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The same object is both the canvas the display paints and the body of gameThread; run and paint
 * coordinate through isPainting and repaintInvoked.
 */
public final class GameScreen extends GameCanvas implements Runnable
{ 
    private static final int STATE_GAME = 0;
    /**
     * The values 1 to 4 equal title and game menu indices, so keyPressed passes menuIndex straight
     * to changeState to open the high score, sound, help and about screens.
     */
    private static final int STATE_HIGHSCORE = 1;
    private static final int STATE_SOUND = 2;
    private static final int STATE_HELP = 3;
    private static final int STATE_ABOUT = 4;
    private static final int STATE_LOGO = 10;
    private static final int STATE_TITLE = 15;
    private static final int STATE_INTRO = 99;
    // redirected to the title menu or the in-game menu, whichever was shown before
    private static final int STATE_BACK = 124;
    static final int STATE_GAMEMENU = 125;
    private static final int STATE_LEVELCLEAR = 126;
    // redirected to whichever of the menu screens is still alive, else the game
    private static final int STATE_RESUME = 127;
    private static final int STATE_GAMEOVER = 128;
    static final int STATE_MENU = 129;
    static final int STATE_PAUSE = 130;
    private static final int STATE_CREDIT = 131;
    private static final int STATE_OPTION = 234;
    private static final int STATE_SPLASH = 555;
    private static final int STATE_SOUND_QUERY = 556;
    private static final int STATE_LANG = 557;

    public Thread gameThread;
	/**
	 * These are static so other game classes can reach the level, stage, images, audio and midlet;
	 * loadStage, startLoading and startRound replace or null them.
	 */
	public static LevelData levels=new LevelData();
	public static GameConfig config;
	public static StageView stage;
	public static AudioPlayer audio;
	public static GameImages images;
	public static TimeRiderII midlet;
	private static Image background;
	public static GameLevel level;
	private static TitleMenu menu;
	private static PauseMenu pauseMenu;

    /**
     * Track that the sound screen plays when music is switched back on; playTrack may rewrite it
     * to 7.
     */
    public int musicMode;
    /**
     * Counts run loop iterations and wraps from 999 back to 0; renderLogo and the name entry
     * cursor use it to blink.
     */
    private int logicTimer=0;
    private int screenWidth;
    private int gameHeight;
    private int screenHeight;
    /**
     * Ticks left on the splash and logo screens. Each tick sleeps 100 ms in run, so each screen
     * lasts at least about a second; the count is refilled to 10 when the splash ends.
     */
    private int timeoutTimer=10;
    private long deltaTime;

    /**
     * While true, render shows the on-screen keyboard and keyPressed handles only keyboard keys,
     * whatever the current state is.
     */
    private boolean nameEntry = false;
	/**
	 * After a score is saved, 0 returns to the title and 1 ends the application.
	 */
	private int mKeyboardType = 0;
	/**
	 * Index 0 is the column and index 1 the row in KEYBOARD_CHAR.
	 */
	private int[] mCursorPos = new int[2];
	private String mName = "";
	/**
	 * Four rows of seven characters; renderTextInput lays them out and keyPressed moves the cursor
	 * within these bounds.
	 */
	private String[][] KEYBOARD_CHAR =
	{
	  {"A","B","C","D","E","F","G"},
	  {"H","I","J","K","L","M","N"},
	  {"O","P","Q","R","S","T","U"},
	  {"V","W","X","Y","Z","."," "}
	};

	/**
	 * Set by the first key on the credits screen so the credits track is started only once.
	 */
	private byte initStep = 0;
	private int creditPos=0;
	private static int[] loadArgs;
	private Image menuBackground=null;
	private byte introStep=0;
	private String[] text;
	private int scrollPos=-80;
	/**
	 * startLoading sets it to 0, and a key on the level clear screen sets it to 2;
	 * renderLevelClear then loads the next stage.
	 */
	private static int result=0;
	/**
	 * While true, wrapText measures every character as font67_ttw pixels instead of asking the
	 * system font.
	 */
	public static boolean FIXED_WIDTH =true;

	private static Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	public static int DT_HCENTER = Graphics.HCENTER | Graphics.TOP;
	public static int DT_LEFT = Graphics.LEFT | Graphics.TOP;
	public static int DT_RIGHT = Graphics.RIGHT | Graphics.TOP;
	/**
	 * While positive, paint draws one frame of the corner fade instead of the screen and counts it
	 * down by one.
	 */
	public static int fadeout = 0;
    /**
     * Handshake with run: render sets isPainting, paint clears it, and run waits until it is
     * clear; repaintInvoked, set by startRound and enterState, ends that wait.
     */
    public boolean repaintInvoked = false;
	public boolean isPainting = false;
    /**
     * Two font sheets, indexed by the colour argument that drawText passes on to drawString.
     */
    public static Image[] fontImages = new Image[2];
	/**
	 * The tt sizes are the fixed 6 by 9 layout metrics used for line spacing and wrap width;
	 * initCanvas recomputes the w and h cell sizes from the font sheet.
	 */
	public static int font67_ttw=6;
	public static int font67_tth=9;
	public static int font67_w=6;
	public static int font67_h=9;
	/**
	 * The row and column of each entry give that glyph's cell in the font sheet; loadFontSettings
	 * can overwrite rows from the settings file.
	 */
	public static String[][] font67_p = 
        {
            {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"," "," "},
            {"0","1","2","3","4","5","6","7","8","9",".",":",",","'","/","-","*"," "," "," "," ","!","?","@"," "," "," "," "," "},
            {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"," "," "," "}
        };

    /**
     * Order matters: initCanvas sets the GameConfig screen sizes before they are copied, images
     * and audio exist before prepareGame, and the thread starts only after running is set and the
     * canvas is current.
     */
    public GameScreen(TimeRiderII midletRef, Display displayRef, GameImages imageLoader)
        throws IOException
    {
        super(false);
		midlet = midletRef;

        initCanvas();
		config = new GameConfig();

        screenWidth=GameConfig.screenWidth;
        gameHeight=GameConfig.gameHeight;
        screenHeight=GameConfig.screenHeight;

		if(midletRef.hasHighScoreTable())
		{
			config.highScores=midletRef.loadHighScores();
			// The parsed value is dropped; this throws NumberFormatException out of the
			// constructor if the first entry's score field is not a decimal integer.
			Integer.parseInt( config.highScores[0][1] );
		}

        images=imageLoader;
        imageLoader.loadEtcImages();
		audio = new AudioPlayer();
        imageLoader.loadItemImages();

		midletRef.prepareGame();

		// A language of 0 means none is chosen yet; 1, which the language screen lists as English,
		// is set while that screen waits for a key.
		if(GameConfig.language==0)
		{
			GameConfig.language=1;
			changeState(STATE_LANG);
		}
		else {
			config.setLanguage( GameConfig.language );
			changeState(STATE_SOUND_QUERY);
		}
        
        displayRef.setCurrent(this);
        
        GameConfig.running=true;

        gameThread=new Thread(this);
        gameThread.start();
    }

	/**
	 * Both answers of the sound prompt end here. musicMode 2 is stored even when music was
	 * declined, so switching music on later in the sound screen plays track 2.
	 */
	private void endSoundQuestion()
	{
		changeState(STATE_SPLASH);
		musicMode=2;
		playTrack(2,true);
	}


    public final void run()
    { 
		long startTime=System.currentTimeMillis();
    	while( GameConfig.running )
        { 
			// Each iteration holds the canvas monitor for the whole frame, so other code
			// synchronized on this object waits until the frame is done.
			synchronized(this)
			{
            try
            {
                logicTimer++;
                if( logicTimer>=1000 )
                    logicTimer=0;

                // Only the game, title list menu and pause menu have per-frame logic; every other
                // state is driven by keys and paint alone.
                if( GameConfig.state == STATE_GAME )
                {
                    doRun();
                }
				else if( GameConfig.state == STATE_MENU )
				{
                    doListMenu();
				}
				else if( GameConfig.state == STATE_PAUSE )
                {
                    doMenu();
                }
				// Runs in the same iteration as the dispatch above. Splash counts down to the
				// logo, refilling the timer, and the logo counts down to the title.
				if( GameConfig.state==STATE_SPLASH )
				{
					if( timeoutTimer>0 )
					{
						try { Thread.sleep(100); } catch(Exception e) {}
						timeoutTimer--;
					}
					else
					{
						changeState(STATE_LOGO);
						timeoutTimer=10;
					}
				}
				else if( GameConfig.state==STATE_LOGO )
				{
					if( timeoutTimer>0 )
					{
						try { Thread.sleep(100); } catch(Exception e) {}
						timeoutTimer--;
					}
					else
					{
						changeState(STATE_TITLE);
					}
				}
                // serviceRepaints makes paint run now; the loop below then waits until paint has
                // cleared isPainting, or until repaintInvoked forces it clear.
                repaint();
                serviceRepaints();
                while(isPainting)
                {
                    if( repaintInvoked )
                    {
                        repaintInvoked = false;
                        isPainting = false;
                    }
                    Thread.yield();
                }

	            // Pads the frame to frameInterval: with a 50 ms interval and 30 ms of work since
	            // startTime, it sleeps 20 ms, and with 60 ms of work it does not sleep.
	            deltaTime = (System.currentTimeMillis() - startTime);
				int frameInterval = GameConfig.frameInterval;
				if( deltaTime < frameInterval )
				{
					try
					{
						Thread.sleep(frameInterval-deltaTime);
					}
					catch( InterruptedException ie ) {}
				}

				final long currentTime = System.currentTimeMillis();
				// A frame start more than 2 seconds after the previous one, such as after a stage
				// load, clears held input: every input state except 11 is reset to 0.
				if( (currentTime-startTime) > 2000 )
				{
					if( GameConfig.state==STATE_GAME )
					{
						if( level != null && level.input.state!=11 )
							level.input.state=0;
					} else if( GameConfig.state==STATE_MENU || GameConfig.state==STATE_PAUSE )
					{
						if( menu != null && TitleMenu.input.state!=11 )
							TitleMenu.input.state=0;
						if( pauseMenu != null && PauseMenu.input.state!=11 )
							PauseMenu.input.state=0;
					}

				}
				startTime = currentTime;
            }
            catch(Exception e)
            { 
				// Restarting the clock and clearing isPainting keep the next iteration from
				// waiting on a paint that never finished.
				startTime = System.currentTimeMillis();
				isPainting=false;
				repaint();
				serviceRepaints();
				System.out.println( "time out err:"+e );
            }
			}
        }
    }


	/**
	 * Only stages 1 to 5 are updated; stage must be non-null then, while level is checked.
	 */
	private void doRun()
    {
		if( GameConfig.stageNumber == 1 || GameConfig.stageNumber == 2 || GameConfig.stageNumber == 3 || GameConfig.stageNumber == 4 || GameConfig.stageNumber == 5 )
		{
			stage.update();

			if( level != null) level.update();
		}
    }

	/**
	 * Resets the cursor and the typed name and switches keyPressed and render over to the
	 * keyboard.
	 */
	private void startTextInput(int keyboard)
	{
		mCursorPos[0]=0; mCursorPos[1]=0;
		mName="";
		mKeyboardType=keyboard;
		nameEntry=true;
	}

	/**
	 * Saves the name, score and stage, then reloads the table so the high score screen shows the
	 * new entry.
	 */
	private void submitScore()
	{
		nameEntry=false;
		
		// Field order is name, score, stage, which matches the columns renderHighScores reads as
		// 0, 1 and 2.
		String[] saveData={mName, ""+GameConfig.score, ""+GameConfig.stageNumber};
		midlet.saveHighScore(saveData);
		config.highScores=midlet.loadHighScores();

		Integer.parseInt(config.highScores[0][1]);
		System.out.println( saveData[0]+"-"+saveData[1]+"-"+saveData[2]+"."+config.highScores[0][1] );
		
		// A keyboard type other than 0 or 1 saves the score and leaves the state unchanged.
		if( mKeyboardType==0 )
		{
	        changeState(STATE_TITLE);
			return;
		}
		if( mKeyboardType==1 )
		{
			midlet.destroyApp(false);
		}
	}

    private void doListMenu()
	{
		if( menu!=null) menu.update();
	}

    private void doMenu()
	{
		if( pauseMenu!=null) pauseMenu.update();
	}

	/**
	 * Returns at once while a previous render is still marked as painting, so two paints do not
	 * draw over each other; paint clears the flag after this returns. Name entry and the message
	 * overlay take priority over the state.
	 */
	public final void render( final Graphics g )
	{
		if( isPainting )
			return;
		isPainting = true; 

        if( nameEntry )
		{
			// drawBackgroundRes draws only while redraw is set, so setting it here repaints the
			// keyboard background on every frame.
			GameConfig.redraw=true;
			drawBackgroundRes(g);
			renderTextInput(g);
			return;
		}
		if( GameConfig.messageActive )
		{
			drawBackgroundRes(g);
            renderMessage(g);
			return;
		}
		try
		{
			switch( GameConfig.state )
			{ 
			case STATE_GAME:
				renderGame(g);
				break;
			case STATE_HIGHSCORE:
	            drawBackgroundRes(g);
                renderHighScores(g);
    	        renderRightSoftKey(g);
				break;
			case STATE_SOUND:
				drawBackgroundRes(g);
				renderToggle(g);
    	    	renderRightSoftKey(g);
				break;
			case STATE_HELP:
				drawBackgroundRes(g);
				renderHelp(g);
    	    	renderSoftKeyPair(g);
				break;
			case STATE_ABOUT:
				drawBackgroundRes(g);
				renderAbout(g);
    	    	renderRightSoftKey(g);
				break;
			case STATE_LOGO:
				renderLogo(g);
				break;
			case STATE_TITLE:
				renderMainMenu(g);
				break;
			case STATE_INTRO:
				renderIntro(g);
				break;
			case STATE_GAMEMENU:
				renderGameMenu(g);
				break;
			// These three screens release the sprites on every paint, not just on entry.
			case STATE_LEVELCLEAR:
				images.unloadSprites();
				renderLevelClear(g);
				break;
			case STATE_GAMEOVER:
				images.unloadSprites();
				renderResults(g);
				break;
			case STATE_MENU:
				renderOverlay(g,0);
				break;
			case STATE_PAUSE:
				renderOverlay(g,1);
				break;
			case STATE_CREDIT:
				images.unloadSprites();
				renderCredits(g);
				break;
			case STATE_OPTION:
				renderOptionsMenu(g);
				break;
			case STATE_SPLASH:
				renderSplash(g);
				break;
			case STATE_SOUND_QUERY:
				renderSoundQuestion(g);
				break;
			case STATE_LANG:
				renderLanguageSelect(g);
				break;
			default:
				break;
			}
		}
		catch(Exception e)
		{
			System.out.println( "render err:"+e+"."+GameConfig.state );
		}
    }

	/**
	 * Column x sits at screenWidth*(3+x)/12, so at a width of 240 the seven columns are at 60, 80,
	 * up to 180. Row y sits two text lines plus y further below the typed name, which is at a
	 * quarter of the height.
	 */
	private void renderTextInput(Graphics g)
	{
	  final int h = font.getHeight();

	  drawText(g, 1, mName+" ", screenWidth/2, screenHeight/4, DT_HCENTER,false );

	  String str;
    for( int y=0; y<KEYBOARD_CHAR.length; y++ )
    {
      for( int x=0; x<KEYBOARD_CHAR[0].length; x++ )
      {
        str="";

		// The selected key shows as an underscore on even frames, so it blinks as logicTimer
		// advances.
		if( (x==mCursorPos[0])&&(y==mCursorPos[1])&&(logicTimer % 2 == 0) )
			str+="_ ";
		else
			str +=KEYBOARD_CHAR[y][x]+" ";

        final int xx = screenWidth*(3+x)/(KEYBOARD_CHAR[0].length+5);
        final int yy = screenHeight/4+(h+3)*(y+2);

        drawText(g, 1,str, xx, yy, DT_HCENTER,false );
      }
    }
	renderBottomBarAlt(g);
	}

       /**
        * Draws only once per redraw; dismissing or accepting the message in keyPressed sets redraw
        * again.
        */
       private void renderMessage(Graphics g)
	   {
		if( GameConfig.redraw )
		{
			text = wrapText(config.uiStrings[8],screenWidth*3/4,true);
			for( int textID=0;textID<text.length;textID++)
			{
				drawText( g, 0, text[textID], screenWidth/2, gameHeight/2 + (textID*font67_tth), DT_HCENTER,false );
			}
			renderSoftKeys(g);
			GameConfig.redraw=false;
		}
	}

	/**
	 * creditPos starts at -80, so line ri lands at y = 80 + ri*14 + 80, meaning 160 for the first
	 * line and 174 for the second.
	 */
	private void renderCredits(Graphics g)
	{
		if( GameConfig.redraw )
		{
			creditPos=-80;
	    	text = wrapText(config.creditsText,screenWidth*4/5,true);

			g.setColor(0);
			g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
			for( int ri=0;ri<text.length; ri++ )
			{
				drawText( g, 0, text[ri], screenWidth/10, 80 + ri*(font67_tth+5) - creditPos, DT_LEFT,false );
			}
			g.drawImage( images.creditsImage, GameConfig.screenWidth/2, (GameConfig.screenHeight-160)/6, DT_HCENTER );

    		renderBottomRightKey(g);
			GameConfig.redraw=false;
		}
	}

	/**
	 * Drawn on every frame with fixed text, because no language strings are loaded yet.
	 */
	private void renderLanguageSelect(Graphics g)
	{
		g.setColor(0);
		g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
		drawText( g, 0, "LANGUAGE", GameConfig.screenWidth/2, 4, DT_HCENTER,false );
		drawText( g, 0, "1.English", GameConfig.screenWidth/2, GameConfig.screenHeight/2-32, DT_HCENTER,false );
		drawText( g, 0, "2.German", GameConfig.screenWidth/2, GameConfig.screenHeight/2-16, DT_HCENTER,false );
	}

	private void renderSoundQuestion(Graphics g)
	{
		g.setColor(0);
		g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );
		drawText( g, 0, GameConfig.labels[0]+"?", GameConfig.screenWidth/2, GameConfig.screenHeight/2, DT_HCENTER,false );
		renderSoftKeys(g);
	}

	/**
	 * A bottom bar one font height plus 4 pixels tall with a label at each end; the four bar
	 * methods below differ only in which labels they draw.
	 */
	private void renderSoftKeys( final Graphics g )
	{
		g.setColor(55, 35, 25);
		int h=font.getHeight();
		g.fillRect( 0, GameConfig.screenHeight-h-4, GameConfig.screenWidth, h+4 );
		drawText( g, 0, config.uiStrings[0], 0, GameConfig.screenHeight-h-2, DT_LEFT,false );
		drawText( g, 0, config.uiStrings[1], GameConfig.screenWidth, GameConfig.screenHeight-h-2, DT_RIGHT,false );
	}

	private void renderBottomBarAlt( final Graphics g )
	{
		g.setColor(55, 35, 25);
		int h=font.getHeight();
		g.fillRect( 0, GameConfig.screenHeight-h-4, GameConfig.screenWidth, h+4 );
		drawText( g, 0, config.uiStrings[12], 0, GameConfig.screenHeight-h-2, DT_LEFT,false );
		drawText( g, 0, config.uiStrings[11], GameConfig.screenWidth, GameConfig.screenHeight-h-2, DT_RIGHT,false );
	}

	private void renderRightSoftKey( final Graphics g )
	{
		g.setColor(55, 35, 25);
		int h=font.getHeight();

		g.fillRect( 0, GameConfig.screenHeight-h-4, GameConfig.screenWidth, h+4 );
		drawText( g, 0, config.uiStrings[5], GameConfig.screenWidth, GameConfig.screenHeight-h-2, DT_RIGHT,false );
	}

	private void renderSoftKeyPair( final Graphics g )
	{
		g.setColor(55, 35, 25);
		int h=font.getHeight();

		g.fillRect( 0, GameConfig.screenHeight-h-4, GameConfig.screenWidth, h+4 );
		drawText( g, 0, config.uiStrings[4], 0, GameConfig.screenHeight-h-2, DT_LEFT,false );
		drawText( g, 0, config.uiStrings[5], GameConfig.screenWidth, GameConfig.screenHeight-h-2, DT_RIGHT,false );
	}

	private void renderBottomRightKey( final Graphics g )
	{
		g.setColor(55, 35, 25);
		int h=font.getHeight();
		g.fillRect( 0, GameConfig.screenHeight-h-4, GameConfig.screenWidth, h+4 );
		GameScreen.drawText( g, 0, config.bottomRightText, screenWidth-3, screenHeight-h-2, DT_RIGHT,false );
	}
	
	/**
	 * Centred on a white background; run moves on to the logo after the timer, and any key skips
	 * ahead at once.
	 */
	private void renderSplash(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage( images.splashImage, screenWidth/2, screenHeight/2, Graphics.VCENTER|Graphics.HCENTER );
	}

    /**
     * Repeats are only logged, so holding a key acts as one press.
     */
    public final void keyRepeated( int keyCode )
    { 
		System.out.println("repeated");
    }

    /**
     * Dispatch order is the '#' debug toggle, then name entry, then the message overlay, then the
     * current state. Name entry and the overlay both return, so no state handler sees keys while
     * they are active.
     */
    public final void keyPressed( int keyCode )
    { 
		// The toggle runs before any other handling, so '#' also flips debugMode when it submits a
		// name or dismisses the message.
		if(GameConfig.inputLocked == 0 && keyCode == '#'){
			if(GameConfig.debugMode == 0)GameConfig.debugMode = 1;
			else GameConfig.debugMode = 0;
		}
	
	if( nameEntry )
	{
	  // mCursorPos[0] is the column and [1] the row.
	  int columns = KEYBOARD_CHAR[0].length,rows = KEYBOARD_CHAR.length;
	  
	  // Arrow moves clamp at the keyboard edges and do not wrap.
	  if( keyCode == -3 )
	  {
		if( mCursorPos[0]>0 )
		mCursorPos[0]--;
		return;
	  }
	  else if( keyCode == -4 )
	  {
		if( mCursorPos[0]<columns-1 )
		mCursorPos[0]++;
		return;
	  }
	  else if( keyCode == -1 )
	  {
		if(mCursorPos[1]>0) 
		mCursorPos[1]--;
		return;
	  }
	  else if( keyCode == -2 )
	  {
		if(mCursorPos[1]<rows-1)
		mCursorPos[1]++;
		return;
	  }
	  else if( keyCode == -5 )
	  {
		// The key under the cursor is appended only while the name is shorter than 4 characters.
		if(mName.length() < 4) mName+=KEYBOARD_CHAR[mCursorPos[1]][mCursorPos[0]];
		return;
	  }
	  else if( keyCode == -6 || keyCode == '*')
	  {
		if(mName.length() > 0) mName = mName.substring(0,mName.length()-1);
		return;
	  }
	  else if( keyCode == -7 || keyCode == '#')
	  {
		submitScore();
	  }
	  return;
	}
	
	if( GameConfig.messageActive )
	{
		if( keyCode == -6 || keyCode == '*')
		{
			// From the in-game menu this opens name entry with keyboard type 1, so the score is
			// saved before the application ends; from anywhere else the application ends at once.
			if( GameConfig.state==STATE_GAMEMENU )
			{
				startTextInput(1);
			}
			else
			{
				midlet.destroyApp(false);
			}
			GameConfig.redraw=true;
		}
		else if( keyCode == -7 || keyCode == '#' )
		{
			GameConfig.messageActive=false;
			GameConfig.redraw=true;
		}
		return;
	}

    switch(GameConfig.state)
    { 
	case STATE_GAME:
	{
        level.keyPressed(keyCode);

        // Sends the game to the level clear screen; the next key there loads stageNumber%10+1, so
        // from stage 2 this leads to stage 3.
        if(GameConfig.inputLocked == 0 && keyCode == '1') startLoading(GameConfig.stageNumber);
		break;
	}
    case STATE_HIGHSCORE:
        if((keyCode == -7) || keyCode == '#')
        {
		    // menuIndex is set to this screen's menu entry so the highlight returns to it after
		    // going back.
		    GameConfig.menuIndex=1;
		    changeState(STATE_BACK);
        }
		break;
	case STATE_SOUND:
		if((keyCode == -7) || keyCode == '#')
		{
			GameConfig.subIndex=0;
			GameConfig.menuIndex=2;
			changeState(STATE_BACK);
		}
		else if( keyCode == -5 || keyCode == '5' )
		{
			GameConfig.musicEnabled = !GameConfig.musicEnabled;
			if( GameConfig.musicEnabled )
				playTrack(musicMode, true);
			else
				stopMusic();
			GameConfig.redraw=true;
		}
		break;
	case STATE_HELP:
	{
		if((keyCode == -7) || keyCode == '#')
		{
			changeState(STATE_BACK);
		}
		else if( keyCode == -6 || keyCode == '*' )
		{
			// Switches between the help text and the item grid and moves the selection back to the
			// first item.
			if( GameConfig.subIndex == 0 ) GameConfig.subIndex = 1;
			else GameConfig.subIndex = 0;
			GameConfig.itemIndex = 0;
			GameConfig.redraw=true;
			return;
		}
		if( GameConfig.subIndex == 1 )
		{
			// Up and down move by a row of five and wrap, for example index 2 minus 5 gives -3,
			// plus 10 gives 7; left and right step by one and wrap between 0 and 9.
			if( keyCode == -1 || keyCode == '2' )
			{
				GameConfig.itemIndex -= 5;
				if( GameConfig.itemIndex < 0 ) GameConfig.itemIndex += 10;
			}
			else if( keyCode == -2 || keyCode == '8' )
			{
				GameConfig.itemIndex += 5;
				if( GameConfig.itemIndex > 9 ) GameConfig.itemIndex -= 10;
			}
			else if( keyCode == -3 || keyCode == '4' )
			{
				GameConfig.itemIndex--;
				if( GameConfig.itemIndex < 0 ) GameConfig.itemIndex = 9;
			}
			else if( keyCode == -4 || keyCode == '6' )
			{
				GameConfig.itemIndex++;
				if( GameConfig.itemIndex > 9 ) GameConfig.itemIndex = 0;
			}
			GameConfig.redraw=true;
		}
		break;
	}
	case STATE_ABOUT:
        if((keyCode == -7) || keyCode == '#')
        {
		    GameConfig.menuIndex=4;
		    changeState(STATE_BACK);
        }
		break;
	case 5:
		return;
	// Any key skips the rest of the logo countdown.
	case STATE_LOGO:
		changeState(STATE_TITLE);
		return;
	case STATE_TITLE:
	{
		// The selection wraps, so moving down from 5 gives 0 and moving up from 0 gives 5.
		if( keyCode == -2 || keyCode == '8' )
		{
			GameConfig.menuIndex++;
			if( GameConfig.menuIndex > 5 )
				GameConfig.menuIndex = 0;
			else if( GameConfig.menuIndex < 0 )
				GameConfig.menuIndex = 5;
		}
		else if( keyCode == -1 || keyCode == '2' )
		{
			GameConfig.menuIndex--;
			if( GameConfig.menuIndex > 5 )
				GameConfig.menuIndex = 0;
			else if( GameConfig.menuIndex < 0 )
				GameConfig.menuIndex = 5;
		}
		else if( keyCode == -5 || keyCode == '5' )
		{
			// Entry 0 starts a new game by clearing the score and opening the options screen;
			// entries 1 to 4 open the screen with the same state number.
			GameConfig.subIndex=0;
			if( GameConfig.menuIndex==0 )
			{
				GameConfig.score=0;
				changeState(STATE_OPTION);
			}
            else if( GameConfig.menuIndex>=1 && GameConfig.menuIndex<6 )
			{
				// Entry 5 shows the message overlay instead of changing state.
				if(GameConfig.menuIndex == 5){
					GameConfig.messageActive=true;
					GameConfig.redraw=true;
				}else{
					changeState(GameConfig.menuIndex);
				}
			}
		}
		GameConfig.redraw=true;
		break;
	}
    case STATE_INTRO:
	{
		// This key skips the intro: introState 2 makes renderIntro draw the loading screen and
		// then load stage 1.
		if( (keyCode == -7) )
		{
			GameConfig.introState = 2;
			introStep = 0;
			return;
		}

		if( GameConfig.introState == 1 )
		{
			if( introStep == 0 )
			{
				introStep = 1;
				return;
			}
			
			// introStep moves from 1 to 2 only when screenHeight equals 177; renderIntro draws the
			// scrolling text only while introStep is 0 or 1.
			if( introStep == 1 && screenHeight == 177 )
			{
				introStep = 2;
				return;
			}
		}

        break;
	}
	case STATE_GAMEMENU:
	{
		// Set before handling, so every key in this menu repaints it.
		GameConfig.redraw=true;

		if( keyCode == -2 || keyCode == '8' )
		{
			GameConfig.menuIndex++;
			if( GameConfig.menuIndex > 5 )
				GameConfig.menuIndex = 0;
			else if( GameConfig.menuIndex < 0 )
				GameConfig.menuIndex = 5;
		}
		else if( keyCode == -1 || keyCode == '2' )
		{
			GameConfig.menuIndex--;
			if( GameConfig.menuIndex > 5 )
				GameConfig.menuIndex = 0;
			else if( GameConfig.menuIndex < 0 )
				GameConfig.menuIndex = 5;
		}
		else if( keyCode == -5 || keyCode == '5' )
		{
			GameConfig.subIndex=0;
			// Entry 0 resumes; changeState resolves STATE_RESUME to whichever menu still exists,
			// or else the game.
			if( GameConfig.menuIndex==0 )
				changeState(STATE_RESUME);
            else if( GameConfig.menuIndex>=1 && GameConfig.menuIndex<6 )
			{
				if(GameConfig.menuIndex == 5){
					GameConfig.messageActive=true;
					GameConfig.redraw=true;
				}else{
					changeState(GameConfig.menuIndex);
				}
			}
		}
		break;
	}
	// Any key sets result to 2, and the next renderLevelClear loads the next stage.
	case STATE_LEVELCLEAR:
		GameConfig.redraw=true;
		result=2;
		return;
	case STATE_GAMEOVER:
		// Any key opens name entry with keyboard type 0, which returns to the title once the score
		// is saved.
		startTextInput(0);
		return;
	case STATE_MENU:
	{
		if( menu != null ) menu.keyPressed(keyCode);
        break;
	}
    case STATE_PAUSE:
        if( pauseMenu != null ) pauseMenu.keyPressed(keyCode);
		break;
	case STATE_CREDIT:
		if( initStep == 0 )
		{
			playTrack(2, true);
			initStep = 1;
		}
		if( keyCode == -7 )
		{
			initStep = 0;
			background = null;
			startTextInput(0);
			return;
		}
		break;
    case STATE_OPTION:
	{
		// Starting clears the game configuration and plays the intro with track 4.
		if( keyCode == -5 ){
			GameConfig.introState=0;
			config.reset();
			musicMode=4;
			playTrack(4,true);
			changeState(STATE_INTRO);
			return;
		}
		else if( keyCode == -1 ||  keyCode == '2' )
		{
			// The option cursor clamps between 0 and 2 and does not wrap.
			if(GameConfig.optionIndex > 0){
				GameConfig.optionIndex--;
			}
			GameConfig.redraw = true;
		}
		else if( keyCode == -2 || keyCode == '8' )
		{
			if(GameConfig.optionIndex < 2){
				GameConfig.optionIndex++;
			}
			GameConfig.redraw = true;
		}
        break;
	}
	case STATE_SPLASH:
		changeState(STATE_LOGO);
		return;
	case STATE_SOUND_QUERY:
	{
        // These keys turn music on and the keys below turn it off; both then continue to the
        // splash.
        if(( keyCode == -6) || (keyCode == '*') || keyCode == -5 )
        {
        	GameConfig.musicEnabled=true;
            endSoundQuestion();
        }
		else if( keyCode == -7 || keyCode == '#' )
		{
			GameConfig.musicEnabled = false;
			endSoundQuestion();
		}
		break;
	}
	case STATE_LANG:
        // Each choice stores the language, loads its strings into config and the midlet, then asks
        // about sound.
        if( keyCode == '1')
		{
            GameConfig.language=1;
            config.setLanguage( GameConfig.language );
			midlet.applyLanguage();

			changeState(STATE_SOUND_QUERY);
		}
		else if( keyCode == '2' )
		{
            GameConfig.language=2;
            config.setLanguage( GameConfig.language );
			midlet.applyLanguage();

			changeState(STATE_SOUND_QUERY);
		}
		break;
	default:
		break;
	}

    }

    /**
     * Forwards the release to whichever of the level, title menu or pause menu matches the state.
     */
    public final void keyReleased( int keyCode )
    {
		if( GameConfig.state == STATE_GAME )
		{
			if( level !=null ) level.keyReleased(keyCode);
		}
		else if( GameConfig.state == STATE_MENU )
		{
			if( menu !=null ) menu.keyReleased(keyCode);
		}
		else if( GameConfig.state == STATE_PAUSE )
		{
			if( pauseMenu !=null ) pauseMenu.keyReleased(keyCode);
		}

		// After every release, any input state other than 11 on the level and both menus is reset
		// to 0, whatever the current state.
		if( (level != null) && level.input.state!=11 )
			level.input.state=0;
		if( (menu != null) && TitleMenu.input.state!=11 )
			TitleMenu.input.state=0;
		if( (pauseMenu !=null) && PauseMenu.input.state!=11 )
			PauseMenu.input.state=0;
    }

    /**
     * Drops the level, stage and menus and releases sprites, then shows the level clear screen.
     * result is reset to 0 so only a fresh key press there starts the next load.
     */
    public final void startLoading( int levelIndex )
    {
		menu=null;
		pauseMenu=null;
		level=null;
		stage=null;
		images.unloadSprites();

		result=0;
		changeState(STATE_LEVELCLEAR);
		loadArgs = new int[5];
		loadArgs[0]=levelIndex;
    }

	/**
	 * STATE_BACK returns to the title if the title was the state left before the current one, else
	 * to the game menu. For example, title, then high scores, then back gives the title.
	 */
	public final void changeState(int stateTo)
	{
		if( stateTo == STATE_BACK )
		{
			if( GameConfig.previousState == STATE_TITLE )
			{
				stateTo=STATE_TITLE;
			}
			else
			{
				stateTo=STATE_GAMEMENU;
			}
		}
		if( stateTo == STATE_RESUME )
		{
			// A live title menu wins over a live pause menu; both restart track 4 before resuming.
			if( menu !=null )
			{
				musicMode=4;
				playTrack( 4, true );
				stateTo=STATE_MENU;
			} else if( pauseMenu != null )
			{
				musicMode=4;
				playTrack( 4, true );
				stateTo=STATE_PAUSE;
			}
			else
			{
				stateTo=STATE_GAME;
			}
		}

		// previousState records the state being left, which is what STATE_BACK inspects on the
		// next transition.
		GameConfig.previousState = GameConfig.state;
		GameConfig.state = stateTo;
		GameConfig.redraw = true;
	}

    /**
     * level must already be set, since its index is read to choose the music.
     */
    public final void startRound()
    {
		menu=null;
		pauseMenu=null;

		images.unloadDungeonImages();

		stage = new StageView(images);
		stage.init(GameConfig.stageNumber);
		
		images.loadCoreImages();

		// When currentIndex has run past the last entry, track 6 plays instead of the usual track
		// 3, and playTrack turns 3 into 7 on even stages.
		if( level.currentIndex == level.entries.length ){
			musicMode=6;
			playTrack(6,true);
		} else {
			musicMode=3;
			playTrack(3,true);
		}

        changeState(STATE_GAME);
		repaintInvoked=true;
    }

    /**
     * The state changes before the menu is built; run and keyPressed check the menu fields for
     * null, so a frame in between does nothing.
     */
    public final void enterState( int state )
    {
        changeState(state);

        if( state == STATE_MENU )
        { 
            menu = new TitleMenu(this,images);
        }
        else if( state == STATE_PAUSE )
        {
			pauseMenu=new PauseMenu(this,images);
			pauseMenu.init();
        }
		repaintInvoked=true;
    }

	/**
	 * Draws only while redraw is set. menu.png is loaded once into menuBackground and reused.
	 */
	private void drawBackgroundRes(Graphics g)
	{
		// When the image is shorter than the screen, the strip below it is filled black, starting
		// one row inside the image. For example, a 280-pixel image on a 320-pixel screen gives
		// yCut 40 and a fill from y 279 that is 42 pixels high.
		background=null;
		if( GameConfig.redraw )
		{
			try
			{ 
				if(menuBackground == null)
				{
					menuBackground = Image.createImage("/menu.png");
				}
				background=menuBackground;

				int yCut = GameConfig.screenHeight-background.getHeight();
				g.drawImage( background, 0, 0, DT_LEFT );

				if( yCut > 0 )
				{
					g.setColor(0);
					g.fillRect( 0, background.getHeight()-1, GameConfig.screenWidth, yCut+2 );
				}
			}
			catch(Exception e)
			{ 
				midlet.reportError(e+".create");
			}
			background=null;
		}
	}

	/**
	 * Clears every previous stage object and image before building the requested stage.
	 */
	public final void loadStage(int stageNo)
	{
		menu=null;
		pauseMenu=null;
		stage=null;
		level=null;
		images.unloadDungeonImages();
		images.unloadSprites();

		// Any stage number past 5 ends the game with track 5 and the credits.
		if( stageNo > 5 )
		{
			musicMode=5;
			playTrack(5,true);
			changeState(STATE_CREDIT);
			return;
		}

		GameConfig.stageNumber=stageNo;
		// Stage 1 loads its own image set, while stages 2 to 5 load the core images; each gets its
		// layout from the matching LevelData field.
		if( stageNo==1 )
		{
			images.loadGameImages( stageNo );
			level = new GameLevel(this,images,levels.stage1);
		}
		else if ( stageNo==2 )
		{
			images.loadCoreImages();
			level = new GameLevel(this,images,levels.stage2);
		}
		else if ( stageNo==3 )
		{
			images.loadCoreImages();
			level = new GameLevel(this,images,levels.stage3);
		}
		else if ( stageNo==4 )
		{
			images.loadCoreImages();
			level = new GameLevel(this,images,levels.stage4);
		}
		else if ( stageNo==5 )
		{
			images.loadCoreImages();
			level = new GameLevel(this,images,levels.stage5);
		}

        stage = new StageView(images);
		stage.init( stageNo );
		GameConfig.stageNumber=stageNo;

        changeState(STATE_GAME);
    }

	/**
	 * The lower picture alternates with logicTimer: frame A shows when the timer mod 5 is 0 or 3,
	 * and frame B on the other three ticks.
	 */
	public final void renderLogo(Graphics g)
	{
		try
		{
			g.drawImage( images.logoImage, screenWidth/2, 0, DT_HCENTER );

			if( logicTimer % 5 == 0 || logicTimer % 5 == 3 )
			{
				g.drawImage( images.logoBlinkA, screenWidth/2, screenHeight/4*3, Graphics.VCENTER|Graphics.HCENTER );
			}
			else
			{
				g.drawImage( images.logoBlinkB, screenWidth/2, screenHeight/4*3, Graphics.VCENTER|Graphics.HCENTER );
			}
		} catch(Exception e) {}
	}

	/**
	 * Releases the stage and sprites before switching, so the results screen runs without them.
	 */
	public final void showGameOver()
	{
		stage=null;
		images.unloadSprites();
		changeState(STATE_GAMEOVER);
	}

	/**
	 * The background is drawn only on redraw, while the title, score and hint are drawn on every
	 * frame over it.
	 */
	private void renderResults( final Graphics g )
	{
		if( GameConfig.redraw )
		{
			drawBackgroundRes(g);
			GameConfig.redraw=false;
		}
        drawText( g, 0, config.titleText, screenWidth/2, screenHeight/4+2*screenHeight/13, DT_HCENTER,false );
		drawText( g, 0, config.uiStrings[9]+": "+GameConfig.score, screenWidth/2, screenHeight/4+3*screenHeight/13, DT_HCENTER,false );
        drawText( g, 1, config.hintText, screenWidth/2, screenHeight/4+5*screenHeight/13, DT_HCENTER,false );
    }

	/**
	 * introState 0 reveals the title picture, 1 shows the story text under it, 2 draws the loading
	 * screen and becomes 3, and 3 loads stage 1 on the next paint.
	 */
	public final void renderIntro(Graphics g)
	{
		// Grows on every paint, even outside the reveal, and the reveal resets it to 1 when it
		// finishes.
		GameConfig.introRadius+=4;
		
		if( GameConfig.redraw && GameConfig.introState == 0 )
		{
			scrollPos=-80;
			text = wrapText(config.introText,GameConfig.screenWidth*4/5,true);

			g.setColor(0);
			g.fillRect( 0, 0, screenWidth, screenHeight );

			GameConfig.redraw=false;
		}

		// The loading text is painted in this call and the load happens in the next paint, so the
		// text is on screen before loadStage blocks.
		if( GameConfig.introState == 2 )
		{
			g.setColor(0);
			g.fillRect( 0, 0, screenWidth, 1 );

            g.fillRect( 0, images.titleImage.getHeight(), screenWidth, screenHeight-images.titleImage.getHeight() );
			g.setColor(0xFFFFFF);
			drawText( g, 0, config.loadingLabel+"...", screenWidth/2, screenHeight/3*2, DT_HCENTER ,false);
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			GameConfig.introState++;
			return;
		}
		if( GameConfig.introState > 1 )
		{
			g.setColor(0xFFFFFF);
			drawText( g, 0, config.loadingLabel+"...", screenWidth/2, screenHeight/3*2, DT_HCENTER ,false);
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

			loadStage( 1 );
			return;
		}

		if( GameConfig.introState == 1 )
		{
			if( GameConfig.redraw )
			{
				g.setColor(0);
				g.fillRect( 0, 0, screenWidth, screenHeight );

				if( introStep == 0 || introStep == 1 )
				{
					int drawTop=images.titleImage.getHeight();
					// hh is the total height of the wrapped text, checked against scrollPos to
					// decide when the text is finished.
					final int hh = font67_tth * text.length;
					scrollPos=-10;
					g.setClip( 0, drawTop, GameConfig.screenWidth, GameConfig.gameHeight );
					for( int ri=0;ri<text.length; ri++ )
					{
						drawText( g, 0, text[ri], screenWidth/10, drawTop - scrollPos + ri*(font67_tth+4), DT_LEFT ,false);
					}
					if( scrollPos >= hh )
					{
						GameConfig.introState = 2;
					}
				}

				g.setClip(0, 0, screenWidth, screenHeight);

                g.drawImage( images.titleImage, screenWidth/2, 0, DT_HCENTER );
				renderBottomRightKey(g);
				GameConfig.redraw=false;
			}
		}
		else
		{
			// the title picture opens as a growing square
			g.setClip( screenWidth/2-GameConfig.introRadius, (screenHeight-160)/6 + images.titleImage.getHeight()/2-GameConfig.introRadius, GameConfig.introRadius*2, GameConfig.introRadius*2 );
            g.drawImage( images.titleImage, screenWidth/2, 0, DT_HCENTER );

			// The square stops once its half-size reaches half the title width; for a
			// 200-pixel-wide title that is a radius of 100, reached after about 25 paints of 4
			// pixels each from 1.
			if( GameConfig.introRadius >= images.titleImage.getWidth()/2 )
			{
				GameConfig.introRadius=1;
				GameConfig.introState=1;
				GameConfig.redraw=true;
			}
		}
	}

	/**
	 * Draws the stage and then the level over it, but only for stages 1 to 5; both must be set
	 * then.
	 */
	private void renderGame(Graphics g)
	{
		if( GameConfig.stageNumber == 1 || GameConfig.stageNumber == 2 || GameConfig.stageNumber == 3 || GameConfig.stageNumber == 4 || GameConfig.stageNumber == 5 )
		{
			stage.render(g);
			level.render(g);
		}
	}

	/**
	 * Text is drawn on every frame over a background drawn only on redraw. Once a key sets result
	 * to 2, the next stage number is stageNumber%10+1, so stage 3 loads stage 4 and stage 5 asks
	 * for 6, which loadStage turns into the credits.
	 */
	public final void renderLevelClear(Graphics g)
	{
		if( GameConfig.redraw )
		{
			drawBackgroundRes(g);
			GameConfig.redraw=false;
		}
		drawText( g, 0, config.levelLabel+" "+GameConfig.stageNumber+" "+config.uiStrings[12], screenWidth/2, screenHeight/4+2*screenHeight/13, DT_HCENTER,false );
        drawText( g, 0, config.uiStrings[9]+": "+GameConfig.score, screenWidth/2, screenHeight/4+3*screenHeight/13, DT_HCENTER,false );
        drawText( g, 1, config.hintText,screenWidth/2, screenHeight/4+5*screenHeight/13, DT_HCENTER,false);

		if(result == 2){
			loadStage( GameConfig.stageNumber%10 +1 );
		}
    }

	/**
	 * Row i is centred at screenHeight/4 + i*screenHeight/13, so at a height of 320 the rows sit
	 * at 80, 104, 128 and so on. The selected row uses the first image of its pair with the select
	 * bar behind it.
	 */
	public final void renderMainMenu(Graphics g)
	{
		if( GameConfig.redraw )
		{
			drawBackgroundRes(g);
			GameConfig.redraw=false;
		}
        for( int i=0; i < GameConfig.menuItems.length; i++ )
        {
            if( i == GameConfig.menuIndex )
            {
				g.drawImage( images.menuImages[i][0], screenWidth/4, (screenHeight/4 + i*screenHeight/13 ), Graphics.LEFT|Graphics.VCENTER );
				g.drawImage( images.menuSelectBar, screenWidth/2, (screenHeight/4 + i*screenHeight/13 ), Graphics.VCENTER|Graphics.HCENTER );
            }
			else
			{
				g.drawImage( images.menuImages[i][1], screenWidth/4, (screenHeight/4 + i*screenHeight/13 ), Graphics.LEFT|Graphics.VCENTER );
			}
        }
	}

	/**
	 * Same layout as the title menu, except that row 0 uses image set 6 in place of set 0.
	 */
	public final void renderGameMenu(Graphics g)
	{
		if( GameConfig.redraw )
		{
			drawBackgroundRes(g);
			GameConfig.redraw=false;
		}
        for( int i=0; i < GameConfig.gameMenuItems.length; i++ )
        {
            if( i == GameConfig.menuIndex )
            {
				if(i == 0){
					g.drawImage( images.menuImages[6][0], screenWidth/4, (screenHeight/4 + i*screenHeight/13 ), Graphics.LEFT|Graphics.VCENTER );
				}else{
					g.drawImage( images.menuImages[i][0], screenWidth/4, (screenHeight/4 + i*screenHeight/13 ), Graphics.LEFT|Graphics.VCENTER );
				}
				g.drawImage( images.menuSelectBar, screenWidth/2, (screenHeight/4 + i*screenHeight/13 ), Graphics.VCENTER|Graphics.HCENTER );
            }
			else
			{
				if(i == 0){
					g.drawImage( images.menuImages[6][1], screenWidth/4, (screenHeight/4 + i*screenHeight/13 ), Graphics.LEFT|Graphics.VCENTER );
				}else{
					g.drawImage( images.menuImages[i][1], screenWidth/4, (screenHeight/4 + i*screenHeight/13 ), Graphics.LEFT|Graphics.VCENTER );
				}
			}
        }
	}

	/**
	 * Draws only on redraw: subIndex 0 shows the wrapped help text, and 1 shows a two-row grid of
	 * ten item pictures with the selected item's description.
	 */
	public final void renderHelp(Graphics g)
	{
		if( GameConfig.redraw )
		{
			if( GameConfig.subIndex == 0 )
			{
				text = wrapText(GameConfig.helpText,screenWidth*5/6,true);
				for( int ri=0; ri<text.length; ri++ )
				{
					drawText( g, 0, text[ri], GameConfig.screenWidth/10, GameConfig.gameHeight/5 + ri*(font67_tth+8), DT_LEFT, false );
				}
				GameConfig.redraw=false;
				return;
			}
			if( GameConfig.subIndex == 1 )
			{
				// With a width of 240, a cell is 240/2/5+2 = 26 pixels wide, so the five columns
				// start at x 60, 86, 112, 138 and 164, and the two rows are 20 pixels apart.
				int cellWidth = GameConfig.screenWidth/2/5+2;
				int imageIndex = 0;
				for( int item=0; item<10; item++ )
				{
					int row = item/5;
					int col = item%5;
					// grid slots show the item pictures in this order
					if( item == 0 ) imageIndex = 6;
					else if( item == 1 ) imageIndex = 0;
					else if( item == 2 ) imageIndex = 1;
					else if( item == 3 ) imageIndex = 2;
					else if( item == 4 ) imageIndex = 3;
					else if( item == 5 ) imageIndex = 5;
					else if( item == 6 ) imageIndex = 7;
					else if( item == 7 ) imageIndex = 9;
					else if( item == 8 ) imageIndex = 8;
					else if( item == 9 ) imageIndex = 10;
					g.drawImage( images.itemFrames[imageIndex], GameConfig.screenWidth/4 + cellWidth*col, GameConfig.screenHeight/4 + row*20, DT_LEFT );
				}
				try
				{
					// The cursor image is loaded from its resource on every grid redraw; if
					// loading fails, the grid is drawn without a cursor.
					g.drawImage( Image.createImage("/data/item_cap.png"), GameConfig.screenWidth/4 + cellWidth*(GameConfig.itemIndex%5),
						GameConfig.screenHeight/4 + GameConfig.itemIndex/5*20, DT_LEFT );
				}
				catch(Exception e) {}
				text = wrapText(GameConfig.itemDescriptions[GameConfig.itemIndex],screenWidth*3/5,true);
				for( int ri=0; ri<text.length; ri++ )
				{
					drawText( g, 0, text[ri], GameConfig.screenWidth/2, GameConfig.screenHeight/2 + 4 + ri*(font67_tth+8), DT_HCENTER, false );
				}
				GameConfig.redraw=false;
				return;
			}
		}
	}

	/**
	 * Draws the music label followed by label 2 when music is on and label 3 when it is off, on
	 * every frame.
	 */
	public final void renderToggle(Graphics g)
	{
		if( GameConfig.redraw )
		{
			GameConfig.redraw=false;
		}

		String opt="";
		if( GameConfig.musicEnabled )
		{
			opt += GameConfig.labels[0]+" ";
			opt += GameConfig.labels[2];
			drawText( g, 1, opt, screenWidth/2, screenHeight/3, DT_HCENTER ,false);
		}
		else
		{
			opt += GameConfig.labels[0]+" ";
			opt += GameConfig.labels[3];
			drawText( g, 1, opt, screenWidth/2, screenHeight/3, DT_HCENTER,false );
		}
	}

	/**
	 * The selected option gets colour 1, which drawText draws in yellow; the other options are
	 * drawn white.
	 */
	private void renderOptionsMenu(Graphics g)
	{
		if( GameConfig.redraw )
		{
			drawBackgroundRes(g);

			int color=0;
			drawText( g, 0, GameConfig.labels[4], screenWidth/2, screenHeight/4, DT_HCENTER,false );

			if( GameConfig.optionIndex == 0 )
			{
				color=1;
				g.setColor(0xFFFF00);
			}
			drawText( g, color, GameConfig.labels[5], screenWidth/2, screenHeight/4+screenHeight/10, DT_HCENTER,false );

			color=0;
			g.setColor( 0xFFFFFF );
			if( GameConfig.optionIndex == 1 )
			{
				color=1;
				g.setColor( 0xFFFF00 );
			}
			drawText( g, color, GameConfig.labels[6], screenWidth/2, screenHeight/4+2*screenHeight/10, DT_HCENTER,false );

			color=0;
			g.setColor( 0xFFFFFF );
			if( GameConfig.optionIndex == 2 )
			{
				color=1;
				g.setColor( 0xFFFF00 );
			}
			drawText( g, color, GameConfig.labels[7], screenWidth/2, screenHeight/4+3*screenHeight/10, DT_HCENTER,false );

			GameConfig.redraw=false;
		}
	}

    /**
     * Uses the bitmap font, so the anchors passed must be exactly the DT_ constants. Row y is
     * drawn at gameHeight/3 + (y+2)*15.
     */
    public final void renderHighScores(final Graphics g)
    {
    	if( GameConfig.redraw )
    	{
			drawText( g, 1, GameConfig.menuItems[1], screenWidth/2, screenHeight/4, DT_HCENTER, true);

			if(midlet.hasHighScoreTable())
			{
    	       	final int count=config.highScores.length;
            
				drawText( g, 1, config.rankHeader, screenWidth/3, screenHeight/3-5, DT_RIGHT, true);
				drawText( g, 1, config.levelLabel, screenWidth/2, screenHeight/3-5, DT_HCENTER, true);
				drawText( g, 1, config.uiStrings[9], screenWidth*2/3, screenHeight/3-5, DT_HCENTER, true);
			
	        	for(int y=0;y<count;y++){
	        		String name=config.highScores[y][0];
	        		// Short names are padded to 7 characters, so "ABC" gains four spaces.
	        		if(name.length()<7)
	        		{
	        			int space=7-name.length();
	        			for(int s=0;s<space;s++)
		        			name+=" ";
	        		}
	        		drawText( g, 0, ""+(y+1)+".", screenWidth/5, GameConfig.gameHeight/3+(y+2)*15, DT_HCENTER, true);
					drawText( g, 0, name, screenWidth/4, GameConfig.gameHeight/3+(y+2)*15, DT_LEFT, true);
	            	drawText( g, 0, config.highScores[y][2], screenWidth/2, GameConfig.gameHeight/3+(y+2)*15, DT_HCENTER, true);
		        	drawText( g, 0, config.highScores[y][1], screenWidth*2/3, GameConfig.gameHeight/3+(y+2)*15, DT_HCENTER, true);
				}
			}
			else {
				drawText( g, 0, config.uiStrings[10], screenWidth/2, screenHeight/3, DT_HCENTER, true);
			}

			GameConfig.redraw=false;
		}
	}

	/**
	 * Appends the MIDlet-Version property to the third wrapped line, so the about text must wrap
	 * to at least three lines.
	 */
	private void renderAbout(Graphics g)
	{
		if( GameConfig.redraw )
		{
			text = wrapText(config.aboutText,screenWidth*4/5,true);

			String version = midlet.getAppProperty("MIDlet-Version");
			text[2]+=" "+version;

			for( int ri=0; ri<text.length ; ri++ )
			{
				drawText( g, 0, text[ri], GameConfig.screenWidth/10, GameConfig.gameHeight/7 + ri*(font67_tth+5), DT_LEFT ,false);
			}

			GameConfig.redraw=false;
		}
	}

    /**
     * Type 0 draws the title list menu and 1 the pause menu; either is skipped while its field is
     * null.
     */
    private void renderOverlay(Graphics g,int type) 
	{
		if(type==0){
			if( menu != null ) menu.render( g );
		}else if(type == 1){
			if( pauseMenu != null ) pauseMenu.render( g );
		}
	}

	/**
	 * Track 3 becomes 7 on even stages, for example stage 2 or 4, and musicMode follows. The mode
	 * is stored even when music is off, so the sound screen can start it later.
	 */
	public final void playTrack(int track, boolean loop)
	{
		if(track ==3 && ((GameConfig.stageNumber % 2)==0)){
			musicMode=7;
			track=7;
		}
		if(GameConfig.musicEnabled)
		{
		    audio.playTrack( track, loop );
		}
	}

	public final void stopMusic()
	{
		audio.stop();
	}

    /**
     * Reads at most 1024 bytes, until the stream ends. A failure is logged, and font67_p keeps
     * whatever was written before it.
     */
    public final void loadFontSettings(String str)
    {
    	try
    	{
			byte[] settingRawData=new byte[1024];
			InputStream in=getClass().getResourceAsStream(str);
			int n=0, r;
			while( n<settingRawData.length && (r=in.read( settingRawData, n, settingRawData.length-n ))>0 )
				n+=r;
			// The whole buffer is decoded, so unused zero bytes become NUL characters, which trim
			// removes.
			str = decodeUtf8(settingRawData);
			str=str.trim();
			in.close();
			String[] data= new String[30];
			int row = 0;
			boolean flg = false;

			// text between a pair of '|' is one glyph row
			for(int i = 0;i < str.length();i++)
			{
				String tmp=str.substring(i,i+1);

				if(tmp.equals("|"))
				{
					if(flg ==true)
					{
						flg=false;
						row++;
					}else
					{
						flg=true;
					}
					continue;
				}
				if( flg ==true)
				{
					// the first append turns the empty slot into "null", removed below
					data[row]+=tmp;
				}
			}
			// Row i of the file replaces font67_p[i] from column 0 onward, one character per cell;
			// cells past the row's length keep their old glyphs.
			for(int i = 0;i < row;i++)
			{
				data[i] = data[i].substring(4,data[i].length());
				for(int j = 0;j < data[i].length();j++)
				{
					font67_p[i][j] = data[i].substring(j,j+1);
				}
			}
		}catch(Exception e){System.out.println( "setting file load err" );}
    }
    
    /**
     * Handles one-, two- and three-byte sequences. For example, the bytes C3 A4 give
     * ((0xC3&0x1F)<<6)|(0xA4&0x3F) = 192+36 = 228, which is 'ä'.
     */
    public final String decodeUtf8(byte[] bytes)
    {
        int len=bytes.length;
        char[] chars=new char[len];
        int mylen=0;
        for( int i = 0; i<len; i++)
        {
            int x=bytes[i]&0xFF;
            if( x>=0x80 )
            {
                if ( x < 0xE0 )
                {
                    x = ((x & 0x1F) << 6) | (bytes[++i] & 0x3F);
                }
                else
                {
                    x  = ((x  & 0x0F) << 12)      | ((bytes[++i] & 0x3F) << 6);
                    x |= (bytes[++i] & 0x3F);
                    // skip the byte order mark
                    if( x == 0xFEFF )
                        continue;
                }
            }
            chars[mylen++]=(char)x;
        }
        return new String(chars, 0, mylen);
    }

    /**
     * Splits on '%' and at width. Width is measured at 6 px per character while FIXED_WIDTH is set,
     * otherwise with the font chosen by fontIndex. Returns null if the text needs more than 60
     * lines.
     */
    public static final String[] wrapText(String stringData, int width,boolean horizontal)
	{
		// The chosen font is used only when FIXED_WIDTH is false; it is stored in the shared
		// static font field that the bar renderers also read for their height.
		if(GameConfig.fontIndex==0)font=GameConfig.smallFont;
		else if(GameConfig.fontIndex==1)font=GameConfig.mediumFont;
		else if(GameConfig.fontIndex==2)font=GameConfig.largeFont;
		else if(GameConfig.fontIndex==3)font=GameConfig.hugeFont;
        try
        {
	        String[] lines = new String[60];
	        int stCount=0;
	        String stTemp="";
	        String ch="";
	        String ch2="";
	        boolean flg =false;
	        boolean breakHere=false;
	
	        for(int i = 0;i < stringData.length();i++)
	        {
	        	flg=false;
	        	ch=stringData.substring(i,i+1);
	
	        	// '%' forces a line break
	        	if(ch.equals("%"))
	        	{
					lines[stCount] = stTemp;
					stTemp = "";
					stCount++;
	
					flg= true;
					continue;
				}else
				{
					stTemp +=ch;
				}
				if(flg == false)
	        	{
					// The width is the character count times font67_ttw, so 10 characters measure
					// 60 pixels.
					int charLen = (stTemp.length()*font67_ttw);
					if( !FIXED_WIDTH ) charLen=font.stringWidth(stTemp);

					// For width 192 (4/5 of 240) a line breaks when chars*6+20 > 182, which
					// happens at the 28th character. The last character of the string always
					// closes the final line.
					if( charLen+20 > width-(4+font67_ttw) || i==stringData.length() -1 )
					{
						breakHere=false;
						if(ch.equals("?")|| ch.equals("!")|| ch.equals(".")|| ch.equals(" ")|| i>=stringData.length() -1)
						{
							breakHere=true;
						}
	
						// A break at a letter is still kept when the next character is a space, so
						// the word stays whole.
						if(breakHere==false)
						{
							String ch3=stringData.substring(i+1,i+2);
							if(ch3.equals(" ")) breakHere = true;
						}
						// break inside a word: move back to the last space
						if(breakHere == false)
						{
							// Each character removed from the line moves i back by one, and
							// finding the space moves it forward again, so the cut word is read
							// again at the start of the next line.
							for(int j = stTemp.length()-1;j>-1;j--)
							{
								i--;
								ch2 = stTemp.substring(j,j+1);
								stTemp = stTemp.substring(0,j);
								if(ch2.equals(" "))
								{
									i++;
									j=0;
								}
							}
						}
	
						lines[stCount] = stTemp;
						stTemp = "";
						stCount++;
					}
				}
	        }
	        // The lines are trimmed, which drops the spaces left at breaks.
	        String[] stDataArray = new String[stCount];
	        for(int i = 0;i < stCount;i++)
	        {
	        	stDataArray[i]=lines[i].trim();
	        }
	    	return stDataArray;
	    }catch(Exception e)
	    {
	    	System.out.println("parse string err:"+e);
	    	return null;
	    }
	}

	/**
	 * With bitmapFont false, text is drawn in the system font, white or yellow for bColor 1. With
	 * true it uses the bitmap font, and dt must be exactly DT_HCENTER, DT_LEFT or DT_RIGHT, or
	 * nothing is drawn.
	 */
	public static final void drawText(
        Graphics g,int bColor, String mes, final int x, final int y, final int dt,boolean bitmapFont )
    {
        // Both branches use the GameConfig font chosen by fontIndex; with any other index, the
        // graphics context keeps its current font.
        if( !bitmapFont )
        {
	        g.setColor(255, 255, 255);
			if (bColor==1) g.setColor(255, 255, 00);
			if(GameConfig.fontIndex==0)g.setFont(GameConfig.smallFont);
			else if(GameConfig.fontIndex==1)g.setFont(GameConfig.mediumFont);
			else if(GameConfig.fontIndex==2)g.setFont(GameConfig.largeFont);
			else if(GameConfig.fontIndex==3)g.setFont(GameConfig.hugeFont);
	        g.drawString(mes,x,y,dt);
		}
		else
		{
			if( dt == DT_HCENTER ) {
				drawString(g,mes,x,y,1,0,bColor);
			}
			else if( dt == DT_LEFT ) {
				drawString(g,mes,x,y,0,0,bColor);
			}
			else if( dt == DT_RIGHT ) {
				drawString(g,mes,x,y,2,0,bColor);
			}
		}
    }

	/**
	 * All glyphs are font67_w wide, so the text width is size*font67_w plus spacing gaps. Centred
	 * "AB" at tx 120 with 6-pixel cells puts its glyphs at 114 and 120; right-aligned at 240, they
	 * go to 228 and 234.
	 */
	public static final void drawString(Graphics g,String mes,final int tx,final int ty,final int align,final int spacing,int fontColor)
	{
		int x=g.getClipX();
		int y=g.getClipY();
		int w=g.getClipWidth();
		int h=g.getClipHeight();
		int size = mes.length();
		int all_w=size*font67_w+spacing*(size-1);

		for(int i = 0;i < size;i++){
			int cx=0;
			int cy=0;
        	String glyph = mes.substring(i,i+1);
			// locate the glyph cell in the font sheet
			for(int row=0;row<font67_p.length;row++)
			{
				for(int col=0;col<font67_p[0].length;col++)
				{
					// A character not found in font67_p keeps offset 0,0, so the top-left cell of
					// the sheet is drawn for it.
					if( glyph.equals(font67_p[row][col]) )
					{
						cx=(col*font67_w); 
						cy=(row*font67_h); 
						// Setting both counters past their ends leaves both loops at the first
						// match.
						col = font67_p[0].length;
						row = font67_p.length;
					}
				}
			}
			if( align == 1)
			{
				// The clip is one glyph cell, and the sheet is drawn shifted by the cell's offset
				// so only that glyph shows through.
				g.setClip( (tx+i*font67_w)-(all_w/2)+i*spacing,ty,font67_w,font67_h );
				g.drawImage( fontImages[fontColor], (tx+i*font67_w)-(all_w/2)+i*spacing-cx, ty-cy,0 );
			}else if(align==2)
			{
				g.setClip((tx-(size-i)*font67_w)-(size-i)*spacing,ty,font67_w,font67_h );
				g.drawImage( fontImages[fontColor], (tx-(size-i)*font67_w)-(size-i)*spacing-cx, ty-cy,0 );
			}else
			{
				g.setClip( tx+i*font67_w+i*spacing,ty,font67_w,font67_h );
				g.drawImage( fontImages[fontColor], tx+i*font67_w+i*spacing-cx, ty-cy,0 );
			}
		}
		// Restores the caller's clip, which every glyph above replaced.
		g.setClip( x,y,w,h );
	}

	/**
	 * While fadeout is positive, the frame shows four corner squares instead of the screen;
	 * otherwise it renders and clears isPainting for run.
	 */
	public final void paint(Graphics g)
	{
        if( fadeout>0 ){
            g.setClip( 0, 14, screenWidth, gameHeight );

            // With screenWidth 240, sx is 14. Fadeout 10 gives fade 9, grey 207 and squares one
            // step wide; fadeout 1 gives black squares ten steps wide, 140 pixels. The squares
            // therefore grow and darken as the count falls, and the clip set above is left in
            // place.
            final int fade = fadeout-1;
    		int sx=screenWidth/17;
			int sy=gameHeight/17;
			g.setColor(23*fade,23*fade,23*fade);
    		g.fillRect(0,0,sx*(10-fade),sy*(10-fade));
    		g.fillRect(screenWidth-sx*(10-fade),0,sx*(10-fade),sy*(10-fade));
    		g.fillRect(0,gameHeight-sy*(10-fade),sx*(10-fade),sy*(10-fade));
    		g.fillRect(screenWidth-sx*(10-fade),gameHeight-sy*(10-fade),sx*(10-fade),sy*(10-fade));
    		fadeout--;
    		return;
    	}

        render(g);

		isPainting=false;
	}

    public final void initCanvas() throws IOException
    { 
        System.getProperty("microedition.profiles");

		setFullScreenMode(true);

        // The width is fixed at 240 whatever the canvas reports, while the height is read from the
        // canvas. gameHeight leaves 32 pixels, so a 320-pixel screen gives 288.
        GameConfig.screenWidth=240;
        GameConfig.screenHeight=getHeight();
        GameConfig.gameHeight=GameConfig.screenHeight-(8+8+16);

		try 
		{
			fontImages[0]=Image.createImage("/font69-0.png");
			fontImages[1]=Image.createImage("/font69-1.png");
		}
		catch(Exception r)
		{
			System.out.println( "font image load err:"+r );
		}
		
		loadFontSettings("/font69.txt");
		
		// The sheet is cut into 27 columns and 3 rows, so a 162 by 27 sheet gives 6 by 9 cells.
		// This runs even if the images failed to load above.
		font67_w=fontImages[0].getWidth()/27;
        font67_h=(fontImages[0].getHeight()/3);
        font67_ttw=6;
        font67_tth=9;
	}

    /**
     * Both visibility changes reset any input state other than 11 to 0, so a key held when the
     * canvas was hidden does not stay pressed.
     */
    public final void showNotify()
	{
		if( (level != null) && level.input.state!=11 )
			level.input.state=0;
		if( (menu != null) && TitleMenu.input.state!=11 )
			TitleMenu.input.state=0;
		if( (pauseMenu !=null) && PauseMenu.input.state!=11 )
			PauseMenu.input.state=0;
	}

    public final void hideNotify()
	{
		if( (level != null) && level.input.state!=11 )
			level.input.state=0;
		if( (menu != null) && TitleMenu.input.state!=11 )
			TitleMenu.input.state=0;
		if( (pauseMenu !=null) && PauseMenu.input.state!=11 )
			PauseMenu.input.state=0;
	}
}
