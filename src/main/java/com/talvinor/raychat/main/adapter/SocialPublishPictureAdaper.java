/*
 * Backs a grid of chosen pictures for a post, capped at nine visible cells. The list holds picture
 * paths, plus the marker string "icon_add" for the add-picture cell. `updateAdapter` appends a
 * path and moves the marker to the end. `deleteAdapter` removes an entry and may add the marker
 * back. Taps are sent to the hosting `SocialPublishActivity`, which the context must be, for
 * uploading or previewing.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.moments.SocialPublishActivity;

import java.util.ArrayList;
import java.util.List;

public class SocialPublishPictureAdaper extends BaseAdapter {
    private Context context;
    /**
     * Picture paths, possibly with "icon_add" marker entries. Held by reference to the caller's
     * list and changed in place.
     */
    private List<String> mList;

    public SocialPublishPictureAdaper(Context context, List<String> vals) {
        this.context = context;
        this.mList = vals;
    }

    /**
     * Returns a new list of the real picture paths only, with every "icon_add" marker removed.
     */
    public List<String> getList() {
        List<String> bitmaps = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++) {
            if (!"icon_add".equals(mList.get(i))) {
                bitmaps.add(mList.get(i));
            }
        }
        return bitmaps;
    }

    @Override
    public int getCount() {
        // Shows at most nine cells. For example, ten entries show only the first nine.
        return mList.size() <= 9 ? mList.size() : 9;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_social_publish_picture, null);
            holder.item_social_publish_icon = (ImageView) convertView.findViewById(R.id.item_social_publish_icon);
            holder.item_social_publish_icon_delete = (ImageView) convertView.findViewById(R.id.item_social_publish_icon_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String str = mList.get(position);
        Log.i("SocialPubliPictuAdaper", str);
        if (str != null && !"".equals(str)) {
            // The marker cell shows the add icon with no delete button. A real path is loaded by
            // Glide and shows the delete button.
            if ("icon_add".equals(str)) {
                holder.item_social_publish_icon.setImageResource(R.drawable.icon_photo_add);
                holder.item_social_publish_icon_delete.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(str).into(holder.item_social_publish_icon);
                holder.item_social_publish_icon_delete.setVisibility(View.VISIBLE);
            }
        }
        holder.item_social_publish_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the tapped cell, which `getCurrentOnClickPosition` exposes. The marker
                // opens the activity's upload flow, and a picture opens a preview at its position.
                currentOnClickPosition = position;
                if ("icon_add".equals(str)) {
                    showUploadPicture();
                } else {
                    showPreviewPicture(position);
                }
            }
        });

        holder.item_social_publish_icon_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAdapter(position);
            }
        });

        return convertView;
    }


    /**
     * 修改数据
     */
    public void updateAdapter(String val) {
        // Appends a non-empty `val`, then rebuilds the list as real paths followed by markers. For
        // example, [a, icon_add] plus b becomes [a, icon_add, b] and then [a, b, icon_add].
        List<String> mtempList = new ArrayList<String>();
        if (val != null && !"".equals(val)) {
            mList.add(val);
        }
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).equals("icon_add")) {
                mtempList.add(mList.get(i));
            }
        }

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).equals("icon_add")) {
                mtempList.add(mList.get(i));
            }
        }
        this.mList.clear();
        this.mList.addAll(mtempList);
        this.notifyDataSetChanged();
    }

    /**
     * 删除数据
     */
    public void deleteAdapter(int position) {
        String str = mList.get(position);
        if (str != null && !"".equals(str)) {
            // Removes by value, so the first entry equal to this string is removed, which may be
            // an earlier duplicate rather than the one at `position`.
            mList.remove(str);
        }
        this.notifyDataSetChanged();
        // When fewer than nine cells remain and the last visible entry is not the marker,
        // `addButton` inserts a marker.
        if (getCount() < 9) {
            if (!"icon_add".equals(mList.get(getCount() - 1))) {
                addButton();
            }
        }
    }

    /**
     * 加号
     */
    private void addButton() {
        // Inserts the marker at index `getCount() - 1`, before the entry currently at that index,
        // then redraws.
        mList.add(getCount() - 1, "icon_add");
        this.notifyDataSetChanged();
    }

    /**
     * 上传图片
     */
    private void showUploadPicture() {
        ((SocialPublishActivity) context).showUploadPicture();
    }

    /**
     * 预览图片
     */
    public void showPreviewPicture(int i) {
        ((SocialPublishActivity) context).showPreviewPicture(i);
    }

    /**
     * Set on every icon tap, and read by the host through `getCurrentOnClickPosition`.
     */
    private int currentOnClickPosition;

    public int getCurrentOnClickPosition() {
        return currentOnClickPosition;
    }

    class ViewHolder {
        ImageView item_social_publish_icon;
        ImageView item_social_publish_icon_delete;
    }
}
