/*
 * Lets the user pick a contact as the target of a forwarded message: the list comes from
 * PickContactNoCheckboxActivity, and tapping a row opens a custom confirmation dialog. On
 * confirming, any open ChatActivity is finished and a new one is started for the chosen user with
 * the forward_msg_id read from the launching intent, then this picker finishes. Cancelling only
 * closes the dialog and leaves the list open for another choice.
 */
package com.talvinor.raychat.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.talvinor.raychat.R;
import com.talvinor.raychat.main.activity.ChatActivity;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity {
	private EaseUser selectUser;
	private String forward_msg_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Null when the launching intent has no such extra; it is passed on to ChatActivity
		 // unchanged.
		 forward_msg_id = getIntent()
					.getStringExtra("forward_msg_id");
	}
	
	@Override
	protected void onListItemClick(int position) {
		// Kept in a field so the dialog's confirm listener can read the chosen contact later.
		selectUser = contactAdapter.getItem(position);
		showForwardDialog();
	}

	private void showForwardDialog() {
		if(selectUser != null){
			View versionDialog = LayoutInflater.from(
					ForwardMessageActivity.this).inflate(R.layout.forward_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setView(versionDialog);
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
			TextView forwardContent = (TextView) versionDialog
					.findViewById(R.id.forward_content);
			forwardContent.setText("确认转发到："+selectUser.getNickName()+"?");
			TextView forward_ok = (TextView) versionDialog
					.findViewById(R.id.forward_ok);
			forward_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if(selectUser != null){  
						try {
							// Closes a chat screen that may already be open; if activityInstance
							// is null the exception is swallowed and the new chat still starts.
							ChatActivity.activityInstance.finish();
						} catch (Exception e) {
						}
						Intent intent = new Intent(ForwardMessageActivity.this,
								ChatActivity.class);
						intent.putExtra("userId", selectUser.getUsername());
						intent.putExtra("forward_msg_id", forward_msg_id);
						startActivity(intent);
						ForwardMessageActivity.this.finish();
					}
				}
			});
			TextView forward_cancel = (TextView) versionDialog
					.findViewById(R.id.forward_cancel);
			forward_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				  alertDialog.dismiss();	
				}
			});
		}

	}

}
