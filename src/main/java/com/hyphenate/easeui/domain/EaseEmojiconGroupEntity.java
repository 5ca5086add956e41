/*
 * Pairs an icon resource id with a list of emojis. The list reference is stored as passed, so
 * later changes the caller makes to that list show through getEmojiconList.
 */
package com.hyphenate.easeui.domain;

import java.util.List;

/**
 * 一组表情及其分组图标
 */
public class EaseEmojiconGroupEntity {

    private int icon;
    private List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
