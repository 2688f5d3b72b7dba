/*
 * Plays samples through native methods from the drumpads library, which is loaded once when the
 * class is first initialised. Each instance keeps the slot number pos from SoundPlayer. Its
 * playback methods pass that slot to matching native overloads. Static natives act on the whole
 * player: start, stop, pitch, effects, side-chain settings and recording.
 */
package com.calrozo.sound;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

public class NativeSoundPlayer extends SoundPlayer{
    static {
        System.loadLibrary("drumpads");
    }

    /**
     * A failed load is only printed, so the object is still built even when the native side has no
     * audio for pos.
     */
    protected NativeSoundPlayer(String sample, int pos, boolean loop, int sampleRate, int bufferSize) {
        super(sample, pos);
        try {
            prepareSound(sample, pos, loop, sampleRate, bufferSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the asset manager from the inherited context so the native loader can read the sample
     * from app assets. Always returns null.
     */
    public byte[] prepareSound(String sample, int pos, boolean loop, int sampleRate, int bufferSize) throws IOException {
        Log.d("NativePlayer", "Starting load sound " + pos + " " + sample);
        loadAudio(context.getAssets(), sample, pos, loop, sampleRate, bufferSize);

        return null;
    }

    @Override
    public void loop() {
    }

    @Override
    public void play() {
        play(pos);
    }

    @Override
    public void stopEnd() {
        stopEnd(pos);
    }

    @Override
    public void stop() {
        stop(pos);
    }

    @Override
    public void fadeOut() {
        fadeOut(pos);
    }

    @Override
    public void sideChain() {
        sideChain(pos);
    }

    @Override
    public void flush() {

    }

    public native void play(int pos);
    public native void stopEnd(int pos);
    public native void stop(int pos);
    public native void fadeOut(int pos);
    public native void sideChain(int pos);

    public native void loadAudio(AssetManager mgr, String file, int pos, boolean loop, int sampleRate, int bufferSize);
    public native void destroyObjects();

    public static native void startPlayer();
    public static native void stopPlayer();

    public static native void setPitch(int value );
    public static native void setEffect(int value );
    public static native void setEffectLevel(int value );
    public static native void setSideChainConfig(int level, int attack, int release);

    public static native void recordStart(String path);
    public static native void recordStop(String path);
}
