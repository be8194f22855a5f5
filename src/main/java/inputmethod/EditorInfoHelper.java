/*
 * Fills an EditorInfo with the text around the cursor and with the accepted content MIME types. On
 * Android R and later, surrounding text goes straight to the platform's
 * setInitialSurroundingSubText through Api30. On older versions setSurroundingSubText works out
 * the selection relative to the given text and blanks out password fields. It then stores the text
 * and selection in the EditorInfo's extras bundle, passing text longer than 2048 chars through
 * trimSurroundingText first. putSurroundingText is the one place that writes those extras.
 */
package inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Preconditions;

public final class EditorInfoHelper {
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    // Mode 0 checks for a low surrogate at the index, mode 1 for a high surrogate.
    private static boolean splitsSurrogatePair(CharSequence text, int index, int mode) {
        if (mode != 0) {
            if (mode != 1) {
                // Any mode other than 0 or 1 reports no split.
                return false;
            }
            return Character.isHighSurrogate(text.charAt(index));
        }
        return Character.isLowSurrogate(text.charAt(index));
    }

    // Text password, web password and numeric password input types.
    private static boolean isPasswordInputType(int inputType) {
        // Masking with 0xfff keeps the input class (low 4 bits) and the variation (next 8 bits)
        // and drops the flag bits, so a text password with the no-suggestions flag still compares
        // equal to 129.
        int variation = inputType & 0xfff;
        return variation == 129 || variation == 225 || variation == 18;
    }

    /**
     * Stores the caller's array itself, so the EditorInfo and the caller share it.
     */
    public static void setContentMimeTypes(EditorInfo info, String[] contentMimeTypes) {
        info.contentMimeTypes = contentMimeTypes;
    }

    /**
     * subTextStart is the offset of subText inside the editor's full text, and the initial
     * selection is shifted by it with its ends put smallest first; for example, initialSelStart
     * 10, initialSelEnd 4 and subTextStart 2 give selStart 2 and selEnd 8.
     */
    public static void setSurroundingSubText(EditorInfo info, CharSequence subText, int subTextStart) {
        // A null subText throws before anything is written, on every API level.
        Preconditions.checkNotNull(subText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30.setSurroundingSubText(info, subText, subTextStart);
            return;
        }
        int initialSelStart = info.initialSelStart;
        int initialSelEnd = info.initialSelEnd;
        int selStart;
        if (initialSelStart > initialSelEnd) {
            selStart = initialSelEnd - subTextStart;
        } else {
            selStart = initialSelStart - subTextStart;
        }
        int selEnd;
        if (initialSelStart > initialSelEnd) {
            selEnd = initialSelStart - subTextStart;
        } else {
            selEnd = initialSelEnd - subTextStart;
        }
        int length = subText.length();
        // The shifted selection must lie inside subText; otherwise the extras get null text and a
        // 0..0 selection at the end of the method.
        if (subTextStart >= 0 && selStart >= 0 && selEnd <= length) {
            // Never expose the text of password fields.
            if (isPasswordInputType(info.inputType)) {
                putSurroundingText(info, null, 0, 0);
                return;
            }
            // Texts of 2048 chars or fewer are stored whole, with the shifted selection.
            if (length <= 2048) {
                putSurroundingText(info, subText, selStart, selEnd);
                return;
            }
            trimSurroundingText(info, subText, selStart, selEnd);
            return;
        }
        putSurroundingText(info, null, 0, 0);
    }

    /**
     * Same as setSurroundingSubText with offset 0, meaning the text is the editor's whole content.
     */
    public static void setSurroundingText(EditorInfo info, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30.setSurroundingSubText(info, text, 0);
            return;
        }
        setSurroundingSubText(info, text, 0);
    }

    /**
     * Creates the extras bundle on first use. The text is copied into a SpannableStringBuilder, so
     * later changes to the caller's text don't show. Null is stored as null, which overwrites any
     * earlier text under the same key.
     */
    private static void putSurroundingText(EditorInfo info, CharSequence text, int selStart, int selEnd) {
        if (info.extras == null) {
            info.extras = new Bundle();
        }
        SpannableStringBuilder builder = text != null ? new SpannableStringBuilder(text) : null;
        info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder);
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selStart);
        info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selEnd);
    }

    // Cuts the text down to at most 2048 chars around the selection, dropping a selection longer than 1024
    // and avoiding split surrogate pairs at the edges.
    private static void trimSurroundingText(EditorInfo info, CharSequence text, int selStart, int selEnd) {
        int selLength = selEnd - selStart;
        int keptSelLength;
        // A selection over 1024 chars is dropped entirely so the budget goes to the context around
        // it.
        if (selLength > 1024) {
            keptSelLength = 0;
        } else {
            keptSelLength = selLength;
        }
        int textAfterLength = text.length() - selEnd;
        int budget = 2048 - keptSelLength;
        int afterCount = Math.min(textAfterLength, budget - Math.min(selStart, (int) (budget * 0.8)));
        int beforeCount = Math.min(selStart, budget - afterCount);
        int start = selStart - beforeCount;
        // A low surrogate at start means its high half lies before the cut, so start moves one
        // char right.
        if (splitsSurrogatePair(text, start, 0)) {
            start++;
            beforeCount--;
        }
        // A high surrogate as the last kept char would lose its low half, so it is dropped.
        if (splitsSurrogatePair(text, selEnd + afterCount - 1, 1)) {
            afterCount--;
        }
        int total = beforeCount + keptSelLength + afterCount;
        // When the selection was dropped, the before and after parts are joined and the cursor
        // collapses to beforeCount at both ends. Otherwise one contiguous slice is kept with
        // selection beforeCount..beforeCount+keptSelLength, which is 1630..1640 in the example
        // above.
        putSurroundingText(info, keptSelLength != selLength ? TextUtils.concat(text.subSequence(start, start + beforeCount), text.subSequence(selEnd, afterCount + selEnd))
                : text.subSequence(start, total + start), beforeCount, keptSelLength + beforeCount);
    }

    /**
     * Holds the call to setInitialSurroundingSubText, which exists only from Android R; both
     * callers reach it only behind SDK_INT >= R checks.
     */
    private static class Api30 {
        static void setSurroundingSubText(EditorInfo info, CharSequence subText, int subTextStart) {
            info.setInitialSurroundingSubText(subText, subTextStart);
        }
    }
}
