package com.talvinor.raychat.ui;

/**
 * 汉字转全拼的第二个名字,同com.talvinor.raychat.utils.PinyinUtils
 */
public class PinyinUtils extends com.talvinor.raychat.utils.PinyinUtils {
}
