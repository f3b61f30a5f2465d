/*
 * Checks TelLocation.compareTo on names built by named(), both pairwise and through
 * Collections.sort.
 */
package com.dalrizo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The phone book's order: pinyin, with names that do not start with a letter after all letter names. */
public class TelLocationTest {

    private static TelLocation named(String name) {
        TelLocation t = new TelLocation();
        t.setName(name);
        return t;
    }

    @Test
    public void nonLetterNamesSortAfterLetterNamesWhicheverSideTheyAreOn() {
        TelLocation letter = named("张三");
        TelLocation digit = named("1号店");
        assertTrue(letter.compareTo(digit) < 0);
        // Both directions are checked because an asymmetric compareTo would make the sorted order
        // depend on the input order.
        assertTrue(digit.compareTo(letter) > 0);
        List<TelLocation> list = new ArrayList<>();
        for (String name : new String[]{"1号店", "张三", "#号", "阿里", "Bob"}) {
            list.add(named(name));
        }
        Collections.sort(list);
        List<String> names = new ArrayList<>();
        for (TelLocation t : list) {
            names.add(t.getName());
        }
        // The Latin name Bob falls between 阿里 and 张三, so hanzi names and Latin names are ordered
        // by their letters together.
        assertEquals(List.of("阿里", "Bob", "张三", "#号", "1号店"), names);
    }
}
