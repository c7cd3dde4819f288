package tv.brirodex.bibleesv.utility;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

public class MaResourceUtil {
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives text a background colour wherever word occurs in searchText, its lower-case copy.
     *
     * @return the coloured text, or null when word does not occur
     */
    public static SpannableString getBackgroundColorText(String text, String searchText, String word, int color) {
        if (text == null || searchText == null || word == null || word.length() == 0) {
            return null;
        }

        int index = searchText.indexOf(word);
        if (index < 0) {
            return null;
        }

        SpannableString spannable = new SpannableString(text);
        while (index >= 0 && index + word.length() <= text.length()) {
            spannable.setSpan(new BackgroundColorSpan(color), index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = searchText.indexOf(word, index + word.length());
        }
        return spannable;
    }
}
