/*
 * Shows a group's name. onCreate looks up the group from the "groupId" extra in the local group
 * manager and writes its name into the layout's text view. The title-bar left view is the default
 * one.
 */
package com.prirarix.whistle.module.chat.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;

/**
 * The name of the group "groupId".
 */
public class ChatGroupNameActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIphoneTitle(R.string.chat_group_name);
		setContentView(R.layout.activity_chat_group_name);
		((TextView) findViewById(R.id.tv_group_name)).setText(EMClient.getInstance().groupManager().getGroup(getIntent().getStringExtra("groupId")).getGroupName());
	}

	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}
}
