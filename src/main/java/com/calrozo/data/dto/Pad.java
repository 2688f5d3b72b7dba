/*
 * Per-pad settings read from preset JSON, with defaults for any field the JSON omits.
 * performSidechainFor parses the comma-separated trigger list once into a cached set of ids and
 * then answers membership. getFilename appends the wav extension to the stored filename when it is
 * missing.
 */
package com.calrozo.data.dto;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calrozo.ui.R;

import java.util.HashSet;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Pad {
    @JsonProperty
    public int id;
    @JsonProperty
    public String filename;
    @JsonProperty
    public int group = 0;
    @JsonProperty
    public String color = "orange";
    @JsonProperty
    public int loop = 0;
    /**
     * 0 stops on release, 1 calls stopEnd on release, 2 toggles play on each tap, as handled in
     * PadController.
     */
    @JsonProperty
    public int playFully = 0;
    //comma-separated pad ids
    @JsonProperty
    public String sidechainTrigger = null;

    /**
     * Built lazily on the first performSidechainFor call and never rebuilt, so later changes to
     * sidechainTrigger are not seen.
     */
    private HashSet<Integer> sidechainPerformValues;

    public Pad() {
    }

    public boolean performSidechainFor(int padId) {
        if (sidechainTrigger == null) {
            return false;
        } else {
            if (sidechainPerformValues == null) {
                String[] values = sidechainTrigger.split(",");
                sidechainPerformValues = new HashSet<>();
                for (String value : values) {
                    try {
                        // Tokens are trimmed before parsing; e.g. "3, 7,x" yields {3, 7}, and the
                        // bad token is logged and skipped.
                        sidechainPerformValues.add(Integer.parseInt(value.trim()));
                    } catch (Exception ex) {
                        Log.e("DrumPads", "Wrong value in sidechainPerform!");
                    }
                }
            }
            return sidechainPerformValues.contains(padId);
        }
    }

    public String getFilename(Context context) {
        // The field itself is changed, so the extension is added once and later calls return the
        // same string.
        if (!filename.endsWith(context.getString(R.string.const_wav_extension))) {
               filename += context.getString(R.string.const_wav_extension);
        }
        return filename;
    }
}
