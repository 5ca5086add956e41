/*
 * Reuses GroupsAdapter unchanged, so preset groups get the same name-and-count rows and the same
 * update and removal calls.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;

import com.talvinor.raychat.domain.XZGroupItem;

import java.util.List;

/**
 * 预置群组列表,行与群聊列表相同
 */
public class XZGroupAdapter extends GroupsAdapter {

    public XZGroupAdapter(Context context, List<XZGroupItem> groups) {
        super(context, groups);
    }
}
