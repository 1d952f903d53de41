/*
 * Runs the whole game on one full-screen canvas. A singleton created at class load owns the game
 * loop thread, the current screen object ("disp") and a stack of earlier screens, and passes
 * paint, key and pointer events to that screen. The loop thread applies any pending screen switch
 * and requests a repaint, then waits until paint sets paintDone. It then drains the queued input
 * events and calls update in fixed 50 ms steps. When the real canvas is not 176 pixels wide,
 * drawing goes to an off-screen image that is rotated onto the canvas, and pointer coordinates are
 * turned to match.
 */
package com.velletra;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class DispManager extends Canvas implements Runnable {
	/**
	 * Rolling value updated on every key press by mixing the new key code into the previous value
	 * shifted left eight bits.
	 */
	public static int lastKey;
	/**
	 * True when the platform property contains "sagem" in any case; translateKey then swaps the
	 * left and right soft keys.
	 */
	private static boolean sagem;
	private static DispManager dm;
	private static boolean samsung;
	static {
		String platform = System.getProperty("microedition.platform");
		sagem = platform != null && platform.toLowerCase().indexOf("sagem") != -1;
		// Created here so the canvas exists as soon as the class is loaded; getManager hands out
		// this single instance.
		dm = new DispManager();
	}
	/**
	 * disp is the screen being shown; nextDisp is a requested switch that the loop thread applies
	 * before its next frame, so screens change only between frames.
	 */
	private static Disp disp;
	private static Disp nextDisp;
	/**
	 * Fixed update step in milliseconds; each call to update advances the current screen by
	 * exactly this amount.
	 */
	static final int UPDATE_STEP = 50;
	static Thread runner;
	/**
	 * Screens shown so far, most recent last; setPreviousDisp goes back one entry and setDisp can
	 * clear it.
	 */
	static Vector dispStack = new Vector();
	/**
	 * The first reported error; while it is set, later reports are ignored.
	 */
	private static Throwable ex;
	private static Disp errorDisp;
	static String message;
	static String message2;
	/**
	 * Handshake between the loop thread and paint: the loop sets it false before repaint and
	 * sleeps until paint sets it true again.
	 */
	static boolean paintDone = true;
	public static Random random = new Random(System.currentTimeMillis());
	/**
	 * While above zero, paint shows the animated wait screen instead of the current screen.
	 */
	public static int pleaseWait = 0;

	private Image logo;

	public static final int LOGO_WAIT_TIME = 4500;
	public static final int FADE_LOGO_TIME = 1500;

	private DispManager() {
		setFullScreenMode(true);
	}

	/**
	 * Only the first error is shown: it records the screen active at that moment and replaces the
	 * canvas with a form holding the error text, loading flags and the last note stored in
	 * message.
	 */
	public static void reportError(Throwable e) {
		if (ex == null) {
			ex = e;
			errorDisp = disp;
			e.printStackTrace();
			String s = e.toString() + "\nmessage: " + Paintable.loading + " "
					+ Paintable.isPreloading + "\nnote: " + message
					+ "\ndisp:" + errorDisp;
			Form f = new Form("error");
			f.append(s);
			Display.getDisplay(Main.getHandle()).setCurrent(f);
		}
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected void paint(Graphics g) {
		// gcopy keeps the canvas Graphics because g may be swapped for the off-screen buffer
		// below.
		Graphics gcopy = g;
		// Any canvas width other than 176 is taken as a rotated screen: the buffer is 176 wide and
		// as tall as the real width, so the game still draws in a 176-wide space.
		if (super.getWidth() != DESIRED_WIDTH){
			if (bufferGfx == null) {
				bufferImg = Image.createImage(DESIRED_WIDTH, super.getWidth());
				bufferGfx = bufferImg.getGraphics();
			}
			g = bufferGfx;
		}

		// Resets translation and clip that a screen may have left set, so each frame starts from
		// the origin with the whole logical screen drawable.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
		// The splash logo appears only before the first screen is set and for at most 6000 ms
		// after Main.startTime.
		if (disp == null
				&& (int) (System.currentTimeMillis() - Main.startTime) < LOGO_WAIT_TIME + FADE_LOGO_TIME) {
			if (logo == null) {
				try {
					logo = Image.createImage("/logo_fazzi.png");
				} catch (Exception e) {
				}
			}
			int tt = (int) (System.currentTimeMillis() - Main.startTime);
			int cr = 0x32;
			int cg = 0x67;
			int cb = 0x57;
			// Timeline: plain logo on white until 3000 ms, then the fade until 4500 ms, then a
			// solid dark green fill until the first screen takes over.
			if (tt > LOGO_WAIT_TIME - FADE_LOGO_TIME) {
				if (tt >= LOGO_WAIT_TIME) {
					g.setColor(cr, cg, cb);
					g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				} else {
					// tt now counts the milliseconds left in the fade; at 3750 ms elapsed it is
					// 750 and the red part is 0x32 + 205 * 750 / 1500 = 152, halfway from dark
					// green to white.
					tt = LOGO_WAIT_TIME - tt;
					g.setColor(cr + (255 - cr) * tt / FADE_LOGO_TIME, cg + (255 - cg)
							* tt / FADE_LOGO_TIME, cb + (255 - cb) * tt / FADE_LOGO_TIME);
					g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

					// tt becomes the time spent in the fade, so the scale passed in grows from 0
					// at 3000 ms to MAX_SCALE at 4500 ms; at 3750 ms it is MAX_SCALE / 2.
					tt = FADE_LOGO_TIME - tt;
					Image image = Paintable.imageToOneColor(g, logo,
							Paintable.MAX_SCALE * tt / FADE_LOGO_TIME, cr, cg, cb, null, 0, 0, logo.getWidth(), logo
									.getHeight());
					g.drawImage(image, getScreenWidth() >> 1,
							getScreenHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
				}
			} else {
				g.setColor(0xffffff);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				g.drawImage(logo, getScreenWidth() >> 1, getScreenHeight() >> 1,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		} else {
			// Dropping the logo after the splash lets its image be collected.
			logo = null;
			if (Paintable.isLoading || pleaseWait > 0) {
				g.setColor(0x326757);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				// Text brightness ramps over a 925 ms period and the ramp is reversed on every
				// even period, so it pulses down and up; with t % 925 = 462, c is 127 before the
				// reversal.
				int T = 925;
				long t = System.currentTimeMillis();
				int c = (int) (t % T * 255 / T);
				if ((t / T) % 2 == 0)
					c = 255 - c;
				g.setColor(c, c, c);
				int n = 3;
				int x = (getScreenWidth() - Main.chicken1.getWidth() * n) / 2;
				// Three chicken images in a row; every 250 ms the next one in turn is drawn with
				// the second image.
				for (int i = 0; i < n; i++) {
					g.drawImage((System.currentTimeMillis() / 250) % n == i ? Main.chicken2
							: Main.chicken1, x
							+ Main.chicken1.getWidth()
							* i, getScreenHeight() >> 1, Graphics.VCENTER | Graphics.LEFT);
				}
				// The text is placed at (height + chicken height) / 2, just below the chickens,
				// since + binds before >>.
				Main.fonts[1].write(g, Text.getText(Text.PLEASE_WAIT),
						getScreenWidth() >> 1, getScreenHeight()
								+ Main.chicken1.getHeight() >> 1, Graphics.TOP
								| Graphics.HCENTER);
				paintDone = true;
			} else if (disp != null) {
				try {
					// Screens push and pop clips during paint; starting each frame with an empty
					// stack keeps an unbalanced frame from shifting the next one.
					resetClipStack();
					disp.paint(g);
				} catch (Throwable e) {
					e.printStackTrace();
					reportError(e);
				}
			}
		}
		g = gcopy;
		if (super.getWidth() != DESIRED_WIDTH){
			// Screen is rotated: draw the off-screen buffer turned onto the real canvas
			Sprite s = new Sprite(bufferImg);
			s.setPosition(0, getScreenWidth());
			s.setTransform(Sprite.TRANS_ROT270);
			s.paint(g);
		}
		paintDone = true;
	}

	
	/**
	 * The logical width is always 176, whatever the canvas reports.
	 */
	public final int getScreenWidth() {
		return DESIRED_WIDTH;
	}
	public final static int DESIRED_WIDTH = 176; 
	/**
	 * On a rotated screen the real width serves as the logical height.
	 */
	public int getScreenHeight() {
		return super.getWidth() != DESIRED_WIDTH?super.getWidth():super.getHeight();
			}

	
	Image bufferImg;
	Graphics bufferGfx;
	public static boolean stopped = true;

	protected void hideNotify() {
		super.hideNotify();
		// Only the first hide after running acts: music stops and a running game is paused;
		// showNotify later starts the loop thread and music again.
		if (!stopped) {
			stopped = true;
			stopMusic();
			if (disp instanceof Game) {
				((Game) disp).startPause();
			}
		}
	}

	protected void showNotify() {
		super.showNotify();
		// Starts a fresh loop thread; run gives each thread an id, and the older thread leaves its
		// loop once a newer one has started. The last music file is then played again.
		if (stopped) {
			stopped = false;
			runner = new Thread(getManager());
			runner.start();
			play(musicFileName, false);
		}
	}

	public static DispManager getManager() {
		return dm;
	}

	boolean isPressed = false;
	int fps;
	int lastFps;
	/**
	 * The loop condition id == maxId - 1 keeps only the most recently started thread running.
	 */
	public void run() {
		int id = maxId++;
		runner = Thread.currentThread();
		long prev;
		long actual = prev = System.currentTimeMillis();
		int acc = 0;
		// Each new loop thread restarts the clock that the splash logo timing uses.
		Main.startTime = System.currentTimeMillis();
		do {
			if (paintDone && !Paintable.isLoading) {
				try {
					// Screen switch: the old screen is hidden and the new one shown, pending input
					// and the held key are discarded, the stack is adjusted, and the new screen is
					// loaded and pushed on the stack.
					if (nextDisp != null) {
						if (disp != null) {
							disp.onHide();
						}
						keyCode = 0;
						try {
							nextDisp.onShow();
						} catch (Throwable e) {
							e.printStackTrace();
							// A failing onShow is reported but the switch still goes ahead.
							reportError(new Exception(e.toString() + "\nonShow " + nextDisp));
						}
						disp = nextDisp;
						nextDisp = null;
						eventsWaiting = 0;
						isPressed = false;
						if(cleanDispStack){
							dispStack.removeAllElements();
						}
						// Going back: the stack ends with the screen being left and, below it, the
						// screen being returned to; both are removed and the returned screen is
						// pushed again, so [A, B, C] becomes [A, B].
						if(previousDisp){
							dispStack.removeElementAt(dispStack.size() - 1);
							dispStack.removeElementAt(dispStack.size() - 1);
						}
						disp.load();
						dispStack.addElement(disp);
					}
					if (!Paintable.isLoading && disp != null) {
						// When the second changes between frames, fps is moved to lastFps and
						// restarted, so lastFps holds the frames counted in the last full second.
						if (prev / 1000 != actual / 1000) {
							lastFps = fps;
							fps = 0;
						}
						fps++;

						paintDone = false;
						repaint();
						try {
							while (!paintDone) {
								Thread.sleep(10);
							}
						} catch (Throwable e) {
							e.printStackTrace();
							reportError(new Exception(e.toString() + "\nsleep"));
						}
						prev = actual;
						actual = System.currentTimeMillis();
						int d = (int) (actual - prev);
						// Elapsed time is capped at 100 ms, so after a long stall at most two
						// update steps run instead of a burst of catch-up steps.
						d = Math.min(d, 100);
						acc += d;
						// While hidden no time is accumulated, so no updates run.
						if (stopped) {
							acc = 0;
						}
						// Fixed-step catch-up: with acc at 120, two steps of 50 run and 20 ms
						// carry into the next frame; input is drained before each step, so the
						// first step gets all queued events.
						while (acc > UPDATE_STEP) {
							processInputEvents();
							disp.update(UPDATE_STEP);
							acc -= UPDATE_STEP;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					reportError(new Exception(e.toString() + "\nrun"));
				}
			}
			// While loading or before the first screen, the loop keeps repainting so the splash
			// and wait animations move; no updates run.
			if (paintDone && (Paintable.isLoading || disp == null)) {
				paintDone = false;
				repaint();
				try {
					while (!paintDone) {
						Thread.sleep(10);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					reportError(new Exception(e.toString() + "\nsleep"));
				}
			}
		} while (id == maxId - 1);
	}

	public static Disp getDisp() {
		return disp;
	}	
	
	/**
	 * Sets the previous disp as the next disp.
	 */
	public static void setPreviousDisp() {
		if (dispStack.size() > 1) {
			// Needs at least two entries; otherwise nothing happens and the current screen stays.
			nextDisp = (Disp) dispStack.elementAt(dispStack.size() - 2);
			cleanDispStack = false;
			previousDisp = true; 
		}
	}

	/**
	 * The switch is applied by the loop thread at its next frame; with cleanDispStack true the
	 * stack is cleared first, so the new screen becomes its only entry.
	 */
	public static void setDisp(Disp disp, boolean cleanDispStack) {
		nextDisp = disp;
		DispManager.cleanDispStack = cleanDispStack;
		previousDisp = false;
	}

	public int getGameAction(int keyCode) {
		// Key code 0 stands for no key and maps to no game action; a platform exception for an
		// unknown code also gives 0.
		if (keyCode == 0) {
			return 0;
		} else {
			try {
				return super.getGameAction(keyCode);
			} catch (Throwable ex) {
				return 0;
			}
		}
	}

	public static int nextRandInt(int bound) {
		// Result lies in 0 to bound - 1 for a positive bound; a bound of 0 throws
		// ArithmeticException.
		return Math.abs(random.nextInt()) % bound;
	}

	public void keyPressed(int keyCode) {
		pressTime = System.currentTimeMillis();
		lastKey = (lastKey >> 24) ^ keyCode | lastKey << 8;
		
		// Events go into a fixed queue of 100 entries; once it is full, further events are dropped
		// until the loop thread drains it.
		if (eventsWaiting < EVENT_QUEUE_SIZE) {
			eventQueue[eventsWaiting][0] = EVENT_KEY_DOWN;
			eventQueue[eventsWaiting][1] = keyCode;
			
			eventsWaiting++;
		}
		
		// keyCode holds the key currently held down; keyReleased clears it to 0.
		DispManager.keyCode = keyCode;
		// On Samsung phones a soft key press is followed at once by a release, so screens see a
		// complete press for these keys.
		if (Main.samsung
				&& (translateKey(keyCode) == MKEY_LEFT_SOFT || translateKey(keyCode) == MKEY_RIGHT_SOFT)) {
			keyReleased(keyCode);
		}
	}
	
	public void keyReleased(int keyCode) {
		releaseTime = System.currentTimeMillis();
		if (eventsWaiting < EVENT_QUEUE_SIZE) {
			eventQueue[eventsWaiting][0] = EVENT_KEY_UP;
			eventQueue[eventsWaiting][1] = keyCode;
			
			eventsWaiting++;
		}
		
		DispManager.keyCode = 0;
	}
	
	public void pointerDragged(int x, int y) {
		if (eventsWaiting < EVENT_QUEUE_SIZE) {
			eventQueue[eventsWaiting][0] = EVENT_POINTER_MOVED; 
			// Rotated screen: a touch at real (x, y) becomes logical (176 - y, x), matching the
			// buffer drawn at 270 degrees; a touch at (10, 20) becomes (156, 10).
			if (super.getWidth() != DESIRED_WIDTH){
				eventQueue[eventsWaiting][1] = getScreenWidth() - y;			   
				eventQueue[eventsWaiting][2] = x;
			} else {
				eventQueue[eventsWaiting][1] = x;			   
				eventQueue[eventsWaiting][2] = y;	
			}
			eventsWaiting++;
		}
	}

	public void pointerPressed(int x, int y) {
		if (eventsWaiting < EVENT_QUEUE_SIZE) {
			eventQueue[eventsWaiting][0] = EVENT_POINTER_DOWN;
			if (super.getWidth() != DESIRED_WIDTH){
				eventQueue[eventsWaiting][1] = getScreenWidth() - y;			   
				eventQueue[eventsWaiting][2] = x;
			} else {
				eventQueue[eventsWaiting][1] = x;			   
				eventQueue[eventsWaiting][2] = y;	
			}
			
			eventsWaiting++;
		}

		pointerDown = false;
		usesPointer = true;
	}

	public void pointerReleased(int x, int y) {
		if (eventsWaiting < EVENT_QUEUE_SIZE) {
			eventQueue[eventsWaiting][0] = EVENT_POINTER_UP;
			if (super.getWidth() != DESIRED_WIDTH){
				eventQueue[eventsWaiting][1] = getScreenWidth() - y;			   
				eventQueue[eventsWaiting][2] = x;
			} else {
				eventQueue[eventsWaiting][1] = x;			   
				eventQueue[eventsWaiting][2] = y;	
			}
			
			eventsWaiting++;
		}

		pointerDown = true;
	}
	
	private void processInputEvents() {
		try {
			// Runs on the loop thread, so screens handle input only between updates; the queue is
			// emptied afterwards even when a handler throws.
			for (int i = 0; i < eventsWaiting && disp != null; i++) {
				switch (eventQueue[i][0]) {
					case EVENT_KEY_DOWN:
						disp.keyPressed(eventQueue[i][1]);
						break;
					case EVENT_KEY_UP:
						disp.keyReleased(eventQueue[i][1]);
						break;
					case EVENT_POINTER_DOWN:
						// A press starts a new gesture: the press and current points are set and
						// the old release point is cleared.
						pressPoint = new Point(eventQueue[i][1], eventQueue[i][2]);
						currentPoint = new Point(pressPoint); 
						releasePoint = null;
						isPressed = true;
						disp.pointerPressed(eventQueue[i][1], eventQueue[i][2]);
						break;
					case EVENT_POINTER_UP:
						releasePoint = new Point(eventQueue[i][1], eventQueue[i][2]);
						currentPoint = null;
						// A release is passed on only after a press was seen since the last screen
						// switch, because the switch resets isPressed.
						if (isPressed) {
							disp.pointerReleased(eventQueue[i][1], eventQueue[i][2]);
						}
						break;
					case EVENT_POINTER_MOVED:
						disp.pointerDragged(eventQueue[i][1], eventQueue[i][2]);
						currentPoint = new Point(eventQueue[i][1], eventQueue[i][2]);
						break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		eventsWaiting = 0;
	}

	/**
	 * Counts the loop threads started; see run.
	 */
	int maxId = 0;
	/**
	 * Set by setDisp and setPreviousDisp, read by the loop thread when it applies nextDisp.
	 */
	private static boolean cleanDispStack = false;
	private static boolean previousDisp = false;

	public static final int KEY_REPEAT_DELAY = 100;
	public static final int KEY_REPEAT_DELAY_INIT = 500;

	/**
	 * Key codes outside the normal range that translateKey maps to logical keys.
	 */
	public static final int PSEUDO_FIRE = 123456;
	public static final int PSEUDO_LEFT_SOFTKEY = 234567;
	public static final int PSEUDO_RIGHT_SOFTKEY = 345678;
	public static final int PSEUDO_LEFT = 456789;
	public static final int PSEUDO_RIGHT = 567890;
	public static final int PSEUDO_DOWN = 678901;
	public static final int PSEUDO_STAR = 789012;
	public static final int PSEUDO_POUND = 890123;
	public static final int PSEUDO_UP = 901234;

	/**
	 * Logical keys returned by translateKey; MKEYS_NUM is one past the highest.
	 */
	public static final int MKEY_NONE = 0;
	public static final int MKEY_LEFT = 1;
	public static final int MKEY_UP = 2;
	public static final int MKEY_RIGHT = 3;
	public static final int MKEY_DOWN = 4;
	public static final int MKEY_NUM0 = 5;
	public static final int MKEY_NUM1 = 6;
	public static final int MKEY_NUM2 = 7;
	public static final int MKEY_NUM3 = 8;
	public static final int MKEY_NUM4 = 9;
	public static final int MKEY_NUM5 = 10;
	public static final int MKEY_NUM6 = 11;
	public static final int MKEY_NUM7 = 12;
	public static final int MKEY_NUM8 = 13;
	public static final int MKEY_NUM9 = 14;
	public static final int MKEY_LEFT_SOFT = 15;
	public static final int MKEY_RIGHT_SOFT = 16;
	public static final int MKEY_POUND = 17; // #
	public static final int MKEY_STAR = 18; // *
	public static final int MKEY_FIRE = 19;
	public static final int MKEYS_NUM = 20;

	private static final int EVENT_KEY_UP = 0;
	private static final int EVENT_KEY_DOWN = 1;
	private static final int EVENT_POINTER_DOWN = 2;
	private static final int EVENT_POINTER_UP = 3;
	private static final int EVENT_POINTER_MOVED = 4;
	
	/**
	 * Each queue entry holds the event type, then the key code or x, then y for pointer events.
	 */
	private static final int EVENT_QUEUE_SIZE = 100;
	
	private static int eventsWaiting = 0;
	
	private static int eventQueue[][] = new int[EVENT_QUEUE_SIZE][];
	
	static {
		// Entries are created once and reused, so queuing an event allocates nothing.
		for (int i = 0; i < EVENT_QUEUE_SIZE; i++) {
			eventQueue[i] = new int[3];
		}
	}

	static int keyCode;
	long pressTime;
	long releaseTime;
	
	static boolean pointerDown = false;
	static boolean usesPointer = false;
	public Point pressPoint;	
	public Point releasePoint;	
	public Point currentPoint;	

	/**
	 * Pseudo codes and the digit, star and pound characters are mapped first, then Samsung soft
	 * keys, then the platform's game actions, and last a set of soft key codes; anything else
	 * gives MKEY_NONE.
	 */
	public static int translateKey(int key) {
		switch (key) {
		case PSEUDO_FIRE:
			return MKEY_FIRE;
		case PSEUDO_LEFT_SOFTKEY:
			return MKEY_LEFT_SOFT;
		case PSEUDO_RIGHT_SOFTKEY:
			return MKEY_RIGHT_SOFT;
		case PSEUDO_LEFT:
			return MKEY_LEFT;
		case PSEUDO_RIGHT:
			return MKEY_RIGHT;
		case PSEUDO_DOWN:
			return MKEY_DOWN;
		case PSEUDO_UP:
			return MKEY_UP;
		case (int) '0':
			return MKEY_NUM0;
		case (int) '1':
			return MKEY_NUM1;
		case (int) '2':
			return MKEY_NUM2;
		case (int) '3':
			return MKEY_NUM3;
		case (int) '4':
			return MKEY_NUM4;
		case (int) '5':
			return MKEY_NUM5;
		case (int) '6':
			return MKEY_NUM6;
		case (int) '7':
			return MKEY_NUM7;
		case (int) '8':
			return MKEY_NUM8;
		case (int) '9':
			return MKEY_NUM9;
		case (int) '#':
			return MKEY_POUND;
		case (int) '*':
			return MKEY_STAR;
		default:
			// On Samsung, -6 and -7 are soft keys and are checked before game actions.
			if (Main.samsung && key == -6)
				return MKEY_LEFT_SOFT;
			if (Main.samsung && key == -7)
				return MKEY_RIGHT_SOFT;
			switch (getManager().getGameAction(key)) {
			case Canvas.UP:
				return MKEY_UP;
			case Canvas.DOWN:
				return MKEY_DOWN;
			case Canvas.LEFT:
				return MKEY_LEFT;
			case Canvas.RIGHT:
				return MKEY_RIGHT;
			case Canvas.FIRE:
				return MKEY_FIRE;
			default:
				// Soft key codes differ between manufacturers; Sagem has them swapped
				if (key == -6 || key == -21 || key == -202 || key == 57345
						|| key == 268566528 || key == 113)
					return sagem ? MKEY_RIGHT_SOFT : MKEY_LEFT_SOFT;
				else if (key == -7 || key == -22 || key == -203
						|| key == 1769472 || key == 57346 || key == 111
						|| key == 112)
					return sagem ? MKEY_LEFT_SOFT : MKEY_RIGHT_SOFT;
				return MKEY_NONE;
			}
		}
	}

	/**
	 * Saved clip rectangles as x, y, width, height; stackPos is the number of entries in use.
	 */
	private static final int CLIP_STACK_SIZE = 100;
	private static int stackPos;
	private static int clipStack[][] = new int[CLIP_STACK_SIZE][4];

	public static void saveClip(Graphics g) {
		// Pushes without a size check, so saves must stay within 100 entries and be paired with
		// loadClip.
		clipStack[stackPos][0] = g.getClipX();
		clipStack[stackPos][1] = g.getClipY();
		clipStack[stackPos][2] = g.getClipWidth();
		clipStack[stackPos][3] = g.getClipHeight();

		stackPos++;
	}

	public static void loadClip(Graphics g) {
		// Popping an empty stack keeps the position at 0 and sets a clip that covers the whole
		// coordinate range.
		stackPos--;

		if (stackPos < 0) {
			stackPos = 0;
			g.setClip(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
					Integer.MAX_VALUE);
		} else {
			g.setClip(clipStack[stackPos][0], clipStack[stackPos][1],
					clipStack[stackPos][2], clipStack[stackPos][3]);
		}
	}

	/**
	 * Sets the clip saved on top of the stack without removing it
	 */
	public static void peekClip(Graphics g) {
		// Needs at least one saved clip, so stackPos must be above 0.
		g.setClip(clipStack[stackPos - 1][0], clipStack[stackPos - 1][1],
				clipStack[stackPos - 1][2], clipStack[stackPos - 1][3]);
	}

	public static void resetClipStack() {
		stackPos = 0;
	}

	/** Music player */
	static Player musicPlayer;
	/** Name of music file being played */
	static String musicFileName = ""; 
	/** Plays a given music resource located in the local resource
	 * @param fileName
	 */
	public static void play(String fileName, boolean once) {
		// message is set before and after so an error report shows which file was being played.
		message = "play " + fileName;
		// With sound level 0 or an empty name nothing is stopped or started.
		if (Saver.getSound() == 0 || fileName.equals(""))
			return;
		try {
			stopMusic();
			String s = fileName;
			// The last three characters are taken as the extension; an .amr file with the same
			// base name replaces it, then an .mp3 file, so for "a.mid" the order of preference is
			// a.mp3, a.amr, a.mid.
			if (getManager().getClass().getResourceAsStream("/" + s.substring(0,
					s.length() - 3) + "amr") != null)
				s = s.substring(0, s.length() - 3) + "amr";
			if (getManager().getClass().getResourceAsStream("/" + s.substring(0,
					s.length() - 3) + "mp3") != null)
				s = s.substring(0, s.length() - 3) + "mp3";
			InputStream is = getManager().getClass().getResourceAsStream(
					"/" + s);
			if (s.endsWith("mid"))
				musicPlayer = Manager.createPlayer(is, "audio/midi");
			else if (s.endsWith("amr"))
				musicPlayer = Manager.createPlayer(is, "audio/AMR");
			else if (s.endsWith("mp3")) {
				musicPlayer = Manager.createPlayer(is, "audio/mpeg");
			}
			musicPlayer.realize();
			musicPlayer.prefetch();
			// A loop count of 1000 keeps the music repeating; once plays it a single time.
			musicPlayer.setLoopCount(once ? 1 : 1000);
			// Stored only after a player was created, so showNotify replays the last file that
			// loaded.
			musicFileName = fileName;
		} catch (Throwable e) {
			e.printStackTrace();
			reportError(new Exception(e.toString() + "\n" + e.getMessage() + "\nplayMusic"));
		}
		// Called even after a failure; playMusic does nothing without a player.
		playMusic();
		message = "/play " + fileName;
	}

	/**
	 * Cached answer: 0 not yet checked, 1 supported, 2 not supported.
	 */
	private static int supportsVolumeControl = 0;
	/**
	 * Checks if the system supports volume control
	 * @return true if a volume control is available
	 */
	public static boolean supportsVolumeControl() {
		// A probe player is created from a bundled MIDI file only when no music is loaded; an
		// error while probing counts as no volume control.
		if (supportsVolumeControl > 0) {
			return supportsVolumeControl == 1;
		}
		try {
			Player mp = musicPlayer;
			if (mp == null) {
				InputStream is = getManager().getClass().getResourceAsStream("/4fiter.mid");
				mp = Manager.createPlayer(is, "audio/midi");
			}
			mp.realize();
			Control[] c = mp.getControls();
			for (int i = 0; i < c.length; i++) {
				if (c[i] instanceof VolumeControl) {
					supportsVolumeControl = 1;
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			reportError(new Exception(e.toString() + "\n" + e.getMessage() + "\nplayMusic"));
		}
		supportsVolumeControl = 2;
		return false;
	}

	/**
	 * Plays a music file already in the player
	 */
	public static void playMusic() {
		// Players that are already started are left alone, so calling this twice does not restart
		// the music.
		if (musicPlayer != null
				&& musicPlayer.getState() != Player.STARTED) {
			try {
				try{
					Control[] c = musicPlayer.getControls();
					for (int i = 0; i < c.length; i++) {
						if (c[i] instanceof VolumeControl) {
							VolumeControl vc = (VolumeControl) c[i];
							// Saver.getSound is scaled by 10 to the 0 to 100 range of
							// VolumeControl; level 7 gives 70.
							vc.setLevel(100*Saver.getSound()/10);
						}
					}
				} catch (Throwable ex) {
					reportError(ex);
					ex.printStackTrace();
				}
				musicPlayer.start();
			} catch (Throwable ex) {
				reportError(ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stops the current playing audio sound file (if there is one)
	 */
	public static void stopMusic() {
		// Stopping, deallocating and closing release the player's resources; the garbage collector
		// is then asked to reclaim them.
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				musicPlayer = null;
				System.gc();
			}
		} catch (Throwable ex) {
			reportError(ex);
		}
	}
	
	public static void vibra() {
		if (Saver.getVibra()) {
			try {
				// Vibrates for 500 ms when the stored setting allows it; platform failures are
				// only printed.
				Display.getDisplay(Main.getHandle()).vibrate(500);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Letters, digits and the URL characters : . / & = ? , | _ are kept; German umlauts and sharp
	 * s become ae, oe, ue and ss (capitals Ae, Oe, Ue); any other character becomes % plus its hex
	 * code, so a space becomes %20.
	 */
	public static String convertToUrlForm(String s) {
		String de = "\u00c4\u00e4\u00d6\u00f6\u00dc\u00fc\u00df";
		String t = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
					|| (c >= 'A' && c <= 'Z') || c == ':' || c == '.' || c == '/'
					|| c == '&' || c == '=' || c == '?' || c == ',' || c == '|'
					|| c == '_')
				t += c;
			else {
				int pos;
				if ((pos = de.indexOf(c)) != -1) {
					if (c == '\u00df')
						t += "ss";
					else if (c == '\u00fc')
						t += "ue";
					else if (c == '\u00dc')
						t += "Ue";
					else if (c == '\u00f6')
						t += "oe";
					else if (c == '\u00d6')
						t += "Oe";
					else if (c == '\u00e4')
						t += "ae";
					else if (c == '\u00c4')
						t += "Ae";
				} else
					t += '%' + Integer.toHexString(c);
			}
		}
		return t;
	}

	/**
	 * Minutes and seconds are joined with a space and zero parts are left out: 125 with "s" and
	 * "min" gives "2 min 5 s", 60 gives "1 min", and 0 gives an empty string.
	 */
	public static String timeToString(int seconds, String second, String minute) {
		String s = "";
		if (seconds / 60 > 0)
			s += seconds / 60 + " " + minute;
		if (seconds % 60 > 0) {
			if (!s.equals(""))
				s += " ";
			s += seconds % 60 + " " + second;
		}
		return s;
	}

	public boolean needsRotate() {
		// True when the logical screen is wider than it is tall, that is, when its height is under
		// 176.
		return getScreenWidth()>getScreenHeight();
	}
	
	public final static int sgn(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}
}
