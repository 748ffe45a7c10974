// Stand-in for the Hyphenate IM SDK: splits a name into tokens, each Chinese character turned
// into its pinyin by pinyin4j (upper case, no tone), each run of other characters kept as it is.
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
    private static final HanziToPinyin instance = new HanziToPinyin();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * Tokens here carry only target, unlike Hyphenate's HanziToPinyin, whose Token also has type
     * and source.
     */
    public static class Token {
        public String target;

        Token(String target) {
            this.target = target;
        }
    }

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        StringBuilder other = new StringBuilder();
        for (char c : input.toCharArray()) {
            String[] pinyins = toPinyin(c);
            if (pinyins != null || Character.isWhitespace(c)) {
                if (other.length() > 0) {
                    tokens.add(new Token(other.toString()));
                    other.setLength(0);
                }
                if (pinyins != null) {
                    tokens.add(new Token(pinyins[0]));
                }
            } else {
                other.append(c);
            }
        }
        if (other.length() > 0) {
            tokens.add(new Token(other.toString()));
        }
        return tokens;
    }

    private String[] toPinyin(char c) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return pinyins == null || pinyins.length == 0 ? null : pinyins;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }
}
