/*
 * Boots the MIDlet and, on the first construction only, loads saved data and starts a background
 * thread that prepares resources before the title menu appears. The constructor sets static device
 * flags from the "microedition.platform" property. run() loads two bitmap fonts and two images,
 * makes the GameView current, starts the remaining loading and polls until it finishes, then
 * installs the title menu. The lifecycle callbacks pass showing and hiding on to the GameView
 * singleton, and other classes read resources through getResourceAsStream, which needs the
 * instance set by the constructor.
 */
package com.velletra;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The main entrypoint of the application.
 */
public class Main extends MIDlet implements Runnable {
	private static Main instance;
	static BitmapFont[] fonts;
	static BitmapFont[] fontsReversed;
	public static long startTime = 0L;
	public static boolean qwertyNokia;
	public static boolean reduced;
	public static boolean samsung;
	public static Image chicken1;
	public static Image chicken2;
	
	public Main() {
		String platform = System.getProperty("microedition.platform");
		String name = platform == null ? "" : platform.trim().toLowerCase();
		
		// The samsung flag is also set when the platform string is exactly "j2me".
		samsung = name.toLowerCase().indexOf("samsung") != -1 ||  name.equals("j2me");
		if (name.indexOf("nokia") != -1) {
			// Any Nokia platform string that contains one of these model substrings sets
			// qwertyNokia.
			if (name.indexOf("c6") != -1 || name.indexOf("e5") != -1 || name.indexOf("e63") != -1 || name.indexOf("e7") != -1 || name.indexOf("n97") != -1 || name.indexOf("x5") != -1) {
				qwertyNokia = true;
			}
		}
		
		// Later constructions still update the device flags but neither reload save data nor start
		// another loader thread.
		if (instance == null) {
			instance = this;

			SaveData.load();

			new Thread(this).start();
		}
	}
	
	public void startApp() {
		GameView.getInstance().showNotify();
		
	}
	
	public void pauseApp() {
		GameView.getInstance().hideNotify();
		
	}
	
	public void destroyApp(boolean unconditional) {
		GameView.stopMusic();
		notifyDestroyed();
	}
	
	public static Main getHandle() {
		return instance;
	}

	/**
	 * Loads the fonts and images, then shows the title menu
	 */
	public void run() {
		try {
			// loadingCount is raised here and lowered only after the background loading ends,
			// bracketing the whole load.
			GameView.loadingCount++;
			fonts = new BitmapFont[2];
			fonts[0] = new BitmapFont(Image.createImage("/normal.png"), "normal");
			fonts[1] = new BitmapFont(Image.createImage("/bold.png"), "bold");
			
			// Holds the same two fonts in the opposite order, so index 0 gives bold and index 1
			// gives normal.
			fontsReversed = new BitmapFont[] { fonts[1], fonts[0] };
			Drawable.loadImage(75);
			Drawable.loadImage(76);
	
			Drawable.setLoaded(true);
			chicken1 = Drawable.get(75).image;
			chicken2 = Drawable.get(76).image;
			Display.getDisplay(instance).setCurrent(GameView.getInstance());
			{
				// Runs after the view is made current, so getWidth, getViewHeight and pointerDown
				// reflect the real screen.
				if (samsung && 
						(GameView.getInstance().getWidth() == 240 || GameView.getInstance().getWidth() == 176) && 
						GameView.getInstance().getViewHeight() < 400 && !GameView.pointerDown) {
					reduced = true;
				}	
			} // if
			
			Drawable.startLoading();
			
			try {
				// Checks Drawable.loading every 30 ms; the title menu is created only after
				// loading has finished.
				while(true) {
					Thread.currentThread().sleep(30);
					if (!Drawable.loading) {
						break;
					}
				} // while
			} catch (Exception err) {
				
			} // try
			GameView.loadingCount--;
			
			MenuScreen ms = null;
			GameView.setScreen(ms = MenuScreen.createTitleMenu(), false);
			
		} catch (Exception err) {
			err.printStackTrace();
			GameView.showError(err);
		}
	}
	
	/**
	 * Fetch a resource as an input stream
	 */
	public static InputStream getResourceAsStream(String uri) {
		InputStream res = getHandle().getClass().getResourceAsStream(uri);

		// The status note records the last resource requested, with the stream or null.
		GameView.statusNote = "getResourceAsStream " + uri + " " + res;
		
		try {
			// A missing resource is routed into the catch block so showError reports it; the
			// caller still receives null.
			if (res == null) { 
				GameView.statusNote = "res=null " + uri;
				res.available();
			}
		} catch (Exception err) {
			err.printStackTrace(); GameView.showError(err);
		}
		
		return res;
	} 
}
