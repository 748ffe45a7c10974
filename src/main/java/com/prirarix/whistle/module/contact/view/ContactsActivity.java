/*
 * Lists all local conversations by display name and acts on a pick. ids and names are built in the
 * same order, so one list position indexes both. A pick either forwards the "im_message" extra to
 * the chosen conversation or opens its chat, and the screen finishes afterwards in both cases.
 */
package com.prirarix.whistle.module.contact.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations. With is_for_reply, picking one forwards im_message to it; else it opens.
 */
public class ContactsActivity extends IphoneTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.select_conversation);
        // The key set is copied into a list so positions stay fixed for the click handler.
        final List<String> ids = new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().keySet());
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
            UserBean user = application.userCache.getUser(id);
            // A group's name is used first, then a cached user's name, then the raw id.
            names.add(group != null ? group.getGroupName() : user != null ? user.getName() : id);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                String id = ids.get(position);
                // This is checked again at click time: an id counts as a group only if the local
                // group manager knows it.
                boolean isGroup = EMClient.getInstance().groupManager().getGroup(id) != null;
                if (getIntent().getBooleanExtra("is_for_reply", false)) {
                    forward((EMMessage) getIntent().getParcelableExtra("im_message"), id, isGroup);
                } else if (isGroup) {
                    WhistleUtils.startGroupChat(ContactsActivity.this, id);
                } else {
                    // The displayed name is passed on as the chat's name, and it may be the raw
                    // id.
                    WhistleUtils.startChat(ContactsActivity.this, id, (String) parent.getItemAtPosition(position), null);
                }
                finish();
            }
        });
        setContentView(listView);
    }

    private void forward(EMMessage source, String to, boolean isGroup) {
        // Builds a new outgoing message of the same type that carries the source's body and all
        // its ext keys, so card rows are recognized again on the receiving side.
        EMMessage message = EMMessage.createSendMessage(source.getType());
        message.addBody(source.getBody());
        message.ext().putAll(source.ext());
        message.setTo(to);
        // Only group targets get GroupChat. Other targets keep the chat type that
        // createSendMessage gave them.
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // The toast appears right after sendMessage is called, not after delivery is confirmed.
        showToast(R.string.forward_done);
    }
}
