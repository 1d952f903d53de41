package com.velletra;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/** Starts the real MIDlet once per test JVM in MicroEmulator's headless host and drives it. */
final class Phone {

    interface Condition {
        boolean holds() throws Exception;
    }

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;

    private static boolean started;

    /** Runs the MIDlet as the emulator starts it and waits for the "Sound on?" question. */
    static synchronized void start() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "com.velletra.Main"});
        }
        waitFor("the first menu", () -> menuId() > 0);
    }

    static int menuId() {
        Disp d = DispManager.getDisp();
        return d instanceof Menu ? ((Menu) d).id : -1;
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
