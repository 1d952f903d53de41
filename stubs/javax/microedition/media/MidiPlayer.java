/*
 * Stand-in for MicroEmulator's media module (microemu-jsr-135), which no registry serves: a
 * MIDI player on javax.sound.midi. Where no sound device can be opened the sequencer runs
 * unconnected, so the music plays silently.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.SysexMessage;

final class MidiPlayer implements Player, VolumeControl {

    private final InputStream stream;
    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private int state = UNREALIZED;
    private int level = 100;

    MidiPlayer(InputStream stream) {
        this.stream = stream;
    }

    public void realize() throws MediaException {
        try {
            sequencer = MidiSystem.getSequencer(false);
            sequencer.open();
            sequencer.setSequence(stream);
        } catch (MidiUnavailableException | InvalidMidiDataException | IOException e) {
            throw new MediaException(e.toString());
        }
        state = REALIZED;
    }

    public void prefetch() {
        try {
            synthesizer = MidiSystem.getSynthesizer();
            synthesizer.open();
            sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
            setLevel(level);
        } catch (MidiUnavailableException e) {
            // no sound device: the sequencer plays unconnected
            synthesizer = null;
        }
        state = PREFETCHED;
    }

    public void start() {
        sequencer.start();
        state = STARTED;
    }

    public void stop() {
        sequencer.stop();
        state = PREFETCHED;
    }

    public void deallocate() {
        if (synthesizer != null) {
            synthesizer.close();
            synthesizer = null;
        }
        state = REALIZED;
    }

    public void close() {
        deallocate();
        sequencer.close();
        state = CLOSED;
    }

    /** A started player whose music has ended is back to PREFETCHED. */
    public int getState() {
        return state == STARTED && !sequencer.isRunning() ? PREFETCHED : state;
    }

    /** JSR-135 counts every play, the sequencer only the repeats; -1 loops for ever. */
    public void setLoopCount(int count) {
        sequencer.setLoopCount(count == -1 ? Sequencer.LOOP_CONTINUOUSLY : count - 1);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /** Sends the synthesizer the universal master volume message. */
    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        if (synthesizer != null) {
            int volume = this.level * 0x3fff / 100;
            try {
                byte[] data = {(byte) 0xf0, 0x7f, 0x7f, 0x04, 0x01, (byte) (volume & 0x7f), (byte) (volume >> 7), (byte) 0xf7};
                synthesizer.getReceiver().send(new SysexMessage(data, data.length), -1);
            } catch (InvalidMidiDataException | MidiUnavailableException e) {
                throw new IllegalStateException(e.toString());
            }
        }
        return this.level;
    }
}
