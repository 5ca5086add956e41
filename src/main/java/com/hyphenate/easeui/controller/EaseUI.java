/*
 * Holds one lazily created, process-wide settings object. The chat screen asks its provider
 * whether voice plays on the speaker. Until the app installs its own provider with
 * setSettingsProvider, the answer is always true.
 */
package com.hyphenate.easeui.controller;

/**
 * EaseUI的全局设置,应用启动时设置提供者
 */
public class EaseUI {

    private static EaseUI instance;

    private EaseSettingsProvider settingsProvider = new EaseSettingsProvider() {
        @Override
        public boolean isSpeakerOpened() {
            return true;
        }
    };

    /**
     * 设置项的提供者
     */
    public interface EaseSettingsProvider {
        /**
         * 语音是否用扬声器播放
         */
        boolean isSpeakerOpened();
    }

    /**
     * The method is synchronized so that two threads racing on the first call still end up sharing
     * one instance.
     */
    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }
}
