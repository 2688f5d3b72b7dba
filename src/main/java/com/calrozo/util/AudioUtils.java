/*
 * Fills two static fields with the device's output sample rate and a buffer size. On API 17 and
 * later it reads them from AudioManager, falling back to fixed values when a property does not
 * parse; older devices get the fixed values directly. The fields stay 0 until this runs.
 */
package com.calrozo.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class AudioUtils {

    public static int AUDIO_SAMPLE_RATE;
    public static int AUDIO_BUFFER_SIZE;

    /**
     * A null property also lands in the catch blocks, since Integer.parseInt(null) throws
     * NumberFormatException.
     */
    public static void initDeviceAudioData(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            String framesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            String sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            Log.d("DrumPads", String.format("Buffer size %s sampleRate %s", framesPerBuffer, sampleRate));
            try{
                AUDIO_SAMPLE_RATE = Integer.parseInt(sampleRate);

            }
            catch(NumberFormatException e){
                Log.d("DrumPads", "Sample rate parsing failed!");
                AUDIO_SAMPLE_RATE = 44100;
            }
            try{
                // Twice the reported frames per buffer; for example, "192" gives 384.
                AUDIO_BUFFER_SIZE = Integer.parseInt(framesPerBuffer) * 2;
            }
            catch(NumberFormatException e){
                Log.d("DrumPads", "Buffer size parsing failed!");
                AUDIO_BUFFER_SIZE = 960;
            }
        } else {
            AUDIO_SAMPLE_RATE = 44100;
            AUDIO_BUFFER_SIZE = 960;
        }
    }

}
