/*
 * Decomposes the text to NFD and then deletes every combining mark, so "Café" becomes "Cafe".
 */
package com.android.iostheme.util;

import java.text.Normalizer;

/**
 * Text folded for matching: accents removed, so "é" matches "e".
 */
public final class StringNormalizer {
    private StringNormalizer() {
    }

    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
