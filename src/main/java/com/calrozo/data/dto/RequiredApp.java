/*
 * Describes another app a preset requires, with localized name and description lists read from
 * JSON. Both lookups scan their list and return the first entry whose locale matches exactly.
 * Otherwise they fall back to the last "en" entry seen, or to an empty string when there is none.
 */
package com.calrozo.data.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequiredApp {
    @JsonProperty
    public List<LocalizedText> appName;
    @JsonProperty
    public String androidAppId;
    @JsonProperty
    public List<LocalizedText> appDescr;
    @JsonProperty
    public String appScheme;
    @JsonProperty
    public String appLink;
    @JsonProperty
    public String appCover;
    @JsonProperty
    public String appIcon;

    public RequiredApp() {

    }

    public String getNameStringForLocale(String locale) {
        String englishName = "";
        // E.g. entries en:"A" and de:"B" give "B" for "de" and "A" for "fr"; "de_DE" does not
        // match "de", because the comparison is exact.
        for (int i = 0; i < appName.size(); i++) {
            if (appName.get(i).locale.equals(locale)) {
                return appName.get(i).text;
            } else if (appName.get(i).locale.equals("en")) {
                englishName = appName.get(i).text;
            }
        }
        return englishName;
    }

    public String getDescriptionStringForLocale(String locale) {
        String englishDescr = "";
        for (int i = 0; i < appDescr.size(); i++) {
            if (appDescr.get(i).locale.equals(locale)) {
                return appDescr.get(i).text;
            } else if (appDescr.get(i).locale.equals("en")) {
                englishDescr = appDescr.get(i).text;
            }
        }
        return englishDescr;
    }

}
