/*
 * Maps an index to one of six avatar color resource ids by taking the remainder.
 */
package com.talvinor.raychat.utils;

import com.talvinor.raychat.R;

/**
 * 文字头像的底色:按编号(可为任何非负数)循环取色
 */
public class ColorUtil {

    private static final int[] COLORS = {R.color.avatar_color_0, R.color.avatar_color_1, R.color.avatar_color_2,
            R.color.avatar_color_3, R.color.avatar_color_4, R.color.avatar_color_5};

    /**
     * @return 颜色资源id
     */
    public static int getColor(int index) {
        // For example, index 7 gives 7 % 6 = 1, which is avatar_color_1.
        return COLORS[index % COLORS.length];
    }
}
