/*
 * Builds the default emoji array from a fixed list of symbols. getData creates new objects on
 * every call, in list order.
 */
package com.hyphenate.easeui.model;

import com.hyphenate.easeui.domain.EaseEmojicon;

/**
 * 默认表情,以unicode文字显示
 */
public class EaseDefaultEmojiconDatas {

    private static final String[] EMOJIS = {"😊", "😃", "😉", "😮", "😋", "😎", "😡", "😖", "😳", "😞", "😭", "😐",
            "😇", "😬", "😆", "😱", "🎅", "😴", "😕", "😷", "😯", "😏", "😑", "💖", "💔", "🌙", "🌟", "🌞", "🌈", "😍",
            "😚", "💋", "🌹", "🍂", "👍"};

    public static EaseEmojicon[] getData() {
        EaseEmojicon[] data = new EaseEmojicon[EMOJIS.length];
        for (int i = 0; i < EMOJIS.length; i++) {
            // The name is "ee_" plus the 1-based index: index 0 gives ee_1, and the last of the 35
            // symbols gives ee_35. Each one is of type NORMAL.
            data[i] = new EaseEmojicon(EMOJIS[i], "ee_" + (i + 1), EaseEmojicon.Type.NORMAL);
        }
        return data;
    }
}
