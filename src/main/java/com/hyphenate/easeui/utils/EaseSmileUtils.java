/*
 * Turns smiley codes in a text into image spans, using a fixed table that maps each code to a
 * drawable.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.hyphenate.easeui.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Smiley codes in a text shown as their images.
 */
public class EaseSmileUtils {
    /**
     * The LinkedHashMap keeps insertion order, which is the order in which the codes are searched.
     */
    private static final Map<String, Integer> smiles = new LinkedHashMap<>();

    static {
        smiles.put("[):]", R.drawable.ee_1);
        smiles.put("[:D]", R.drawable.ee_2);
        smiles.put("[;)]", R.drawable.ee_3);
    }

    /** The text with an image span over each smiley code; the text's own spans stay. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        String plain = spannable.toString();
        // Images are 20 dp square; on a screen of density 2.0 that is 40 pixels.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (Map.Entry<String, Integer> smile : smiles.entrySet()) {
            // Every occurrence is found, with each search starting one character after the
            // previous match; spans do not change the text, so positions found in the plain copy
            // stay valid.
            for (int start = plain.indexOf(smile.getKey()); start >= 0; start = plain.indexOf(smile.getKey(), start + 1)) {
                // Each span gets its own drawable instance, since the bounds are set on the
                // drawable itself.
                Drawable drawable = context.getResources().getDrawable(smile.getValue());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), start, start + smile.getKey().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
