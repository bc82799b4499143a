/*
 * Rejects an edit to a text field unless the text it would produce parses as an integer within the
 * bounds given at construction.
 */
package com.jalrotro.kommander.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Builds the text as it would read after the edit: dest with the range dstart..dend
            // replaced by the new characters.
            StringBuffer sb = new StringBuffer(dest);
            sb.replace(dstart, dend, source.toString());
            int input = Integer.parseInt(sb.toString());
            if (isInRange(min, max, input))
                return null;
        } catch (Exception nfe) { }
        // Returning "" drops the typed characters. For a deletion the source is already empty, so
        // clearing a field still works even though the empty text fails to parse.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may be given in either order: (0, 255) and (255, 0) both accept 0 through 255
        // inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
