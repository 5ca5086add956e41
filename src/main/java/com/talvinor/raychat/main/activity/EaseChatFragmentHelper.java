package com.talvinor.raychat.main.activity;

import android.view.View;

import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.EMMessage;

/**
 * Hooks a chat fragment calls into its host to set message attributes and to handle avatar, bubble
 * and menu clicks.
 */
interface EaseChatFragmentHelper {
    /**
     * 设置消息extend
     * @param message
     */
    void onSetMessageAttributes(EMMessage message);
    
    /**
     * enter to chat detail
     */
    void onEnterToChatDetails();
    
    /**
     * chat r avatar click 
     * @param username
     */
    
    void onAvatarClick(String username);
    
    /**
     * chat r avatar long click
     * @param username
     */
    void onAvatarLongClick(String username);
    
    /**
     *  message bubble click 
     * @param message
     */
    boolean onMessageBubbleClick(EMMessage message);
    
    
    void onMessageBubbleLongClick(EMMessage message);
    
    /**
     * extend menu item click 
     * @param itemId
     * @param view
     */
    boolean onExtendMenuItemClick(int itemId, View view);
    
    /**
     * Supplies the provider for custom chat row types.
     */
    EaseCustomChatRowProvider onSetCustomChatRowProvider();
    
}
