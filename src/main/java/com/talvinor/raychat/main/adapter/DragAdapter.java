/*
 * Backs a draggable grid of function tiles and keeps their order and removals in the database
 * through FunctionDao. The adapter works on its own copy of the given list. The DragGridListener
 * methods setHideItem, reorderItems and removeItem blank, move and drop tiles. A move rewrites the
 * sort number of every function, removed ones included, and a removal marks the function with
 * status 2 in the database. Tiles named 添加功能 render as a plus tile, and the funid 1 tile shows a
 * red dot when there are unread notices.
 */
package com.talvinor.raychat.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.db.FunctionDao;
import com.talvinor.raychat.domain.FunctionInfo;
import com.talvinor.raychat.widget.DragGridListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragAdapter extends BaseAdapter implements DragGridListener {
    private Context mContext;
    private RayChatModel settingsModel;
    /**
     * 可以拖动的功能列表
     */
    private List<FunctionInfo> mList= new ArrayList<FunctionInfo>();
    /**
     * 隐藏的item位置
     */
    private int mHidePosition = -1;
    private LayoutInflater mInflater;

    public DragAdapter(Context context, List<FunctionInfo> list, RayChatModel settingsModel) {
        // The elements are copied into the adapter's own list, so reordering and removing here
        // leave the caller's list unchanged.
        this.mList.addAll(list);
        this.mContext = context;
        this.settingsModel = settingsModel;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mList.size();
    }
    public Object getItem(int position) {
        return mList.get(position);
    }
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, so a view made INVISIBLE for the hidden position
        // never carries that state over to another row.
        convertView = mInflater.inflate(R.layout.grid_tongzhi_xianshi_new, null);
        TextView mTextView = (TextView) convertView.findViewById(R.id.tongzhi_title);
        ImageView mImageView = (ImageView) convertView.findViewById(R.id.tongzhi_icon);
        ImageView mRedImageView = (ImageView) convertView.findViewById(R.id.tongzhi_red);
        LinearLayout mAddLayout = (LinearLayout) convertView.findViewById(R.id.tongzhi_function_add_layout);
        LinearLayout mContentLayout= (LinearLayout) convertView.findViewById(R.id.tongzhi_content_layout);
        FunctionInfo mMap = mList.get(position);
        if (mMap != null) {
            // 如果是“添加功能”的话 显示+号 否则显示图标
            if ("添加功能".equals(mMap.getName())){
                mAddLayout.setVisibility(View.VISIBLE);
                mContentLayout.setVisibility(View.GONE);
            }else{
                mAddLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                // Only funid 1 can show the red dot, and only when the model's all-unread notice
                // count exceeds its read count; for example, 7 and 5 show it, while 5 and 5 hide
                // it.
                if(mMap.getFunid() == 1){
                    int num= settingsModel.getTongZhiRead();
                    int yinyong= settingsModel.getAllTongZhiNoRead();
                    if (yinyong-num>0){
                        mRedImageView.setVisibility(View.VISIBLE);
                    }else {
                        mRedImageView.setVisibility(View.GONE);
                    }
                }else {
                    mRedImageView.setVisibility(View.GONE);
                }
                // The icon is stored as a numeric string holding a resource id and is parsed here;
                // a non-numeric value throws NumberFormatException.
                Glide.with(mContext).load(Integer.parseInt(mMap.getIcon())).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache( true).placeholder(Integer.parseInt(mMap.getIcon())).into(mImageView);// 使用glide 加载图标资源
                mTextView.setText(String.valueOf(mMap.getName()));
            }

            // The tile being dragged keeps its place in the layout but is not drawn.
            if (position == mHidePosition) {
                convertView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        FunctionInfo temp = mList.get(oldPosition);
        // A move happens only when neither the dragged tile nor the tile at the target has funid
        // 12; otherwise the list stays unchanged and nothing is saved.
        if(12!=temp.getFunid()){// funid为12的项不能调动
            FunctionInfo newtemp = mList.get(newPosition);
            if(newtemp!=null&&12!=newtemp.getFunid()){// funid为12的项不能调动
                // Adjacent swaps shift the tiles in between by one place; for example, moving from
                // 1 to 3 swaps 1 with 2, then 2 with 3, so the dragged tile ends at 3 and the
                // former tiles 2 and 3 move to 1 and 2.
                if(oldPosition < newPosition){
                    for(int i=oldPosition; i<newPosition; i++){
                        Collections.swap(mList, i, i+1);
                    }
                }else if(oldPosition > newPosition){
                    for(int i=oldPosition; i>newPosition; i--){
                        Collections.swap(mList, i, i-1);
                    }
                }
                // After the swaps, temp already sits at newPosition, and this set keeps it there.
                mList.set(newPosition, temp);
                // Every accepted move is saved to the database immediately.
                updateSort();
            }
        }
    }

    @Override
    public void setHideItem(int hidePosition) {
        // Passing -1 hides no tile; the refresh redraws the grid with the new hidden position.
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }
    @Override
    public void removeItem(int deletePosition) {
        // The last remaining function cannot be removed; the list also holds the 添加功能 tile.
        if(2 == mList.size()){
            Toast.makeText(mContext, "至少一个功能，不能删除", Toast.LENGTH_SHORT).show();
        }else{
            // The function is marked with status 2 in the database before it leaves the grid, so
            // updateSort later ranks it after the shown tiles.
            FunctionInfo info = mList.get(deletePosition);
            if(info!=null){
                FunctionDao dao = new FunctionDao(mContext);
                if(dao.updateFunctionInfo(info.getId(), 2)>0){
                }
            }
            mList.remove(deletePosition);
            notifyDataSetChanged();
        }
    }
    private void updateSort(){
        FunctionDao dao = new FunctionDao(mContext);
        List<FunctionInfo> infoList = new ArrayList<FunctionInfo>();
        List<FunctionInfo> infoHasList = new ArrayList<FunctionInfo>();
        infoHasList.addAll(mList);
        // Functions stored with status 2, the value removeItem writes, are appended after the
        // shown tiles so that the sort numbers cover both; for example, 4 tiles and 2 removed
        // functions give sorts 1 to 4 and 5 to 6.
        List<FunctionInfo> infoNoList = dao.queryFunctions(2);
        for (int i = 0; i < infoNoList.size(); i++) {
            FunctionInfo info = infoNoList.get(i);
            if(info!=null){
                infoHasList.add(info);
            }
        }
        for (int i = 0; i < infoHasList.size(); i++) {
            FunctionInfo info = infoHasList.get(i);
            if(info!=null){
                info.setSort(i+1);
                infoList.add(info);
            }
        }
        dao.sortFunctions(infoList);
    }

    public void updateAdapter(List<FunctionInfo> mNoticeList) {
        // The argument is copied first, so passing mList itself does not leave it empty after the
        // clear.
        List<FunctionInfo> list = new ArrayList<>();
        list.addAll(mNoticeList);
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }


}
