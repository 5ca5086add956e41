package com.talvinor.raychat.main.moments;

import com.talvinor.raychat.ui.BaseActivity;

/**
 * 社交圈页面的父类
 */
public class SocialBaseActivity extends BaseActivity {
}
