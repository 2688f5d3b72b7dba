/*
 * Static text helpers. They shorten a description to whole paragraphs within a length limit, pick
 * a readable message from an exception, build an input filter that drops emoji-like characters,
 * and parse HTML with the call that suits the device's API level.
 */
package com.calrozo.myutillibrary.otherUtils;

import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;

public class TextUtils {

    /**
     * Keeps as many leading blank-line-separated paragraphs as stay under maxLength, joins them
     * again with blank lines, then cuts the result to maxLength. For example, "aaa\n\nbbb\n\nccc"
     * with maxLength 9 gives "aaa\n\nbbb": the joined length of 8 is under 9, and adding "ccc"
     * would reach 13. A null description throws at indexOf.
     */
    public static String truncateDescription(String description, int maxLength) {
        String result = description;

        int maxShowLength = maxLength;

        // Text with no blank line skips the paragraph loop and is only cut by the length check
        // below.
        int i = result.indexOf("\n\n");

        if (i != -1) {
            result = "";
            String description2 = description.substring(0, description.length());
            // The loop also stops when i is 0, for example for text that starts with a blank line
            // or once the remaining text is empty.
            while (i > 0) {
                String newResult = result + (result.equals("") ? "" : "\n\n") + description2.substring(0, i);
                // Because the test is >=, joined text exactly maxLength long is rejected, and the
                // previous paragraphs are kept.
                if (newResult.length() >= maxShowLength) {
                    break;
                }
                i += 2;
                description2 = i < description2.length() ? description2.substring(i, description2.length()) : "";
                i = description2.indexOf("\n\n");
                // The last paragraph has no break after it
                if (i == -1)
                    i = description2.length();

                result = newResult;
            }
            // No whole paragraph fits: fall back to cutting the full text
            if (result.equals(""))
                result = description;
        }

        if (result.length() > maxShowLength)
            result = result.substring(0, maxShowLength);

        return result;
    }

    /**
     * Falls back to toString, which names the exception class, when the localized message is null
     * or empty.
     */
    public static String getErrorMessageFromException(Exception e) {
        String errorMessage = e.getLocalizedMessage();
        return (errorMessage != null && !errorMessage.equals("")) ? errorMessage : e.toString();
    }

    public static InputFilter getEmojiInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    // Any surrogate half or other-symbol character rejects the whole inserted
                    // chunk, since "" replaces it. Returning null below accepts the input
                    // unchanged.
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    public static Spanned fromHtml(String str) {
        // The one-argument fromHtml is deprecated from API 24; FROM_HTML_MODE_LEGACY keeps its
        // older paragraph handling.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(str);
    }

}
