/*
 * Compares catalogs first and returns early when only one of the two people has "#"; otherwise it
 * falls back to plain String order of pinyin, which must be non-null for both.
 */
package com.selvono.hrsanjiu.utils;

import com.selvono.hrsanjiu.entity.People;

import java.util.Comparator;

/**
 * Orders people by pinyin, those under "#" last.
 */
public class PinyinComparator implements Comparator<People> {
    @Override
    public int compare(People o1, People o2) {
        boolean other1 = "#".equals(o1.getCatalog()), other2 = "#".equals(o2.getCatalog());
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        return o1.getPinyin().compareTo(o2.getPinyin());
    }
}
