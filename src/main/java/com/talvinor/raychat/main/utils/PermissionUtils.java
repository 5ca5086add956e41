/*
 * Returns true only when checkCallingOrSelfPermission reports PERMISSION_GRANTED for the named
 * permission, and false for a denial.
 */
package com.talvinor.raychat.main.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean hasPermission(Context mContext,String Permission){
        int check = mContext.checkCallingOrSelfPermission(Permission);
        if((check) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

}
