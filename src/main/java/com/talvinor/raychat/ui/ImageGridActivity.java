/*
 * Lets the user pick one video from the media store. It queries paths and durations with the
 * newest first and shows each video as a text cell with its file name and whole seconds. A tap
 * returns the path and the duration in milliseconds as a RESULT_OK intent, then finishes. onCreate
 * builds the list once, and both the adapter and the click listener read it.
 */
package com.talvinor.raychat.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talvinor.raychat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机里的一个视频,返回"path"和"dur"(毫秒)
 */
public class ImageGridActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_grid);
        ((TextView) findViewById(R.id.tv_title)).setText("选择视频");
        // The OK button is hidden because a single tap on a cell already returns the choice and
        // closes the screen.
        findViewById(R.id.tv_ok).setVisibility(View.GONE);
        final List<String[]> videos = new ArrayList<String[]>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row becomes a two-element array of path and duration text; the duration is
                // parsed back to an int both when it is shown and when it is returned.
                videos.add(new String[]{cursor.getString(0), String.valueOf(cursor.getInt(1))});
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.gridview);
        // Resource id 0 is passed because getView builds its own TextView instead of inflating a
        // layout.
        grid.setAdapter(new ArrayAdapter<String[]>(this, 0, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
                cell.setPadding(8, 24, 8, 24);
                // Integer division drops the fraction, so a 65400 ms video shows as 65''.
                cell.setText(new File(getItem(position)[0]).getName() + "\n" + Integer.parseInt(getItem(position)[1]) / 1000 + "''");
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("path", videos.get(position)[0])
                        .putExtra("dur", Integer.parseInt(videos.get(position)[1])));
                finish();
            }
        });
    }
}
