/*
 * Stand-in for MicroEmulator's media module (microemu-jsr-135), which no registry serves; only
 * the members the program calls. Start and tests put stubs/ ahead of microemu-midp; the MIDlet
 * jar never holds it.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    /** Only "audio/midi" is played, through javax.sound.midi. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"audio/midi".equals(type)) {
            throw new MediaException("unsupported content type " + type);
        }
        return new MidiPlayer(stream);
    }

    private Manager() {
    }
}
