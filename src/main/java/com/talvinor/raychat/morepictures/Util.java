/*
 * Collects the path of each image the media store lists on shared storage, with the most recently
 * modified first. It also supplies a RayChat/image folder under external storage, which it creates
 * when needed.
 */
package com.talvinor.raychat.morepictures;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机里的图片
 */
public class Util {

    /**
     * 手机里所有图片的路径,新的在前
     */
    public static List<String> listAllImages(Context context) {
        List<String> paths = new ArrayList<String>();
        // The query asks only for the DATA column, so index 0 in the loop is the file path. A null
        // cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * 图片文件夹(拍照和压缩后的图片),以"/"结尾
     */
    public static String rayChatImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "RayChat/image");
        dir.mkdirs();
        // The trailing slash lets callers append a file name directly; the result of mkdirs is not
        // checked.
        return dir.getAbsolutePath() + "/";
    }
}
