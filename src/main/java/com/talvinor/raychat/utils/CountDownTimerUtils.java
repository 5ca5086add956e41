/*
 * Abstract pass-through over Android's CountDownTimer; subclasses supply onTick and onFinish, and
 * all times are in milliseconds.
 */
package com.talvinor.raychat.utils;

import android.os.CountDownTimer;

/**
 * 倒计时
 */
public abstract class CountDownTimerUtils extends CountDownTimer {

    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
