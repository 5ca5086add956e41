// Stand-in for EaseUI's Baidu map location picker (the Baidu map SDK can't be had); nothing registers its menu item.
package com.hyphenate.easeui.ui;

/**
 * 位置选择(百度地图):不返回位置
 */
public class EaseBaiduMapActivity extends EaseBaseActivity {
}
