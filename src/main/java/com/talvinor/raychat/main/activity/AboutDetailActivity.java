package com.talvinor.raychat.main.activity;

/**
 * 关于页面的详情:显示传入的网页(url,title)
 */
public class AboutDetailActivity extends RXSummaryActivity {
}
