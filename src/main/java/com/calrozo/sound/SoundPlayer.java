/*
 * Abstract playback handle for one sample at a pad position. get() returns a new
 * NativeSoundPlayer, and removeSound defaults to stop().
 */
package com.calrozo.sound;

import android.content.Context;

public abstract class SoundPlayer {
    public static Context context;
    /**
     * Pad position given to the constructor.
     */
    protected int pos;

    protected SoundPlayer(String sample, int pos) {
        this.pos = pos;
    }

    public static SoundPlayer get(String path, int pos, boolean loop, int sampleRate, int bufferSize) {
        // Path, loop flag, sample rate and buffer size go to the native player.
        return new NativeSoundPlayer(path, pos, loop, sampleRate, bufferSize);
    }

    public abstract void play();
    public abstract void stop();
    public abstract void stopEnd();
    public abstract void loop();
    public abstract void fadeOut();
    public abstract void sideChain();
    public abstract void flush();

    public void removeSound() {
        stop();
    }
}
