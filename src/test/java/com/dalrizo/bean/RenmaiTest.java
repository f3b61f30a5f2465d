package com.dalrizo.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's contacts sort into the pinyin sections MyRenmaiActivity computes: letters A-Z, then "#". */
public class RenmaiTest {

    @Test
    public void contactsSortByPinyinWithNonLetterAndEmptyNamesLast() {
        List<Renmai> list = new ArrayList<>();
        for (String name : new String[]{"张三", "", "9号", "李四", "ann"}) {
            Renmai r = new Renmai();
            r.setUser_name(name);
            list.add(r);
        }
        Collections.sort(list);
        List<String> pinyin = new ArrayList<>();
        for (Renmai r : list) {
            pinyin.add(r.getNameOfPinyin());
        }
        assertEquals(List.of("ANN", "LISI", "ZHANGSAN", "#", "9HAO"), pinyin);
    }
}
