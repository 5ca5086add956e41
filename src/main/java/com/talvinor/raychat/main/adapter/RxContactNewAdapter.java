/*
 * Shows contacts in a list with letter section headers and a text search. `getView` builds each
 * row from the shown list, `list`. A header appears only on the first row of each initial letter.
 * `MyFilter` searches the separate `allList` by nickname, department or job and writes the matches
 * back into `list` in place. `notifyDataSetChanged` then tells the optional `Hasnodatalistener`
 * whether the list is empty. After a filtered refresh it also copies `list` into `allList`, so the
 * next search runs over the current matches.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.RayChatConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RxContactNewAdapter extends ArrayAdapter<EaseUser> {
    /**
     * The list shown in rows, held by reference to the caller's list. `setData1` and the filter
     * change it in place, so the caller's list changes with it.
     */
    private List<EaseUser> list = new ArrayList<EaseUser>();
    private Context context;
    /**
     * Scratch copy used only by `updateAdapter`.
     */
    private List<EaseUser> tempList = new ArrayList<EaseUser>();
    /**
     * The list that searches run over. The constructor copies it, `setData` replaces its contents,
     * and `notifyDataSetChanged` overwrites it with the shown rows after a non-empty filtered
     * refresh.
     */
    private List<EaseUser> allList = new ArrayList<EaseUser>();
    private MyFilter myFilter;
    /**
     * Optional. Every call on it is null-checked, so empty-state callbacks are skipped until
     * `setOnHasnodatalistener` runs.
     */
    private Hasnodatalistener listerner;

    public RxContactNewAdapter(Context context, int tvName, List<EaseUser> objects, List<EaseUser> allList) {
        // No objects go to the superclass, so `ArrayAdapter`'s own storage stays empty. Counts and
        // items come only from the overrides below, which read `list`.
        super(context, tvName);
        this.list = objects;
        this.context = context;
        this.allList.addAll(allList);
    }

    public void setData(ArrayList<EaseUser> easeUsers) {
        allList.clear();
        allList.addAll(easeUsers);
    }

    /**
     * Clears and refills `list` in place instead of swapping the reference, so a `MyFilter`
     * already bound to `list` keeps working on the same object.
     */
    public void setData1(ArrayList<EaseUser> contactList) {
        list.clear();
        list.addAll(contactList);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EaseUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_frequent_contact, null);
            viewholder = new ViewHolder();
            viewholder.box = (TextView) convertView.findViewById(R.id.cb_checked);
            viewholder.box.setVisibility(View.GONE);
            viewholder.name = (TextView) convertView.findViewById(R.id.name);
            viewholder.headerView = (TextView) convertView.findViewById(R.id.header);
            viewholder.signature = (TextView) convertView.findViewById(R.id.signature);
            viewholder.imageView = (ImageView) convertView.findViewById(R.id.iv_local_avatar);
            viewholder.remark = (TextView) convertView.findViewById(R.id.remark);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        final EaseUser person = getItem(position);
        if (person != null) {

            String username = person.getUsername();
            // The row's initial letter as a character code, compared with the uppercased initials
            // scanned by `getPositionForSelection`.
            int selection = person.getInitialLetter().charAt(0);
            int positionForSelection = getPositionForSelection(selection);
            // Only the first row with a given letter shows the header. For initials A, A, B,
            // headers show at positions 0 and 2 and are hidden at 1.
            if (position == positionForSelection) {
                viewholder.headerView.setVisibility(View.VISIBLE);
                viewholder.headerView.setText(person.getInitialLetter());
            } else {
                viewholder.headerView.setVisibility(View.GONE);
            }

            if (person.getType() != null && !"".equals(person.getType())) {
                //类型为1时是通讯录用户
                if ("1".equals(person.getType())) {
                    viewholder.remark.setVisibility(View.VISIBLE);
                    viewholder.remark.setText("(通讯录用户)");
                } else {
                    viewholder.remark.setVisibility(View.GONE);
                }
            } else {
                viewholder.remark.setVisibility(View.GONE);
            }

            // While a search is active, the name and phone text is drawn by `EaseUserUtils`, which
            // is given the search text.
            if (select != null && select.length() > 0) {
                EaseUserUtils.setUserNick(username, viewholder.name, person, select);
                EaseUserUtils.setUserPhone(username, viewholder.signature, person, select);
            } else {
                viewholder.name.setText(person.getNickName());
                // Without a search, the second line joins department and job with a slash. For
                // example, "Sales" and "Manager" give "Sales/Manager". If only one is non-empty,
                // that one is shown; if neither is, the line is blank.
                if (person.getDept() != null
                        && !"".equals(person.getDept())
                        && person.getJob() != null
                        && !"".equals(person.getJob())) {
                    viewholder.signature.setText(person.getDept() + "/" + person.getJob());
                } else if (person.getDept() != null && !"".equals(person.getDept())) {
                    viewholder.signature.setText(person.getDept());
                } else if (person.getJob() != null && !"".equals(person.getJob())) {
                    viewholder.signature.setText(person.getJob());
                } else {
                    viewholder.signature.setText("");
                }
            }
            // Avatar URL is the fixed prefix plus the user's avatar value. It is cached on disk,
            // with the default avatar shown while it loads.
            Glide.with(context)
                    .load(RayChatConstant.URL_AVATAR + person.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.fx_default_useravatar)
                    .into(viewholder.imageView);
        }
        return convertView;
    }

    /**
     * Linear scan returning the index of the first row whose uppercased initial equals `i`, or -1
     * if none. It runs once per drawn row, so drawing costs grow with list size.
     */
    public int getPositionForSelection(int i) {
        for (int j = 0; j < list.size(); j++) {
            String Fpinyin = list.get(j).getInitialLetter();
            char first = Fpinyin.toUpperCase().charAt(0);
            if (first == i)
                return j;
        }
        return -1;
    }

    /**
     * 列表查询
     *
     * @param matchList 匹配结果
     */
    public void updateAdapter(List<EaseUser> matchList) {

        if (matchList != null && matchList.size() > 0) {
            tempList.clear();
            tempList.addAll(list);
            this.list.clear();
            this.list.addAll(tempList);
        } else {
            this.list.addAll(tempList);
        }


        notifyDataSetChanged();
    }

    /* *
     * 重写getFilter方法
     * */
    @Override
    public Filter getFilter() {
        // Created on first request and bound to the `list` object at that moment. It stays valid
        // because `list` is only ever changed in place.
        if (myFilter == null) {
            myFilter = new MyFilter(list);
        }
        return myFilter;
    }

    /**
     * True only while `publishResults` calls `notifyDataSetChanged`. This lets that override tell
     * a filter refresh apart from other refreshes.
     */
    private boolean notiyfyByFilter;
    /**
     * Current trimmed search text, or null when the last filter had no text. `getView` and
     * `notifyDataSetChanged` branch on it.
     */
    private String select;

    /**
     * Filter类，继承Filter类，实现自己的过滤规则
     */
    protected class MyFilter extends Filter {
        List<EaseUser> userList = new ArrayList<>();
        List<EaseUser> allCopyList = new ArrayList<>();

        public MyFilter(List<EaseUser> myList) {
            // `userList` is the same object as the adapter's `list`, so clearing and filling it in
            // `publishResults` replaces the shown rows.
            this.userList = myList;
            allCopyList = allList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            if (allCopyList == null) {
                allCopyList = new ArrayList<>();
            }
            // 没有过滤的内容，直接返回
            if (prefix == null || prefix.length() == 0) {
                select = null;
                ArrayList<EaseUser> newValues = new ArrayList<>(list);
                results.values = newValues;
                results.count = list.size();
            } else {
                select = prefix.toString().trim();

                int count = allCopyList.size();
                ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();

                for (int i = 0; i < count; i++) {
                    final EaseUser person = allCopyList.get(i);

                    // The match is a case-sensitive substring test on nickname, then department,
                    // then job. The `else if` chain adds each person at most once, even when
                    // several fields match.
                    if (person.getNickName() != null && person.getNickName().contains(select)) {
                        newValues.add(person);
                    } else if (person.getDept() != null && person.getDept().contains(select)) {
                        newValues.add(person);
                    } else if (person.getJob() != null && person.getJob().contains(select)) {
                        newValues.add(person);
                    }

                }
                results.values = newValues;
                results.count = newValues.size();

            }
            return results;
        }

        /**
         * @description Time formatting method
         */
        public String getDateFormatString(Date date, String dateFormat) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            String formatDate = sdf.format(date);
            return formatDate;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Clears the shown list itself, because `userList` is `list`.
            userList.clear();

            if (results.values != null) {
                userList.addAll((List<EaseUser>) results.values);

            }

            //有匹配结果则刷新，否则通知数据失效
            if (results.count > 0) {
                // The flag is set only around this call, so `notifyDataSetChanged` copies the
                // matches into `allList` only for filter results.
                notiyfyByFilter = true;
                notifyDataSetChanged();

                notiyfyByFilter = false;
            } else {
                // With no matches, `list` was just emptied unless the results held an empty list.
                // The listener is told about the empty state directly, and the view is invalidated
                // instead of refreshed.
                if (list == null || list.size() <= 0) {
                    if(listerner!=null) {
                        listerner.showNoData(true);
                    }
                } else {
                    if(listerner!=null) {
                        listerner.showNoData(false);
                    }
                }
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh first reports whether `list` is empty, then redraws. After a filtered
        // refresh with search text, it replaces `allList` with the shown rows.
        if (list == null || list.size() <= 0) {
            if(listerner!=null) {
                listerner.showNoData(true);
            }
        } else {
            if(listerner!=null) {
                listerner.showNoData(false);
            }
        }
        super.notifyDataSetChanged();
        if (notiyfyByFilter && select != null && select.length() > 0) {
            allList.clear();
            allList.addAll(list);
        }
    }

    class ViewHolder {
        public TextView headerView;
        public TextView name;
        public TextView signature;
        public TextView remark;
        public TextView box;
        public ImageView imageView;
        public TextView dept;
    }

    public void setOnHasnodatalistener(Hasnodatalistener listener) {
        this.listerner = listener;

    }

    //自定义回调接口
    public interface Hasnodatalistener {
        void showNoData(boolean hasnodata);
    }

}
