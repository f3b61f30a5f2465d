/*
 * Checks getPingYin: hanzi become lower-case pinyin with no tones (吕 gives "lv"), Latin letters,
 * digits and punctuation pass through, and null gives an empty string.
 */
package com.dalrizo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChineseToEnglishTest {

    @Test
    public void hanziBecomeToneLessPinyinOtherCharactersStayAndNullIsEmpty() {
        assertEquals("zhangsan", ChineseToEnglish.getPingYin("张三"));
        assertEquals("Alv1-B", ChineseToEnglish.getPingYin("A吕1-B"));
        assertEquals("", ChineseToEnglish.getPingYin(null));
    }
}
