/*
 * Immutable emoji value made of a text symbol, a name and a type. The constructor always sets the
 * identity code equal to the name, so getName and getIdentityCode return the same string.
 */
package com.hyphenate.easeui.domain;

/**
 * 表情:普通表情为文字(unicode),大表情以名字和标识发送
 */
public class EaseEmojicon {

    public enum Type {
        NORMAL, BIG_EXPRESSION
    }

    private String emojiText;
    private String name;
    private String identityCode;
    private Type type;

    public EaseEmojicon(String emojiText, String name, Type type) {
        this.emojiText = emojiText;
        this.name = name;
        this.identityCode = name;
        this.type = type;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public Type getType() {
        return type;
    }
}
