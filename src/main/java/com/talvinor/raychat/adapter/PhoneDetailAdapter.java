/*
 * Adapter for the call-history list, with two lists: all holds every record, and shown holds what
 * is displayed after the dial-pad filter. Loading replaces all and resets shown to everything. The
 * filter scans all on a worker thread and publishes into shown on the UI thread. Selection flags
 * live on the records themselves; the delete-mode checkbox, select-all and the list of ids to
 * delete read those flags through shown.
 */
package com.talvinor.raychat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.domain.PhoneDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录列表:拨号盘数字按姓名的九宫格序列或号码过滤;删除模式下可勾选
 */
public class PhoneDetailAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Volatile and only ever swapped as a whole, never edited in place after construction, so a
     * filter pass on its worker thread always sees a complete list.
     */
    private volatile List<PhoneDetail> all = new ArrayList<PhoneDetail>();
    /**
     * Drives getCount, getItem and getView, so positions index this list, not all.
     */
    private List<PhoneDetail> shown = new ArrayList<PhoneDetail>();
    private boolean deleteStyle;
    public boolean isAllSelect;

    public PhoneDetailAdapter(Context context, List<PhoneDetail> list) {
        this.context = context;
        all.addAll(list);
        shown.addAll(list);
    }

    /** 换上新列表;isdeleteback为1(删除后重新加载)时退出删除模式 */
    public void addAll(List<PhoneDetail> list, boolean clear, int isdeleteback) {
        // Builds a new list and swaps it in rather than appending, so a running filter keeps
        // iterating its own snapshot. With clear false, 10 existing records plus 5 new ones give
        // 15.
        List<PhoneDetail> next = new ArrayList<PhoneDetail>();
        if (!clear) {
            next.addAll(all);
        }
        next.addAll(list);
        all = next;
        // Any active filter is dropped and the full list is shown again.
        shown.clear();
        shown.addAll(all);
        if (isdeleteback == 1) {
            deleteStyle = false;
            isAllSelect = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public PhoneDetail getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setdeleteStyle(boolean deleteStyle) {
        this.deleteStyle = deleteStyle;
        if (!deleteStyle) {
            // Clears the flags on every record, not only the shown ones, so a selection hidden by
            // the filter does not outlive delete mode.
            for (PhoneDetail detail : all) {
                detail.setIsselect(false);
            }
            isAllSelect = false;
        }
        notifyDataSetChanged();
    }

    public boolean geteletStyle() {
        return deleteStyle;
    }

    /** 选中记录的id */
    public List<String> getAllDelete() {
        List<String> ids = new ArrayList<String>();
        // Only records currently shown are collected, so a selection hidden by the filter is left
        // out.
        for (PhoneDetail detail : shown) {
            if (detail.isselect()) {
                ids.add(detail.getId());
            }
        }
        return ids;
    }

    public void setSelectAll() {
        select(true);
    }

    public void setCancalSelectAll() {
        select(false);
    }

    private void select(boolean select) {
        // Changes shown records only; records hidden by the filter keep their flags.
        for (PhoneDetail detail : shown) {
            detail.setIsselect(select);
        }
        isAllSelect = select;
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Recomputed from the records on each call. It is false for an empty list, and true only
        // when every shown record is selected.
        isAllSelect = !shown.isEmpty();
        for (PhoneDetail detail : shown) {
            isAllSelect &= detail.isselect();
        }
        return isAllSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dial_history, parent, false);
        }
        PhoneDetail detail = shown.get(position);
        CheckBox box = (CheckBox) convertView.findViewById(R.id.cb_select);
        // The checkbox is in every row and is only hidden outside delete mode. setChecked still
        // runs, because rows are recycled and must not keep an old state.
        box.setVisibility(deleteStyle ? View.VISIBLE : View.GONE);
        box.setChecked(detail.isselect());
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(detail.getName());
        // 未接来电标红
        name.setTextColor(detail.getTypeP() == 3 ? 0xFFD32F2F : 0xFF222222);
        // 0 is outgoing, 1 is incoming, and any other value gets the missed label.
        String type = detail.getTypeP() == 0 ? "呼出" : detail.getTypeP() == 1 ? "呼入" : "未接";
        // Department text is used when present; otherwise the earlier phone number, or empty text
        // when both are missing.
        String info = detail.getDepts() != null && detail.getDepts().length() > 0 ? detail.getDepts() : detail.getBerforephone();
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(type + "  " + (info == null ? "" : info));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(detail.getTime());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<PhoneDetail> result = new ArrayList<PhoneDetail>();
                // A null constraint is treated as empty, which keeps every record.
                String digits = constraint == null ? "" : constraint.toString();
                // all is read once, so the loop works on one list even if addAll swaps in another
                // meanwhile.
                List<PhoneDetail> source = all;
                for (PhoneDetail detail : source) {
                    // A substring match on any of three number fields: "138" keeps a record whose
                    // formatted number is "13800".
                    if (digits.length() == 0 || contains(detail.getFormattedQuanNumber(), digits)
                            || contains(detail.getFormattedNumber(), digits) || contains(detail.getBerforephone(), digits)) {
                        result.add(detail);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown.clear();
                // The results replace shown and all is untouched, so clearing the filter restores
                // every record.
                shown.addAll((List<PhoneDetail>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String s, String digits) {
        // Null fields never match.
        return s != null && s.contains(digits);
    }
}
