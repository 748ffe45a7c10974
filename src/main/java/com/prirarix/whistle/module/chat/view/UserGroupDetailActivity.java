/*
 * Shows one chat group's details: its name, announcement, a mute switch, and a grid of at most ten
 * member cells, with links to the name editor, the full member list, the announcement list and the
 * group chat. onCreate looks the group up in the EMClient group manager, builds the grid adapter
 * and calls loadMembers. The loadMembers callback fills itemData, memberCount, members and
 * adminIds, which the click handlers read later. A receiver registered in onCreate and
 * unregistered in onDestroy closes the screen when this group's removed or destroyed broadcast
 * arrives, and updates the announcement text on an announcement broadcast.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.AppToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.prefs.PrefsUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AnanSettingSwitch;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.MultiLayoutAdapter;
import com.prirarix.whistle.common.widget.WholeHeightGridView;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    private static final String TAG = UserGroupDetailActivity.class.getSimpleName();
    TextView announceText;
    private View announcePanel;
    IMSettingManager imSettingManager;
    EMGroup group;
    TextView allMemberText;
    MultiLayoutAdapter adapter;
    String groupId;
    List<OrgUserBean> members;
    /**
     * Ids of members flagged as group managers in the last successful load. Each load clears and
     * refills it, and the announcement panel click reads it.
     */
    List<String> adminIds = new ArrayList<>();
    private AnanSettingSwitch muteSwitch;
    private int[] itemLayout = {R.layout.item_gridview_custom_org_detail};
    /**
     * itemKeys and itemIds are parallel. The value stored under itemKeys[i] in an item map is
     * bound to the view with id itemIds[i] inside the single layout in itemLayout.
     */
    String[] itemKeys = {"name", "head", "onclick", "adminFlag"};
    private int[] itemIds = {R.id.tv_item_gv_name, R.id.iv_item_gv_head, R.id.rl_item, R.id.admin_flag};
    /**
     * Backing list of the grid adapter. loadMembers mutates it in place and then notifies the
     * adapter, so the reference itself must stay the same.
     */
    List<Map<String, Object>> itemData = new ArrayList();

    /**
     * Handles the three actions registered in onCreate. Removal or destruction of this group
     * always finishes the screen, but the toast shows only when this activity is the current one,
     * so a background instance closes silently. An announcement event for this group replaces the
     * announcement text with the broadcast title.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both extras are read before the action is checked, so every broadcast on these
            // actions must carry extras.
            String eventGroupId = intent.getExtras().getString("groupId");
            String groupName = intent.getExtras().getString("groupName");
            if (("com.prirarix.whistle.action_emgroup_user_removed".equals(action) || "com.prirarix.whistle.action_emgroup_destroy".equals(action)) && group.getGroupId().equals(eventGroupId)) {
                finish();
                LogUtils.log(TAG, "userGroupDetail finish");
                if (application.currentActivity instanceof UserGroupDetailActivity) {
                    LogUtils.log(TAG, "userGroupDetail show remove from group toast");
                    AppToast.makeText("com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? getString(R.string.remove_from, groupName) : getString(R.string.group_destroy, groupName), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            if ("com.prirarix.action_receive_new_group_announce".equals(action) && group.getGroupId().equals(eventGroupId)) {
                announceText.setText(intent.getExtras().getString("em_group_announce_title"));
            }
        }
    };

    /**
     * Total member count reported by the server; it stays 0 until the first successful load.
     */
    int memberCount;
    /**
     * Opens the full member list. It is attached to the all-members footer and to the "see more"
     * grid cell.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(UserGroupDetailActivity.this, UserGroupMemberListActivity.class);
            intent.putExtra("groupId", group.getGroupId());
            intent.putExtra("memberCount", memberCount);
            // Small groups pass the already loaded members along
            if (memberCount <= 10) {
                // With memberCount 8, the list screen receives the loaded members and shows them
                // without a request. With 25, it gets no list and fetches its own.
                intent.putExtra("USER_GROUP_MEMBERS", (ArrayList) members);
            }
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setIphoneTitle(R.string.user_group);
        setContentView(R.layout.activity_user_group_detail);
        // Registered before the null check, so the unregister in onDestroy has a matching
        // registration even when the screen closes at once.
        BroadcastUtils.register(this.broadcastReceiver, "com.prirarix.whistle.action_emgroup_user_removed", "com.prirarix.whistle.action_emgroup_destroy", "com.prirarix.action_receive_new_group_announce");
        // Set before the early exit so every way out reports OK.
        setResult(RESULT_OK);
        this.groupId = getIntent().getStringExtra("groupId");
        // If the EMClient group manager has no group for groupId, the screen reports a failure and
        // closes, and nothing below runs.
        this.group = EMClient.getInstance().groupManager().getGroup(this.groupId);
        if (this.group == null) {
            AppToast.makeTextRes(this, R.string.network_data_get_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_chat_group_name)).setText(this.group.getGroupName());
        findViewById(R.id.ll_chat_group_name).setOnClickListener(this);
        WholeHeightGridView wholeHeightGridView = (WholeHeightGridView) findViewById(R.id.act_user_group_detail_gv);
        ((TextView) findViewById(R.id.setting_item_tv)).setText(getString(R.string.chat_mute_notification));
        this.allMemberText = (TextView) findViewById(R.id.footer_user_group_detail_tv_all);
        findViewById(R.id.footer_user_group_detail_ll_all_member).setOnClickListener(this.listener);
        this.announcePanel = findViewById(R.id.announce_panel);
        this.announcePanel.setOnClickListener(new ContinuousClickListener() {
            @Override
            public final void onContinuousClick(View view) {
                Intent intent = new Intent(UserGroupDetailActivity.this, GroupAnnounceListActivity.class);
                intent.putExtra("groupId", groupId);
                // Admin status comes from adminIds, which loadMembers fills from the members it
                // fetched, or from the group's owner and admins, who may be past those members.
                String imUser = EMClient.getInstance().getCurrentUser();
                intent.putExtra("intent_is_group_admin", adminIds.contains(application.getCurrentUser().getUser_id())
                        || imUser.equals(group.getOwner()) || group.getAdminList().contains(imUser));
                startActivity(intent);
            }
        });
        this.announceText = (TextView) findViewById(R.id.announce_text);
        this.muteSwitch = (AnanSettingSwitch) findViewById(R.id.setting_item_switch);
        this.imSettingManager = WhistleApplication.getInstance().imSettingManager;
        // The switch starts from the stored reject state. The listener is attached only
        // afterwards, so this initial setChecked never reaches the save path below.
        this.muteSwitch.setChecked(this.imSettingManager.isGroupRejected(this.group.getGroupId()));
        this.muteSwitch.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Acts only when the new state differs from the stored one, so a repeated callback
                // with the same state neither saves nor broadcasts. Checking adds the group to
                // rejectGroups and unchecking removes it; either way the whole set is saved under
                // "rejectGroup".
                if (imSettingManager.isGroupRejected(group.getGroupId()) != isChecked) {
                    if (isChecked) {
                        imSettingManager.rejectGroups.add(group.getGroupId());
                        PrefsUtils.save("rejectGroup", imSettingManager.rejectGroups);
                    } else {
                        imSettingManager.rejectGroups.remove(group.getGroupId());
                        PrefsUtils.save("rejectGroup", imSettingManager.rejectGroups);
                    }
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroupId());
                    // The unread-changed broadcast goes out only when the conversation exists and
                    // has unread messages. The reject-changed broadcast goes out on every real
                    // change.
                    if (conversation != null && conversation.getUnreadMsgCount() != 0) {
                        BroadcastUtils.send("com.prirarix.whistle.converastion_unread_changed");
                    }
                    BroadcastUtils.send("com.prirarix.whistle.action_group_reject_changed");
                }
            }
        };
        findViewById(R.id.act_user_group_detail_btn_chat).setOnClickListener(this);
        HashMap layoutKeys = new HashMap();
        layoutKeys.put(this.itemLayout[0], this.itemKeys);
        HashMap layoutIds = new HashMap();
        layoutIds.put(this.itemLayout[0], this.itemIds);
        // There is one layout type, and both the key table and the id table are keyed by its
        // layout resource.
        this.adapter = new MultiLayoutAdapter(this, this.itemData, this.itemLayout, layoutKeys, layoutIds, ImageLoaderUtils.avatarOptions);
        this.adapter.viewBinder = new MultiLayoutAdapter.ViewBinder() {
            @Override
            public final boolean setViewValue(View view, Object data, Object item) {
                boolean bound = false;
                if (view.getId() == R.id.iv_item_gv_head && (data instanceof OrgUserBean)) {
                    ((CustomHeadView) view).setUser((UserBean) data);
                    bound = true;
                } else if (view.getId() == R.id.iv_item_gv_head && (data instanceof Integer)) {
                    ((CustomHeadView) view).setHeadResource((Integer) data);
                    bound = true;
                } else if (view.getId() == R.id.admin_flag && (data instanceof Boolean)) {
                    view.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
                    bound = true;
                }
                return bound;
            }
        };
        wholeHeightGridView.setAdapter(this.adapter);
        // First load; the loading listener below repeats it on reload or refresh.
        loadMembers();
        setLoadingViewListener(new WhistleLoadingView.LoadingListener() {
            @Override
            public final void onReloadClick(View view) {
                loadMembers();
            }

            @Override
            public final void onRefresh() {
                // Refresh reloads only when the network is available, while reload always calls
                // loadMembers, which runs its own network check.
                if (WhistleUtils.isNetworkAvailable(UserGroupDetailActivity.this)) {
                    loadMembers();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_user_group_detail_btn_chat:
                // When the screen was opened from the group chat, finishing it goes back to that
                // chat instead of starting a second chat screen.
                if (getIntent().getBooleanExtra("KEY_from_chat_group", false)) {
                    finish();
                    return;
                } else {
                    WhistleUtils.startGroupChat(this, this.group.getGroupId());
                    return;
                }
            case R.id.ll_chat_group_name:
                Intent intent = new Intent(this, ChatGroupNameActivity.class);
                intent.putExtra("groupId", this.group.getGroupId());
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    private void loadMembers() {
        // Does nothing when checkNetwork fails. Otherwise it puts the loading view into its
        // loading state and requests the group's users with 10 as the count argument.
        if (WhistleUtils.checkNetwork(this, getAnanLoadingView())) {
            setLoadingViewState(1);
            HttpApiClient.getInstance().getGroupUserInfo(this.groupId, 10, new HttpCallback2(this.actLoadingView) {
                @Override
                public final void onSuccess(ApiRequest apiRequest) {
                    OrgTreeBean orgTreeBean = (OrgTreeBean) ((DataObject) apiRequest.response).getData();
                    members = orgTreeBean.getUser();
                    // An empty user list leaves the title, grid and admin ids unchanged and skips
                    // super.onSuccess.
                    if (members.size() == 0) {
                        setLoadingViewState(0);
                        return;
                    }
                    memberCount = orgTreeBean.getUserMemberCount();
                    setIphoneTitle(getString(R.string.group_chat_with_count, memberCount));
                    allMemberText.setText(getResources().getString(R.string.all_member) + "(" + memberCount + ")");
                    if (!TextUtils.isEmpty(orgTreeBean.getGroupAnnounce())) {
                        String announce = orgTreeBean.getGroupAnnounce();
                        // A failed decode is only logged, and the undecoded announcement is shown
                        // instead.
                        try {
                            announce = URLDecoder.decode(announce, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        announceText.setText(announce);
                    }
                    itemData.clear();
                    // Over ten members: show nine and a "see more" entry
                    int shownCount = memberCount > 10 ? 9 : memberCount;
                    for (int i = 0; i < shownCount; i++) {
                        OrgUserBean orgUserBean = members.get(i);
                        HashMap item = new HashMap();
                        item.put(itemKeys[0], orgUserBean.getName());
                        item.put(itemKeys[1], orgUserBean);
                        // Each cell's click opens the detail of its own member, captured in that
                        // iteration.
                        item.put(itemKeys[2], new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                WhistleUtils.showUserDetail(UserGroupDetailActivity.this, orgUserBean);
                            }
                        });
                        item.put(itemKeys[3], orgUserBean.isGroupManager());
                        itemData.add(item);
                    }
                    if (memberCount > 10) {
                        HashMap moreItem = new HashMap();
                        moreItem.put(itemKeys[0], getString(R.string.chat_see_more));
                        moreItem.put(itemKeys[1], R.drawable.icon_user_group_more);
                        // The more cell has no adminFlag entry and reuses listener, so it opens
                        // the same member list as the footer.
                        moreItem.put(itemKeys[2], listener);
                        itemData.add(moreItem);
                    }
                    adapter.notifyDataSetChanged();
                    super.onSuccess(apiRequest);
                    // Admin ids are rebuilt from every returned member, not only the shown ones,
                    // after the grid has been refreshed.
                    adminIds.clear();
                    for (OrgUserBean member : members) {
                        if (member.isGroupManager()) {
                            adminIds.add(member.getUser_id());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onDestroy() {
        BroadcastUtils.unregister(this.broadcastReceiver);
        super.onDestroy();
    }
}
