/*
 * Preset description read from JSON, holding its pad list and one file path per sample rate.
 * getPath returns path48000 only for exactly 48000 and path44100 for any other rate. The Integer
 * flags count as set only when equal to 1, and the preview checks treat null and empty as absent.
 */
package com.calrozo.data.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Preset {
    public Integer id;
    public String name;
    public List<Pad> padsInfo;
    public String image;
    public String path44100;
    public String path48000;
    public String audioPreview;
    public String videoPreview;
    public String description_en;
    public String description_ru;
    public String createdBy;
    public String releaseDate;
    public Integer orderBy;
    public Integer version;
    //sponsored by somebody
    public Integer isSponsored = 0;
    //premium preset
    public Integer isPremium = 0;
    public RequiredApp requiredApp;
    public int sidechainLevel;
    public int sidechainAttack;
    public int sidechainRelease;

    public String getPath(int sampleRate) {
        if (sampleRate == 48000) {
            return path48000;
        } else {
            return path44100;
        }
    }

    public String getDescription() {
        // Matches "ru" anywhere in the default locale string: "ru_RU" selects description_ru,
        // while "en_US" selects description_en.
        return Locale.getDefault().toString().contains("ru") ? description_ru : description_en;
    }

    public boolean isSponsored() {
        return isSponsored == 1;
    }

    public boolean isPremium() {
        return isPremium == 1;
    }

    public boolean shouldShowSponsoredAd() {
        return isSponsored();
    }

    public boolean hasVideoPreview() {
        return videoPreview != null && !videoPreview.isEmpty();
    }

    public boolean hasAudioPreview() {
        return audioPreview != null && !audioPreview.isEmpty();
    }
}
