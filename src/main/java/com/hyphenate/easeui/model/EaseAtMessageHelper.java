/*
 * Process-wide singleton holding a set of group ids. getAtMeGroups hands out the live set itself,
 * so callers add and remove ids on it directly.
 */
package com.hyphenate.easeui.model;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录有人@我的群组
 */
public class EaseAtMessageHelper {
    private static EaseAtMessageHelper instance = new EaseAtMessageHelper();
    private final Set<String> atMeGroupList = new HashSet<String>();

    public static EaseAtMessageHelper get() {
        return instance;
    }

    public Set<String> getAtMeGroups() {
        return atMeGroupList;
    }
}
