/*
 * A singleton full-screen canvas that runs the game loop and owns screen switching, input,
 * clipping and music. Key and pointer callbacks only append rows to a shared 100-row event queue.
 * The thread started in showNotify runs run(): it applies any pending setScreen or goBack request,
 * calls repaint, sleeps until paint sets frameReady, then drains the queue and advances the
 * current screen in fixed 50 ms steps. paint shows a timed splash, a loading animation or the
 * current screen, drawing into a 240-wide off-screen image that is rotated when the canvas width
 * isn't 240.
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

public final class GameView extends Canvas implements Runnable {
    /**
     * True when the platform property contains one vendor string; mapKey then swaps the results 15
     * and 16 for the soft-key code lists.
     */
    private static boolean isSagem = System.getProperty("microedition.platform").toLowerCase().indexOf("sagem") != -1;
    private static GameView instance = new GameView();
    private static SpriteManager currentScreen;
    private static SpriteManager nextScreen;
    private static Thread thread;
    private static int keyHistory;
    private static Vector screenStack = new Vector();
    private static Throwable lastError;
    private static SpriteManager lastScreen;
    static String statusNote;
    private boolean touchActive = false;
    private int frameCount;
    private Point lastTouch;
    /**
     * Handshake between run and paint: the loop clears it, calls repaint and polls every 10 ms
     * until paint sets it again.
     */
    private static boolean frameReady = true;
    private static Random random;
    /**
     * Each call to run takes the next id; a loop stops after its pass once a newer run has
     * started, so only the latest thread stays alive.
     */
    private int runId = 0;
    private Image logoImage;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    static {
        random = new Random(System.currentTimeMillis());
    }

    /**
     * While this is above zero, paint draws the loading animation instead of the current screen.
     */
    public static int loadingCount = 0;

    /**
     * Starts as true so that the first showNotify starts the loop thread and the player.
     */
    private static boolean paused = true;

    /**
     * Only the first error is kept: later calls do nothing while lastError is set. The Form shows
     * the exception, Drawable's message type and id, statusNote and the screen that was current.
     */
    public static void showError(Throwable e) {
        if (lastError == null) {
            lastError = e;
            lastScreen = currentScreen;
            e.printStackTrace();
            String text = e.toString()
                    + "\nmessage: " + Drawable.messageType + " " + Drawable.messageId
                    + "\nnote: " + statusNote
                    + "\ndisp:" + lastScreen;
            Form f = new Form("error");
            f.append(text);
            Display.getDisplay(Main.getHandle()).setCurrent(f);
        }
    }

    protected final void paint(Graphics g) {
        Graphics orig = g;

        int importantClipY = 0;

        // copy to off-screen image if view is turned
        if (getWidth() != 240) {
            if (offscreenGraphics == null) {
                offscreenImage = Image.createImage(240, getWidth());
                offscreenGraphics = offscreenImage.getGraphics();
            }
            g = offscreenGraphics;
        }

        // Resets any translation left on the reused off-screen Graphics, so all drawing below
        // starts at the origin.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, importantClipY, 240, getViewHeight());

        // Splash for the first 6000 ms after Main.startTime while no screen is set: a white
        // background with the logo up to 3000 ms, a fade from 3000 to 4500 ms, then a plain fill.
        if (currentScreen == null && (int)(System.currentTimeMillis() - Main.startTime) < 6000) {
            if (logoImage == null) {
                try { logoImage = Image.createImage("/logo_fazzi.png"); } catch (Exception e) {}
            }
            int totalTime;
            if ((totalTime = (int)(System.currentTimeMillis() - Main.startTime)) > 3000) {
                if (totalTime >= 4500) {
                    g.setColor(50, 103, 87);
                    g.fillRect(0, importantClipY, 240, getViewHeight());
                } else {
                    int offset;
                    // offset counts from 1500 down to 0 over the fade, so each channel runs from
                    // 255 down to the fill colour (50,103,87). At 3750 ms, offset is 750, giving
                    // (50+102, 103+76, 87+84) = (152,179,171), and the scale argument is
                    // (1500-750)*1024/1500 = 512.
                    int val = (offset = 4500 - totalTime) * 205 / 1500;
                    int val2 = offset * 152 / 1500;
                    int val3 = offset * 168 / 1500;
                    g.setColor(50 + val, 103 + val2, 87 + val3);
                    g.fillRect(0, importantClipY, 240, getViewHeight());
                    g.drawImage(Drawable.scaleImage(logoImage, 


                        (1500 - offset) * 1024 / 1500, 50, 103, 87, null, 0, 0, logoImage.getWidth(), logoImage.getHeight()), 120, importantClipY + (getViewHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
                }
            } else {
                g.setColor(0xffffff);
                g.fillRect(0, importantClipY, 240, getViewHeight());
                g.drawImage(logoImage, 120, importantClipY + (getViewHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }
        } else {
            // Drops the logo once the splash is over.
            logoImage = null;
            // The fill 0x326757 is the same colour as (50,103,87) at the end of the splash. The
            // text grey runs from 0 to 255 over 925 ms and back on every other period: 462 ms into
            // an even period gives 462*255/925 = 127, inverted to 128.
            if (Drawable.frozen || loadingCount > 0) {
                g.setColor(0x326757);
                g.fillRect(0, importantClipY, 240, getViewHeight());
                long prevTime = System.currentTimeMillis();
                int col = (int)((prevTime) % 925L * 255L / 925L);
                if ((prevTime) / 925L % 2 == 0L) {
                    col = 255 - col;
                }
                g.setColor(col, col, col);
                // Left edge that centres a row of three images. Every 250 ms the next of the three
                // slots shows chicken2 instead of chicken1.
                int x = (240 - Main.chicken1.getWidth() * 3) / 2;
                for (int i = 0; i < 3; i++) {
                    g.drawImage((System.currentTimeMillis() / 250L % 3L == i ? Main.chicken2 : Main.chicken1), 


                        x + Main.chicken1.getWidth() * i, importantClipY + (getViewHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
                }
                Main.fonts[1].drawString(g, GameStrings.getString(30), 120, importantClipY + (getViewHeight() + Main.chicken1.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                frameReady = true;
            } else if (currentScreen != null) {
                try {
                    // Resets the clip stack each frame, so pushes left unpopped by an earlier
                    // frame don't pile up.
                    clipDepth = 0;
                    currentScreen.paintAll(g);
                } catch (Throwable t) {
                    t.printStackTrace();
                    showError(t);
                }
            }
        }

        g = orig;
        if (getWidth() != 240) {
            // Puts the off-screen image on the real Graphics, turned by 270 degrees at position
            // (0,240).
            Sprite view = new Sprite(offscreenImage);
            view.setPosition(0, 240);
            view.setTransform(Sprite.TRANS_ROT270);
            view.paint(g);
        }
        frameReady = true;
    }

    private GameView() {
        setFullScreenMode(true);
    }

    /**
     * On hide, the running loop goes on but the paused flag makes it drop elapsed time, so screens
     * get no updates. Music is stopped, and a game screen opens its pause menu.
     */
    protected final void hideNotify() {
        super.hideNotify();
        if(!paused) {
            paused = true;
            stopMusic();
            if (currentScreen != null) {
                if (currentScreen instanceof GameScreen) {
                    ((GameScreen)currentScreen).openPauseMenu();
                }
            }
        }
    }

    /**
     * Starts a fresh loop thread on each resume. The earlier loop returns after its current pass
     * because runId has moved on.
     */
    protected final void showNotify() {
        super.showNotify();
        if (paused) {
            paused = false;
            thread = new Thread(instance);
            thread.start();
            startPlayer();
        }
    }

    public static GameView getInstance() {
        return instance;
    }

    /**
     * Delivers queued events in arrival order by the type code in column 0. Column 1 holds the key
     * or x, and column 2 holds y. A type-3 event reaches the screen only after a type-2 event has
     * set touchActive since the last screen switch. An exception ends delivery, and the queue is
     * still emptied, so the rest of the events are dropped.
     */
    private void processEvents() {
        try {
            for (int i = 0; i < eventCount; i++) {
                if (currentScreen == null) break;
                switch (eventQueue[i][0]) {
                    case 0: currentScreen.onKeyReleased(eventQueue[i][1]); break;
                    case 1: currentScreen.onKeyPressed(eventQueue[i][1]); break;
                    case 2:
                        lastTouch = new Point(eventQueue[i][1], eventQueue[i][2]);
                        new Point(lastTouch);
                        touchActive = true;
                        currentScreen.onPointerDragged(eventQueue[i][1], eventQueue[i][2]);
                        break;
                    case 3:
                        Point touchEvent = new Point(eventQueue[i][1], eventQueue[i][2]);
                        if (touchActive) {
                            currentScreen.onPointerReleased(eventQueue[i][1], eventQueue[i][2]);                    
                        }
                        break;
                    case 4:
                        currentScreen.onPointerPressed(eventQueue[i][1], eventQueue[i][2]);
                        new Point(eventQueue[i][1], eventQueue[i][2]);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        eventCount = 0;
    }

    public final void run() {
        // The post-increment gives this thread an id one below runId, which the exit check at the
        // end of each pass compares against.
        int myId = runId++;
        thread = Thread.currentThread();
        int unprocessedMs;

        long loopStart;
        long lastLoop;
        unprocessedMs = 0;
        lastLoop = loopStart = System.currentTimeMillis();
        // Resets the splash clock each time a loop starts.
        Main.startTime = System.currentTimeMillis();
        while (true) {
            if (frameReady && !Drawable.frozen) {
                try {
                // Screen switch: onEnter runs on the new screen before it becomes current. The
                // queue and touch state are then cleared, so input meant for the old screen is
                // dropped.
                if (nextScreen != null) {
                    lastKey = 0;
                    try {
                        nextScreen.onEnter();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        showError(new Exception(t.toString() + "\nonShow " + nextScreen));
                    }
                    currentScreen = nextScreen;
                    nextScreen = null;
                    eventCount = 0;
                    touchActive = false;
                    if (clearStackOnShow) screenStack.removeAllElements();
                    // Going back removes the top screen and the target beneath it, and the target
                    // is appended again below. For example, [A,B,C] with target B becomes [A] and
                    // then [A,B].
                    if (popOnShow) {
                        screenStack.removeElementAt(screenStack.size() - 1);
                        screenStack.removeElementAt(screenStack.size() - 1);
                    }
                    currentScreen.onExit();
                    screenStack.addElement(currentScreen);
                }
                if (!Drawable.frozen && currentScreen != null) {
                    // loopStart and lastLoop still hold the previous pass's times here, so
                    // frameCount restarts whenever a new second begins and counts frames per
                    // second.
                    if (loopStart / 1000L != lastLoop / 1000L) frameCount = 0;
                    frameCount++;
                    frameReady = false;
                    repaint();

                    try {
                        while (!frameReady) {
                            Thread.currentThread().sleep(10);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        showError(new Exception(t.toString() + "\nsleep"));
                    }
                    loopStart = lastLoop;
                    lastLoop = System.currentTimeMillis();
                    // Each frame adds its elapsed time capped at 100 ms, so a long stall yields at
                    // most two updates. With 70 ms frames, the first frame runs one 50 ms step and
                    // keeps 20. The next frame reaches 90, runs one step and keeps 40.
                    unprocessedMs += Math.min((int)(lastLoop - loopStart), 100);

                    if (paused) unprocessedMs = 0;

                    // The test is strictly greater than 50, so a total of exactly 50 waits for the
                    // next frame. Events are handed over before the first step only, because
                    // processEvents empties the queue.
                    while (unprocessedMs > 50) {
                        processEvents();
                        currentScreen.updateAll(50);
                        unprocessedMs -= 50;
                    }
                }
                } catch (Throwable t) {
                    t.printStackTrace();
                    showError(new Exception(t.toString() + "\nrun"));
                }
            }
            // While the view is frozen or no screen is set, paint is still driven, so the splash
            // and loading animation keep moving.
            if (frameReady && (Drawable.frozen || currentScreen == null)) {
                frameReady = false;
                repaint();
                try {
                    while (!frameReady) {
                        Thread.currentThread().sleep(10);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    showError(new Exception(t.toString() + "\nsleep"));
                }
            }
            if (myId != runId - 1) return; // leave loop
        }
    }

    /**
     * One row per event: [type, key or x, y]. Events that arrive while 100 rows are waiting are
     * dropped.
     */
    private static int[][] eventQueue = new int[100][3];
    private static int eventCount;
    /**
     * Last pressed key, cleared on release and on a screen switch. mapKey reads it on its
     * letter-key path.
     */
    static int lastKey;
    static boolean pointerDown = false;

    /**
     * Returns 0 both for key 0 and when the platform throws for a code it doesn't know.
     */
    public final int getGameAction(int key) {
        if (key == 0) return 0;
        try {
            return super.getGameAction(key);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Works only with at least two stacked screens, and the switch happens on the next loop pass.
     * The target is the second entry from the top.
     */
    public static void goBack() {
        if (screenStack.size() > 1) {
            nextScreen = ((SpriteManager)screenStack.elementAt(screenStack.size() - 2));
            clearStackOnShow = false;
            popOnShow = true;
        }
    }
    private static boolean clearStackOnShow = false;
    private static boolean popOnShow = false;
    /**
     * Takes effect on the next loop pass, not right away. With clearStack set, the stack then
     * holds only the new screen.
     */
    public static void setScreen(SpriteManager sprMgr, boolean clearStack) {
        nextScreen = sprMgr;
        clearStackOnShow = clearStack;
        popOnShow = false;
    }

    /**
     * i must not be 0, or the modulo throws ArithmeticException.
     */
    public static int nextRandom(int i) {
        return Math.abs(random.nextInt()) % i;
    }

    public final void keyPressed(int key) {
        long now = System.currentTimeMillis();
        keyHistory = keyHistory >> 24 ^ key | keyHistory << 8;

        if (eventCount < 100) {
            eventQueue[eventCount][0] = 1;
            eventQueue[eventCount][1] = key;
            eventCount++;
        }
        lastKey = key;
        // When Main's device flag is set, a press that maps to 15 or 16 is followed at once by a
        // queued release.
        if (Main.samsung) {
            if (mapKey(key) == 15 || mapKey(key) == 16) {
                keyReleased(key);
            }
        }
    }

    public final void keyReleased(int key) {
        long now = System.currentTimeMillis();

        if (eventCount < 100) {
            eventQueue[eventCount][0] = 0;
            eventQueue[eventCount][1] = key;
            eventCount++;
        }
        lastKey = 0;
    }

    public final void pointerDragged(int x, int y) {
        if (eventCount < 100) {
            eventQueue[eventCount][0] = 4;
            // For a turned display, (x,y) becomes (240-y, x) to match the rotated drawing. On a
            // 320-wide canvas, a touch at (300,10) is queued as (230,300).
            if (getWidth() != 240) {
                eventQueue[eventCount][1] = 240 - y;
                eventQueue[eventCount][2] = x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            eventCount++;
        }
    }

    public final void pointerPressed(int x, int y) {
        if (eventCount < 100) {
            eventQueue[eventCount][0] = 2;
            if (getWidth() != 240) {
                eventQueue[eventCount][1] = 240 - y;
                eventQueue[eventCount][2] = x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            eventCount++;
        }
        pointerDown = true;
    }

    public final void pointerReleased(int x, int y) {
        if (eventCount < 100) {
            eventQueue[eventCount][0] = 3;
            if (getWidth() != 240) {
                eventQueue[eventCount][1] = 240 - y;
                eventQueue[eventCount][2] = x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            eventCount++;
        }
    }

    /**
     * Returns the game's key code: 1 to 4 for directions, 5 to 14 for the digits 0 to 9, 17 and 18
     * for '#' and '*', 19 for fire, 15 and 16 for the soft keys, and 0 for anything else. On a
     * qwerty keyboard, the name of lastKey, not of the argument, is checked first. If getKeyName
     * throws, for example for lastKey 0, the code falls through to the switch.
     */
    public static int mapKey(int key) {
        if (Main.qwertyNokia) {
            try {
                if (instance.getKeyName(lastKey).equals("m")) return 5;
                if (instance.getKeyName(lastKey).equals("r")) return 6;
                if (instance.getKeyName(lastKey).equals("t")) return 7;
                if (instance.getKeyName(lastKey).equals("y")) return 8;
                if (instance.getKeyName(lastKey).equals("f")) return 9;
                if (instance.getKeyName(lastKey).equals("g")) return 10;
                if (instance.getKeyName(lastKey).equals("h")) return 11;
                if (instance.getKeyName(lastKey).equals("v")) return 12;
                if (instance.getKeyName(lastKey).equals("b")) return 13;
                if (instance.getKeyName(lastKey).equals("n")) return 14;
                if (instance.getKeyName(lastKey).equals("u")) return 18;
                if (instance.getKeyName(lastKey).equals("j")) return 17;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fixed codes in the first cases give the same results as the matching game actions
        // below.
        switch (key) {
            case 234567: return 15;
            case 345678: return 16;
            case 456789: return 1;
            case 567890: return 3;
            case 678901: return 4;
            case 901234: return 2;
            case 123456: return 19;

            case '0': return 5;
            case '1': return 6;
            case '2': return 7;
            case '3': return 8;
            case '4': return 9;
            case '5': return 10;
            case '6': return 11;
            case '7': return 12;
            case '8': return 13;
            case '9': return 14;
            case '*': return 18;
            case '#': return 17;
            default:
                if (Main.samsung && key == -6) return 15;
                if (Main.samsung && key == -7) return 16;
                switch (instance.getGameAction(key)) {
                    case UP: return 2;
                    case DOWN: return 4;
                    case LEFT: return 1;
                    case RIGHT: return 3;
                    case FIRE: return 19;
                    default:
                        // Each soft-key list is a set of codes seen for that key. The vendor flag
                        // decides which list yields 15 and which 16.
                        if (key == -6 || key == -21 || key == -202
                        || key == 57345
                        || key == 268566528
                        || key == 'q') {
                            if (isSagem) return 16;
                            else return 15;
                        }
                        if (key == -7 || key == -22 || key == -203
                        || key == 1769472
                        || key == 57346
                        || key == 'o'
                        || key == 'p') {
                            if (isSagem) return 15;
                            else return 16;
                        }
                        return 0x0;
                }
        }
    }
    // Stack of saved clip rectangles.
    private static int clipDepth = 0;
    /**
     * Saved clip rectangles as [x, y, width, height]. pushClip has no bound check, so more than
     * 100 pushes in one frame go past the array.
     */
    private static int clipStack[][] = new int[100][4];

    public static void pushClip(Graphics g) {
        clipStack[clipDepth][0] = g.getClipX();
        clipStack[clipDepth][1] = g.getClipY();
        clipStack[clipDepth][2] = g.getClipWidth();
        clipStack[clipDepth][3] = g.getClipHeight();
        clipDepth++;
    }

    public static void popClip(Graphics g) {
        clipDepth--;
        if (clipDepth < 0) {
            clipDepth = 0;
            // Popping an empty stack resets the depth to 0 and sets a clip covering the whole
            // coordinate range.
            g.setClip(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else {
            g.setClip(clipStack[clipDepth][0], clipStack[clipDepth][1], clipStack[clipDepth][2], clipStack[clipDepth][3]);
        }
    }
    /**
     * Reapplies the top saved clip without popping it, so it needs at least one push first.
     */
    public static void restoreClip(Graphics g) {
        g.setClip(clipStack[clipDepth - 1][0], clipStack[clipDepth - 1][1], clipStack[clipDepth - 1][2], clipStack[clipDepth - 1][3]);
    }

    private static Player player;
    static String currentTrack = "";

    // plays a song in background, only one song can be played at a time
    public static void playMusic(String filename, boolean bgnd) {
        statusNote = "play " + filename;
        // With level 0 or an empty name, the call returns before stopping the current player. Only
        // statusNote changes.
        if (SaveData.getLevel() == 0 || filename.equals("")) return; // no music
        try {
            stopMusic();
            String file = filename;
            // The last three characters are swapped for "amr" and then "mp3", keeping each one
            // that exists as a resource, so mp3 wins over amr. For "x.mid", "/x.amr" and "/x.mp3"
            // are probed.
            if (instance.getClass().getResourceAsStream("/" + file.substring(0, file.length() - 3) + "amr") != null) {
                file = file.substring(0, file.length() - 3) + "amr";
            }
            if (instance.getClass().getResourceAsStream("/" + file.substring(0, file.length() - 3) + "mp3") != null) {
                file = file.substring(0, file.length() - 3) + "mp3";
            }
            InputStream is = instance.getClass().getResourceAsStream("/"+file);
            if (file.endsWith("mid")) player = Manager.createPlayer(is, "audio/midi");
            else if (file.endsWith("amr")) player = Manager.createPlayer(is, "audio/AMR");
            else if (file.endsWith("mp3")) player = Manager.createPlayer(is, "audio/mpeg");
            player.realize();
            player.prefetch();
            // A loop count of 1000 repeats the track for as long as it normally plays.
            player.setLoopCount(1000);
            currentTrack = filename;
        } catch (Throwable t) {
            t.printStackTrace();
            showError(new Exception(t.toString() + "\n" + t.getMessage() + "\nplayMusic"));
        }
        // This runs even after a failure, and startPlayer does nothing when no player was made.
        startPlayer();
        statusNote = "/play " + filename;
    }

    /**
     * Restarts only a player that isn't already started. The volume is ten times the saved level,
     * so level 7 gives 70. A failure in setting the volume still lets start run.
     */
    private static void startPlayer() {
        if (player != null && player.getState() != Player.STARTED) {
            try { 
                try {
                    Control[] ctrl = player.getControls();

                    for (int i = 0; i < ctrl.length; i++) {
                        if (ctrl[i] instanceof VolumeControl) {
                            VolumeControl volumeControl = (VolumeControl) ctrl[i];
                            volumeControl.setLevel(100 * SaveData.getLevel() / 10);
                        }
                    }
                } catch (Throwable t) { showError(t); t.printStackTrace();  }
                player.start();
            } catch (Throwable t) { showError(t); t.printStackTrace();  }
        }
    }

    /**
     * Stops, frees and closes the player, then drops it, so a later playMusic or startPlayer
     * starts from nothing.
     */
    public static void stopMusic() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                System.gc();
            }
        } catch (Throwable t) {
            showError(t);
        }
    }

    /**
     * Vibrates for 500 ms when the saved setting allows it, and ignores failures.
     */
    public static void vibrate2() {
        if (SaveData.isEnabled()) {
            try {
                Display.getDisplay(Main.getHandle()).vibrate(500);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Keeps digits, ASCII letters and the listed punctuation. German umlauts and ß become
     * two-letter forms, for example ü becomes "ue". Anything else becomes '%' plus lowercase hex
     * with no padding, so a space gives "%20" and a newline gives "%a".
     */
    public static String urlEncode(String str) {
        String d = "ÄäÖöÜüß";
        String e = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= '0' && c <= '9')
            || (c >= 'a' && c <= 'z')
            || (c >= 'A' && c <= 'Z')
            || c == ':'
            || c == '.'
            || c == '/'
            || c == '&'
            || c == '='
            || c == '?'
            || c == ','
            || c == '|'
            || c == '_') {
                e += c;
            } else {
                int f;
                if ((f = d.indexOf(c)) != -1) {
                    if (c == 'ß') e += "ss";
                    else if (c == 'ü') e += "ue";
                    else if (c == 'Ü') e += "Ue";
                    else if (c == 'ö') e += "oe";
                    else if (c == 'Ö') e += "Oe";
                    else if (c == 'ä') e += "ae";
                    else if (c == 'Ä') e += "Ae";
                } else { e += '%' + Integer.toHexString(c); }
            }
        }
        return e;
    }

    /**
     * The height in game coordinates: the canvas width when the display is turned, otherwise the
     * canvas height.
     */
    public final int getViewHeight() {
        if (getWidth() != 240) return getWidth();
        else return getHeight();
    }

    /**
     * True when the view height is below 240, for example 220 on a 240-by-220 canvas.
     */
    public final boolean isShort() {
        if (240 > getViewHeight()) {
            return true;
        }
        return false;
    }
}
