/*
 * Shows a group's announcements in a vertical list loaded from the server for the group id in the
 * launch intent. loadAnnounceList fetches and replaces the list. It shows an empty state when
 * nothing comes back, and otherwise it broadcasts the group id with the first announcement's
 * title. Opening an item, or tapping the add button that only admins see, starts the detail or
 * create screen with request code 451, and a RESULT_OK from either reloads the list. Like the
 * create screen, it closes itself on a group-destroyed or user-removed broadcast for its own
 * group.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpRequestQueue;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.recycler.listener.OnItemClickListener;
import com.prirarix.whistle.module.chat.adapter.GroupAnnounceAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群公告列表
 */

public class GroupAnnounceListActivity extends SwipeBackActivity {

    private RecyclerView recyclerView;
    GroupAnnounceAdapter adapter;
    /**
     * The list object handed to the adapter; each load clears and refills it in place rather than
     * assigning a new list, so the adapter keeps seeing the current data.
     */
    private List<GroupAnnounceBean> announceList = new ArrayList<>();
    /**
     * Set from the launch intent on each load; the receiver, item clicks and the add button all
     * read it.
     */
    String groupId;

    private BroadcastReceiver groupDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到2种信息，一种是被移除，另一种是群解散
            if("com.prirarix.whistle.action_emgroup_destroy".equals(intent.getAction()) ||
                    "com.prirarix.whistle.action_emgroup_user_removed".equals(intent.getAction())){
                String groupId = intent.getExtras().getString("groupId");
                // Compares against the field set by loadAnnounceList, which onCreate calls before
                // registering this receiver, so the field is filled before any broadcast can
                // arrive.
                if(GroupAnnounceListActivity.this.groupId.equals(groupId)){
                    // 群公告列表界面直接关闭掉
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_announce_list_layout);
        setIphoneTitle(R.string.core_group_announce);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new GroupAnnounceAdapter(this, announceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.shape_divider_group_announce_list));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        // Retry reloads only when the network check passes; clicks on the loading view itself do
        // nothing.
        setLoadingViewListener(new WhistleLoadingView.LoadingViewListener() {
            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onRetry() {
                if (WhistleUtils.checkNetwork(GroupAnnounceListActivity.this)) {
                    loadAnnounceList();
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onItemClick(int position) {
                String announceId = ((GroupAnnounceBean) adapter.getData().get(position)).getId();
                // Items without an id are ignored.
                if(!TextUtils.isEmpty(announceId)) {
                    // 打开详情界面
                    Intent intent = new Intent(GroupAnnounceListActivity.this, AnnounceDetailActivity.class);
                    intent.putExtra("announceId", announceId);
                    intent.putExtra("groupId", groupId);
                    // Copies all extras of this screen's launch intent in after the two above, so
                    // a same-named extra from the launching intent replaces their values.
                    intent.putExtras(getIntent());
                    // Shares request code 451 with the create screen, so onActivityResult handles
                    // both with one reload.
                    startActivityForResult(intent, 451);
                }
            }
        });

        loadAnnounceList();

        BroadcastUtils.register(groupDestroyReceiver, "com.prirarix.whistle.action_emgroup_destroy",
                "com.prirarix.whistle.action_emgroup_user_removed");
    }

    /**
     * Rereads the group id from the launch intent on every call, shows the loading view and hands
     * it to the callback before queueing the request.
     */
    final void loadAnnounceList(){

        groupId = getIntent().getStringExtra("groupId");
        // 加载列表
        setLoadingViewState(1);
        HttpApiClient apiClient = HttpApiClient.getInstance();
        HttpCallback2 callback = new HttpCallback2(actLoadingView) {

            @Override
            public void onSuccess(ApiRequest request) {
                DataObject<List<GroupAnnounceBean>> dataObject = (DataObject<List<GroupAnnounceBean>>) request.response;
                // Replaces the old contents entirely and scrolls back to the top, so a reload
                // after creating or editing starts at the first item.
                announceList.clear();
                announceList.addAll(dataObject.getData());
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                // An empty result shows its own empty text and image and skips super.onSuccess, so
                // the broadcast below is sent only when at least one announcement came back.
                if(ListUtils.isEmpty(dataObject.getData())){
                    setLoadingViewState(0);
                    actLoadingView.setEmptyText(R.string.no_related_content);
                    actLoadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                    actLoadingView.showEmpty();
                }else{
                    super.onSuccess(request);

                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", groupId);
                    // Carries the title of the first announcement in the order the server returned
                    // them.
                    bundle.putString("em_group_announce_title", ListUtils.isEmpty(announceList) ? "" :
                            announceList.get(0).getTitle());

                    BroadcastUtils.send("com.prirarix.action_receive_new_group_announce", bundle);
                }
            }

        };
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        Type type = new HttpApiClient.AnnounceListType(apiClient).getType();
        // GET request whose only parameter is group_id; the type built above tells the client how
        // to parse the response into a list of announcements.
        HttpRequestQueue.add(new ApiRequest(400049, "m=announce&a=list", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the list as it is.
        if(requestCode == 451 && resultCode == RESULT_OK){
            // 重新刷新数据
            loadAnnounceList();
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        View view = generateTextRightView(R.string.core_announce_add);
        view.setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View view) {

                Intent intent = new Intent(GroupAnnounceListActivity.this, CreateGroupAnnounceActivity.class);
                intent.putExtra("groupId", GroupAnnounceListActivity.this.groupId);
                startActivityForResult(intent, 451);
            }
        });

        // The add button is shown only when the launcher passed intent_is_group_admin as true; a
        // missing extra hides it.
        view.setVisibility(getIntent().getBooleanExtra("intent_is_group_admin", false) ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(groupDestroyReceiver);
    }
}
