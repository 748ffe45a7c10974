/*
 * Lists every member of one group as a two-line row. Each row shows a head, the name, the
 * organisation and title, a teacher icon, an admin badge and a message button that opens a private
 * chat. loadMembers takes the member list from the launching intent when present and otherwise
 * fetches it. Both paths end in bindMembers, which rebuilds itemData and notifies the adapter. A
 * receiver registered in onCreate and unregistered in onDestroy closes the screen when this group
 * is removed or destroyed.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.AppToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.common.widget.MultiLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupMemberListActivity extends SwipeBackActivity {

    /**
     * Adapter backing list, filled only by bindMembers.
     */
    List<Map<String, Object>> itemData;
    ArrayList<OrgUserBean> members;
    private FanrRefreshListView listView;
    private String groupId;
    private MultiLayoutAdapter adapter;
    private String[] itemKeys = {"name", "head", "userOrg", "itemClick", "msgClick", "showMsg", "showTeacherFlag", "showAdminFlag"};
    /**
     * Pairs with itemKeys by index, and two views appear twice. The message icon receives both
     * msgClick and showMsg. The name view receives both the name text and the Boolean teacher
     * flag, which the binder turns into an icon.
     */
    private int[] itemIds = {R.id.item_list_double_line_tv_name, R.id.item_list_double_line_civ_head, R.id.item_list_double_line_tv_desc, R.id.item_list_double_line_tv_item, R.id.item_list_double_line_iv_msg, R.id.item_list_double_line_iv_msg, R.id.item_list_double_line_tv_name, R.id.item_list_double_line_admin_flag};

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String eventGroupId = intent.getExtras().getString("groupId");
            String groupName = intent.getExtras().getString("groupName");
            // This screen finishes only when it is the current activity, so a background instance
            // stays open after the group is removed or destroyed.
            if (("com.prirarix.whistle.action_emgroup_user_removed".equals(action) || "com.prirarix.whistle.action_emgroup_destroy".equals(action)) && groupId.equals(eventGroupId) && (application.currentActivity instanceof UserGroupMemberListActivity)) {
                finish();
                AppToast.makeText("com.prirarix.whistle.action_emgroup_user_removed".equals(action) ? getString(R.string.remove_from, groupName) : getString(R.string.group_destroy, groupName), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private int[] itemLayout = {R.layout.item_list_double_line};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.refresh_list_common_layout);
        BroadcastUtils.register(this.broadcastReceiver, "com.prirarix.whistle.action_emgroup_user_removed", "com.prirarix.whistle.action_emgroup_destroy");
        this.groupId = getIntent().getStringExtra("groupId");
        this.listView = (FanrRefreshListView) findViewById(R.id.rlv_list);
        this.itemData = new ArrayList();
        HashMap layoutKeys = new HashMap();
        layoutKeys.put(this.itemLayout[0], this.itemKeys);
        HashMap layoutIds = new HashMap();
        layoutIds.put(this.itemLayout[0], this.itemIds);
        this.adapter = new MultiLayoutAdapter(this, this.itemData, this.itemLayout, layoutKeys, layoutIds, ImageLoaderUtils.avatarOptions);
        this.adapter.viewBinder = new MultiLayoutAdapter.ViewBinder() {
            @Override
            public final boolean setViewValue(View view, Object data, Object item) {
                boolean bound = false;
                if (view.getId() == R.id.item_list_double_line_civ_head && (data instanceof OrgUserBean)) {
                    ((CustomHeadView) view).setUser((UserBean) data);
                    bound = true;
                } else if (view.getId() == R.id.item_list_double_line_tv_name && (data instanceof Boolean)) {
                    // Teacher flag icon to the right of the name
                    TextView textView = (TextView) view;
                    if ((Boolean) data) {
                        textView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_flag_teacher));
                        IconicsDrawable drawable = new IconicsDrawable(UserGroupMemberListActivity.this, WhistleUtils.getTeacherIcon(UserGroupMemberListActivity.this)).colorListRes(R.color.app_theme_color).sizeDp(16);
                        // setCompoundDrawables draws with the drawable's own bounds, unlike the
                        // WithIntrinsicBounds variant, so the bounds must be set here.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textView.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        textView.setCompoundDrawablePadding(0);
                        textView.setCompoundDrawables(null, null, null, null);
                    }
                    bound = true;
                } else if (R.id.item_list_double_line_admin_flag == view.getId() && (data instanceof Boolean)) {
                    // Admin badge
                    view.setVisibility((Boolean) data ? View.VISIBLE : View.GONE);
                    bound = true;
                }
                return bound;
            }
        };
        this.listView.setAdapter(this.adapter);
        // The first load runs only when checkNetwork passes, even if the intent already carries
        // the members.
        if (WhistleUtils.checkNetwork(this, getAnanLoadingView())) {
            loadMembers();
        }
        setLoadingViewListener(new WhistleLoadingView.LoadingListener() {
            @Override
            public final void onReloadClick(View view) {
                // Reload and refresh both gate on checkNetworkForReload and then run the same
                // loadMembers as the first load.
                if (WhistleUtils.checkNetworkForReload(UserGroupMemberListActivity.this, getAnanLoadingView())) {
                    loadMembers();
                }
            }

            @Override
            public final void onRefresh() {
                if (WhistleUtils.checkNetworkForReload(UserGroupMemberListActivity.this, getAnanLoadingView())) {
                    loadMembers();
                }
            }
        });
    }

    private void loadMembers() {
        Intent intent = getIntent();
        // Reads its inputs from the intent on every call, so a reload with members passed in
        // rebinds the same list without a request.
        this.groupId = intent.getStringExtra("groupId");
        int memberCount = intent.getIntExtra("memberCount", 0);
        // The title first shows the intent's memberCount, which defaults to 0 when missing. It is
        // replaced with the list size once the members are known.
        setIphoneTitle(getString(R.string.group_member_with_count, String.valueOf(memberCount)));
        this.members = (ArrayList) intent.getSerializableExtra("USER_GROUP_MEMBERS");
        // Members are only passed along for small groups; otherwise fetch them all
        if (this.members == null) {
            setLoadingViewState(1);
            HttpApiClient.getInstance().getGroupUserInfo(this.groupId, Integer.MAX_VALUE, new HttpCallback2(this.actLoadingView) {
                @Override
                public final void onSuccess(ApiRequest apiRequest) {
                    members = (ArrayList<OrgUserBean>) ((OrgTreeBean) ((DataObject) apiRequest.response).getData()).getUser();
                    // An empty result leaves the rows and title unchanged and skips
                    // super.onSuccess.
                    if (members.size() == 0) {
                        setLoadingViewState(0);
                        return;
                    }
                    setIphoneTitle(getString(R.string.group_member_with_count, members.size()));
                    // Rows are bound before super.onSuccess runs.
                    bindMembers();
                    super.onSuccess(apiRequest);
                }
            });
            return;
        }
        setIphoneTitle(getString(R.string.group_member_with_count, this.members.size()));
        bindMembers();
    }

    /**
     * Replaces itemData with one row per member, then refreshes the list.
     */
    final void bindMembers() {
        this.itemData.clear();
        // The current user's id decides which row hides the message button.
        String user_id = this.application.getCurrentUser().getUser_id();
        for (OrgUserBean orgUserBean : this.members) {
            HashMap item = new HashMap();
            item.put(this.itemKeys[0], orgUserBean.getName());
            item.put(this.itemKeys[1], orgUserBean);
            // The second line is the org name, followed by " - " and the title when there is one.
            // Org "Class 3" with title "Monitor" gives "Class 3 - Monitor"; with an empty title it
            // gives just "Class 3".
            item.put(this.itemKeys[2], orgUserBean.getOrg_name() + (TextUtils.isEmpty(orgUserBean.getTitle()) ? "" : " - " + orgUserBean.getTitle()));
            item.put(this.itemKeys[3], new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    WhistleUtils.showUserDetail(UserGroupMemberListActivity.this, orgUserBean);
                }
            });
            item.put(this.itemKeys[4], new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens a one-to-one chat using the member's jid, name and sex.
                    WhistleUtils.startChat(UserGroupMemberListActivity.this, orgUserBean.getJid(), orgUserBean.getName(), orgUserBean.getSex());
                }
            });
            // Only the current user's own row gets false here, so nobody sees a button to message
            // themselves.
            item.put(this.itemKeys[5], !user_id.equals(orgUserBean.getUser_id()));
            item.put(this.itemKeys[6], orgUserBean.isTeacher());
            item.put(this.itemKeys[7], orgUserBean.isGroupManager());
            this.itemData.add(item);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered.
        BroadcastUtils.unregister(this.broadcastReceiver);
        super.onDestroy();
    }
}
