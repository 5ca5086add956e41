/*
 * Base activity for the chat screens. It gives subclasses a helper that hides the soft keyboard
 * and a back handler that only finishes the activity.
 */
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class EaseBaseActivity extends FragmentActivity {

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        // Skips the work when the window's soft input mode is already set to hidden, or when no
        // view has focus. Hiding needs the focused view's window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 返回
     */
    public void back(View view) {
        finish();
    }
}
