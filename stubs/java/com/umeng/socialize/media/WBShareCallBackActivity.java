// Stand-in for the Umeng share SDK's Weibo callback screen; the SDK can't be had and nothing here shares to Weibo.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen the Weibo client returns to after a share: with no share in progress it just closes.
 */
public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
