/*
 * Shows the images listed by Util.listAllImages in a grid and lets the user pick up to the
 * "canChoseNum" extra, which defaults to 1. Each tap toggles a picture, chosen ones are drawn at
 * 40% opacity, and the title shows the count. The OK button returns the chosen paths in tap order
 * under "files".
 */
package com.talvinor.raychat.morepictures;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机里的图片,最多canChoseNum张;确定后返回"files"(路径列表)
 */
public class ImgFileListActivity extends BaseActivity {

    /**
     * Kept in tap order; the same list drives the dimming and is the result.
     */
    private final ArrayList<String> chosen = new ArrayList<String>();
    private int canChoseNum;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_grid);
        canChoseNum = getIntent().getIntExtra("canChoseNum", 1);
        title = (TextView) findViewById(R.id.tv_title);
        // Needs title assigned first, and shows a zero count before any tap.
        showCount();
        final List<String> images = Util.listAllImages(this);
        GridView grid = (GridView) findViewById(R.id.gridview);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused; each cell is 240 pixels tall and spans the column
                // width.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 240));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setAlpha(chosen.contains(getItem(position)) ? 0.4f : 1f);
                Glide.with(getContext()).load(new File(getItem(position))).into(image);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // Example with a limit of 3: a fourth new tap only shows the limit message, while
                // tapping a chosen picture frees a slot.
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() < canChoseNum) {
                    chosen.add(path);
                } else {
                    Toast.makeText(ImgFileListActivity.this, "最多选择" + canChoseNum + "张图片", Toast.LENGTH_SHORT).show();
                }
                showCount();
                // Redraws the grid so the changed opacity shows.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen no result is set, so the caller receives RESULT_CANCELED.
                if (!chosen.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("files", chosen));
                }
                finish();
            }
        });
    }

    private void showCount() {
        // Shows, for example, (2/9) when two of nine are picked.
        title.setText("选择图片(" + chosen.size() + "/" + canChoseNum + ")");
    }
}
