/*
 * Shows an expandable list in which opening a group closes the others. The group click listener
 * stores the tapped position in groupPosition and returns false, so the list still performs the
 * expand. The expand listener that then fires collapses every group whose index differs from the
 * stored position.
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.main.adapter.GroupExandableListAdapter;
import com.talvinor.raychat.ui.BaseActivity;

public class GroupExandableListActivity extends BaseActivity {

    private ExpandableListView mExpandableListView;//列表视图
    private GroupExandableListAdapter mAdapter;//数据适配器
    /**
     * Index of the last clicked group, written by the click listener and read by the expand
     * listener; starts at 0.
     */
    private int groupPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_expandable_groups);
        initView();
        initContent();
        initOnClick();
    }

    private void initView() {
        mExpandableListView = (ExpandableListView) findViewById(R.id.expand_lv_main);
    }

    private void initContent() {

    }

    private void initOnClick() {
        // Keep only the last clicked group expanded
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = mAdapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    // Compares against the stored field rather than the callback's own argument,
                    // which shadows it.
                    if (GroupExandableListActivity.this.groupPosition != i) {
                        mExpandableListView.collapseGroup(i);
                    }
                }
            }
        });

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                GroupExandableListActivity.this.groupPosition = groupPosition;
                return false;
            }
        });
    }
}
