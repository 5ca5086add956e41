package com.talvinor.raychat.utils;

import com.talvinor.raychat.domain.Phoneinfo;

import java.util.Comparator;

/**
 * 联系人排序
 *
 */
public class PinyinComparator implements Comparator<Phoneinfo> {

    @Override
    public int compare(Phoneinfo o1, Phoneinfo o2) {
        return sort(o1, o2);
    }

    /**
     * getFirstPinYin must be non-empty or charAt(0) throws. Names starting with A–Z (65–90) sort
     * by full pinyin ignoring case, ahead of others; two names that both start with anything
     * else compare as equal.
     */
    private int sort(Phoneinfo o1, Phoneinfo o2) {
        int val = o1.getFirstPinYin().toUpperCase().charAt(0);
        int val2 = o2.getFirstPinYin().toUpperCase().charAt(0);
        if (val >= 65 && val <= 90) {
            if (val2 >= 65 && val2 <= 90) {
                return o1.getPinYin().compareToIgnoreCase(o2.getPinYin());
            } else {
                return -1;
            }
        } else {
            return (val2 >= 65 && val2 <= 90) ? 1 : 0;
        }

    }
}
