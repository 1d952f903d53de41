package com.velletra;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

/**
 * Starts MicroEmulator's phone window (org.microemu.app.Main) with one fix to the host: threads
 * a MIDlet starts from its constructor inherit its MIDlet context. Unfixed, MicroEmulator 2.0.4
 * looks resources up through java.lang.Class's own loader while no MIDlet is current, so
 * Main's loader thread sometimes fails to find /normal.png when it runs ahead of startApp.
 */
public final class Emulator {

    public static void main(String[] args) throws Exception {
        inheritMidletContext();
        org.microemu.app.Main.main(args);
    }

    static void inheritMidletContext() throws ReflectiveOperationException {
        Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        contexts.setAccessible(true);
        contexts.set(null, new InheritableThreadLocal());
    }

    private Emulator() {
    }
}
