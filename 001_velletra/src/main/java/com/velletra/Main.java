/*
 * The MIDlet entry point. The first instance constructed records itself as handle, initialises
 * Saver and starts a thread that loads the fonts and images, shows the display manager, waits for
 * preloading to end and then displays the sound question menu. DispManager.pleaseWait is raised
 * for the length of that loading. Lifecycle calls forward show and hide notifications to the
 * manager and stop music on destroy.
 */
package com.velletra;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {

    private static Main handle;

    /** bitmap fonts: normal and bold */
    static ImageFont fonts[];
    /**
     * The same two fonts in reversed order, with bold at index 0.
     */
    static ImageFont fontsSwapped[];

    public static long startTime = 0;

    public static boolean reduced;

    public static boolean samsung;

    public static Image chicken1, chicken2;

    public Main() {

        String platform = System.getProperty("microedition.platform");
        platform = platform == null ? "" : platform.trim().toLowerCase();
        // The platform counts as samsung when the property, trimmed and lowercased, contains
        // "samsung" or is exactly "j2me"; a missing property counts as empty.
        Main.samsung = platform.indexOf("samsung") != -1 || platform.equals("j2me");
        // Only the first instance initialises and starts the loader thread, and later instances
        // leave handle unchanged.
        if (handle == null) {
            handle = this;

            Saver.init();
            new Thread(this).start();
        }
    }

    @Override
    public void startApp() {
        DispManager.getManager().showNotify();
    }

    @Override
    public void pauseApp() {
        DispManager.getManager().hideNotify();
    }

    @Override
    public void destroyApp(final boolean unconditional) {

        DispManager.stopMusic();

        notifyDestroyed();

    }

    public static Main getHandle() {
        return handle;
    }

    @Override
    public void run() {
        try {

            DispManager.pleaseWait++;

            fonts = new ImageFont[2];
            fonts[0] = new ImageFont(Image.createImage("/normal.png"), "normal");

            fonts[1] = new ImageFont(Image.createImage("/bold.png"), "bold");

            fontsSwapped = new ImageFont[] {
                fonts[1], fonts[0]
            };


            Paintable.addToLoad(RH.panic_chicken_png);
            Paintable.addToLoad(RH.panic_chicken_2_png);

            Paintable.loadResources(true);

            chicken1 = Paintable.createFromResMan(RH.panic_chicken_png).img;
            chicken2 = Paintable.createFromResMan(RH.panic_chicken_2_png).img;

            Display.getDisplay(handle).setCurrent(DispManager.getManager());

            if (samsung && (DispManager.getManager().getWidth() == 240 || DispManager.getManager().getWidth() == 176) &&
                DispManager.getManager().getScreenHeight() < 400 && !DispManager.usesPointer) {
                reduced = true;
            }

            Paintable.loadSizes();

            // Polls every 30 ms until Paintable.isPreloading clears; an interrupt ends the wait
            // early.
            try {
                do {
                    Thread.sleep(30);
                } while (Paintable.isPreloading);
            } catch (Exception e) {
            }

            DispManager.pleaseWait--;

            Menu.createDoYouWantSound().display();

        } catch (final Exception e) {
            e.printStackTrace();
            DispManager.reportError(e);
        }
    }

    /**
     * Records the lookup in DispManager.message; a missing resource is reported, and null is still
     * returned to the caller.
     */
    public static InputStream getResourceAsStream(final String res) {
        final InputStream is = getHandle().getClass().getResourceAsStream(res);
        DispManager.message = "getResourceAsStream " + res + " " + is;
        try {
            if (is == null) {
                DispManager.message = "res=null " + res;
                // throws on purpose so the missing resource gets reported
                is.available();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            DispManager.reportError(e);
        }

        return is;
    }

}
