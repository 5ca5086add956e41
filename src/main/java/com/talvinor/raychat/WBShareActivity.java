package com.talvinor.raychat;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博客户端分享 回调Activity
 */

public class WBShareActivity extends WBShareCallBackActivity {

}
