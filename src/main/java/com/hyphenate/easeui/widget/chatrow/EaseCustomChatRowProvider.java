package com.hyphenate.easeui.widget.chatrow;

/**
 * 自定义聊天行的提供者(聊天页只用默认的行,未提供时为null)
 */
public interface EaseCustomChatRowProvider {
}
