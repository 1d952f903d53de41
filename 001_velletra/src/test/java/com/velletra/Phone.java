package com.velletra;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the real MIDlet once per test JVM in MicroEmulator's headless host and drives it. */
final class Phone {

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The keys that whack spots 0 to 5. */
    static final int[] SPOT_KEYS = {'1', '3', '4', '6', '7', '9'};

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;

    private static boolean started;

    /** Runs the MIDlet as the emulator starts it and waits for the "Sound on?" question. */
    static synchronized void start() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            try {
                Emulator.inheritMidletContext();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            Headless.main(new String[] {"--appclassloader", "system", "com.velletra.Main"});
        }
        waitFor("the first menu", () -> menuId() > 0);
    }

    /** From the start: "No" to sound, then any key past the splash. */
    static void toMainMenu() {
        start();
        key(RIGHT_SOFT);
        waitFor("splash", () -> menuId() == Menu.SPLASH);
        key('5');
        waitFor("main menu", () -> menuId() == Menu.MAIN_MENU);
    }

    /** On a menu: moves down from the selected item, chooses the item there and waits for menuId. */
    static void open(int downs, int menuId) {
        for (int i = 0; i < downs; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitFor("menu " + menuId, () -> menuId() == menuId);
    }

    /** Main menu, then Play, past loading and the tutorial (skipped with the right soft key). */
    static Game play() {
        toMainMenu();
        key(FIRE);
        waitFor("game", () -> DispManager.getDisp() instanceof Game);
        Game game = (Game) DispManager.getDisp();
        waitFor("loading", () -> DispManager.pleaseWait == 0 && game.crocosPos != null);
        key(RIGHT_SOFT);
        return game;
    }

    /** Whether a text piece of the paintable tree contains s. */
    static boolean shows(Paintable p, String s) {
        if (p.text != null) {
            for (int i = 0; i < p.text.length; i++) {
                if (p.text[i].indexOf(s) >= 0) {
                    return true;
                }
            }
        }
        for (int i = 0; p.elements != null && i < p.elements.size(); i++) {
            if (shows((Paintable) p.elements.elementAt(i), s)) {
                return true;
            }
        }
        return false;
    }

    /** The canvas is on screen, not the error form. */
    static boolean noErrorForm() {
        return Display.getDisplay(Main.getHandle()).getCurrent() == DispManager.getManager();
    }

    static int menuId() {
        Disp d = DispManager.getDisp();
        return d instanceof Menu ? ((Menu) d).id : -1;
    }

    /** The first spot whose croc is alive, or -1. */
    static int crocoSpot(Game game) {
        for (int i = 0; i < game.isPosOccupied.length; i++) {
            if (game.isPosOccupied[i] instanceof Croco && !((Croco) game.isPosOccupied[i]).isDead) {
                return i;
            }
        }
        return -1;
    }

    static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!c.holds()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Presses and releases a key, then lets the game run a few update steps. */
    static void key(int code) {
        DispManager.getManager().keyPressed(code);
        DispManager.getManager().keyReleased(code);
        settle();
    }

    static void tap(int x, int y) {
        DispManager.getManager().pointerPressed(x, y);
        DispManager.getManager().pointerReleased(x, y);
        settle();
    }

    static void settle() {
        try {
            Thread.sleep(4 * DispManager.UPDATE_STEP);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private Phone() {
    }
}
