/*
 * Caches a contact row's four views, reached later through the row's tag.
 */
package com.talvinor.raychat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	 
	  public TextView headerView;
	  public TextView name;
	  public TextView number;
	  public ImageView imageView;
   
}
