/*
 * Runs one round of a game in which croco sprites and bonus items appear at six fixed spots, and
 * the player taps them or presses the matching keys to score, while hitPlayer takes hp away. load
 * starts a thread that queues and loads the images, and paint and update do nothing until that
 * thread clears isLoading. update spawns sprites on a timer that speeds up and checks
 * achievements; pointerPressed and keyPressed pass input through checks for the lost state, the
 * achievement overlay, the tutorial, the quit dialog and the pause menu, and only then reach
 * hitSprite or miss. paintBg recomputes the six spot positions into crocosPos on every paint, and
 * the spawn, key and power-up code read them from there. Timed effects are kept as start times and
 * compared with gameTime.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public class Game extends Disp implements Runnable {

	/**
	 * Limits tested in checkAchievements: index 0 points, 1 hits in a row, 2 crocos killed across
	 * games, 3 panic chickens held, 4 lapkaKills, 5 eatKills, 6 crocos killed without being hit, 7
	 * misses.
	 */
	public static final int ACH_POINTS = 20000;
	public static final int ACH_HITS_IN_ROW = 200;
	public static final int ACH_UBITE_FRANCE = 10000;
	public static final int ACH_CZIKEN_FARMER = 20;
	public static final int ACH_LAPKA_KILLER = 20;
	public static final int ACH_LUNCH_BREAKER = 20;
	public static final int ACH_POWER_SAVER = 100;
	public static final int ACH_PUDLO_MASTER = 100;

	/**
	 * Layer 0 is the background and splash effects, layers 1 to 6 hold one croco spot each
	 * (CROCO_LAYER + spot index), layer 7 holds hit, miss and points effects, layer 8 the pause
	 * menu; LAYER_NUM, 9, is passed to the superclass.
	 */
	public static final int BG_LAYER = 0;
	public static final int CROCO_LAYER = BG_LAYER + 1;
	public static final int ON_LAYER = CROCO_LAYER + 6;
	public static final int MENU_LAYER = ON_LAYER + 1;
	public static final int LAYER_NUM = MENU_LAYER + 1;

	public Game() {
		super(LAYER_NUM);
	}

	Paintable cameraLeft, cameraRight, cameraCenter, lose, lose2, rec,
			recDot, recPause, recPauseDot;
	{
		cameraLeft = Paintable.createFromResMan(RH.camera_lewa_png);
		cameraRight = Paintable.createFromResMan(RH.camera_prawa_png);
		cameraCenter = Paintable.createFromResMan(RH.camera_srodek_png);
		lose = Paintable.createFromResMan(RH.Loose_png);
		lose2 = Paintable.createFromResMan(RH.Loose_2_png);
		rec = Paintable.createFromResMan(RH.pause_png);
		recDot = Paintable.createFromResMan(RH.pause_sign_png);
		recPause = Paintable.createFromResMan(RH.play_png);
		recPauseDot = Paintable.createFromResMan(RH.play_sign_png);
	}
	Paintable hpBar = Paintable.createFromResMan(RH.pasek_png);
	Paintable miss = Paintable.createFromResMan(RH.pudlo_png);
	Paintable hudUp = Paintable.createFromResMan(RH.Up_hud_png);
	Paintable hudRight = Paintable.createFromResMan(RH.Right_png);
	Paintable hudLeft = Paintable.createFromResMan(RH.Left_png);
	Paintable borderLeftUp = Paintable.createFromResMan(RH.brzeg_3_png);
	Paintable borderLeftDown = Paintable.createFromResMan(RH.brzeg_1_png);
	Paintable borderRightUp = Paintable.createFromResMan(RH.brzeg_4_png);
	Paintable borderRightDown = Paintable.createFromResMan(RH.brzeg_2_png);
	Paintable borderRight = Paintable.createFromResMan(RH.brzeg_5_png);
	Paintable kloda = Paintable.createFromResMan(RH.kloda_png);
	Paintable plask = Paintable.createFromResMan(RH.PLASK_png);
	Paintable panicChickenButton = Paintable
			.createFromResMan(RH.Panic_cziken_png);
	Paintable panicChickenButtonPressed = Paintable
			.createFromResMan(RH.Panic_cziken__select_png);
	Paintable panicChicken = new Paintable(Main.chicken1);
	Paintable rocketFuel = Paintable.createFromResMan(RH.rakiet_fjuel_png);
	Paintable multiHit = Paintable.createFromResMan(RH.Dabl_blasta_png);
	Paintable strong = Paintable.createFromResMan(RH.Opancerzone_wios_o_png);
	Paintable weak = Paintable.createFromResMan(RH.Lapka_na_muchy_png);
	Paintable random = Paintable.createFromResMan(RH.random_perk_png);
	Paintable weakIcon, weakIconActive;
	Paintable strongIcon, strongIconActive;
	{ 
		weakIcon = Paintable.createFromResMan(RH.lapka_unactive_png); 
		weakIconActive = Paintable.createFromResMan(RH.lapka_active_png);
		strongIcon = Paintable.createFromResMan(RH.stalowe_wioslo__unactive_png);
		strongIconActive = Paintable.createFromResMan(RH.stalowe_wioslol_active_png);
	} 
	Paintable pekniecie = Paintable.createFromResMan(RH.broken_glass_png);
	/**
	 * Ordered like pointsVals and pointsBonus, so hitSprite uses the same index to pick the value,
	 * the bonus and the image.
	 */
	Paintable[] pointsImg = { Paintable.createFromResMan(RH._1000pt_png),
			Paintable.createFromResMan(RH._500pt_png),
			Paintable.createFromResMan(RH._100pt_png),
			Paintable.createFromResMan(RH._50pt_png),
			Paintable.createFromResMan(RH._20pt_png),
			Paintable.createFromResMan(RH._5pt_png) };

	Paintable[] wiosla = {
			Paintable.createFromResMan(RH.Wioslo_1_png),
			Paintable.createFromResMan(RH.Wioslo_2_png),
			Paintable.createFromResMan(RH.Wioslo_3_png) };
	
	Paintable[] glon = { Paintable.createFromResMan(RH.glony_1_png),
			  Paintable.createFromResMan(RH.glony_2_png) };
	
	Paintable[] piana = { Paintable.createFromResMan(RH.piana_1_png),
			  Paintable.createFromResMan(RH.piana_2_png) };

	Paintable[] lilia = { Paintable.createFromResMan(RH.lilia_1_png),
			  Paintable.createFromResMan(RH.lilia_2_png),
			  Paintable.createFromResMan(RH.lilia_3_png) };

	Paintable[] rana = { Paintable.createFromResMan(RH.scrath_1_png),
			  Paintable.createFromResMan(RH.scrath_2_png),
			  Paintable.createFromResMan(RH.scrath_3_png) };

	/**
	 * The six spot positions, one per croco layer and key; filled by paintBg on every paint, so it
	 * stays null until the first paint after loading.
	 */
	Point[] crocosPos;
	/**
	 * Keypad keys by spot index for the two-column layout: 1 and 3 for the top row, 4 and 6 for
	 * the middle, 7 and 9 for the bottom, left then right, matching the order paintBg fills
	 * crocosPos.
	 */
	int[] crocoKeys = { DispManager.MKEY_NUM1, DispManager.MKEY_NUM3, DispManager.MKEY_NUM4,
			DispManager.MKEY_NUM6, DispManager.MKEY_NUM7, DispManager.MKEY_NUM9 };
	/**
	 * Keys for the rotated three-column layout: 1 to 3 for the top row and 4 to 6 for the bottom
	 * row.
	 */
	int[] crocoKeysRotated = { DispManager.MKEY_NUM1, DispManager.MKEY_NUM2, DispManager.MKEY_NUM3,
			DispManager.MKEY_NUM4, DispManager.MKEY_NUM5, DispManager.MKEY_NUM6 };

	/**
	 * One entry per spot; a non-null entry is the sprite at that spot. This file only allocates it
	 * in loadImages and reads it when spawning and handling keys.
	 */
	Sprite[] isPosOccupied;

	/**
	 * Streak lengths that earn a bonus and the bonus each one adds, at the same index; index 0
	 * repeats every 1000 hits, the others fire only at their exact count.
	 */
	public static final int[] pointsVals = { 1000, 500, 100, 50, 20, 10 };
	public static final int[] pointsBonus = { 1000, 500, 100, 50, 20, 5 };

	/**
	 * True for MULTI_HIT_TIME ms after activateMultiHit; multiHitStart starts at -MULTI_HIT_TIME,
	 * so it is false from gameTime 0.
	 */
	public boolean isMultiHitActive() {
		return gameTime - multiHitStart < MULTI_HIT_TIME;
	}

	public void paint(Graphics g) {
		// Nothing is drawn while the loader thread started by load is still running.
		if(isLoading)
			return;
		
		// Each drawing stage stores a marker in DispManager.message, so its last value names the
		// last stage entered.
		DispManager.message = "Game::paint() a";
		paintBg(g);

		// hp
		DispManager.saveClip(g);
		// Clips the bar to hp out of MAX_HP of its width: a 120 px bar at hp 7 shows 84 px, and at
		// hp 0 nothing.
		g
				.setClip(BAR_X, BAR_Y, hpBar.getWidth() * hp
						/ MAX_HP, hpBar.getHeight());
		DispManager.message = "Game::paint() b";
		hpBar.paint(g, BAR_X, BAR_Y, Graphics.TOP | Graphics.LEFT);
		DispManager.loadClip(g);

		// panic chicken
		if(!doYouWantToQuit)
		{
			// The pressed image stays for 500 ms after activatePanicChicken sets
			// panicChickenStart.
			if (gameTime - panicChickenStart < PANIC_CHICKEN_BUTTON_TIME)
				panicChickenButtonPressed.paint(g, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			else {
				panicChickenButton.paint(g, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		
		// weapon icons
		DispManager.message = "Game::paint() c";
		// The weak icon is anchored by its right edge and the strong icon by its left edge,
		// leaving a gap one weak icon wide at the centre; the active image shows for strength 1 or
		// 4, and at the normal strength 2 both stay inactive.
		int uy = hudUp.getHeight();
		DispManager.message = "Game::paint() ca";
		(getHitStrength() == 1 ? weakIconActive : weakIcon).paint(g, (getWidth()
										- weakIcon.getWidth()) / 2, uy, Graphics.TOP | Graphics.RIGHT);
		DispManager.message = "Game::paint() cb";
		(getHitStrength() == 4 ? strongIconActive : strongIcon).paint(g,
										(getWidth() + weakIcon.getWidth()) / 2, uy,
										Graphics.TOP | Graphics.LEFT);
		
		DispManager.message = "Game::paint() d";
		if(!doYouWantToQuit)
		{
			DispManager.message = "Game::paint() e";
			// The record button is hidden after the loss and during the tutorial.
			if(hp > 0 && !isTutorialActive())
			{
				(!isPauseActive ? rec : recPause).paint(g, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
				DispManager.message = "Game::paint() f";
				// The dot blinks every 250 ms of game time (shown for 0 to 249, hidden for 250 to
				// 499) and stays lit while paused.
				if (gameTime / 250 % 2 == 0 || isPauseActive)
					(isPauseActive ? recPauseDot : recDot).paint(g, getWidth()
							- rec.getWidth() * 3 / 20, getHeight()
							- rec.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
			}
			DispManager.message = "Game::paint() g";
			// The count of held panic chickens is drawn inside the lower right part of the panic
			// button.
			Main.fonts[1].write(g, "" + panicChickens,
					panicChickenButton.getWidth()
							- Main.fonts[1].getCharWidth(' '),
					getHeight() - panicChickenButton.getHeight() / 5,
					Graphics.RIGHT | Graphics.BOTTOM);
		}

		// hits and points
		DispManager.message = "Game::paint() d";
		Main.fonts[1].write(g, "" + points, getWidth(), uy,
				Graphics.TOP | Graphics.RIGHT);

		Main.fonts[1].write(g, "" + mult, 0, uy, Graphics.TOP
				| Graphics.LEFT);

		// Layers 0 to 6, the background and the six croco spots, go first so the paddle animation
		// and the effects layer draw over them.
		for (int i = 0; i < CROCO_LAYER + 6; i++)
			paintLayer(g, i);

		DispManager.message = "Game::paint() e";
		// multihit anim
		if (isMultiHitActive()) {
			// Each paddle is drawn at the croco image's horizontal middle, a quarter of its height
			// above the spot; spots in the right half get a mirrored image that extends
			// rightwards, the others extend leftwards.
			int tx = Paintable.createFromResMan(RH.Croc_3_png).getWidth() / 2;
			int ty = Paintable.createFromResMan(RH.Croc_3_png).getHeight() / 4;

			for (int i = 0; i < crocosPos.length; i++) {
				// Both branches draw the same frame; on the samsung path an exception during
				// drawing is printed and the other spots are still drawn.
				if(!Main.samsung)
				{
					// Frame index from time: at gameTime 1000, spot 2 gives (1000 + 260) / 150 =
					// 8, and 8 % 3 = 2; the 130 ms offset per spot keeps neighbouring paddles out
					// of step.
					int t = gameTime + i * 130;
					t = t / 150 % wiosla.length;
					wiosla[t].setMirror(crocosPos[i].x > getWidth() / 2);
					wiosla[t].paint(g, crocosPos[i].x + tx,
						crocosPos[i].y - ty, Graphics.TOP
								| (crocosPos[i].x > getWidth() / 2 ? Graphics.LEFT
										: Graphics.RIGHT));
				}
				else
					try{
						int t = gameTime + i * 130;
						t = t / 150 % wiosla.length;
						wiosla[t].setMirror(crocosPos[i].x > getWidth() / 2);
						wiosla[t].paint(g, crocosPos[i].x + tx,
							crocosPos[i].y - ty, Graphics.TOP
									| (crocosPos[i].x > getWidth() / 2 ? Graphics.LEFT
											: Graphics.RIGHT));
					}
					catch(Exception e){
						e.printStackTrace();
					}
			}
		}

		// miss
		DispManager.message = "Game::paint() f";
		// Hit splashes, miss marks and points images go over the crocos and paddles.
		paintLayer(g, ON_LAYER);

		// menu
		DispManager.message = "Game::paint() g";
		if(!doYouWantToQuit)
			paintLayer(g, MENU_LAYER);

		// player hit effect
		if (gameTime - hitTime < HIT_ANIM_TIME) {
			int t = gameTime - hitTime;
			// Picks one of three frames across HIT_ANIM_TIME: t from 0 to 249 gives 0, 250 to 499
			// gives 1, 500 to 749 gives 2; the check t < 750 keeps the index below 3.
			rana[t * rana.length / HIT_ANIM_TIME].paint(g, getWidth() >> 1,
					getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		DispManager.message = "Game::paint() h";
		// quit?
		if(doYouWantToQuit)
		{
			// Quit dialog: YES sits over the left bar and NO over the right one, matching the left
			// soft key (leave to the menu) and the right soft key (stay) in the input handlers.
			Paintable.createFormatedPaintable(Text.getText(Text.DO_YOU_WANT_TO_QUIT), Main.fonts, null, getWidth() * 9 / 10, Graphics.HCENTER, false)
				.paint(g, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER|Graphics.VCENTER);
			Paintable.createFromResMan(RH.Belka_down_png).paint(g, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			Paintable.createFromResMan(RH.Belka_down_png).paint(g, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			
			Paintable.createFormatedPaintable(Text.getText(Text.YES), Main.fonts, null, getWidth() * 9 / 10, Graphics.HCENTER, true)
			.paint(g, Paintable.createFromResMan(RH.Belka_down_png).getWidth() / 2, 
					  getHeight() - Paintable.createFromResMan(RH.Belka_down_png).getHeight() * 2 / 3, Graphics.HCENTER|Graphics.VCENTER);

			Paintable.createFormatedPaintable(Text.getText(Text.NO), Main.fonts, null, getWidth() * 9 / 10, Graphics.HCENTER, true)
			.paint(g, getWidth() - Paintable.createFromResMan(RH.Belka_down_png).getWidth() / 2, 
					  getHeight() - Paintable.createFromResMan(RH.Belka_down_png).getHeight() * 2 / 3, Graphics.HCENTER|Graphics.VCENTER);
			
		}

		// game over
		DispManager.message = "Game::paint() i";
		// After the loss only a MENU label is shown, since any key or tap more than 1000 ms after
		// loseTime opens the main menu.
		if (hp <= 0) {
			Paintable belka = Paintable.createFromResMan(RH.Belka_down_png); 
			belka.paint(g, getWidth(),getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
			Main.fonts[1].write(g, Text.getText(Text.MENU), getWidth() - belka.getWidth() / 2, 
					getHeight() - belka.getHeight() * 2 / 3, Graphics.HCENTER|Graphics.VCENTER);

			// The two lose frames alternate every 250 ms of wall-clock time; reduced mode shows
			// only the first, and loadImages loads lose2 only outside reduced mode.
			if (Main.reduced) {
				lose.paint(g, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				(System.currentTimeMillis() / 250L % 2L == 0L ? lose : lose2).paint(g, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);

			}

			Main.fonts[1].write(g, Text.getText(Text.LOSE), getWidth() >> 1, getHeight() >> 2, Graphics.HCENTER|Graphics.VCENTER);
		}

		// pekniecia
		DispManager.message = "Game::paint() ia";
		// Cracks accumulate as hp falls: hp 4 draws the ones for 8 (when not reduced), 6 and 5,
		// and hp 1 draws all five.
		if (hp <= 5) {
			pekniecie.setMirror(false);
			pekniecie.paint(g, 0, getHeight() * 2 / 5, Graphics.LEFT | Graphics.VCENTER);
		}
		DispManager.message = "Game::paint() ib";
		if (hp <= 8 && !Main.reduced) {
			// A rotated copy of the crack image along the bottom edge, built as an LCDUI game
			// Sprite so the platform applies the 270 degree transform.
			javax.microedition.lcdui.game.Sprite s = new javax.microedition.lcdui.game.Sprite(pekniecie.img);
			s.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_ROT270);
			s.setPosition(getWidth() * 2 / 5, getHeight() - s.getHeight());
			s.paint(g);
		}
		DispManager.message = "Game::paint() ic";
		if (hp <= 6) {
			pekniecie.setMirror(true);
			pekniecie
					.paint(g, getWidth(), getHeight() / 5, Graphics.RIGHT | Graphics.VCENTER);
		}
		DispManager.message = "Game::paint() id";
		if (hp <= 3) {
			pekniecie.setMirror(false);
			pekniecie.paint(g, 0, getHeight() * 4 / 5, Graphics.LEFT | Graphics.VCENTER);
		}
		DispManager.message = "Game::paint() ie";
		if (hp <= 1) {
			pekniecie.setMirror(true);
			pekniecie.paint(g, getWidth(), getHeight() * 3 / 5, Graphics.RIGHT | Graphics.VCENTER);
		}

		// tutorial
		DispManager.message = "Game::paint() j";
		// Drawn after the HUD and game over so it covers them; only the achievement overlay below
		// is painted later.
		if (isTutorialActive())
			paintTutorial(g, tutorialScreen);
		
		if(achievementUnlocked != -1)
		{
			// Trophy centered, title above it and the achievement's own text (ACH_POINTS + index)
			// below it.
			Menu.trophyImgs[achievementUnlocked].paint(g, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
			Main.fonts[1].write(g, Text.getText(Text.NEW_TROPHY), getWidth() >> 1, (getHeight() - Menu.trophyImgs[achievementUnlocked].getHeight()) >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			Paintable.createFormatedPaintable(Text.getText(Text.ACH_POINTS + achievementUnlocked), Main.fonts, null, width * 9 / 10, Graphics.HCENTER, true)
			.paint(g, getWidth() >> 1, (getHeight() + Menu.trophyImgs[achievementUnlocked].getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
		}
		DispManager.message = "/Game::paint()";
	}

	/**
	 * Tutorial pages in order, indexed by tutorialScreen together with the text id arrays below.
	 */
	Paintable[] tutorialImgs = { Paintable.createFromResMan(RH.Croc_3_png),
			rocketFuel, weak, strong, multiHit, panicChicken, random, };
	/**
	 * Text ids per tutorial page; the keypad, rotated and touch arrays differ only in their first
	 * entry.
	 */
	int[] tutorialTexts = { 31, 34,
							  35, 36, 
							  37, 38,
							  39
							   };
	int[] tutorialTextsRotated = { 32, 34,
								  35, 36, 
								  37, 38,
								  39
								   };
	int[] tutorialTextsTouch = { 33, 34,
								 35, 36, 
								 37, 38,
								 39
								   };
	
	/**
	 * Current tutorial page; the tutorial runs while it is below tutorialImgs.length (7), and
	 * skipping sets it past that.
	 */
	int tutorialScreen = 0;
	/**
	 * 0 while the round is on; set to gameTime on the first lethal hit and used to stop spawning
	 * and to time the return to the menu.
	 */
	private int loseTime;

	/**
	 * Draws tutorial page i as a framed text with the page's item image below it, plus the SKIP
	 * label on the right bottom bar.
	 */
	public void paintTutorial(Graphics g, int i) {
		int w = getWidth() * 9 / 10;
		int w2 = w - cameraLeft.getWidth() - cameraRight.getWidth();
		int x = getWidth() - w >> 1;
		int m = 4;

		Paintable item = tutorialImgs[i];

		// Screens in reduced mode or exactly 128 px wide use a 2 px margin and a plain box, since
		// the text width then only subtracts margins, not the camera frame sides.
		if (Main.reduced || getWidth() == 128)
		{
			m = 2;
			w2 = getWidth()*9/10 - 2 * m;
		}
		// Text is chosen by input mode: the touch variant on pointer devices, else the rotated or
		// plain keypad variant.
		Paintable p = Paintable.createFormatedPaintable(Text.getText(DispManager.usesPointer ? tutorialTextsTouch[i] :
			(DispManager.getManager().needsRotate() ? tutorialTextsRotated[i] : tutorialTexts[i])),
				 Main.fonts, null, w2 + 2 * m, Graphics.LEFT, false);

		int h = cameraCenter.getHeight();
		int y = (getHeight() - h) / 2;

		// Plain box: a black rectangle with a light grey one inset by m, sized to hold the text,
		// the item image and the margins.
		if (Main.reduced || getWidth() == 128) {
			g.setColor(0);
			g.fillRect((getWidth() - w2) / 2 - 2 * m, y, w2 + 4 * m, p
					.getHeight()
					+ 2 * m + 2 * m + item.getHeight() + 2 * m);
			g.setColor(0xc0c0c0);
			g.fillRect((getWidth() - w2) / 2 - m, y + m, w2 + 2 * m, p
					.getHeight()
					+ 2 * m + 2 * m + item.getHeight());

			p.paint(g, getWidth() / 2, y + m, Graphics.HCENTER | Graphics.TOP);
			y += 2 * m + p.getHeight();

			item.paint(g, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += m + item.getHeight();

		} else {
			// Camera frame built from a left cap, a tiled middle clipped to w2 and a right cap.
			cameraLeft.paint(g, x, y, Graphics.TOP | Graphics.LEFT);

			DispManager.saveClip(g);
			g.setClip(x + cameraLeft.getWidth(), y, w2, h);
			// Tile count rounds up: w2 100 with a 30 px tile gives (100 + 29) / 30 = 4 tiles, and
			// the clip trims the last to 10 px.
			for (int j = 0; j < (w2 + cameraCenter.getWidth() - 1)
					/ cameraCenter.getWidth(); j++)
				cameraCenter.paint(g, x + cameraLeft.getWidth() + j
						* cameraCenter.getWidth(), y, Graphics.TOP | Graphics.LEFT);
			DispManager.loadClip(g);

			cameraRight.paint(g, x + w - 1, y, Graphics.TOP | Graphics.RIGHT);

			// Pushes the text down by a fifteenth of the frame height so it starts inside the
			// frame's top edge.
			y += cameraCenter.getHeight() / 15;

			p.paint(g, x + cameraLeft.getWidth() - m, y + m, Graphics.TOP | Graphics.LEFT);
			y += 2 * m + p.getHeight();

			item.paint(g, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += m + item.getHeight();

		}

		String s = Text.getText(i == tutorialImgs.length - 1 ? 30
				: 29);
		s = s + " $50";

		p = Paintable.createFormatedPaintable(s, Main.fonts, null, w - 2 * m, Graphics.LEFT, true);
		
		// The right bottom bar with SKIP marks the area the input handlers treat as skip.
		Paintable belka = Paintable.createFromResMan(RH.Belka_down_png); 
		belka.paint(g, getWidth(),getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		Main.fonts[1].write(g, Text.getText(Text.SKIP), getWidth() - belka.getWidth() / 2, 
				getHeight() - belka.getHeight() * 2 / 3, Graphics.HCENTER|Graphics.VCENTER);
	}

	// -----------

	public void hitPlayer() {
		// wasHit stays true for the rest of the round and blocks achievement 6; the streak in mult
		// is lost on every hit.
		wasHit = true;
		hitTime = gameTime;
		hp--;
		mult = 0;
		// Only the first lethal hit saves the kill count and best result and hides the crocos,
		// because loseTime is then set and later calls skip this block.
		if (hp <= 0) {
			if (loseTime == 0) // first time
			{
				Saver.addCrocoKilled(crocoKilled);
				Saver.setBestResult(points);
				// Layers 1 to 6 hold one croco spot each; only CROCO sprites are crocos.
				for (int i = 1; i < CROCO_LAYER
						+ crocosPos.length; i++)
					for (Sprite s = spritesLayers[i].next; s != spritesLayers[i]; s = s.next)
						if (s.typeId == Sprite.CROCO) {
							Croco c = (Croco) s;
							// Crocos with hp above 2 get a copy of the armored hide animation, the
							// rest the normal one.
							c.setPaintable(c.hp > 2 ? Croco.hideAnimArmor
									.copy() : Croco.hideAnimNormal.copy());
							c.single = true;
						}
				// Setting loseTime stops the spawn loop in update and switches both input handlers
				// to the lost state.
				loseTime = gameTime;
			}
		} else
			DispManager.vibra();
	}

	// -----------
	public static final int SPLASH_FRAME_TIME = 130;
	/**
	 * Timings are in ms of gameTime; the *_NUM values are counts of background decorations and
	 * BAR_X and BAR_Y place the hp bar.
	 */
	public static final int ROCKET_FUEL_BONUS = 2;
	public static final int START_SPAWN_DELAY = 2200;
	public static final int STRONG_TIME = 8000;
	public static final int WEAK_TIME = 8000;
	public static final int HUD_YOFFSET = 12;
	public static final int GLON_NUM = 6;
	public static final int PIANA_NUM = 6;
	public static final int LILIA_NUM = 6;
	public static final int BG_COLOR = 0x326757;
	public static final int HIT_ANIM_TIME = 750;
	public static final int BAR_X = 13;
	public static final int BAR_Y = HUD_YOFFSET - 7;
	public static final int MAX_HP = 10;
	public static final int PANIC_CHICKEN_BUTTON_TIME = 500;
	/**
	 * Cumulative thresholds on a draw from nextRandInt(100): 0 to 9 spawn a panic chicken, 10
	 * rocket fuel, 11 multi hit, 12 weak, 13 strong, 14 random, and 15 and up a croco.
	 */
	public static final int PANIC_CHICKEN_CHANCE = 10;
	public static final int ROCKET_FUEL_CHANCE = 11;
	public static final int MULTI_HIT_CHANCE = 12;
	public static final int WEAK_CHANCE = 13;
	public static final int STRONG_CHANCE = 14;
	public static final int RANDOM_CHANCE = 15;
	public static final int MULTI_HIT_TIME = 2000;

	/**
	 * True while tutorialScreen is below the 7 tutorial pages; update is frozen and taps and keys
	 * advance pages while it holds.
	 */
	private boolean isTutorialActive() {
		return tutorialScreen < tutorialImgs.length;
	}

	boolean wasHit = false;
	int misses = 0;
	int spawnDelay = START_SPAWN_DELAY;

	int lapkaKills = 0;
	int eatKills = 0;
	int lastSpawn = 0;
	int points = 0;
	int mult = 0;
	/**
	 * Start times set to minus the effect length so each effect reads as expired at gameTime 0.
	 */
	int hitTime = -HIT_ANIM_TIME;
	int hp = MAX_HP;
	int showTimeModifier = FazziMath.ONE;
	int spawnNum = 0;
	/**
	 * Both are parts of 10000 compared with nextRandInt(10000) draws in update.
	 */
	int normalProbability = 9000; // /10000
	int doubleProbability = 9000; // /10000
	int panicChickens = 0;
	/**
	 * Same negative start trick as hitTime, so no power-up is active when the round begins.
	 */
	int weakStart = -WEAK_TIME;
	int strongStart = -STRONG_TIME;
	int panicChickenStart = -PANIC_CHICKEN_BUTTON_TIME;
	int multiHitStart = -MULTI_HIT_TIME;
	int crocoKilled;
	boolean doYouWantToQuit = false;
	/**
	 * -1 means no overlay; otherwise the index of the trophy shown, and update does nothing while
	 * it is set.
	 */
	int achievementUnlocked = -1;
	long achievementTime = 0;
	public static final int FX_DISPERSE = 16;
	
	/**
	 * Advances the round unless paused, in the tutorial, showing an achievement or loading; time
	 * itself advances in super.update.
	 */
	public void update(int time) {
		if (isPauseActive || isTutorialActive() || achievementUnlocked != -1 || isLoading)
			return;

		DispManager.message = "Game::update() a";
		super.update(time);

		DispManager.message = "Game::update() b";
		// Catches up on missed spawn slots: with spawnDelay 2200, lastSpawn 0 and gameTime 4500,
		// it runs twice, leaving lastSpawn at 4400. It stops once the round is lost.
		while (gameTime - lastSpawn > spawnDelay && loseTime == 0) {
			DispManager.message = "Game::update() c";
			int num = 1;
			// A draw above doubleProbability spawns two sprites this slot.
			if (DispManager.nextRandInt(10000) > doubleProbability)
				num++;

			DispManager.message = "Game::update() d";
			for (int k = 0; k < num; k++) {
				// Counting free spots first ends the round's spawns when all six are taken, which
				// also keeps the slot search below from looping without end.
				int free = 0;
				for (int j = 0; j < isPosOccupied.length; j++)
					if (isPosOccupied[j] == null)
						free++;
				if (free == 0)
					break;

				// Walks the spots in a circle, skipping n free ones and stopping on the next free
				// one: with free spots 1, 3 and 4 and n = 2, it counts down at 1 and 3 and stops
				// at 4; with n = 0 it stops at 1.
				int n = DispManager.nextRandInt(crocosPos.length);
				int i;
				for (i = 0; n > 0 || isPosOccupied[i] != null; i = (i + 1)
						% isPosOccupied.length) {
					if (isPosOccupied[i] == null)
						n--;
				}

				DispManager.message = "Game::update() e";

				int rand = DispManager.nextRandInt(100);
				// The second sprite of a double spawn is always a croco, since 100 is past every
				// bonus threshold.
				if (k > 0)
					rand = 100;
				if (rand < PANIC_CHICKEN_CHANCE) {
					DispManager.message = "Game::update() f";
					// Wraps the chicken in a canvas 1.5 times its size with the image centred, so
					// a 20 by 20 image becomes a 30 by 30 sprite.
					Paintable p = new Paintable(panicChicken.getWidth() * 3 / 2,
							panicChicken.getHeight() * 3 / 2);
					p.addElement(p.getWidth() >> 1, p.getHeight() >> 1,
							panicChicken, Graphics.HCENTER | Graphics.VCENTER);
					Sprite s = new Bonus(crocosPos[i].x, crocosPos[i].y,
							Sprite.PANIC_CHICKEN, p, i);
					addSprite(CROCO_LAYER + i, s);

					// Bonus items stay on their spot for 3000 ms.
					s.setLiveTime(3000);
				} else if (rand < ROCKET_FUEL_CHANCE) {
					DispManager.message = "Game::update() g";
					Sprite s = new Bonus(crocosPos[i].x, crocosPos[i].y,
							Sprite.ROCKET_FUEL, rocketFuel, i);
					addSprite(CROCO_LAYER + i, s);

					s.setLiveTime(3000);
				} else if (rand < MULTI_HIT_CHANCE) {
					DispManager.message = "Game::update() h";
					Sprite s = new Bonus(crocosPos[i].x, crocosPos[i].y,
							Sprite.MULTI_HIT, multiHit, i);
					addSprite(CROCO_LAYER + i, s);

					s.setLiveTime(3000);
				} else if (rand < WEAK_CHANCE) {
					DispManager.message = "Game::update() i";
					Sprite s = new Bonus(crocosPos[i].x, crocosPos[i].y,
							Sprite.WEAK, weak, i);
					addSprite(CROCO_LAYER + i, s);
					s.setLiveTime(3000);
				} else if (rand < STRONG_CHANCE) {
					DispManager.message = "Game::update() j";
					Sprite s = new Bonus(crocosPos[i].x, crocosPos[i].y,
							Sprite.STRONG, strong, i);
					addSprite(CROCO_LAYER + i, s);

					s.setLiveTime(3000);
				} else if (rand < RANDOM_CHANCE) {
					DispManager.message = "Game::update() k";
					Sprite s = new Bonus(crocosPos[i].x, crocosPos[i].y,
							Sprite.RANDOM, random, i);
					addSprite(CROCO_LAYER + i, s);

					s.setLiveTime(3000);
				} else {
					DispManager.message = "Game::update() l";
					// The flag given to Croco is true when a draw from nextRandInt(10000) reaches
					// normalProbability.
					Croco c = new Croco(crocosPos[i].x, crocosPos[i].y, DispManager
							.nextRandInt(10000) >= normalProbability, i);
					addSprite(CROCO_LAYER + i, c);

					// A croco spawned while multi hit is active is hit with strength 100 at once.
					if (isMultiHitActive())
						c.hit(100);
				}
			}

			DispManager.message = "Game::update() m";
			// Advancing lastSpawn by the delay, rather than setting it to gameTime, keeps the
			// cadence fixed when updates arrive late.
			lastSpawn += spawnDelay;
			spawnNum++;

			// Each spawn slot tightens one parameter in turn, by spawnNum modulo 4.
			switch (spawnNum % 4) {
			case 0:
				// Spawn gap shrinks by 1 percent with a floor of 733 ms: 2200 becomes 2178.
				spawnDelay = Math.max(733, spawnDelay * 99 / 100);
				break;
			case 1:
				// Shrinks showTimeModifier by 0.5 percent with a floor of 341.
				showTimeModifier = Math
						.max(341, showTimeModifier * 995 / 1000);
				break;
			case 2:
				// Lowers normalProbability by 0.5 percent with no floor (9000 becomes 8955), so
				// the flag given to new Crocos is true more often.
				normalProbability = normalProbability * 995 / 1000;
				break;
			case 3:
				doubleProbability = normalProbability * 997 / 1000;
				break;

			}

		}

		DispManager.message = "Game::update() n";
		// Runs on every update that is not frozen, after spawning.
		checkAchievements();

		DispManager.message = "/Game::update()";
	}
	
	/**
	 * Pushes strongStart back so gameTime - strongStart is at least STRONG_TIME for any gameTime
	 * from 0; getHitStrength checks strong first and would otherwise keep returning 4.
	 */
	public void activateWeak() {
		strongStart = -STRONG_TIME;
		weakStart = gameTime;
	}

	public void activateStrong() {
		 weakStart = -WEAK_TIME;
		strongStart = gameTime;
	}

	/**
	 * Strong (4) takes priority over weak (1), and the normal strength is 2: at gameTime 3000 with
	 * strongStart 0, 3000 < 8000 gives 4.
	 */
	public int getHitStrength() {
		if (gameTime - strongStart < STRONG_TIME)
			return 4;
		else if (gameTime - weakStart < WEAK_TIME)
			return 1;
		else
			return 2;
	}

	/**
	 * Calls eatChicken on every croco in layers 1 to 6 and spends one chicken; both callers check
	 * that panicChickens is above 0 first.
	 */
	public void activatePanicChicken() {
		for (int i = 1; i < CROCO_LAYER
				+ crocosPos.length; i++)
			for (Sprite s = spritesLayers[i].next; s != spritesLayers[i]; s = s.next) {
				if (s.typeId == Sprite.CROCO) {
					((Croco) s).eatChicken();
				}
			}
		panicChickenStart = gameTime;
		panicChickens--;
	}

	public void activateRocketFuel() {
		// Adds ROCKET_FUEL_BONUS hp capped at MAX_HP: hp 9 becomes 10, not 11.
		hp = Math.min(MAX_HP, hp + ROCKET_FUEL_BONUS);
	}

	/**
	 * Hits every croco in layers 1 to 6 with strength 4, drops a splash on the background layer at
	 * each of the six spots, and starts the multi hit window that paint and update test.
	 */
	public void activateMultiHit() {
		for (int i = 1; i < CROCO_LAYER
				+ crocosPos.length; i++)
			for (Sprite s = spritesLayers[i].next; s != spritesLayers[i]; s = s.next) {
				if (s.typeId == Sprite.CROCO) {
					Croco c = (Croco) s;
					c.hit(4);
				}
			}

		// One splash per spot, at the same point as the paddle animation in paint, with a random
		// offset.
		for (int i = 0; i < crocosPos.length; i++) {
			int tx = Paintable.createFromResMan(RH.Croc_3_png).getWidth() / 2;
			int ty = Paintable.createFromResMan(RH.Croc_3_png).getHeight() / 4;
			Sprite sp = new Sprite(crocosPos[i].x + tx, crocosPos[i].y - ty,
					Sprite.FX, Paintable.createAnim(new Paintable[] {
							Paintable.createFromResMan(RH.splash_1_png),
							Paintable.createFromResMan(RH.splash_2_png),
							Paintable.createFromResMan(RH.splash_3_png) },
							SPLASH_FRAME_TIME * wiosla.length));
			
			sp.x += DispManager.nextRandInt(16) - 8;
			sp.y += DispManager.nextRandInt(16) - 8;
			
			addSprite(BG_LAYER, sp);
			sp.setLiveTime(MULTI_HIT_TIME);

			// After adding the sprite, moves it left by half its width and down by half its
			// height.
			sp.x -= sp.getWidth() / 2;
			sp.y += sp.getHeight() / 2;
		}
		multiHitStart = gameTime;
	}

	/**
	 * Picks one of five outcomes: an extra panic chicken, rocket fuel, multi hit, strong or weak.
	 */
	public void activateRandom() {
		int n = DispManager.nextRandInt(5);
		switch (n) {
		case 0:
			panicChickens++;
			break;
		case 1:
			activateRocketFuel();
			break;
		case 2:
			activateMultiHit();
			break;
		case 3:
			activateStrong();
			break;
		case 4:
			activateWeak();
			break;
		}
	}

	/**
	 * Rectangles are given by their left edge and bottom edge and extend up by their height,
	 * matching the BOTTOM | LEFT anchors in paintBg. Left 0, bottom 20, 10 by 10 and left 5,
	 * bottom 25, 10 by 10 overlap: 0 < 15, 5 < 10, 20 > 15 and 25 > 10.
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2,
			int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 > y2 - h2 && y2 > y1 - h1;
	}

	@Override
	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);

		// A tap more than 750 ms after the unlock only dismisses the overlay; an earlier tap falls
		// through to the usual handling.
		if(achievementUnlocked != -1 && System.currentTimeMillis() - achievementTime > 750L)
		{
			achievementUnlocked = -1;
			return;
		}
		
		Sprite s = spriteAt(BG_LAYER, x, y);
		// After the loss a tap more than 1000 ms later opens the main menu, and no tap while lost
		// reaches the hit or miss code.
		if (loseTime != 0 && gameTime - loseTime > 1000)
			DispManager.setDisp(Menu.createMainMenu(), true);
		if (loseTime != 0)
			return;

		boolean hit = false;

		// A tutorial tap is consumed so it never counts as a miss.
		if (isTutorialActive())
			hit = true;

		// Increments on every tap; outside the tutorial it is already past the last page and stays
		// so. A tap on the right bottom soft area while pages remain jumps past the end.
		tutorialScreen++;
		if (isTutorialActive() && x > getWidth() - Menu.getSoftWidth() && y > getHeight() - Menu.getSoftHeight()) {
			tutorialScreen = tutorialImgs.length + 1;
		} else if(doYouWantToQuit) {
// left soft key
			if (x < Menu.getSoftWidth() && y > getHeight() - Menu.getSoftHeight())
			{
				DispManager.setDisp(Menu.createMainMenu(), true);
			}
// right soft key
			if (x > getWidth() - Menu.getSoftWidth() && y > getHeight() - Menu.getSoftHeight())
				doYouWantToQuit = false;
				
			hit = true;
		} else if (isPauseActive) {
			hit = true;
			// The pause background sprite sits on MENU_LAYER too, so a tap on the panel returns it
			// and neither exits the pause nor matches a button; only a tap outside every menu
			// sprite exits.
			s = spriteAt(MENU_LAYER, x, y);
			if (s == null)
				exitPause();
			else {
				if (s.typeId == Sprite.EXIT) {
					doYouWantToQuit = true;
					return;
				} else if (s.typeId == Sprite.VIBRA) {
					
					Saver.setVibra(!Saver.getVibra());
					createVibraButton();
					return;
				} else if (s.typeId == Sprite.SOUND) {
					
					Saver.setSound(Saver.getSound() == 0 ? 10 : 0);
					createSoundButton();
					return;
				}
			}
		}
		
		else if (x > getWidth() - rec.getWidth()
				&& y > getHeight() - rec.getHeight() * 2 && !isPauseActive && !isTutorialActive()) {
			// The pause button area is the record image's width at the right edge and twice its
			// height at the bottom.
			hit = true;
			startPause();
		}
		
		// Takes the first sprite under the point in croco layers 1 to 6, or null when none.
		for (int i = 1; i < CROCO_LAYER
				+ crocosPos.length; i++) {
			s = spriteAt(i, x, y);
			if (s != null)
				break;
		}

		// Taps already consumed by the tutorial, quit dialog, pause menu or pause button never hit
		// a sprite.
		if (s != null && !hit) {
			hit = hitSprite(s, x, y);
		}
		
		// The panic button area consumes the tap even with no chickens held, so pressing it never
		// counts as a miss.
		if (!doYouWantToQuit && x < panicChickenButton.getWidth()
				&& y > getHeight() - panicChickenButton.getHeight()) {
			hit = true;
			if (panicChickens > 0) // activate panic chicken
				activatePanicChicken();
		}
		// A tap on empty water, or on a sprite that hitSprite rejects, is a miss and ends the
		// streak.
		if (!hit) {
			miss(x, y);
		}

	}

	/**
	 * At most one achievement unlocks per update, since the overlay shows a single trophy; the
	 * rest wait for later updates. Achievement 2 adds the kills from earlier games and needs
	 * strictly more than its limit; once the game is lost, the saved kills already hold its own.
	 */
	public void checkAchievements()
	{
		// 2
		if ((loseTime == 0 ? crocoKilled : 0) + Saver.crocoKilled > ACH_UBITE_FRANCE
				&& checkAch(2))
			return;
	// 0
		if (points >= ACH_POINTS
				&& checkAch(0))
			return;
	// 1
		if (mult >= ACH_HITS_IN_ROW
				&& checkAch(1))
			return;

	// 3
		if (panicChickens >= ACH_CZIKEN_FARMER
				&& checkAch(3))
			return;
		

	// 4
		if (lapkaKills >= ACH_LAPKA_KILLER && checkAch(4))
			return;

	// 5
		if (eatKills >= ACH_LUNCH_BREAKER && checkAch(5))
			return;

	// 6 
		
		if (crocoKilled >= ACH_POWER_SAVER && !wasHit && checkAch(6))
			return;

		// 7
		if (misses >= ACH_PUDLO_MASTER && checkAch(7))
			return;
	}

	/**
	 * Unlocks achievement i only if not yet saved, showing its overlay and saving it; returns
	 * false otherwise so checkAchievements tries the next one.
	 */
	private boolean checkAch(int i)
	{
		if (!Saver.achivments[i]) {
			achievementUnlocked = i;
			achievementTime = System.currentTimeMillis();
			Saver.setAch(i);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike pointerPressed, the lost state is checked before the achievement overlay, and the
	 * tutorial consumes every key.
	 */
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);

		int key = DispManager.translateKey(keyCode);

		if (loseTime != 0 && gameTime - loseTime > 1000) {
			DispManager.setDisp(Menu.createMainMenu(), true);
		}

		if (loseTime != 0)
			return;

		if(achievementUnlocked != -1 && System.currentTimeMillis() - achievementTime > 750L)
		{
			achievementUnlocked = -1;
			return;
		}
		
		// Any key advances the tutorial and is consumed; the right soft key skips the rest.
		if (isTutorialActive()) {
			tutorialScreen++;
			if (isTutorialActive() && key == DispManager.MKEY_RIGHT_SOFT) {
				// skip
				tutorialScreen = tutorialImgs.length + 1;
			}
			return;
		}
		
		if(doYouWantToQuit)
		{
			if(key == DispManager.MKEY_LEFT_SOFT)
			{
				DispManager.setDisp(Menu.createMainMenu(), true);
			}
			if(key == DispManager.MKEY_RIGHT_SOFT)
			{
				doYouWantToQuit = false;
			}
			return;
		}
		
		else if (isPauseActive) {
			// Down and up move the selection, clamped to the three options; fire runs the selected
			// one.
			if (key == DispManager.MKEY_DOWN)
				pauseOption = Math.min(pauseOption + 1, options.length - 1);
			// Up and down change pauseOption within 0 to 2.
			if (key == DispManager.MKEY_UP)
				pauseOption = Math.max(pauseOption - 1, 0);

			if (key == DispManager.MKEY_FIRE) {
				if (pauseOption == EXIT)
					doYouWantToQuit = true;
				if (pauseOption == VIBRA)
				{
					Saver.setVibra(!Saver.getVibra());
					createVibraButton();
				}
				if (pauseOption == SOUND)
				{
					Saver.setSound(Saver.getSound() == 0 ? 10 : 0);
					createSoundButton();
				}
			}
			// Rebuilding all three labels moves the bold highlight after pauseOption changes and
			// refreshes the sound and vibra states.
			createExitButton();
			createSoundButton();
			createVibraButton();


			if (key == DispManager.MKEY_RIGHT_SOFT) {
				exitPause();
			}
			return;
		} else {
			// During play the right soft key pauses and the left soft key uses a panic chicken
			// when one is held.
			if (key == DispManager.MKEY_RIGHT_SOFT) {
				startPause();
			}
			if (key == DispManager.MKEY_LEFT_SOFT && panicChickens > 0) {
				activatePanicChicken();
			}
		}
		
		// Key index equals spot index, so each key acts on crocosPos and isPosOccupied at the same
		// position.
		int[] keys = DispManager.getManager().needsRotate() ? crocoKeysRotated : crocoKeys;
		for (int i = 0; i < keys.length; i++) {
			if (key == keys[i]) {
				// Hits or misses at the croco image's centre above the spot: half its width right
				// of x and half its height above y.
				if (isPosOccupied[i] != null) {
					hitSprite(isPosOccupied[i], crocosPos[i].x +  Paintable.createFromResMan(RH.Croc_3_png).getWidth() / 2, crocosPos[i].y - Paintable.createFromResMan(RH.Croc_3_png).getHeight() / 2);
				} else {
					miss(crocosPos[i].x +  Paintable.createFromResMan(RH.Croc_3_png).getWidth() / 2, crocosPos[i].y - Paintable.createFromResMan(RH.Croc_3_png).getHeight() / 2);
				}
			}

		}
	}

	public void miss(int x, int y) {
		// The streak is saved before mult is reset.
		Saver.setHitsInRow(mult);
		misses++;
		Sprite pl = new Sprite(fromPx(x - plask.getWidth() / 2),
				fromPx(y + plask.getHeight() / 2), Sprite.FX, miss);
		
		// Each effect gets a small random offset so repeated splashes do not stack exactly.
		pl.x += DispManager.nextRandInt(16) - 8;
		pl.y += DispManager.nextRandInt(16) - 8;
		
		addSprite(ON_LAYER, pl);
		pl.setLiveTime(500);

		mult = 0;
	}

	/**
	 * Returns true for crocos and every bonus type, false for any other sprite so the tap counts
	 * as a miss. A dead croco still takes the hit and splash but scores nothing.
	 */
	public boolean hitSprite(Sprite s, int x, int y) {
		if (s.typeId == Sprite.CROCO) {
			if (!((Croco) s).isDead) {
				mult++;
				points++;
				// Exact streak bonuses from index 1: the 50th hit in a row scores 1 + 50 = 51 and
				// shows the image at index 3; the 10th scores 1 + 5.
				for (int i = 1; i < pointsVals.length; i++) {
					if (pointsVals[i] == mult) {
						points += pointsBonus[i];
						Sprite pl = new Sprite(
								fromPx(getWidth() - pointsImg[i].getWidth()) >> 1,
								fromPx(getHeight() + pointsImg[i].getHeight()) >> 1, Sprite.FX,
								pointsImg[i]);
						
						pl.x += DispManager.nextRandInt(16) - 8;
						pl.y += DispManager.nextRandInt(16) - 8;
						
						addSprite(ON_LAYER, pl);
						pl.setLiveTime(1000);
					}
				}
			}
			// Index 0 repeats: every multiple of 1000 in the streak adds another 1000, on a live
			// croco only.
			int i = 0;
			// Index 0 is tested by modulo: the 1000th and 2000th hits each add 1000.
			if (mult % pointsVals[i] == 0 && mult > 0 && !((Croco) s).isDead) {
				points += pointsBonus[i];
				Sprite pl = new Sprite(
						fromPx(getWidth() - pointsImg[i].getWidth()) >> 1, fromPx(getHeight()
										+ pointsImg[i].getHeight()) >> 1, Sprite.FX,
						pointsImg[i]);
				
				pl.x += DispManager.nextRandInt(16) - 8;
				pl.y += DispManager.nextRandInt(16) - 8;
				
				addSprite(ON_LAYER, pl);
				pl.setLiveTime(1000);
			}

			((Croco) s).hit(getHitStrength());
			// Splash at the touched point on the effects layer for 500 ms.
			Sprite pl = new Sprite(fromPx(x - plask.getWidth() / 2),
					fromPx(y + plask.getHeight() / 2), Sprite.FX, plask);
			
			pl.x += DispManager.nextRandInt(16) - 8;
			pl.y += DispManager.nextRandInt(16) - 8;
			
			addSprite(ON_LAYER, pl);
			pl.setLiveTime(500);
			return true;
		} else if (s.typeId == Sprite.PANIC_CHICKEN) {
			// A bonus is removed from its spot when taken, then its effect applies at once.
			s.remove();
			panicChickens++;
			return true;
		} else if (s.typeId == Sprite.MULTI_HIT) {
			s.remove();

			activateMultiHit();
			return true;
		} else if (s.typeId == Sprite.ROCKET_FUEL) {
			s.remove();

			activateRocketFuel();
			return true;
		} else if (s.typeId == Sprite.WEAK) {
			s.remove();

			activateWeak();
			return true;
		} else if (s.typeId == Sprite.STRONG) {
			s.remove();

			activateStrong();
			return true;
		} else if (s.typeId == Sprite.RANDOM) {
			s.remove();

			activateRandom();
			return true;
		}

		return false;
	}

	/**
	 * Static count of loadImages calls in progress, raised on entry and lowered on exit.
	 */
	static int loadingImages = 0;

	/**
	 * Decoration canvas built once by paintBg and then repainted each frame.
	 */
	Paintable bg;

	/**
	 * Queues every image the round needs with addToLoad and loads them in one loadResources call;
	 * run calls it on the loader thread.
	 */
	public void loadImages() {
		loadingImages++;
		
		// One slot per key, six in all.
		isPosOccupied = new Sprite[crocoKeys.length];

		for (int i = 0; i < pointsImg.length; i++) {
			pointsImg[i].addToLoad();
		}

		// Reduced mode does not queue the decorations, camera frame, cracks, second lose frame,
		// shadows, log, two scratch frames or borders.
		if (!Main.reduced) {
			for (int i = 0; i < glon.length; i++) {
				glon[i].addToLoad();
			}
			for (int i = 0; i < lilia.length; i++) {
				lilia[i].addToLoad();
			}
			for (int i = 0; i < piana.length; i++) {
				piana[i].addToLoad();
			}

			Paintable.addToLoad(RH.camera_lewa_png);
			Paintable.addToLoad(RH.camera_prawa_png);
			Paintable.addToLoad(RH.camera_srodek_png);

			pekniecie.addToLoad();

			lose2.addToLoad();

			Paintable.createFromResMan(RH.shadow_1_png).addToLoad();
			Paintable.createFromResMan(RH.shadow_2_png).addToLoad();
			Paintable.createFromResMan(RH.shadow_3_png).addToLoad();

			kloda.addToLoad();
			Paintable.createFromResMan(RH.scrath_1_png).addToLoad();
			Paintable.createFromResMan(RH.scrath_2_png).addToLoad();

			borderLeftUp.addToLoad();
			borderLeftDown.addToLoad();
			borderRightUp.addToLoad();
			borderRightDown.addToLoad();
			borderRight.addToLoad();

		}
		
		hudRight.addToLoad();
		hudLeft.addToLoad();
		hudUp.addToLoad();

		Paintable.createFromResMan(RH.Croc_1_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_2_png).addToLoad();

		Paintable.createFromResMan(RH.Croc_3_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_4_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_5_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_6_png).addToLoad();
		Paintable.createFromResMan(RH.Woda_1_png).addToLoad();
		Paintable.createFromResMan(RH.woda_2_png).addToLoad();

		Paintable.createFromResMan(RH.Croc_Armored_1_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_2_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_3_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_4_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_5_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_6_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_HIT_1_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_HIT_2_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_Armored_HIT_3_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_HIT_1_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_HIT_2_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_HIT_3_png).addToLoad();
		Paintable.createFromResMan(RH.Croc_HIT_4_png).addToLoad();

		Paintable.createFromResMan(RH.scrath_3_png).addToLoad();

		Paintable.createFromResMan(RH.Szamie_1_png).addToLoad();
		Paintable.createFromResMan(RH.Szamie_2_png).addToLoad();
		Paintable.createFromResMan(RH.Szamie_1___Armored_png).addToLoad();
		Paintable.createFromResMan(RH.Szamie_2___Armored_png).addToLoad();

		Paintable.createFromResMan(RH.Wioslo_1_png).addToLoad();
		Paintable.createFromResMan(RH.Wioslo_2_png).addToLoad();
		Paintable.createFromResMan(RH.Wioslo_3_png).addToLoad();

		Paintable.createFromResMan(RH.splash_1_png).addToLoad();
		Paintable.createFromResMan(RH.splash_2_png).addToLoad();
		Paintable.createFromResMan(RH.splash_3_png).addToLoad();

		Paintable.addToLoad(RH.dalej_png);

		Paintable.addToLoad(RH.Belka_down_png);

		miss.addToLoad();
		plask.addToLoad();
		hpBar.addToLoad();

		panicChickenButton.addToLoad();
		panicChickenButtonPressed.addToLoad();
		panicChicken.addToLoad();
		multiHit.addToLoad();
		rocketFuel.addToLoad();
		weak.addToLoad();
		strong.addToLoad();
		random.addToLoad();

		weakIcon.addToLoad();
		weakIconActive.addToLoad();
		strongIcon.addToLoad();
		strongIconActive.addToLoad();
		
		rec.addToLoad();
		recDot.addToLoad();
		recPauseDot.addToLoad();
		recPause.addToLoad();
		lose.addToLoad();
		
		for(int i = 0; i < Menu.trophyImgs.length; i++) {
			Menu.trophyImgs[i].addToLoad();
		}
		
		DispManager.message = "Game::loadImages gfx loading";
		// Loads everything queued above in one pass.
		Paintable.loadResources(true);
		
		DispManager.message = "/Game::loadImages";
		
		loadingImages--;

	}

	/**
	 * -1 until paintBg draws it once; after that the right border piece keeps its place.
	 */
	int bgRand = -1;

	/**
	 * Paints the background, borders and HUD, recomputes the six spot positions, and builds the
	 * decoration canvas on first use.
	 */
	public void paintBg(Graphics g) {
		g.setColor(BG_COLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
		borderLeftUp.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		borderRightUp.paint(g, getWidth(), 0, Graphics.TOP | Graphics.RIGHT);

		borderLeftDown.paint(g, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		borderRightDown.paint(g, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		// hud
		hudLeft.paint(g, 0, HUD_YOFFSET, Graphics.TOP | Graphics.LEFT);
		hudRight.paint(g, getWidth(), HUD_YOFFSET, Graphics.TOP | Graphics.RIGHT);
		hudUp.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Random offset for the right border piece, drawn once, within the height left after the
		// HUD, the bottom right border and the piece itself.
		if (bgRand == -1)
			bgRand = DispManager.nextRandInt(getHeight() - hudLeft.getHeight() - borderRightDown.getHeight() - borderRight.getHeight());
		int y = hudLeft.getHeight() + bgRand;

		borderRight.paint(g, getWidth(), y, Graphics.TOP | Graphics.RIGHT);
		kloda.paint(g, getWidth() / 2, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);

		// Water area: uy below the HUD, dy at the top of the log, lx and rx two thirds of a border
		// width in from each side.
		int uy = hudRight.getHeight() + HUD_YOFFSET;
		int dy = getHeight() - kloda.getHeight();
		int lx = borderRight.getWidth() * 2 / 3;
		int rx = getWidth() - borderRight.getWidth() * 2 / 3;

		int crocoW = Paintable.createFromResMan(RH.Croc_3_png).getWidth();
		int crocoH = Paintable.createFromResMan(RH.Croc_3_png).getHeight() / 4;

		// A new array is built on every paint, so positions follow the current screen size and
		// rotation.
		crocosPos = new Point[6];

		// cuy is the first row's y; ddy splits the space down to the log into two steps. With dy
		// 280, cuy 100 and crocoH 20, ddy is 80 and rows fall at 100, 180 and 260.
		int cuy = Paintable.createFromResMan(RH.Croc_3_png).getHeight() + hudRight.getHeight() + HUD_YOFFSET + 10;
		int ddy = (dy - cuy - crocoH) / 2;

		// Rotated screens use three columns and two rows, at cuy and cuy + 2 * ddy; rx moves in by
		// a croco width so the right column fits.
		if(DispManager.getManager().needsRotate())
		{
			rx -= crocoW;
			crocosPos[0] = new Point(lx, cuy);
			crocosPos[1] = new Point((lx + rx) / 2, cuy);
			crocosPos[2] = new Point(rx, cuy);
			crocosPos[3] = new Point(lx, cuy + ddy * 2);
			crocosPos[4] = new Point((lx + rx) / 2, cuy + ddy * 2);
			crocosPos[5] = new Point(rx, cuy + ddy * 2);
		}
		else
		{
			// Otherwise two columns and three rows, in the order the keys 1, 3, 4, 6, 7, 9 expect.
			crocosPos[0] = new Point(lx, cuy);
			crocosPos[1] = new Point(rx - crocoW, cuy);
			crocosPos[2] = new Point(lx, cuy + ddy);
			crocosPos[3] = new Point(rx - crocoW, cuy + ddy);
			crocosPos[4] = new Point(lx, cuy + ddy * 2);
			crocosPos[5] = new Point(rx - crocoW, cuy + ddy * 2);
		}

		if (!Main.reduced) {
			// Built once; later paints reuse the same canvas.
			if (bg == null) {
				bg = new Paintable(width, height);
				int i = 0, j;
				Paintable[] img;
				while (i < PIANA_NUM) {
					img = piana;
					// Bounds use the last, largest image of each set: x from lx to rx minus its
					// width, and y, the bottom edge, from uy plus its height to dy.
					int x = lx
							+ DispManager.nextRandInt(rx - lx - img[img.length - 1].getWidth());
					y = uy
							+ DispManager.nextRandInt(dy - uy
									- img[img.length - 1].getHeight())
							+ img[img.length - 1].getHeight();

					int n = DispManager.nextRandInt(img.length);

					// A draw that overlaps any croco spot is discarded and redrawn; only accepted
					// draws count towards the six of each kind.
					boolean ok = true;
					for (j = 0; j < crocosPos.length; j++)
						if (overlaps(x, y, 
								img[n].getWidth(), img[n].getHeight(), 
										crocosPos[j].x, crocosPos[j].y, crocoW, crocoH)) {
							ok = false;
							break;
						}
					if (!ok)
						continue;
					
					// Anchored BOTTOM | LEFT so x and y match the rectangles tested by overlaps.
					bg.addElement(x, y, img[n], Graphics.BOTTOM
							| Graphics.LEFT);
					i++;
				}

				i = 0;
				while (i < GLON_NUM) {
					img = glon;
					int x = lx
							+ DispManager.nextRandInt(rx - lx - img[img.length - 1].getWidth());
					y = uy
							+ DispManager.nextRandInt(dy - uy
									- img[img.length - 1].getHeight())
							+ img[img.length - 1].getHeight();

					int n = DispManager.nextRandInt(img.length);

					boolean ok = true;
					for (j = 0; j < crocosPos.length; j++)
						if (overlaps(x, y, img[n].getWidth(), img[n].getHeight(),
								crocosPos[j].x, crocosPos[j].y, crocoW,
								crocoH)) {
							ok = false;
							break;
						}
					if (!ok)
						continue;

					bg.addElement(x, y, img[n], Graphics.BOTTOM
							| Graphics.LEFT);
					i++;
				}

				i = 0;
				while (i < LILIA_NUM) {
					img = lilia;
					int x = lx
							+ DispManager.nextRandInt(rx - lx - img[img.length - 1].getWidth());
					y = uy
							+ DispManager.nextRandInt(dy - uy
									- img[img.length - 1].getHeight())
							+ img[img.length - 1].getHeight();

					int n = DispManager.nextRandInt(img.length);

					boolean ok = true;
					for (j = 0; j < crocosPos.length; j++)
						if (overlaps(x, y, img[n].getWidth(), img[n].getHeight(),
								crocosPos[j].x, crocosPos[j].y, crocoW,
								crocoH)) {
							ok = false;
							break;
						}
					if (!ok)
						continue;

					bg.addElement(x, y, img[n], Graphics.BOTTOM
							| Graphics.LEFT);
					i++;
				}
			}
			bg.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The three pause buttons, indexed by VIBRA (0), SOUND (1) and EXIT (2).
	 */
	private Sprite[] options = new Sprite[3];
	private boolean isPauseActive = false;
	private int pauseOption;

	/**
	 * Builds the pause panel and three buttons on MENU_LAYER and sets their labels; exitPause
	 * removes them again.
	 */
	public void startPause() {
		isPauseActive = true;
		// On pointer devices -1 leaves every label unbolded; with a keypad the selection starts on
		// VIBRA.
		pauseOption = DispManager.usesPointer ? -1 : 0;

		int dy = 10;
		// Panel height is four font heights plus 2 * dy: a 12 px font gives 12 + 20 + 36 = 68.
		int h = Main.fonts[1].getHeight() + 2 * dy + 3
				* Main.fonts[1].getHeight();
		int w = getWidth() * 4 / 5;

		Paintable p = new Paintable(w, h);
		Sprite s = new Sprite(0, 0, Sprite.PAUSE_BG, p);
		addSprite(MENU_LAYER, s);
		s.x = fromPx(getWidth() - p.getWidth() >> 1);
		// y starts at the centred panel's lower edge; the buttons are stacked upwards from it.
		int y = s.y = fromPx(getHeight() + p.getHeight() >> 1);

		// options indexes match EXIT, SOUND and VIBRA; the Sprite typeIds EXIT, SOUND and VIBRA
		// are what pointerPressed tests.
		options[2] = s = new Sprite(0, 0, Sprite.EXIT, createButtonBg());
		// Adding after the layer's last sprite appends the button, so it paints after the panel.
		s.addAfter(spritesLayers[MENU_LAYER].prev);
		s.x = fromPx(getWidth()) - s.getWidth() >> 1;
		// EXIT sits lowest, dy above the panel bottom; SOUND and VIBRA each go one button height
		// plus dy higher.
		y = s.y = y - dy;

		options[1] = s = new Sprite(0, 0, Sprite.SOUND, createButtonBg());
		s.addAfter(spritesLayers[MENU_LAYER].prev);
		s.x = fromPx(getWidth()) - s.getWidth() >> 1;
		y = s.y = y - s.getHeight() - dy;

		options[0] = s = new Sprite(0, 0, Sprite.VIBRA, createButtonBg());
		s.addAfter(spritesLayers[MENU_LAYER].prev);
		s.x = fromPx(getWidth()) - s.getWidth() >> 1;
		y = s.y = y - s.getHeight() - dy;

		createExitButton();
		createSoundButton();
		createVibraButton();				

	}

	 /**
	  * Builds a button background as wide as four fifths of the screen and one font height plus 4
	  * px tall; its last two elements are placeholders filled in later.
	  */
	 static Paintable createButtonBg() {
		int r = 2;
		int h = Main.fonts[1].getHeight() + 2 * r;
		int w = DispManager.getManager().getWidth() * 4 / 5;

		Paintable p = new Paintable(w, h);
		p.addElement(0, 0, Paintable.createFilledRoundRect(w, h, 4822399,
				Graphics.TOP | Graphics.LEFT));
		// Black outlines at the full size and at four one-pixel shifts of a one-smaller size
		// thicken the border.
		p
				.addElement(0, 0, Paintable.createRoundRect(w, h, 0,
						Graphics.TOP | Graphics.LEFT));
		p.addElement(0, 0, Paintable.createRoundRect(w - 1, h - 1, 0,
				Graphics.TOP | Graphics.LEFT));

		p.addElement(1, 0, Paintable.createRoundRect(w - 1, h - 1, 0,
				Graphics.TOP | Graphics.LEFT));
		p.addElement(1, 1, Paintable.createRoundRect(w - 1, h - 1, 0,
				Graphics.TOP | Graphics.LEFT));
		p.addElement(0, 1, Paintable.createRoundRect(w - 1, h - 1, 0,
				Graphics.TOP | Graphics.LEFT));

		// Empty placeholders: the create...Button methods replace the second-to-last with the
		// label, and alignButtonElements positions the last two.
		p.addElement(r, r, Paintable.createInvisibleRect(0, 0));
		p.addElement(r, r, Paintable.createInvisibleRect(0, 0));

		return p;
	}

	/**
	 * Indexes into options and values of pauseOption; pointerPressed tests the matching Sprite
	 * type ids instead.
	 */
	private static final int EXIT = 2;
	private static final int SOUND = 1;
	private static final int VIBRA = 0;
	/**
	 * Indexes into Main.fonts: 1 for the selected label, 0 for the others.
	 */
	static int notbolded = 0;
	static int bolded = 1;

	/**
	 * Replaces the label placeholder, found by the element count of options[0]; every button comes
	 * from createButtonBg, so all three share that count.
	 */
	private void createExitButton() {
		ImageFont font = Main.fonts[pauseOption == EXIT ? bolded
				: notbolded];

		options[EXIT].img.elements.setElementAt(new Paintable(Text
				.getText(Text.EXIT), font), options[0].img.elements.size() - 2);
		alignButtonElements(options[EXIT].img);
	}

	private void createSoundButton() {
		ImageFont font = Main.fonts[pauseOption == SOUND ? bolded
				: notbolded];

		// Appends text 1 when sound is above 0, else text 2; the vibra label does the same with
		// the vibra flag.
		options[SOUND].img.elements.setElementAt(new Paintable(Text
				.getText(Text.SOUND)
				+ " " + Text.getText(Saver.getSound() > 0 ? 1 : 2), font),
				options[0].img.elements.size() - 2);
		alignButtonElements(options[SOUND].img);
	}

	private void createVibraButton() {
		ImageFont font = Main.fonts[pauseOption == VIBRA ? bolded
				: notbolded];

		options[VIBRA].img.elements.setElementAt(new Paintable(Text
						.getText(Text.VIBRA)	+ " "
						+ Text.getText(Saver.getVibra() ? 1 : 2),
						font), options[0].img.elements.size() - 2);

		alignButtonElements(options[VIBRA].img);
	}

	/**
	 * Centres the second-to-last element, the label, horizontally at the top, and the last one
	 * horizontally at the bottom.
	 */
	private void alignButtonElements(Paintable p) {
		Point po = (Point) p.pos.elementAt(p.pos.size() - 1);
		Paintable pa = (Paintable) p.elements.elementAt(p.elements.size() - 1);
		po.x = p.getWidth() - pa.getWidth() >> 1;
		po.y = p.getHeight() - pa.getHeight();

		po = (Point) p.pos.elementAt(p.pos.size() - 2);
		pa = (Paintable) p.elements.elementAt(p.elements.size() - 2);
		po.x = p.getWidth() - pa.getWidth() >> 1;
		po.y = 0;

	}

	/**
	 * Removes every sprite of MENU_LAYER, the panel and all three buttons; startPause builds them
	 * anew.
	 */
	public void exitPause() {
		isPauseActive = false;
		for (Sprite s = spritesLayers[MENU_LAYER].next; s != spritesLayers[MENU_LAYER]; s = s.next) {
			s.remove();
		}
	}

	/**
	 * Loader thread body started by load; paint and update stay idle until it ends.
	 */
	public void run() {
		loadImages();
		
		// pleaseWait goes back down before isLoading is cleared.
		DispManager.pleaseWait--;
		
		isLoading = false;
	}


	/**
	 * Set by load and cleared by run on the loader thread; paint and update return at once while
	 * it is true.
	 */
	private boolean isLoading = false;
	
	/**
	 * Returns at once; images load on a new thread, with pleaseWait raised until it finishes.
	 */
	public void load() {
		isLoading = true;
		DispManager.pleaseWait++;
		
		new Thread(this).start();
	}
}
