/*
 * Drives playback for one drum pad and coordinates it with the other pads through static
 * registries shared by every instance. Each instance registers itself in allPads under its
 * position and, when its Pad group is positive, in that group's set. tap() sidechains the other
 * pads named in this pad's trigger list, stops the other members of its group, then starts or
 * toggles its own player; untap() stops or ends playback according to playFully. Registry entries
 * persist until clearGroups and clearPads are called, and wasAnyPadPressed is only ever set to
 * true here.
 */
package com.calrozo.controller;

import android.content.Context;

import com.calrozo.data.dto.Pad;
import com.calrozo.sound.SoundPlayer;
import com.calrozo.util.AudioUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PadController {

    /**
     * Keyed by Pad.group; only groups above 0 are ever added, so group 0 pads are never stopped by
     * another pad's tap.
     */
    private static HashMap<Integer,  Set<PadController>> groupsSet = new HashMap<Integer,  Set<PadController>>();
    /**
     * Keyed by pad position, so a later pad registered at the same position replaces the earlier
     * one.
     */
    private static HashMap<Integer,  PadController> allPads = new HashMap<Integer,  PadController>();
    public static boolean wasAnyPadPressed = false;

    private SoundPlayer mSoundPlayer;
    private Pad mSound;
    /**
     * Toggle state used only when playFully is 2.
     */
    private boolean mTappedOnce = false;
    private int mPadPosition;

    public boolean playing = false;

    public PadController(Context context, String presetPath, Pad sound, int padPosition) {
        // The context is stored in a static field of SoundPlayer, so the last constructed pad's
        // application context is the one every player uses.
        SoundPlayer.context = context.getApplicationContext();
        mSound = sound;
        mPadPosition = padPosition;
        allPads.put(padPosition, this);
        if (sound.group > 0) {
            if (!groupsSet.containsKey(sound.group)) {
                groupsSet.put(sound.group, new HashSet<PadController>());
            }
            groupsSet.get(sound.group).add(this);
        }
        // Path is presetPath, a slash, then the filename with the wav extension added by
        // getFilename; loop values above 0 request a looping player.
        mSoundPlayer = SoundPlayer.get(
                presetPath + "/" + sound.getFilename(context),
                padPosition, sound.loop > 0 ? true : false,
                AudioUtils.AUDIO_SAMPLE_RATE, AudioUtils.AUDIO_BUFFER_SIZE);
    }

    public static final void clearGroups() {
        groupsSet.clear();
    }

    public static final void clearPads() {
        allPads.clear();
    }

    public void setSound(Context context, String presetPath, Pad sound, int padPosition) {
        // Leave the old group before joining the new one; a group 0 pad is never in the map, so
        // the check skips it.
        if (groupsSet.containsKey(mSound.group)) {
            groupsSet.get(mSound.group).remove(this);
        }
        mSound = sound;
        allPads.put(padPosition, this);
        if (sound.group > 0) {
            if (!groupsSet.containsKey(sound.group)) {
                groupsSet.put(sound.group, new HashSet<PadController>());
            }
            groupsSet.get(sound.group).add(this);
        }
        // Release the old player's sound before replacing the player, since the new one is fetched
        // for the new file.
        mSoundPlayer.removeSound();
        mSoundPlayer = SoundPlayer.get(
                presetPath + "/" + sound.getFilename(context),
                padPosition, sound.loop > 0 ? true : false,
                AudioUtils.AUDIO_SAMPLE_RATE, AudioUtils.AUDIO_BUFFER_SIZE);
    }

    public void tap() {
        wasAnyPadPressed = true;
        playing = true;
        //play sidechain for all pads except of me
        for (PadController pc : allPads.values()) {
            // Direction matters: this pad's sidechainTrigger lists the ids of the pads it ducks,
            // e.g. trigger "2,5" sidechains the pads whose Pad id is 2 or 5.
            if (pc != this &&  mSound.performSidechainFor(pc.mSound.id)) {
                pc.mSoundPlayer.sideChain();
            }
        }
        //stop grouped pads if any
        if (mSound.group > 0 && groupsSet.get(mSound.group).size() > 1) {
            for (PadController pc : groupsSet.get(mSound.group)) {
                if (pc == this) {
                    continue;
                }
                pc.mSoundPlayer.stop();
            }
        }
        // playFully 2 toggles: the first tap plays, the second tap stops, the third plays again.
        if (mSound.playFully == 2) {
            mTappedOnce = !mTappedOnce;
            if (mTappedOnce) {
                mSoundPlayer.play();
            } else {
                mSoundPlayer.stop();
            }
        } else {
            mSoundPlayer.play();
        }
    }

    public void untap() {
        playing = false;
        // Mode 1 calls stopEnd and mode 0 calls stop on release; mode 2 does nothing here because
        // tap handles stopping.
        if (mSound.playFully == 1) {
            mSoundPlayer.stopEnd();
        } else if (mSound.playFully == 0) {
            mSoundPlayer.stop();
        }
    }

}
