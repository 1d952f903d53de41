/*
 * Stand-in for MicroEmulator's media module (microemu-jsr-135), which no registry serves; only
 * the members the program calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    /** Sets the volume, 0 to 100, and returns the level set. */
    int setLevel(int level);
}
