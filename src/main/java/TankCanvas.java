/*
 * Runs a scrolling tank game on its own thread: the constructor picks the start stage, loads
 * sprite images and starts run(), and run() calls startStage to read the map, cut tile images and
 * place barrels, pickups, units and enemy tanks. Each tick of about 100 ms then checks lives and
 * stage clearing, updates every sprite and repaints. Key handlers set one of six direction or fire
 * flags that updateSprites hands to the player tank, while the soft keys open MenuPanel menus that
 * pause play and report choices back through onMenuSelect. Public geometry helpers such as
 * rectsOverlap, isHitInDirection, tileAt, directionTo and the hits* tests work on this canvas's
 * map and entity arrays, reachable through the static instance. When running turns false, run
 * releases everything and then shows a new MenuCanvas or exits the MIDlet.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TankCanvas extends FullCanvas implements Runnable
{   
	/**
	 * updatePlayer takes a life on each death and ends the game only once lives drops below zero,
	 * so starting at 10 the player gets 11 tanks: deaths 1 to 10 leave lives at 9 down to 0 and
	 * respawn, and the 11th makes it -1.
	 */
	final static int TANK_STARTLIFE = 10;

	/** DirectGraphics transforms: none, flip horizontal, flip vertical, rotate 90, 180, 270 */
	final static int[] transforms = 
	{	
	    0, 
		8192, 
		16384, 
		90, 
		180, 
		270
	};

	/** the running canvas */
	static TankCanvas instance;

	static final byte[][] edgeOffsets = {
		{ 0, 0, -4, -4, -3, -3, -3, -3 },
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 4, 4, 3, 3, 3, 3 },
		{ -4, -4, 0, 0, -3, 3, 3, -3 },
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 4, 4, 0, 0, 3, -3, -3, 3 } };

	/**
	 * Built in releaseResources only when returnToMenu is set, and made current by run after the
	 * loop ends.
	 */
	private Displayable nextScreen = null;
	
	/** handler of the pause menu */
	private MenuPanel menu = null;
	/**
	 * Both menus use the same action name and "0.x" ids, so onMenuSelect reads this flag to tell
	 * whether "0.0" and "0.1" came from the pause menu or the exit menu.
	 */
	private boolean inPauseMenu = false;
	private String menuName = "Tank40";
	
	/**
	 * 0 lets the game loop update sprites and accept movement keys; pauseGame and hideNotify set
	 * it to 1, and resumeGame or showNotify (when no menu is open) clear it.
	 */
	private byte paused = 0;
	private Thread gameThread = null;
	
	/** current stage */
	byte stage = 0;
	/**
	 * Seeded from the clock, so each run gets a different sequence through nextRandom.
	 */
	private Random random = new Random( System.currentTimeMillis() );
	
	/**
	 * Stays true until run has finished the first startStage, and paint shows the loading text
	 * while it is set.
	 */
	private boolean loading = true;
	
	/**
	 * Loop condition of run; startStage also clears it for the length of a stage load, so paint
	 * shows the loading text and keyPressed ignores input meanwhile.
	 */
	private boolean running = false;
	
	/**
	 * These three flags are read by run and releaseResources after the loop exits to decide
	 * between returning to the menu and quitting.
	 */
	private boolean returnToMenu = false;
	private boolean curtainActive = false;
	private boolean quitRequested = false;

	/**
	 * Each name array lists keys into the shared image store, and the matching sizes array holds
	 * frame widths in row 0 and heights in row 1, one column per image name.
	 */
	private String[] bulletImageNames = null;
	Image[] bulletImages = null;
	byte[][] bulletSizes = null;
	private String[] explosionImageNames = null;
	Image[] explosionImages = null;
	byte[][] explosionSizes = null;
	private String[] tankImageNames = null;
	Image[] tankImages = null;
	byte[][] tankSizes = null;
	private String[] turretImageNames = null;
	Image[] turretImages = null;
	byte[][] turretSizes = null;
	private String[] barrelImageNames = null;
	Image[] barrelImages = null;
	byte[][] barrelSizes = null;

	/**
	 * HUD images are fetched lazily on the first drawHud call, and digitWidth is one tenth of the
	 * digit strip's width.
	 */
	private Image tankIcon = null;
	private byte lives = 0;
	private Image digitImage = null;
	private Image missileIcon = null;
	private Image crossIcon = null;
	private byte digitWidth = 0;
	private byte digitHeight = 0;

	/**
	 * Entities of the current stage, rebuilt by setupStage; each spawn array has one column per
	 * entity, whose rows are passed in order to the Unit or EnemyTank constructor.
	 */
	PlayerTank player = null;
	Unit[] units = null;
	EnemyTank[] enemyTanks = null;
	short[][] unitSpawns = null;
	short[][] tankSpawns = null;
	
	/**
	 * With loading true the stage comes from the MIDlet's saved progress, otherwise play starts at
	 * stage 1.
	 */
	public TankCanvas(boolean loading) {
		System.gc();
		
		// Set before init so that the game thread and any code using the static instance see this
		// canvas.
		instance = this;
		
		/// width and height of canvas
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		if (loading) {
			stage = TankMIDlet.instance.loadContinue();
		}
		else {
			stage = 1;
		}
		
		// Any exception from init is caught here and not rethrown, so construction always
		// completes.
		try {
			init();
		} catch (Exception e) {
		}
	}

	private void init() throws Exception {
		lives = TANK_STARTLIFE;
		
		// Full list handed to the shared image store in loadImages and released again in
		// releaseResources; the per-kind name arrays below must only use names from this list.
		imageNames = new String[] 
		{
			"baozha-1.png", "baozha-2.png", "baozha-3.png", "baozha-4.png", "chenghao.png", 
			"continue.png", "daodan-2.png", "daodan.png", "exit.png", "feidanicon.png",
			"help.png", "newgame.png", "off.png", "on.png", "paolou.png",
			"paotai-1.png", "paotai-2.png", "paotou-1.png", "paotou-2.png", "paotou-3.png", 
			"resumegame.png", "shiwu.png", "shu-1.png", "shuzi.png", "sound.png",
			"tanke0.png", "tanke1.png", "tanke2.png", "tanke3.png", "tanke4.png",
			"tanke5.png", "tanke6.png", "tankeicon.png", "zhangpen-1.png", "zhangpen-2.png", 
			"zidan-1.png", "zidan-2.png", "zidan-3.png"};

		
		this.bulletImageNames = new String[] { 
			"zidan-1.png", "zidan-2.png", "daodan.png", "daodan-2.png", "zidan-3.png" };
		this.explosionImageNames =new String[] { 
			"baozha-1.png","baozha-2.png", "baozha-3.png", "baozha-4.png" };
		this.tankImageNames =  new String[] { 
			"tanke0.png", "tanke1.png",	"tanke2.png", "tanke3.png", "tanke4.png", "tanke5.png", "tanke6.png" };
		this.turretImageNames = new String[] { 
			"paotou-2.png", "paotou-3.png","paotou-1.png"};
		this.barrelImageNames = new String[] { 
			"paolou.png", "paotai-1.png", "paotai-2.png", "zhangpen-1.png", "zhangpen-2.png", "shiwu.png", "shu-1.png" };
		
		// For example bulletSizes[0][0] = 13 and bulletSizes[1][0] = 7 give the 13x7 frame cut
		// from "zidan-1.png"; columns line up with bulletImageNames.
		bulletSizes = new byte[][] {   { 13, 8, 35, 15, 3 }, { 7, 6, 6, 19, 3 }};
		explosionSizes = new byte[][] {{ 20,32,29,20 },{ 20,19,33,22 }};
		tankSizes = new byte[][] { 	{ 20,20, 20,20, 25,25, 40 }, { 18,18, 18,18, 23,23, 37 }};
		turretSizes = new byte[][] {{ 15,14,25 }, {12,11,16 }};
		barrelSizes = new byte[][] {{ 11,68,21,18,10,10,16 }, {22,21,20,14,15,10,16 }};

		// tile values per stage, checked by isTileBlocking
		stageCodes = new byte[][] {{ 1 },{ 7 },{ 1 }};
		
		// load images
		loadImages();

		// bullet pool
		bullets = new MoveController[10];
		// A fixed pool of ten bullet controllers created once and updated and rendered every tick,
		// so no bullet objects are allocated during play.
		for (int i = 0; i < bullets.length; i++)
			this.bullets[i] = new MoveController();
		
		// new player
		player = new PlayerTank();
		
		// The game thread is started only if none exists yet, and run() then does the stage
		// loading.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
   
	// load images from file store
	private void loadImages() {
		// All images are loaded into the store first, so every getImage call below finds its
		// source.
		TankMIDlet.images.loadImages(imageNames);
		
		// Holds two frames for each bullet sheet except the last, which is copied whole: with 5
		// names that is 9 slots, the loop fills slots 0 to 7, and slot 8 gets the last sheet.
		bulletImages = new Image[bulletImageNames.length * 2 - 1];

		for (int i = 0; i < bulletImages.length - 1; i++) {
			Image sourceImg = TankMIDlet.images.getImage(bulletImageNames[i / 2]);
			bulletImages[i] = DirectUtils.createImage(
					bulletSizes[0][i / 2], bulletSizes[1][i / 2],
					0);
			if (bulletImages[i] != null) {
				Graphics g = bulletImages[i].getGraphics();
				// Each source sheet holds two frames side by side; odd slots draw it shifted left
				// by one frame width so the right frame lands in the new image. Example: slot 3
				// uses sheet 1 at x = -7. The 0 passed to createImage leaves the new image fully
				// transparent outside the drawn frame.
				g.drawImage(	sourceImg, -(i % 2) * bulletSizes[0][i / 2], 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		// add the last one
		bulletImages[bulletImages.length - 1] = TankMIDlet.images.getImage(bulletImageNames[bulletImageNames.length - 1]);

		explosionImages = new Image[this.explosionImageNames.length];
		for (int i = 0; i < explosionImages.length; i++)
			explosionImages[i] = TankMIDlet.images.getImage(explosionImageNames[i]);

		this.tankImages = new Image[tankImageNames.length];
		for (int i = 0; i < tankImages.length; i++)
			tankImages[i] = TankMIDlet.images.getImage(tankImageNames[i]);

		// Turrets are split into two frames per sheet the same way as bullets, giving 6 images
		// from 3 sheets.
		turretImages = new Image[turretImageNames.length * 2];
		for (int i = 0; i < turretImages.length; i++) {
			Image sourceImg = TankMIDlet.images.getImage(turretImageNames[i / 2]);
			turretImages[i] = DirectUtils.createImage(
					turretSizes[0][i / 2], turretSizes[1][i / 2],
					0);
			if (turretImages[i] != null) {
				Graphics g = turretImages[i].getGraphics();
				g.drawImage( sourceImg, -(i % 2) * turretSizes[0][i / 2], 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Barrel and scenery images are used whole, indexed by the values in the barrels array and
		// by drawPickups.
		barrelImages  = new Image[barrelImageNames.length];
		for (int i = 0; i < barrelImages .length; i++)
			barrelImages [i] = TankMIDlet.images.getImage(barrelImageNames [i]);
		
	}

	/**
	 * Cuts the current stage's "/chip<stage>.png" sheet into tileTypes images of 16x16, so
	 * tileTypes must already be set by loadMap.
	 */
	private void buildTileImages() {
		
		// These locals hold the same values as the static tile size constants.
		final int TILESIZE_WIDTH = 16;
		final int TILESIZE_HEIGHT = 16;
		int originX = 0;
		int originY = 0;
		
		chipImages = new Image[tileTypes];
		try {
			// A missing sheet is only printed; the tile images then stay transparent.
			chipSheet = Image.createImage("/chip" + stage + ".png");
		} catch(Exception e) {e.printStackTrace();}
		for (int i = 0; i < chipImages.length; i++) {
			chipImages[i] = DirectUtils.createImage( TILESIZE_WIDTH, TILESIZE_HEIGHT,	0);
			if (chipImages[i] != null) {
				Graphics g = chipImages[i].getGraphics(); 
				// The sheet layout differs per stage: one row for stage 1, four tiles per row for
				// stage 2 and seven for stage 3. Example for stage 2, i = 5: (-5) % 4 * 16 = -16
				// and (-5) / 4 * 16 = -16, so column 1 of row 1 is copied.
				switch(stage) {
					case 1: {
						originX = -i * TILESIZE_WIDTH;
						originY = 0;
						break;
					}
					case 2: {
						originX = -i % 4 * TILESIZE_WIDTH;
						originY = -i / 4 * TILESIZE_HEIGHT;
						break;
					}
					case 3: {
						originX = -i % 7 * TILESIZE_WIDTH;
						originY = -i / 7 * TILESIZE_HEIGHT;
						break;
					}
					// Any other stage skips drawing and leaves the tile transparent.
					default: continue; 
				}
				g.drawImage(chipSheet, originX, originY, Graphics.TOP | Graphics.LEFT);
			}
		}
		// release the sheet to make space
		chipSheet = null;
		System.gc();
	}
	   
	/**
	 * Game loop on its own thread: loads the first stage, then updates and repaints once per tick
	 * until running turns false, after which it cleans up and leaves the canvas.
	 */
	public final void run() {
		long theTime = 0;
		long difference = 0;
		
		startStage(stage);
		loading = false;
		running = true;
		while (running) {
			theTime = System.currentTimeMillis();
			// running is tested again between steps because updatePlayer and checkStageClear can
			// end the game mid-tick, and later steps must then be skipped.
			if (running && paused == 0 ) {
				updatePlayer();
				if (running) 
					checkStageClear();	
				if (running) 
					updateSprites();
			}
			if (running) {
				repaint();
				serviceRepaints();
			}
			if (running) {
				difference = System.currentTimeMillis();
				// Pads each tick to about 100 ms: a tick that took 30 ms sleeps 70 ms, one that
				// took 100 ms or more does not sleep.
				if (difference - theTime < 100) {
					try {
						Thread.sleep(100 - (difference - theTime));
					} catch (Exception ex) {}
				}
			}
		}
		// releaseResources builds nextScreen when returning to the menu, so it has to run before
		// setCurrent below.
		releaseResources();
		// which means player exit or player died
		if (returnToMenu) {
			Display.getDisplay(TankMIDlet.getInstance()).setCurrent(nextScreen);
		}
		if (quitRequested) {
			TankMIDlet.exit();
		}
	}
   
	/**
	 * Runs every tick; a health of zero or less costs one life and either ends the game or
	 * respawns the tank at its current position and direction.
	 */
	private void updatePlayer() {
		if (player.getHealth() <= 0) {
			lives--;
			// which means player died
			// switch to menu
			if (lives < 0) {
				// The curtain animation runs to completion before running is cleared, so the
				// game-over transition is drawn first.
				runCurtain();
				running = false;
				returnToMenu = true;
				return;
			}
			else {
				// reset player tank for next life
				player.reset( player.getPosX(), player.getPosY(), player.getDirection() );
			}
		}
	}
   
	/**
	 * Tests the win condition of the current stage each tick; stages 1 and 2 advance to the next
	 * stage, while clearing stage 3 ends the game and returns to the menu.
	 */
	private void checkStageClear() {
		switch( stage ) {
		case 1:
			// Stage 1 is cleared when the last unit in unitSpawns dies.
			if (units[units.length - 1].getHealth() <= 0) {
				runCurtain();
				stage++;
				startStage( stage );
			}	
			break;
		case 2:
			// Example: stage 2 spawns 23 tanks, so indices 15 to 22 are checked.
			boolean complete = true;
			
			// Stage 2 is cleared once the last 8 enemy tanks are all destroyed, so tankSpawns for
			// that stage must list those 8 targets last.
			for (short i = (short) (enemyTanks.length - 8); i < enemyTanks.length; i++) {
				if (enemyTanks[i].isAlive()) {
					complete = false;
					break;
				}
			}
			if (complete) {
				runCurtain();
				stage++;
				startStage(stage);
			}
			break;
		case 3:
			// Stage 3 is the last stage and is cleared when the last entry in enemyTanks is dead.
			if (!enemyTanks[enemyTanks.length - 1 ].isAlive()) {
				runCurtain();
				running = false;
				returnToMenu = true;
				return;
			}
			break;
		default:
			break;
		} 
	}
   
	/**
	 * Always called on the game thread, from run and from checkStageClear, so the stage switch
	 * happens between ticks.
	 */
	private void startStage(int stage) {
		// Clearing running first makes paint draw the loading text, which repaint and
		// serviceRepaints push out before the slow loading below, and makes keyPressed ignore
		// input meanwhile.
		running = false;
		repaint();
		serviceRepaints();
		// Stale key flags from the previous stage are dropped, and the stage field is saved as the
		// continue point before loading.
		clearKeys();
		// save the stage before start loading
		TankMIDlet.instance.saveContinue(this.stage);

		// get ready to load stage 
		System.gc();
		
		// loadMap must come first because it sets tileTypes, mapWidth and mapHeight, which
		// buildTileImages and setupStage read.
		loadMap();
		// rebuild the tile images used for current stage
		buildTileImages();
		setupStage(stage);

		running = true;
		System.gc();
	}
   
	/** handles the sprite updates */
	private synchronized void updateSprites() {
		// handle keyboard changes in player tank first
		if (player != null) {
			// This method is synchronized because both the game thread and keyPressed call it; the
			// player moves first, then enemy tanks, units and bullets.
			player.update( key1Down, key2Down, key4Down,	key5Down, key6Down, key8Down);
		}
		// update enemy tanks
		if (enemyTanks != null) {
			for (int i = 0; i < enemyTanks.length; i++) {
				enemyTanks[i].update();
			}
		}
		// update units
		if (units != null) {
			for (int i = 0; i < units.length; i++)
				units[i].update();
		}
		// update bullets
		if (bullets != null) {
			for (int i = 0; i < bullets.length; i++)
				bullets[i].update();
		}
	}
   
    /** handle the keys from manager */
    protected final void keyPressed(int keyCode) {
		// While a menu is open every key goes to it and the game keys below are not processed.
		if (running) {
			if (menu != null) {
				menu.handleKey(keyCode);
				repaint();
				return;
			}
			// left soft key
			if (keyCode == -6)
			{
				System.gc();
				if (menu == null) 
				{
					openPauseMenu();
					return;
				}
			}	
			// right soft key
			else if (keyCode == -7)
			{
				System.gc();
				if (menu == null) 
				{
					openExitMenu();
					return;
				}
			}		
			// The numeric keys and their alternate codes set a single flag through setKeyFlag, so
			// only one action is active at a time; any other key returns without repainting.
			if (paused == 0 && running) {
				if (keyCode == Canvas.KEY_NUM1) {
					setKeyFlag(1);
				}	
				else if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
					setKeyFlag(2);
				}
				else if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
					setKeyFlag(4);
				}	
				else if (keyCode == Canvas.KEY_NUM5)
					setKeyFlag(5);
				else if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
					setKeyFlag(6);
				}	
				else if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
					setKeyFlag(8);
				}	
				else {return;}

				// An extra update is run right away, so a press takes effect without waiting for
				// the next tick.
				if (key1Down || key2Down || key4Down || key5Down || key6Down || key8Down) {
					updateSprites();
				}
			}
		}	
		// Reached for soft keys when a menu already exists and for any key while not running.
		repaint();
	}

	/** handle releases key events from manager */
	protected final void keyReleased(int keyCode) {
		// Only the flag of the released key is cleared; release events are ignored while paused or
		// not running, which is why showNotify and startStage reset all flags.
		if (paused == 0 && running) {
			if (keyCode == KEY_NUM1)
				key1Down = false;
			else if (keyCode == KEY_NUM2 || keyCode == -1) 
				key2Down = false;
			else if (keyCode == KEY_NUM4 || keyCode == -3)
				key4Down = false;
			else if (keyCode == KEY_NUM5)
				key5Down = false;
			else if (keyCode == KEY_NUM6 || keyCode == -4)
				key6Down = false;
			else if (keyCode == KEY_NUM8 || keyCode == -2)
				key8Down = false;
			else {return;}
		}
	}
   
	/**
	 * The curtain mode draws only two black bars of curtainHeight growing from the top and bottom
	 * edges, and returns.
	 */
	protected final void paint(Graphics g) {
		if (curtainActive) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), curtainHeight);
			g.fillRect(0, getHeight() - curtainHeight, getWidth(), getHeight());
			return;
		}
	    
		// reset screen buffer
		g.setColor(0x000000); 
		// The whole canvas is cleared to black every frame before anything is drawn.
		g.fillRect(0, 0, getWidth(), getHeight());
	    
		// Shown during stage loading and between the game loop ending and the canvas being
		// replaced.
		if (loading || !running) {
			g.setColor(0xffffff); 
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString("载入中...", 40, 50, Graphics.TOP | Graphics.LEFT);
		} 
		else {
			// Draw order sets layering: map, enemy tanks, units with true, player, units again
			// with false, barrels, pickups, bullets, HUD, then the menu on top.
			if (tileMap != null && chipImages != null)
				drawMap(g);
			if (enemyTanks != null) {
				for (int i = 0; i < enemyTanks.length; i++) {
					enemyTanks[i].paint(g);
					// The full-screen clip is restored after each tank paint, so a clip set while
					// painting one object does not cut off the next.
					g.setClip(0, 0, getWidth(), getHeight());
				}
			}
			if (units != null)
			{
				for (int i = 0; i < units.length; i++) 
					units[i].draw(g, true);
			}
			if (player != null)
			{
				player.paint(g);
				g.setClip(0, 0, getWidth(), getHeight());
			}
			if (units != null)
			{
				for (int i = 0; i < units.length; i++) 
					units[i].draw(g, false);
			}
	    
			if (barrels != null && barrelImages != null)
				drawBarrels(g);
			if (pickups != null && barrelImages != null)
				drawPickups(g);
			if (bullets != null)
				for (int i = 0; i < bullets.length; i++)
					bullets[i].render(g);
			if (player != null)
				drawHud(g);
			if (menu != null)
				menu.render(g);
		}
	}
   
	/**
	 * Pickup rows are x, bottom y, state and frame number; state 1 draws one 10x10 frame of
	 * "shiwu.png", state 2 draws a scenery image, and any other state draws nothing.
	 */
	private void drawPickups(Graphics g) {
		int type = 0;
		if (stage == 1)
			type = 4;
		else
			type = 3;
		// Pickups outside the camera rectangle are skipped, using the scenery image's size for the
		// test.
		for (int i = 0; i < pickups[0].length; i++) {
		if (rectsOverlap(cameraX, cameraY, screenWidth, screenHeight,
			 pickups[0][i], pickups[1][i] - barrelSizes[1][type],
			 barrelSizes[0][type], barrelSizes[1][type]))
			switch ( pickups[ 2 ][ i ]) {
				case 1:
					// The 10x10 clip sits above the bottom y, and shifting the strip left by
					// (frame - 1) * 10 shows the wanted frame; frame 3 shifts it 20 pixels.
					g.setClip(pickups[0][i] - cameraX, pickups[1][i] - cameraY - 10, 10, 10);
					g.drawImage(barrelImages[5], pickups[0][i] - cameraX - (pickups[3][i] - 1)*10, pickups[1][i] - cameraY, Graphics.BOTTOM | Graphics.LEFT);
					g.setClip(0,0, getWidth(), getHeight() );
					break;
				case 2:
					g.drawImage(barrelImages[type], pickups[0][i] - cameraX, pickups[1][i] - cameraY, Graphics.BOTTOM | Graphics.LEFT);
					break;
				default:
					break;
			}
		}
	}
   
	/**
	 * Barrel rows are x, bottom y and image index; only barrels whose box meets the camera
	 * rectangle are drawn, anchored at their bottom left corner.
	 */
	private void drawBarrels(Graphics g) {
		for (int i = 0; i < barrels[0].length; i++) {
			if (rectsOverlap(cameraX, cameraY, screenWidth, screenHeight,
							 barrels[0][i], barrels[1][i] - barrelSizes[1][barrels[2][i]],
							 barrelSizes[0][barrels[2][i]],barrelSizes[1][barrels[2][i]])) 
			{
				g.drawImage(barrelImages[barrels[2][i]], barrels[0][i] - cameraX, barrels[1][i] - cameraY, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}
   
	/** check if this two rects meet each other */
	public final boolean rectsOverlap(int x1, int y1, int width1, int height1,
	int x2, int y2,	int width2, int height2) {
		// Strict comparisons mean rectangles that only share an edge do not overlap: (0,0,10,10)
		// and (10,0,10,10) give false.
		if (x1 < x2 + width2 && x1 + width1 > x2
				&& y1 < y2 + height2 && y1 + height1 > y2)
			return true;
		else
			return false;
	}
   
	// direction in [0,3]
	public final boolean isHitInDirection(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, byte direction) {
	// True only when the rectangles overlap and the first one's leading edge for the direction
	// lies within 4 pixels of the facing edge of the second (0 right, 1 left, 2 up, 3 down).
	// Example for direction 0 with x1 = 0, w1 = 20: x2 = 18 gives |20 - 18| = 2, a hit, while x2 =
	// 5 gives 15, no hit, even though the rectangles overlap.
	if (rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2))
		switch (direction) {
		case 0:
			if (Math.abs(x1 + w1 - x2) <= 4)
				return true;
			break;
		case 1:
			if (Math.abs(x1 - (x2 + w2)) <= 4)
				return true;
			break;
		case 2:
			if (Math.abs(y1 - (y2 + h2)) <= 4)
				return true;
			break;
		case 3:
			if (Math.abs(y1 + h1 - y2) <= 4)
				return true;
			break;
		default:
			return false;
		}
	return false;
	}

	/**
	 * Pauses play and opens the sound/help/resume menu; onMenuSelect later matches the ids "0.0"
	 * to "0.3" and "0.1.0"/"0.1.1" against these rows.
	 */
	private void openPauseMenu() {
	 	if (menu == null) {
	 		inPauseMenu = true;
			pauseGame();
			String[][] menuItems =
			{
				{ "0.1", "on.png", "off.png" },
				{ "0",	"continue.png", "sound.png", "help.png", "resumegame.png" }
			};
			menu = new MenuPanel(menuItems, 40, 30);
			menu.setAction( menuName );
			menu.setListener(this);
		}
	}

	
	/**
	 * -1 means no earlier frame; otherwise it is the bar width drawn last frame, kept for the
	 * shrinking ghost bar.
	 */
	private int lastBarValue = -1;
	
	/**
	 * Draws the health bar, lives and missile count along the top of the screen, with fixed pixel
	 * positions throughout.
	 */
	public final void drawHud(Graphics g) {
		// draw the box
		g.setColor(0x000000);
		int hudY = 0;
		g.drawRoundRect(35, hudY + 5, 60, 4, 4, 4);
		// draw the shield bar
		
		int barWidth = ( 60 * player.getHealth() ) / 40;
		
		// let the previous bar value shrink step by step toward the new one
		if(lastBarValue == -1 || lastBarValue < barWidth) {
			// Health of 40 fills the 60 pixel bar, so health 20 gives barWidth 30; bars are right
			// aligned at x = 36 + (60 - width).
			lastBarValue = barWidth;
		}
		else if(lastBarValue != barWidth){
			// The ghost bar shrinks by one pixel per frame toward the new width; healing raises it
			// with the health bar above.
			lastBarValue--;
			// The dark blue ghost bar is drawn before the health bar, so only its part to the left
			// of the current bar stays visible.
			g.setColor(0x0000AA);
			g.fillRect(36 + (60 - lastBarValue), hudY + 6, lastBarValue - 2, 3);
		}
		
		// Colour runs from red at zero health to yellow at 40.
		g.setColor( blendColor( player.getHealth(), 40, 0xFDD202, 0xFF0000) );
		g.fillRect(36 + (60 - barWidth), hudY + 6, barWidth - 2, 3);
		// draw lives thing
		if (digitImage == null) {
			digitImage = TankMIDlet.images.getImage("shuzi.png");
			digitWidth = (byte) (digitImage.getWidth() / 10);
			digitHeight = (byte) digitImage.getHeight();
		}
		if (tankIcon == null)
			tankIcon = TankMIDlet.images.getImage("tankeicon.png");
		if ( missileIcon == null)
			missileIcon = TankMIDlet.images.getImage("feidanicon.png");
		if ( crossIcon == null)
			crossIcon = TankMIDlet.images.getImage("chenghao.png");
		g.drawImage(tankIcon, 0, hudY + 4, Graphics.TOP | Graphics.LEFT);
		g.drawImage(crossIcon, 14, hudY + 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(missileIcon, 97, hudY + 6, Graphics.TOP | Graphics.LEFT);
		g.drawImage(crossIcon, 108, hudY + 5, Graphics.TOP | Graphics.LEFT);
		drawNumber(g, lives, 32, hudY + 4);
		// draw the missiles thing
		byte missiles = player.getMissiles();
		// Missiles are drawn as two fixed digits, so counts of 100 or more do not fit that layout.
		drawNumber(g, missiles / 10, 122, hudY + 4);
		drawNumber(g, missiles % 10, 128, hudY + 4);
	}
   
	/**
	 * Draws n right aligned so that its last digit ends at x, recursing from the highest digit: 47
	 * draws 4 ending at x - digitWidth and 7 ending at x.
	 */
	public final void drawNumber(Graphics g, int n, int x, int y) {
		//don't draw negative number !!!
		if( n < 0 ) {
			return;
		}
		if (n >= 10) {
			drawNumber(g, n / 10, x - digitWidth, y);
			drawNumber(g, n % 10, x, y);
		} 
		else {
			// Clips a one-digit window ending at x and shifts the strip so cell n lands in it;
			// with digitWidth 6, n = 3 and x = 32 the strip starts at 8, placing cell 3 (pixels 18
			// to 24) at 26 to 32.
			g.setClip(x - digitWidth, y, digitWidth, digitHeight);
			g.drawImage(digitImage, x - (n + 1) * digitWidth, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
   
	/**
	 * Linear blend per colour channel that returns col1 when pro equals maxPro and col2 when pro
	 * is 0; each channel stays in its own bit position, so no shifting is needed.
	 */
	public final int blendColor(int pro, int maxPro, int col1, int col2) {
		int r1 = col1 & 16711680;
		int g1 = col1 & 65280;
		int b1 = col1 & 255;
		int r2 = col2 & 16711680;
		int g2 = col2 & 65280;
		int b2 = col2 & 255;
		// Example from drawHud with health 20 of 40: green goes 0 - (0 - 0xD200) * 20 / 40 =
		// 0x6900, a green channel of 0x69, while red stays 0xFF.
		return 	( r2 - ((r2 - r1) * pro) / maxPro) & 16711680 	| (g2 - ((g2 - g1) * pro) / maxPro) & 65280 
				| (b2 - ((b2 - b1) * pro) / maxPro) & 255;
	}
   
	/**
	 * Opens the two-item resume/exit menu; with inPauseMenu false, onMenuSelect reads "0.1" as
	 * quitting.
	 */
	private void openExitMenu() {
		if (menu == null) {
			// Example: after this, "0.0" from this menu returns to the main menu instead of being
			// passed back to the menu as it is in the pause menu.
			inPauseMenu = false;
			pauseGame();
			String[][] exitItems = {{ "0", "resumegame.png", "exit.png" }};
			menu = new MenuPanel(exitItems, 50, 55);
			menu.setAction(this.menuName);
			menu.setListener(this);
		}
	}

	/**
	 * called when the pause menu has been closed for proper resuming
	 */
	public final void onMenuClosed() {
		// assure that it can be garbage collected
		menu = null;
		// The menu reference is dropped before resuming, so keyPressed goes back to handling game
		// keys.
		System.gc();
		resumeGame();
	}

	private void pauseGame() {
		paused = 1;
		System.gc();
	}

	/**
	 * Key flags are cleared because releases that happened while hidden were never seen; play
	 * resumes only if no menu is open, and sound is enabled with the same value the sound-on menu
	 * item saves.
	 */
	protected final void showNotify() {
		key1Down = false;
		key2Down = false;
		key4Down = false;
		key5Down = false;
		key6Down = false;
		key8Down = false;
		if (menu == null)
			paused = 0;
		TankMIDlet.soundPlayer.enable();
		TankMIDlet.getInstance().saveSound((byte) 34);
	}

	/**
	 * called when the canvas goes to background
	 */
	
	protected final void hideNotify() {
		key1Down = false;
		key2Down = false;
		key4Down = false;
		key5Down = false;
		key6Down = false;
		key8Down = false;
		paused = 1;
		TankMIDlet.getInstance().saveSound((byte) 0);
		TankMIDlet.soundPlayer.disable();
	}

	private void resumeGame() {
		paused = 0;
		System.gc();
	}
   
	/**
	 * Selections are handled only for menus whose action equals menuName; each known id either
	 * ends the loop through running and a flag, changes the screen or sound, or sends a key code
	 * back to the menu.
	 */
	public final void onMenuSelect(MenuPanel menu, String selected) {
		if (selected == null)
			return;
		// menu
		if ( menu.getAction().compareTo( this.menuName ) == 0) {
			// first item
			if ( selected.compareTo( "0.0" ) == 0) {
				if (inPauseMenu) 
				{
					// From the pause menu "0.0" is turned into a key press on the menu itself,
					// using the code keyPressed maps to direction 4.
					menu.handleKey( -3 );
					return;
				}
				running = false;
				returnToMenu = true;
				return;
			} 
			// exit from the exit menu
			if ( selected.compareTo("0.1") == 0 && !inPauseMenu) {
				// In the pause menu "0.1" skips this branch and the ones below, so it ends at the
				// handleKey(-4) call at the bottom.
				running = false;
				quitRequested = true;
				return;
			}
			//help
			else if (selected.compareTo("0.2") == 0) {
				Display.getDisplay( TankMIDlet.getInstance()).setCurrent( new HelpScreen(this));
				return;
			}
			// back to the main menu
			else if (selected.compareTo("0.3") == 0) {
				running = false;
				returnToMenu = true;
				return;
			}
			// on
			else if (selected.compareTo("0.1.0") == 0) {
				TankMIDlet.soundPlayer.enable();
				TankMIDlet.getInstance().saveSound((byte) 34);
				TankMIDlet.soundPlayer.playClip( 4 );
				menu.handleKey( -3 );
				return;
			}
			//off
			else if (selected.compareTo("0.1.1") == 0) {
				TankMIDlet.getInstance().saveSound((byte) 0);
				TankMIDlet.soundPlayer.disable();
				menu.handleKey( -3 );
				return;
			}
		// Any id not matched above is passed back to the menu as the code keyPressed maps to
		// direction 6.
		menu.handleKey( -4 );
		}
	}
   
	/** canvas has been closed, release all resources here */
	private void releaseResources() {
		
		// Runs on the game thread after the loop; the shared store releases every name from init,
		// then each reference is dropped so the canvas holds no stage data.
		TankMIDlet.images.releaseImages( imageNames );
		
		this.random = null;
		this.chipImages = null;
		this.imageNames = null;
		this.chipSheet = null;
		
		this.menu = null;
		this.gameThread = null;
		
		//for tilemap
		this.tileMap = null;
		this.chipImages = null;
		this.imageNames = null;
		this.chipSheet = null;
		
		this.bulletImageNames = null;
		this.bulletImages = null;
		this.bulletSizes = null;
			
		this.explosionImageNames = null;
		this.explosionImages = null;
		this.explosionSizes = null;
			
		this.tankImageNames = null;
		this.tankImages = null;
		this.tankSizes = null;
			
		this.turretImageNames = null;
		this.turretImages = null;
		this.turretSizes = null;
			
		this.barrelImageNames = null;
		this.barrelImages = null;
		this.barrelSizes = null;
			
		this.tankIcon = null;
		this.digitImage = null;
		this.missileIcon = null;
		this.crossIcon = null;
			
		//sprite
		this.player = null;
		this.units = null;
		this.bullets = null;
		this.enemyTanks = null;
		this.stageCodes = null;
		this.barrels = null;
		this.pickups = null;
			
		this.unitSpawns = null;
		this.tankSpawns = null;
		
		// The next screen is built only after everything else is released, when the game returns
		// to the main menu.
		if (returnToMenu) {
			nextScreen = new MenuCanvas();
		}
		System.gc();
	}

	/**
	 * Blocks the calling thread while the two bars grow one pixel per repaint until each covers
	 * just over half the screen; with a height of 208 the loop stops at 106, so the last frame
	 * painted shows bars of 105.
	 */
	private void runCurtain() {
		TankMIDlet.soundPlayer.playClip( 3 );
		curtainActive = true;
		curtainHeight = 0;
		while (true) {
			curtainHeight++;
			if (curtainHeight == (getHeight() / 2 + 2)) {
				break;
			}
			repaint();
			serviceRepaints();
		}
		curtainActive = false;
	}

	private short curtainHeight = 0;
	/**
	 * Set once in the constructor from the canvas size and used for HUD clipping and camera
	 * culling.
	 */
	final int screenWidth;
	final int screenHeight;
 
	/**
	 * Number of plain tiles in the map header; tile values above it encode a plain tile together
	 * with a transform.
	 */
	short tileTypes = 0;
	short mapWidth = 0;
	short mapHeight = 0;
	/**
	 * Indexed [row][column] with unsigned values 0 to 255; 0 is an empty cell.
	 */
	short[][] tileMap = null;
	private Image[] chipImages = null;
	private String[] imageNames = null;
	private Image chipSheet=null;

	/**
	 * Reads "/map<stage>.map": a 6 byte header with tile type count, width and height as
	 * little-endian 16 bit values, then width * height tile bytes, row by row.
	 */
	private void loadMap() {
		final String mapName = "/map" + this.stage + ".map";
		DataInputStream in = null;
		byte[] mapData = null;
		byte[] header = new byte[6];
		
		try {
			in = new DataInputStream(this.getClass().getResourceAsStream( mapName ));
			in.readFully(header, 0, header.length);
			
			// Example: header bytes 0x2A, 0x00 give 42 tile types.
			tileTypes = (short) (header[0] | ((header[1] & 255) << 8));
			mapWidth = (short) (header[2] | ((header[3] & 255) << 8));
			mapHeight = (short) (header[4] | ((header[5] & 255) << 8));
			mapData = new byte[mapWidth * mapHeight];
			
			in.readFully(mapData);
			
			in.close();
		}	
		catch (Exception ex) {ex.printStackTrace();}
		// Runs even if reading failed, turning the raw bytes into the unsigned grid used by
		// drawMap and tileAt.
		try {
			this.tileMap = new short[ mapHeight ][ mapWidth ];
			for (int y = 0; y < mapHeight; y++) {
				for (int x = 0; x < mapWidth; x++) {
					tileMap[y][x] = (short) (mapData[y * mapWidth + x] & 255);
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}
	
	
	
	/**
	 * Draws only the tiles under the camera, each through DirectGraphics so that encoded tile
	 * values can be flipped or rotated.
	 */
	private void drawMap(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		
		int cameraTileWidth = 0;
		int cameraTileHeight = 0;
		int cellX = 0;
		int cellY = 0;
		int tileIndex = 0;	
		int transMode = 0;
		
		// Eight 16 pixel tiles span the view when the camera sits on a tile edge, and a ninth
		// covers the partial tile otherwise: cameraX = 20 draws columns 1 to 9.
		cameraTileWidth = cameraX % 16 == 0 ?	8 : 9;
		cameraTileHeight = cameraY % 16 == 0 ?	8 : 9;
		
		for (int y = cameraY / 16; y < cameraY / 16 + cameraTileHeight; y++)
		 {
			for (int x = cameraX / 16; x < cameraX / 16 + cameraTileWidth; x++) {
				if (tileMap [y][x] != 0) {
					// Values 1 to tileTypes draw chipImages[value - 1] untransformed.
					if (tileMap[y][x] > 0 && tileMap [y][x] <= this.tileTypes) {
						tileIndex = tileMap[y][x] - 1;
						transMode = transforms[0];
					}	
					else {
						// Larger values pack base tile and transform as value - tileTypes - 1 =
						// base * 5 + (transform - 1). Example with tileTypes 20 and value 28: base
						// (28 - 21) / 5 = 1 and transform index 28 - 20 - 5 = 3, so chipImages[1]
						// is drawn with transforms[3].
						tileIndex = (tileMap [y][x] - tileTypes - 1) / 5;
						transMode = transforms[tileMap[y][x] - tileTypes - tileIndex * 5 ];
					}
					dg.drawImage(chipImages[ tileIndex ], x * TILESIZE_WIDTH - cameraX,	y * TILESIZE_HEIGHT - cameraY, Graphics.TOP | Graphics.LEFT, transMode);
				}
			}
		}
	}
   
	/**
	 * Also called from startStage so that no key stays held across a stage change.
	 */
	private void clearKeys() {
		key1Down = false;
		key2Down = false;
		key4Down = false;
		key5Down = false;
		key6Down = false;
		key8Down = false;
	}
   
    /**
     * Top left of the view in map pixels; drawMap, culling and all drawing subtract these values.
     */
    protected int cameraX = 0;
    protected int cameraY = 0;
   
    
   // stage setup
   private void setupStage(int stage) {
	   
       // Old stage data is dropped before the garbage collection so the new arrays have room.
       barrels = null;
       pickups = null;
       unitSpawns = null;
       tankSpawns = null;
       units = null;
       enemyTanks = null;
       
       System.gc();
       
       // The view starts at the bottom of the map.
       cameraY = mapHeight * TILESIZE_HEIGHT - this.getHeight();
       
       switch( stage ) {
       case 1:
    	   // Stage 1 puts the view in the bottom right corner and the player 66 pixels in from the
    	   // right and bottom edges, with direction 2.
    	   cameraX = mapWidth * TILESIZE_WIDTH - this.getWidth();
    	   player.reset( (short)(mapWidth * TILESIZE_WIDTH - 66), (short)(mapHeight * TILESIZE_HEIGHT - 66), (byte) 2 );
    	   
           // Barrels only exist in stage 1; rows are x, bottom y and barrelImages index.
           this.barrels = new short[][]
           {
        	   { 288, 443,  283, 137, 148, 77, 122, 311,  323, 323, 435, 452, 109 },
        	   {  70, 124, 261, 290, 294, 453, 711, 735, 727, 744, 701, 797, 944 },
        	   {   6,    6,    6,    6,    6,    6,    6,    6,    6,    6,   6,   6,  6 }
           };
          

           // Pickup rows are x, bottom y, state and frame, matching what drawPickups and
           // hitsPickup read; state 2 entries block movement.
           this.pickups = new short[][]
            {
        	   { 248, 193, 492, 143},
        	   { 946, 1028, 684, 53},
        	   {   2,   2,    2,  2},
        	   {   1,   1,    2,  3},
            };
           
           // Rows are passed to the Unit constructor in order; stage 1 is cleared when the last
           // column's unit dies.
           this.unitSpawns = new short[][]
            {
                  { 344, 344 , 241, 241, 8, 157, 258, 34, 34, 175, 91, 63, 402 },
                  { 889, 1010, 1028, 874, 684, 559, 347, 331, 243, 220, 147, 50, 41 },
                  { 1,1,2,3,3,2,2,1,1,2,3,2,4 }
            };
                        
            // Rows are passed to the EnemyTank constructor in order.
            this.tankSpawns = new short[][]
            {
                  {   2,   3,   3,   1,   2,   2,   3,   4,   2,   1,   2,   2,   1,    1,   2,   5 },
                  { 289, 409, 467, 446, 304, 247,  73,  22,  36, 106, 203,  44,  98,  271, 268,  434 },
                  { 949, 960, 905, 675, 755, 652, 727, 957, 561, 432, 313, 189,  76,  180,  53,   86 }
            };
            break;
		case 2: {
        	// Stages 2 and 3 centre the view and player horizontally at the bottom of the map.
        	cameraX = (mapWidth * TILESIZE_WIDTH - this.getWidth())/2;
        	player.reset( (short)(mapWidth * TILESIZE_WIDTH / 2), (short)(mapHeight * TILESIZE_HEIGHT - 66), (byte)2 );
		    unitSpawns = new short[][]
		    {
		        { 260, 289, 418, 386,  22, 126, 255, 126, 434, 474, 164, 266, 166,  96, 148, 324, 117 },
		        {  55,  55, 186, 236, 234, 281, 281, 363, 395, 395, 456, 456, 574, 606, 654, 654, 827 },
		        {  2,    3,   2,   3,   3,   2,   2,   3,   3,   2,   2,   3,   3,   3,   2,   2,   3 }
		    };
		   
		    tankSpawns = new short[][]
		    {
		    	{   1,   2,   2,   3,   2,   1,   1,   5,   3,   1,   2,   1,   1,   3,   2,   4,   5,   4,   5,   5,   4,   5,   4 },
				{ 156, 192, 209, 286,  62, 117,  13,  13,  15, 152, 304, 401, 468, 322, 389,  37,  97, 157, 212,  37,  97, 157, 212 },
				{ 730, 689, 566, 470, 811, 682, 543, 404, 269, 343, 275, 275,  48,  37, 154,  34,  34,  34,  34, 101, 101, 101, 101 }	    
		    };
		    
		    this.pickups = new short[][]
		     {
		    	{22,  468 },
		    	{825, 35},
		    	{2, 2},
				{4, 1}
		     };
		    break;
        }
		case 3: {
        	cameraX = (mapWidth * TILESIZE_WIDTH - this.getWidth())/2;
        	player.reset( (short)(mapWidth * TILESIZE_WIDTH / 2), (short)(mapHeight * TILESIZE_HEIGHT - 66), (byte)2 );
		    unitSpawns = new short[][]
		    {
		        { 12, 222, 10, 495, 290, 367, 10, 176, 105, 10, 185},
		        { 45, 45, 347, 374, 444, 444, 473, 600, 668, 760, 814},
		        { 3,    2,   2,   2,   2,   2,   2,   2,   2,   2,   2}
		    };
		   
		    tankSpawns = new short[][]
		    {
		    	{   1,  2,   4,   5,   3,   2,   1,   1,   1,    2,    3,   5,   3,  1,  2,  1,  4,  3,   1,   2,  5,   2,  2,   1 ,  3,   1,   3,   1,   3,   2,  5,  4,  2,  1,  2,   3,  1,   2,   1,   2,  6},
				{ 219, 297, 275, 228, 208, 302, 251, 152,  26,   79,    9,  37, 109, 110, 217, 279,  321,  322,  431, 431,  356,  356,  486,  486,  486,  486,  486,  486,  287,  289, 3325,  128,  10,  10, 177, 10,  10, 92,  166,  287, 251},
		    	{ 904, 874, 748, 769, 699, 629, 629, 753, 795, 636,  562, 414, 414, 526, 573, 588, 527, 476, 548, 632, 691, 783, 710, 627, 547, 469, 418, 278, 248, 322, 380, 333, 303, 230, 269, 170, 78, 26, 26, 188, 83}     
		    };
		   
			this.pickups = new short[][]
			 {
				{10,  325,  247},
				{443, 605,  814},
		        {2, 2, 2, 2},
		        {4, 1, 2, 3}
			 };
         }
		}

		// From stage 2 on, these stage 1 images are released from the shared store.
		if( stage > 1 ) {
			String[] names = { "paolou.png", "paotai-1.png", "paotou-1.png", "shu-1.png", "zhangpen-2.png" };
			TankMIDlet.images.releaseImages( names );
		}
		
		// Units and enemy tanks are built column by column from the spawn arrays, so each array's
		// entity count is the length of its row 0.
		if( this.unitSpawns != null ) {
			// create the units of this stage
			this.units = new Unit[ this.unitSpawns[0].length ];
			for (int i = 0; i < this.unitSpawns[0].length; i++)
			{
				this.units[i]= new Unit(	this.unitSpawns[0][i], this.unitSpawns[1][i], this.unitSpawns[2][i]);
			}
		}
		if( this.tankSpawns != null ) {
			// create the enemy tanks of this stage
			this.enemyTanks = new EnemyTank[ this.tankSpawns[0].length ];
			for (int i = 0; i < this.tankSpawns[0].length; i++)
			{
				this.enemyTanks[i]= new EnemyTank(	this.tankSpawns[0][i], this.tankSpawns[1][i], this.tankSpawns[2][i]);
			}
		}
		
		System.gc();
	}
   
    // the bullet instances
    MoveController[] bullets = null;
 
    /** for quicker distance check */
    short[][] barrels = null;
    /**
     * Pickup table of the current stage; hitsPickup lowers a collected entry's state from 1 to 0,
     * which hides it.
     */
    short[][] pickups = null;
   
    /**
     * Returns one coordinate of an anchor point on a width by height box at (x, y), chosen by
     * spawnMode 0 to 7; any other mode returns the top left corner. Example: mode 0 with x = 100,
     * width 20, y = 50, height 20 gives x 120 and y 50 + 10 - 3 = 57.
     */
    public final int anchorCoord(boolean getX, short x, short y, byte width,
			byte height, byte spawnMode) {
		switch (spawnMode) {
		case 0:
			if (getX)
				return x + width;
			return y + height / 2 - 3;
		case 1:
			if (getX)
				return x;
			return y + height / 2 - 3;
		case 2:
			if (getX)
				return x + width / 2;
			return y;
		case 3:
			if (getX)
				return x + width / 2;
			return y + height;
		case 4:
			if (getX)
				return x + width;
			return y - 3;
		case 5:
			if (getX)
				return x;
			return y - 3;
		case 6:
			if (getX)
				return x + width;
			return y + height - 3;
		case 7:
			if (getX)
				return x;
			return y + height - 3;
		default:
			break;
		}
		if (getX)
			return x;
		return y;
    }
   
    /**
     * Clears all six flags before setting one, so a new press replaces the previous one; an
     * unknown number leaves all flags clear.
     */
    private void setKeyFlag(int whichKey)
    {
		key1Down = false;
		key2Down = false;
		key4Down = false;
		key5Down = false;
		key6Down = false;
		key8Down = false;
		
		switch (whichKey)
		{
			case 1:
			{
				key1Down = true;
				break;
			}
			case 2:
			{
				key2Down = true;
				break;
			}
			case 4:
			{
				key4Down = true;
				break;
			}
			case 5:
			{
				key5Down = true;
				break;
			}
			case 6:
			{
				key6Down = true;
				break;
			}
			case 8:
			{
				key8Down = true;
				break;
			}
		}
    }
    
    /** pressed keys  */
    private boolean key1Down = false;
    /**
     * Read by updateSprites each tick; keyPressed, keyReleased, showNotify, hideNotify and
     * clearKeys change them.
     */
    private boolean key2Down = false;
    private boolean key4Down = false;
    private boolean key5Down = false;
    private boolean key6Down = false;
    private boolean key8Down = false;
    
	public final int nextRandom() {
		return random.nextInt();
	}
	
	/**
	 * Map cells are 16 pixels square.
	 */
	final static int TILESIZE_WIDTH = 16;
	final static int TILESIZE_HEIGHT = 16;
	/**
	 * Row 0 is the x step and row 1 the y step for directions 0 to 7, numbered as
	 * coarseDirectionTo returns them: direction 6, target right and below, steps (3, 3).
	 */
	static final byte[][] directionOffsets = {	{ 4, -4, 0, 0, 3, -3, 3, -3 }, 
												{ 0, 0, -4, 4, -3, -3, 3, 3 } };

	/**
	 * Limits value to the range min to max, assuming min is not above max: clamp(-5, 0, 100) is 0
	 * and clamp(150, 0, 100) is 100.
	 */
	public final short clamp(short value, short min, short max) {
		return (short) (( value > min ? value : min) < max ? ( value > min ? value : min): max);
	}
	// for collision detection on this background
	public final int tileAt(int x, int y) {
		// Pixel coordinates are clamped into the map before dividing by 16, so points off the map
		// read the nearest edge tile; x = 40 reads column 2.
		x = clamp((short) x, (short) 0, (short) (mapWidth * TILESIZE_WIDTH - 1)) / TILESIZE_WIDTH;
		y = clamp((short) y, (short) 0, (short) (mapHeight * TILESIZE_HEIGHT - 1)) / TILESIZE_HEIGHT;
		
		int value = tileMap[y][x];
		// Encoded values are reduced to the plain tile number that drawMap draws: with tileTypes
		// 20, value 28 gives (28 - 21) / 5 + 1 = 2.
		if (value > tileTypes)
			value = (value - tileTypes - 1) / 5 + 1;
		
		return value;
	}
	

	/**
	 * Returns one of eight directions from point 1 to point 2, using an integer slope scaled by
	 * 128 so no floating point is needed.
	 */
	public final byte directionTo(int x1, int y1, int x2, int y2)
	{
		// xDist is negative when point 2 is to the right.
		int xDist = x1 - x2;
		// Y is negated so that a positive yDist means the second point is below the first on
		// screen.
		int yDist = -y1 + y2;
		int slope = 0;
		int test = 0;
		byte direction = 0;
	
		if (xDist == 0)
		{
			if (yDist > 0)
				direction = 3;
			else
				direction = 2;
		} 
		else 
		{
			// Example: from (0, 0) to (10, 10), xDist = -10 and yDist = 10 give slope -128, which
			// lies in [-309, -53) with xDist <= 0, so direction 6, right and down.
			slope = (yDist * 128) / xDist;
			if (slope >= 53 && slope < 309)
			{
				if (xDist >= 0)
					direction = 7;
				else
					direction = 4;
			}
			else if (slope < 309 && slope > -309)
			{
				if (slope >= -309 && slope < -53)
				{
					if (xDist <= 0)
						direction = 6;
					else
						direction = 5;
				}
				else if (xDist <= 0)
					direction = 0;
				else
					direction = 1;
			}
			else if (yDist >= 0)
				direction = 3;
			else
				direction = 2;
		}
		return direction;
    }
    
 
	/**
	 * Cheaper eight-way direction from point 1 to point 2, where a difference below 2 pixels on an
	 * axis counts as aligned on it.
	 */
	public final byte coarseDirectionTo(int x1, int y1, int x2, int y2)
	{
		// Points in the same column return 3 when point 2 is lower and 2 otherwise.
		if (Math.abs(x1 - x2) < 2)
		{
			if (y1 < y2)
				return 3;
			return 2;
		} 
		
		if (x1 < x2)
		{
			if (Math.abs(y1 - y2) < 2)
				return 0;
			if (y1 < y2)
				return 6;
			return 4;
		}
		
		if (Math.abs(y1 - y2) < 2)
			return 1;
		if (y1 < y2)
			return 7;
		return 5;
	}
	
	
	byte[][] stageCodes = null;
		
	/**
	 * Tile values come from tileAt and are compared with the stageCodes row of the current stage.
	 */
	public final boolean isTileBlocking(int tileValue) {
		// This returns true as soon as any stage code differs from tileValue; with the current
		// single-code arrays that means the tile blocks unless it equals the stage's code.
		// stage must be 1..stageCodes.length.
		for (int i = 0; i < stageCodes[ stage - 1 ].length; i++) {
			if (tileValue != stageCodes[ instance.stage - 1][i])
				return true;
		}
		return false;
	}

	
	
	/**
	 * Tests the box of a tank at (x, y) against the pickups: a state 1 pickup is collected when
	 * size is 0, and a state 2 one blocks when hit in the moving direction.
	 */
	public final boolean hitsPickup(short x, short y, byte direction, byte size) {
		int rectX = 0;
		int rectY = 0;
		int rectW = 0;
		int rectH = 0;
		
		//in other directions they are all the same
		if( direction == 2 || direction == 3 ) {
			// The box is narrowed by 4 pixels on each side across the direction of travel; a 20x18
			// tank moving up tests (x + 4, y, 12, 18).
			rectX = x+4;
			rectY = y;
			rectW = tankSizes[ 0 ][ size ] - 8;
			rectH = tankSizes[ 1 ][ size ]; 
		}
		else {
			rectX = x;
			rectY = y+4;
			rectW = tankSizes[ 0 ][ size ];
			rectH = tankSizes[ 1 ][ size ] - 8;
		}
		
		// Collected pickups return true at once, so at most one pickup is collected per call.
		if(this.pickups == null ) {
			return false;
		}
		for (int i = 0; i < this.pickups[0].length; i++) {
			switch (this.pickups[ 2 ][ i ]) {
			// 1 is a collectable pickup
			case 1:
				if( size == 0 ) {
					if ( rectsOverlap(	rectX, rectY, rectW, rectH, pickups[0][i], pickups[1][i] - 10, 10, 10)) {
						// once collected it is gone
						this.pickups[ 2 ][ i ]--; 
						// The collected pickup's row 3 value is passed to upgrade.
						player.upgrade( (byte)pickups[3][i] );
						TankMIDlet.soundPlayer.playClip( 2 );
						return true;
					}
				}
				break;
			// 2 blocks movement
			case 2:
				{
				short rectX3;
				int rectY3, rectW3;
				// The blocking box is 10 pixels tall above the bottom y, 10 wide in stage 1 and 18
				// wide otherwise.
				if( stage == 1 )
				{
					rectX3 = pickups[0][i];
					rectY3 = pickups[1][i] - 10;
					rectW3 = 10;
				}
				else {
					rectX3 = pickups[0][i];
					rectY3 = pickups[1][i] - 10;
					rectW3 = 18;
				}

				if (isHitInDirection(rectX, rectY, rectW, rectH, rectX3, rectY3, rectW3, 10,direction)) {
					return true;
				}
				break;
				}
			default:
				break;
			}
		}
		return false;
	}
	
	// barrels only block in stage 1
    public final boolean hitsBarrel(	short x, short y, 
    									byte direction, byte size) {
		
		// Barrels never block after stage 1.
		if (stage > 1)
			return false;
		
		int rectX = 0;
		int rectY = 0;
		int rectW = 0;
		int rectH = 0;
		
		//in other directions they are all the same
		if( direction == 2 || direction == 3 ) {
			rectX = x+4;
			rectY = y;
			rectW = tankSizes[ 0 ][ size ] - 8;
			rectH = tankSizes[ 1 ][ size ]; 
		}
		else {
			rectX = x;
			rectY = y+4;
			rectW = tankSizes[ 0 ][ size ];
			rectH = tankSizes[ 1 ][ size ] - 8;
		}
		
		if (this.barrels == null)
			return false;
		
		// check against all barrels
		for (int i = 0; i < this.barrels[0].length; i++) {
			// Each barrel blocks with an 8x6 box set 4 pixels in from its x and sitting on its
			// bottom y.
			if (isHitInDirection(	rectX, rectY, rectW, rectH, 
					barrels[0][i] + 4, barrels[1][i] - 6, 8, 6, direction)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Tests the tank box against every living unit, using a unit box that rises 10 pixels above
     * its y for type 1 and 15 pixels for types 2 to 4.
     */
    public final boolean hitsUnit(	short x, short y, 
    								byte direction, byte size) {
    	
		int rectX = 0;
		int rectY = 0;
		int rectW = 0;
		int rectH = 0;
		
		int rectX2 = 0;
		int rectY2 = 0;
		int rectW2 = 0;
		int rectH2 = 0;
		
		//in other directions they are all the same
		if( direction == 2 || direction == 3 ) {
			rectX = x+4;
			rectY = y;
			rectW = tankSizes[ 0 ][ size ] - 8;
			rectH = tankSizes[ 1 ][ size ]; 
		}
		else {
			rectX = x;
			rectY = y+4;
			rectW = tankSizes[ 0 ][ size ];
			rectH = tankSizes[ 1 ][ size ] - 8;
		}
		
		if (this.units == null)
			return false;
		
		for (int i = 0; i < this.units.length; i++) {
			// Dead units are skipped, so wrecks never block movement.
			if (units[i].getHealth() > 0) {
				switch (units[i].getType()) {
				case 1:
					rectX2 = units[i].getX();
					rectY2 = units[i].getY() - 10;
					rectW2 = units[i].getWidth();
					rectH2 = 10;
					break;
				case 2:
				case 3:
				case 4:
					rectX2 = units[i].getX();
					rectY2 = units[i].getY() - 15;
					rectW2 = units[i].getWidth();
					rectH2 = 15;
					break;
				}

				if (isHitInDirection(	rectX, rectY, rectW, rectH, 
										rectX2, rectY2, rectW2, rectH2,
										 direction)) {
					return true;
				}
			}
		}
		return false;
    }
    
    
    /**
     * Tests the tank box against living enemy tanks, each sized by tankSizes for its type.
     */
    public final boolean hitsTank(short x, short y, byte direction, byte size, boolean restingOnly) {
    	
		int rectX = 0;
		int rectY = 0;
		int rectW = 0;
		int rectH = 0;
		
		//in other directions they are all the same
		if( direction == 2 || direction == 3 ) {
			rectX = x+4;
			rectY = y;
			rectW = tankSizes[ 0 ][ size ] - 8;
			rectH = tankSizes[ 1 ][ size ]; 
		}
		else {
			rectX = x;
			rectY = y+4;
			rectW = tankSizes[ 0 ][ size ];
			rectH = tankSizes[ 1 ][ size ] - 8;
		}

		if (this.enemyTanks == null)
			return false;
		
		// check against all live enemy tanks
		for (int i = 0; i < this.enemyTanks.length; i++) {
			// With restingOnly set, tanks whose isUpdating returns true are ignored.
			if (enemyTanks[i].isAlive() && (!restingOnly || !enemyTanks[i].isUpdating()))
			{
				if (isHitInDirection(	rectX, rectY, rectW, rectH,
										enemyTanks[i].getPosX(), enemyTanks[i].getPosY(),
										tankSizes[0][enemyTanks[i].getType()], tankSizes[1][enemyTanks[i].getType()],
										direction)) {
					return true;
				}
			}
		}
		return false;
    }
}
