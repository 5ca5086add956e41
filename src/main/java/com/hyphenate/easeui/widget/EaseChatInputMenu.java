/*
 * Chat input bar that switches between a text field and a hold-to-talk button, toggles an emoji
 * panel and an extension grid, and passes actions to one ChatInputMenuListener. The send button
 * takes the more button's place whenever the text field holds text. init sets up the emoji panel:
 * small emoji go into the text at the cursor, while big expressions and sends go to the listener.
 * The two panels shut each other: opening one hides the other.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenuBase;
import com.hyphenate.easeui.R;

import java.util.List;

/**
 * 聊天输入栏:文字/按住说话切换,表情,"+"扩展菜单,发送
 */
public class EaseChatInputMenu extends LinearLayout implements View.OnClickListener {

    private EditText editText;
    private View voiceButton;
    private View keyboardButton;
    private View speakButton;
    private View sendButton;
    private View moreButton;
    private EaseEmojiconMenu emojiconMenu;
    private EaseChatExtendMenu extendMenu;
    /**
     * Optional; every use checks for null, so events that arrive before it is set are dropped.
     */
    private ChatInputMenuListener listener;

    public interface ChatInputMenuListener {
        /**
         * 发送文字
         */
        void onSendMessage(String content);

        /**
         * 按住说话按钮的触摸
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        /**
         * 点击了大表情
         */
        void onBigExpressionClicked(EaseEmojicon emojicon);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        voiceButton = findViewById(R.id.btn_set_mode_voice);
        keyboardButton = findViewById(R.id.btn_set_mode_keyboard);
        speakButton = findViewById(R.id.btn_press_to_speak);
        sendButton = findViewById(R.id.btn_send);
        moreButton = findViewById(R.id.btn_more);
        emojiconMenu = (EaseEmojiconMenu) findViewById(R.id.emojicon_menu);
        extendMenu = (EaseChatExtendMenu) findViewById(R.id.extend_menu);
        // The emoji button has no field, so it is looked up here only to receive clicks; all five
        // buttons are told apart by id in onClick.
        for (View view : new View[]{voiceButton, keyboardButton, sendButton, moreButton, findViewById(R.id.btn_face)}) {
            view.setOnClickListener(this);
        }
        speakButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener the touch is not consumed and false is returned.
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send and more buttons swap on length alone, so text of only spaces still
                // shows send.
                sendButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                moreButton.setVisibility(s.length() > 0 ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * @param emojiconGroupList 为null时用默认表情
     */
    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
        // Sets up the emoji groups, then routes panel clicks back into this bar.
        emojiconMenu.init(emojiconGroupList);
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                if (emojicon.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (listener != null) {
                        listener.onBigExpressionClicked(emojicon);
                    }
                } else {
                    // Inserted at the selection start, so a selected range is not replaced; for
                    // example, with the cursor at 3 in "hello", the emoji lands between "hel" and
                    // "lo".
                    editText.getText().insert(editText.getSelectionStart(), emojicon.getEmojiText());
                }
            }

            @Override
            public void onDeleteImageClicked() {
                // Sends a key-down DEL, so the EditText deletes the character before the cursor as
                // a keyboard backspace would.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /**
     * 在扩展菜单里加一项
     */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        // Delegates to the grid; cells appear in the order items are registered.
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            String content = editText.getText().toString();
            // The field is cleared before the callback runs; content keeps the text as typed,
            // untrimmed.
            editText.setText("");
            if (listener != null) {
                listener.onSendMessage(content);
            }
        } else if (id == R.id.btn_set_mode_voice || id == R.id.btn_set_mode_keyboard) {
            // Both mode buttons share this branch: voice shows the keyboard and talk buttons and
            // hides the text field, keyboard does the reverse, and either way both panels close.
            boolean voice = id == R.id.btn_set_mode_voice;
            voiceButton.setVisibility(voice ? GONE : VISIBLE);
            keyboardButton.setVisibility(voice ? VISIBLE : GONE);
            speakButton.setVisibility(voice ? VISIBLE : GONE);
            editText.setVisibility(voice ? GONE : VISIBLE);
            emojiconMenu.setVisibility(GONE);
            extendMenu.setVisibility(GONE);
        } else if (id == R.id.btn_face) {
            // Toggles the emoji panel and closes the grid, so after any click handled here at most
            // one panel is open.
            emojiconMenu.setVisibility(emojiconMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            extendMenu.setVisibility(GONE);
        } else if (id == R.id.btn_more) {
            extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            emojiconMenu.setVisibility(GONE);
        }
    }
}
