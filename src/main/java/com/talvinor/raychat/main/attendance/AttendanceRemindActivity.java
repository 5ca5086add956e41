/*
 * Lets the user switch a start-of-work reminder and an end-of-work reminder on and off, and pick a
 * lead time for each from a popup list. onCreate binds the views and toggle handlers, fills
 * timeList with the choices, and then builds both popups once so they exist before any tap calls
 * isShowing on them. The two halves mirror each other. Tapping a switch row flips its
 * EaseSwitchButton and shows or hides the matching time row. Tapping the time row toggles its
 * popup, and picking an item writes the choice into that row's text view and closes the popup.
 */
package com.talvinor.raychat.main.attendance;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AttendanceRemindActivity extends BaseActivity {
    private ImageView iv_back;

    private EaseSwitchButton up_remind_button;
    private EaseSwitchButton down_remind_button;
    private LinearLayout up_remind_time_layout;
    private LinearLayout down_remind_time_layout;
    private LinearLayout up_remind_button_layout;
    private LinearLayout down_remind_button_layout;
    private TextView up_remind_time;
    private TextView down_remind_time;
    private TimeAdapter mUpAdapter;
    private TimeAdapter mDownAdapter;

    /**
     * Shared by both TimeAdapter instances: each adapter keeps this same list, so a change to it
     * would appear in both popups.
     */
    private List<String> timeList = new ArrayList<>();
    /**
     * Each popup is created once during onCreate and reused afterwards; the show methods only open
     * or close it.
     */
    private PopupWindow mUpTimePopupWindow;//上班提醒时间选择
    private PopupWindow mDownTimePopupWindow;
    private View mUpTimeLayout;
    private View mDownTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_remind);
        // initView runs first so that up_remind_time and down_remind_time are bound before any
        // item-click listener can write to them, and initAdapter fills the list before initContent
        // gives it to the adapters.
        initView();
        initAdapter();
        initContent();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        up_remind_button = (EaseSwitchButton) findViewById(R.id.up_remind_button);
        down_remind_button = (EaseSwitchButton) findViewById(R.id.down_remind_button);
        up_remind_time_layout = (LinearLayout) findViewById(R.id.up_remind_time_layout);
        down_remind_time_layout = (LinearLayout) findViewById(R.id.down_remind_time_layout);
        up_remind_button_layout = (LinearLayout) findViewById(R.id.up_remind_button_layout);
        down_remind_button_layout = (LinearLayout) findViewById(R.id.down_remind_button_layout);
        up_remind_time = (TextView) findViewById(R.id.up_remind_time);
        down_remind_time = (TextView) findViewById(R.id.down_remind_time);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        up_remind_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpTimePopupWindow();
            }
        });
        down_remind_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownTimePopupWindow();
            }
        });
        // The whole row toggles, not just the switch. The switch's own state picks the branch, and
        // the time row's visibility follows it: open shows the time row, and closed sets it to
        // GONE so it takes no space.
        up_remind_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (up_remind_button.isSwitchOpen()) {
                    up_remind_button.closeSwitch();
                    up_remind_time_layout.setVisibility(View.GONE);
                } else {
                    up_remind_button.openSwitch();
                    up_remind_time_layout.setVisibility(View.VISIBLE);
                }

            }
        });
        down_remind_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (down_remind_button.isSwitchOpen()) {
                    down_remind_button.closeSwitch();
                    down_remind_time_layout.setVisibility(View.GONE);
                } else {
                    down_remind_button.openSwitch();
                    down_remind_time_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills timeList with thirteen choices: 5 and 10 minutes, then 20 to 120 in steps of 10. Each
     * string is shown as is and appended to a prefix when picked.
     */
    private void initAdapter() {
        timeList.add("5分钟");
        timeList.add("10分钟");
        timeList.add("20分钟");
        timeList.add("30分钟");
        timeList.add("40分钟");
        timeList.add("50分钟");
        timeList.add("60分钟");
        timeList.add("70分钟");
        timeList.add("80分钟");
        timeList.add("90分钟");
        timeList.add("100分钟");
        timeList.add("110分钟");
        timeList.add("120分钟");
    }

    private void initContent() {
        createUpTimePopupWindow();
        createDownTimePopupWindow();
    }

    /**
     * Works as a toggle: a tap while the popup is closed drops it below up_remind_button_layout,
     * shifted 500 pixels to the right, and a tap while it is showing closes it.
     */
    private void showUpTimePopupWindow() {
        if (!mUpTimePopupWindow.isShowing()) {
            mUpTimePopupWindow.showAsDropDown(up_remind_button_layout, 500, 0);
        } else {
            mUpTimePopupWindow.dismiss();
        }
    }

    private void createUpTimePopupWindow() {
        initUpTimePopupWindowView();
        // WRAP_CONTENT in both directions sizes the window to the inflated list.
        mUpTimePopupWindow = new PopupWindow(mUpTimeLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, together with the background drawable set below,
        // lets a touch outside the popup or the back key close it.
        mUpTimePopupWindow.setFocusable(true);
        mUpTimePopupWindow.setOutsideTouchable(true);
        mUpTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mUpTimePopupWindow.update();
        mUpTimePopupWindow.setOutsideTouchable(true);
        mUpTimePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    private void initUpTimePopupWindowView() {
        // Inflated with a null parent because the view becomes the popup's content, not part of
        // the activity's view hierarchy.
        mUpTimeLayout = LayoutInflater.from(this).inflate(R.layout.notice_type_popupwindow, null);
        ListView upTimeList = (ListView) mUpTimeLayout.findViewById(R.id.notice_type_list);
        // The null check keeps a single adapter for this popup even if this method runs again;
        // both adapters still read the same timeList.
        if (mUpAdapter == null) {
            mUpAdapter = new TimeAdapter(this, timeList);
        }
        upTimeList.setAdapter(mUpAdapter);
        upTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the list string for the tapped row; for example, position 0
                // gives 5分钟, so the row reads 上班前5分钟. The popup closes right after.
                up_remind_time.setText("上班前" + mUpAdapter.getItem(position));
                mUpTimePopupWindow.dismiss();
            }
        });
    }

    /**
     * Same toggle as showUpTimePopupWindow, anchored under the end-of-work switch row.
     */
    private void showDownTimePopupWindow() {
        if (!mDownTimePopupWindow.isShowing()) {
            mDownTimePopupWindow.showAsDropDown(down_remind_button_layout, 500, 0);
        } else {
            mDownTimePopupWindow.dismiss();
        }
    }

    /**
     * Mirrors createUpTimePopupWindow for the end-of-work popup, with the same sizing and dismiss
     * behaviour.
     */
    private void createDownTimePopupWindow() {
        initDownTimePopupWindowView();
        mDownTimePopupWindow = new PopupWindow(mDownTimeLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDownTimePopupWindow.setFocusable(true);
        mDownTimePopupWindow.setOutsideTouchable(true);
        mDownTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mDownTimePopupWindow.update();
        mDownTimePopupWindow.setOutsideTouchable(true);
        mDownTimePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Inflates a separate view from the same layout, because one view cannot be the content of two
     * popups. Picks here write to down_remind_time with the end-of-work prefix instead.
     */
    private void initDownTimePopupWindowView() {
        mDownTimeLayout = LayoutInflater.from(this).inflate(R.layout.notice_type_popupwindow, null);
        ListView mDownList = (ListView) mDownTimeLayout.findViewById(R.id.notice_type_list);
        if (mDownAdapter == null) {
            mDownAdapter = new TimeAdapter(this, timeList);
        }
        mDownList.setAdapter(mDownAdapter);
        mDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                down_remind_time.setText("下班前" + mDownAdapter.getItem(position));
                mDownTimePopupWindow.dismiss();
            }
        });
    }

    /**
     * 提醒时间选择
     */
    class TimeAdapter extends BaseAdapter {

        private Context mContext;

        private List<String> mList;

        /**
         * Stores a reference to the given list rather than a copy.
         */
        public TimeAdapter(Context mContext, List<String> timeList) {
            this.mContext = mContext;
            mList = timeList;
        }

        /**
         * Holds the row's text view in the row's tag, so a recycled row skips findViewById.
         */
        class ViewHolder {
            TextView mTextView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the id, since the rows have no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no recycled row is available, so a new row is inflated
            // against parent with attachToRoot false, leaving ListView to add it. Otherwise the
            // holder saved in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_popupwindow, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.group_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String timeString = mList.get(position);
            // A null entry skips setText, so the row keeps whatever text it held before.
            if (timeString != null) {
                holder.mTextView.setText(timeString);
            }
            return convertView;
        }
    }
}
