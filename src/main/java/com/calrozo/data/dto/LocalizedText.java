/*
 * Locale and text pair read from JSON, ignoring unknown fields; RequiredApp looks these entries up
 * by exact locale.
 */
package com.calrozo.data.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalizedText {

    @JsonProperty
    public String locale;
    @JsonProperty
    public String text;

    public LocalizedText() {
    }

}
