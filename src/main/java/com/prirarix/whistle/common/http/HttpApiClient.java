/*
 * Shared client that turns app actions into queued API requests. Most methods fill a String
 * parameter map and capture the expected DataObject type with a Gson TypeToken. They pass both to
 * HttpRequestQueue.execute, together with a numeric request id, a module/action query or full URL,
 * and an HTTP method. Results arrive through HttpCallback.onResponse, with request.response
 * holding the parsed DataObject. Some methods insert their own callback that, on isOk, rewrites or
 * stores data through the application's managers before forwarding. School info and the school
 * list first resolve a service address via getCloudIndex, whose first ok response is cached
 * statically.
 */
package com.prirarix.whistle.common.http;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.AppPVBean;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.entity.GetAppCommentListResultBean;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.GetSchoolListResultBean;
import com.prirarix.whistle.common.entity.GiftHomeBean;
import com.prirarix.whistle.common.entity.GroupAnnounceBean;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.ResendMsgInfoResultBean;
import com.prirarix.whistle.common.entity.ScoreList;
import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.entity.WxServiceBean;
import com.prirarix.whistle.common.manager.GroupManager;
import com.prirarix.whistle.common.manager.MessageDbManager;
import com.prirarix.whistle.common.manager.ReceiverManager;
import com.prirarix.whistle.common.preference.PreferenceUtils;
import com.prirarix.whistle.common.utils.OSUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.common.utils.Analytics;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.module.chat.model.RobotQBean;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most calls return before their callback runs; getCloudIndex is the exception, calling back at
 * once when its cache is filled.
 */
public class HttpApiClient {

    private static final String TAG = HttpApiClient.class.getSimpleName();
    /**
     * Set once in the constructor; inner callbacks and SchoolListCallback reach the message
     * database, the group and receiver managers, the current user, school info and URL
     * configuration through it.
     */
    public WhistleApplication application;
    /**
     * Created lazily by either getInstance overload; both are static synchronized, so they lock
     * the same class monitor and at most one instance is built.
     */
    private static HttpApiClient instance;

    private HttpApiClient(Context context) {
        // Casts the application context, so the process's Application must be a WhistleApplication
        // or construction throws ClassCastException.
        application = (WhistleApplication) context.getApplicationContext();
    }

    /**
     * The first call fixes the context; once an instance exists, later context arguments are
     * ignored.
     */
    public static synchronized HttpApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpApiClient(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized HttpApiClient getInstance() {
        if (instance == null) {
            // For callers without a Context, falls back to the application's static instance.
            instance = new HttpApiClient(WhistleApplication.getInstance());
        }
        return instance;
    }

    /**
     * ************************************ 通讯录 **********************************
     */

    /**
     * 获取机构（群组）数据，如果是通讯录根结构（id为"-1"），则auth_type不必填。
     */
    public final void getOrgInfo(String id, String auth_type, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("parent_id", id);
        // id must be non-null because equals is called on it; for id "12" both parent_id and
        // auth_type are sent, for the root "-1" only parent_id.
        if (!id.equals("-1")) {
            params.put("auth_type", auth_type);
        }

        // The empty anonymous subclass lets TypeToken read DataObject<OrgTreeBean> from its
        // generic superclass, which erasure would otherwise reduce to DataObject; every request
        // below uses the same pattern.
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {
        }.getType();
        // The address here is only the module/action query; only the cloud index and school
        // requests pass a full URL, and those also pass an extra boolean.
        ApiRequest apiRequest = new ApiRequest(100001, "m=orginfo&a=getOrgInfo", params, callback, type,
                HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 发送通知，不隐藏发送者信息、不带短信内容
     */
    public final void sendAuthMessage(String aid, String msgTitle, String msgCont, String title, String sendTime,
                                      String isSendFlag, String recvAuthUserList, String receiverJson, String isAuthoritative, String is_receipt, String receipt_opt_json
            , String fiter_str, HttpCallback callback) {
        // Delegates with empty hideSenderInfo and sms_content, so no hidden sender and no SMS text
        // are requested.
        sendAuthMessageWithExtras(aid, msgTitle, msgCont, title, sendTime, isSendFlag, recvAuthUserList, receiverJson,
                isAuthoritative, is_receipt, receipt_opt_json, fiter_str, "", "", callback);
    }

    /**
     * 发送通知，成功后将返回的通知保存到本地并广播
     *
     * @param receiverJson   接收人信息的json，发送成功后交给ReceiverManager
     * @param hideSenderInfo 是否隐藏发送者信息
     * @param sms_content    短信内容
     */
    public final void sendAuthMessageWithExtras(String aid, String msgTitle, String msgCont, String title, String sendTime,
                                                String isSendFlag, String recvAuthUserList, String receiverJson, String isAuthoritative, String is_receipt, String receipt_opt_json,
                                                String fiter_str, String hideSenderInfo, String sms_content, HttpCallback callback) {

        // On success each returned notice is normalized, stored as a sent notice and broadcast,
        // then the receiver selection is recorded; the caller's callback runs in both outcomes and
        // must not be null.
        HttpCallback innerCallback = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    // Logged once per successful send, before any notice is processed.
                    Analytics.onEvent(application, "008", Analytics.getEventTime());
                    GetMessageInfoResult mesInfoItemList = (GetMessageInfoResult) data.getData();
                    List<NoticeBean> result = mesInfoItemList.getMsg_info();
                    for (NoticeBean msgInfoItem : result) {
                        // The server sends seconds; both times become milliseconds, e.g. 1,500
                        // turns into 1,500,000, while recv_time takes the device clock when the
                        // response is handled.
                        msgInfoItem.setSend_time(msgInfoItem.getSend_time() * 1000L);
                        msgInfoItem.setCreate_time(msgInfoItem.getCreate_time() * 1000L);
                        msgInfoItem.setRecv_time(System.currentTimeMillis());
                        // Title is URL-decoded only when non-empty; content and receipt options
                        // are decoded unconditionally, and URLDecoder.decode throws on null, so
                        // the response must carry them.
                        if (!TextUtils.isEmpty(msgInfoItem.getTitle())) {
                            msgInfoItem.setTitle(URLDecoder.decode(msgInfoItem.getTitle()));
                        }
                        msgInfoItem.setMsg_content(URLDecoder.decode(msgInfoItem.getMsg_content()));
                        msgInfoItem.setReceipt_opt_json(URLDecoder.decode(msgInfoItem.getReceipt_opt_json()));
                        // The schedule flag is not in the response, so the request's isSendFlag is
                        // copied in; it must be an integer string or Integer.parseInt throws
                        // inside the callback.
                        msgInfoItem.setIsSendFlag(Integer.parseInt(isSendFlag)); //将isSendFlag的值存入
                        MessageDbManager messageDbManager = application.messageDbManager;
                        // One sent-notice row per notice: unread and not cancelled, with the
                        // converted send time under real_send_time and the schedule flag under
                        // schedule_flag.
                        ContentValues values = new ContentValues();
                        values.put("msg_content", msgInfoItem.getMsg_content());
                        values.put("title", msgInfoItem.getTitle());
                        values.put("create_time", msgInfoItem.getCreate_time());
                        values.put("real_send_time", msgInfoItem.getSend_time());
                        values.put("msg_type", msgInfoItem.getMsg_type());
                        values.put("send_uid", msgInfoItem.getSend_uid());
                        values.put("msg_id", msgInfoItem.getMsg_id());
                        values.put("is_read", 0);
                        values.put("recv_time", msgInfoItem.getRecv_time());
                        values.put("is_cancel", 0);
                        values.put("schedule_flag", msgInfoItem.getIsSendFlag());
                        values.put("is_receipt", msgInfoItem.getIs_receipt());
                        values.put("receipt_opt", msgInfoItem.getReceipt_opt_json());
                        values.put("is_official", msgInfoItem.getIs_authoritative());
                        messageDbManager.noticeDao.insertSentNotice(values);
                        // Posted after the insert call, one event per notice, carrying the
                        // NoticeBean itself.
                        BroadcastHelper.post("com.prirarix.whistle.send_new_notice", msgInfoItem);
                    }

                    ReceiverManager receiverManager = application.receiverManager;
                    // Runs once per send, after the loop: the receiverJson captured from the
                    // arguments is parsed with Gson and handed to the receiver manager.
                    ReceiverBean receiverBean = WhistleUtils.gson.fromJson(receiverJson, ReceiverBean.class);
                    receiverManager.updateReceiver(receiverBean);
                }
                callback.onResponse(request);
            }
        };

        Type type = new TypeToken<DataObject<GetMessageInfoResult>>() {
        }.getType();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("", aid);
        params.put("msg_content", msgCont);
        params.put("title", title);
        params.put("msgTitle", msgTitle);
        params.put("send_time", sendTime);
        params.put("isSendFlag", isSendFlag);
        params.put("is_receipt", is_receipt);
        params.put("fiter_str", fiter_str);
        params.put("type", "notice");
        params.put("recv_auth_user_list", recvAuthUserList);
        params.put("is_authoritative", isAuthoritative);
        params.put("receipt_opt_json", receipt_opt_json);
        params.put("sms_content", sms_content);
        params.put("hideSenderInfo", hideSenderInfo);
        // Taken from application state rather than from the arguments.
        params.put("sms_url_flag", application.smsUrlFlag);
        // customized is sent only when school info is loaded; otherwise the key is absent.
        if (application.schoolInfo != null) {
            params.put("customized", String.valueOf(application.schoolInfo.getCustomized()));
        }

        // POST with request id 300000; innerCallback sees the response before the caller.
        ApiRequest apiRequest = new ApiRequest(300000, "m=authority&a=sendAuthMsgInfo", params, innerCallback, type,
                HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取消息内容信息
     */
    public final void getMsgInfo(String aid, String msgId, HttpCallback callback) {
        // Converts send and create times from seconds to milliseconds and stamps recv_time, but
        // unlike sending it neither decodes text nor writes to the database.
        HttpCallback innerCallback = new HttpCallback() {

            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    GetMessageInfoResult mesInfoItemList = (GetMessageInfoResult) data.getData();
                    List<NoticeBean> result = mesInfoItemList.getMsg_info();
                    for (NoticeBean msgInfoItem : result) {
                        msgInfoItem.setSend_time(msgInfoItem.getSend_time() * 1000L);
                        msgInfoItem.setCreate_time(msgInfoItem.getCreate_time() * 1000L);
                        msgInfoItem.setRecv_time(System.currentTimeMillis());
                    }
                }
                // Forwarded whether or not the response was ok, so callback must be non-null.
                callback.onResponse(request);
            }
        };

        Type type = new TypeToken<DataObject<GetMessageInfoResult>>() {
        }.getType();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("", aid);
        params.put("msg_id", msgId);
        ApiRequest apiRequest = new ApiRequest(300001, "m=orginfo&a=getMsgInfo", params, innerCallback, type,
                HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 将获取到的clientId的值传给服务器
     */
    public final void setClientId(String student_number, String igt_clientid, String client_id_ex,
                                  HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("student_number", student_number);
        params.put("client_id", igt_clientid);
        params.put("client_id_ex", client_id_ex);
        // The ROM type detected by OSUtils, the same value reSendMsgInfo sends.
        params.put("os_type", OSUtils.getRomType(application));

        Type type = new TypeToken<DataObject<String>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100002, "m=user&a=setClientId", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    public final void getUserInfoForId(String userId) {
        // A null id does nothing; the part before the first underscore is used, so "123_abc" gives
        // "123" and an id without an underscore is used whole.
        if (userId != null) {
            String aid = userId.split("_")[0];
            // Passes a null callback, which getUserInfo tolerates, so only its inner side effect
            // happens.
            getUserInfo(aid, null);
        }
    }

    public final void getUserInfo(String other_aid, final HttpCallback callback) {
        // On success hands my_info from the result to WhistleUtils.updateMyInfo; the caller's
        // callback is optional and runs only when non-null.
        HttpCallback innerCallback = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    UserLoginResult result = (UserLoginResult) data.getData();
                    WhistleUtils.updateMyInfo(result.getMy_info());
                }
                if (callback != null) {
                    callback.onResponse(request);
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("otheraid", other_aid);
        params.put("hide_contact_info", "0");
        Type type = new TypeToken<DataObject<UserLoginResult>>() {
        }.getType();
        ApiRequest request = new ApiRequest(100004, "m=orginfo&a=getUserInfo", params, innerCallback, type,
                HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(request);
    }

    /**
     * 修改用户个人信息
     */
    public final void setUserInfo(Map<String, String> map, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The whole map travels as one JSON object string in param, e.g. a map with nick=a becomes
        // param={"nick":"a"}.
        params.put("param", new JSONObject(map).toString());

        Type type = new TypeToken<DataObject<String>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100005, "m=orginfo&a=setUserInfo", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * ************************************ 移动应用 **********************************************
     */

    /**
     * 获取应用详情
     */
    public final void getAppDetail(String app_id, String fromReply, final HttpCallback callback) {
        HttpCallback innerCallback = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                // Inside this block the local name application is the AppBean, shadowing the
                // field; it is cached via WhistleUtils before the optional callback runs.
                if (data.isOk()) {
                    AppBean application = (AppBean) data.getData();
                    WhistleUtils.cacheAppBean(application);
                }
                if (callback != null) {
                    callback.onResponse(request);
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", app_id);
        params.put("from_reply", fromReply);

        Type type = new TypeToken<DataObject<AppBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400002, "m=app&a=detail", params, innerCallback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取收藏应用列表
     */
    public final void getFavoriteList(int max_size, HttpCallback callback) {
        // Uses the stored recommend-close time; when none is stored the default is the current
        // time in seconds, e.g. 12,345,678 ms gives 12,345.
        long beginTime = PreferenceUtils.getLong("sp_key_main_recommend_state_close_time", System.currentTimeMillis() / 1000);

        HashMap<String, String> params = new HashMap<String, String>();
        // Always asks for the first page: offset 0 and limit max_size.
        params.put("offset", "0");
        params.put("limit", max_size + "");
        params.put("begin_time", beginTime + "");
        Type type = new TypeToken<DataObject<GetAllFavoriteResultBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400005, "m=collection&a=list", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 保存我的应用的顺序，sortJson为[{"app_id":[...]}]
     */
    public final void saveFavoriteSort(String sortJson, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sort", sortJson);

        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400008, "m=collection&a=sort", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取应用评论列表
     */
    public final void getAppCommentList(String app_id, int offset, int limit, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Paging is driven by the caller; both numbers go out as decimal strings.
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        params.put("app_id", app_id);

        Type type = new TypeToken<DataObject<GetAppCommentListResultBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400007, "m=comment&a=list", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 搜索应用
     */
    public final void searchSchoolApp(String name, String list_type, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("list_type", list_type);

        Type type = new TypeToken<DataObject<GetAllSchoolAppResultBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400006, "m=app&a=search", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取自定义群组
     */
    public final void getCustomGroupList(final HttpCallback callback) {
        HttpCallback innerCallback = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    GroupManager manager = application.groupManager;
                    // A null group_info leaves the manager's list untouched, while an empty one
                    // clears it; otherwise the list is replaced wholesale and listeners are
                    // notified.
                    List<CustomOrgListBean.GroupInfo> group_info = ((CustomOrgListBean) data.getData()).getGroup_info();
                    if (group_info != null) {
                        manager.groupList.clear();
                        manager.groupList.addAll(group_info);
                        manager.notifyGroupListChanged();
                    }
                }
                // Forwarded in every case, so callback must be non-null.
                callback.onResponse(request);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        Type type = new TypeToken<DataObject<CustomOrgListBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100008, "m=orginfo&a=getCustomGroupList", params, innerCallback, type,
                HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 上传clientId和ip_addr，并校验cas登录
     */
    public final void reSendMsgInfo(String client_id, String client_id_ex, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", client_id);
        // IP address and BSSID are read from NetworkUtils at call time.
        params.put("ip_addr", NetworkUtils.getIpAddress());
        params.put("ap_bssid", NetworkUtils.getBssid());
        params.put("client_id_ex", client_id_ex);
        params.put("os_type", OSUtils.getRomType(application));
        // Added only for the one ROM type tested here, joining version and build number with a
        // double underscore, e.g. 9.1 and 100 give "9.1__100".
        if (OSUtils.ROM_TYPE.EMUI.getName().equals(OSUtils.getRomType(application))) { //若是华为,上传华为版本号
            params.put("rom_version", OSUtils.getRomVersion(application) + "__" + OSUtils.getRomBuildNumber(application));
        }
        Type type = new TypeToken<DataObject<ResendMsgInfoResultBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100013, "m=orginfo&a=reSendMsgInfo", params, callback, type,
                HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);

        // The CAS check is queued right after, independently of the request above; it neither
        // waits for it nor reports to callback.
        checkCasLogin();
    }

    /**
     * 登录cas检验并更新票据
     */
    public final void checkCasLogin() {

        // Acts only on success. Non-empty tgtinfo and pword from the server replace the current
        // user's values, empty ones keep the old, and the user is then set back on the
        // application. No caller is notified, and a non-ok response changes nothing.
        HttpCallback casLoginCallback = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    UserLoginResult userLoginResult = (UserLoginResult) data.getData();
                    if (userLoginResult != null) {
                        UserBean currentUser = application.getCurrentUser();
                        if (!ListUtils.isEmpty(userLoginResult.getTgtinfo())) {
                            currentUser.setTgtBeans(userLoginResult.getTgtinfo());
                        }
                        if (!TextUtils.isEmpty(userLoginResult.getPword())) {
                            currentUser.setPword(userLoginResult.getPword());
                        }
                        application.setCurrentUser(currentUser);
                    }
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the current user's tickets as JSON and the stored pword, using an empty string
        // when pword is null or empty.
        params.put("tgtinfo", JsonUtils.toJson(application.getCurrentUser().getTgtBeans()));
        String pword = application.getCurrentUser().getPword();
        params.put("pword", TextUtils.isEmpty(pword) ? "" : pword);
        params.put("student_number", application.getCurrentUser().getStudent_number());
        Type type = new TypeToken<DataObject<UserLoginResult>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400055, "m=user&a=checkCasService", params, casLoginCallback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * Static cache of the first ok cloud index request, shared for the life of the process;
     * nothing in this class clears it.
     */
    private static ApiRequest lastResponse = null;
    /**
     * Fallback used when neither the system property nor the CLOUD_ADDRESS meta-data supplies an
     * address.
     */
    private static final String ADDRESS_BASE = "https://service.school.example/cloudIn/index.php";
    /**
     * ENVIRONMENT meta-data, read lazily by getEnvironment.
     */
    private String environment = null;

    private String getEnvironment() {
        // Reread whenever the cached value is null or empty, so a missing entry is looked up again
        // on each call; on NameNotFoundException the trace is printed and null is returned.
        if (TextUtils.isEmpty(environment)) {
            try {
                ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(
                        application.getPackageName(), PackageManager.GET_META_DATA);
                environment = appInfo.metaData.getString("ENVIRONMENT");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return environment;
    }

    /** The cloud index address: system property whistle.cloud.address, else meta-data CLOUD_ADDRESS, else ADDRESS_BASE. */
    private String getAddressBase() {
        // Unlike getEnvironment, reads the meta-data on every call with no caching.
        try {
            Bundle metaData = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return System.getProperty("whistle.cloud.address", metaData.getString("CLOUD_ADDRESS", ADDRESS_BASE));
        } catch (PackageManager.NameNotFoundException e) {
            return ADDRESS_BASE;
        }
    }

    /**
     * 获取云端服务地址，成功的结果会被缓存
     */
    public final void getCloudIndex(HttpCallback callback) {
        // A cached response is replayed at once on the caller's thread, so the callback runs
        // before this method returns and no request is sent.
        if (lastResponse != null) {
            callback.onResponse(lastResponse);
            return;
        }

        HttpCallback callbackProxy = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    // Only ok responses are cached, so after a failure the next call tries again.
                    lastResponse = request;
                }
                callback.onResponse(request);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "android");
        params.put("version", WhistleUtils.getVersionName(application));

        Type type = new TypeToken<DataObject<String>>() {
        }.getType();
        // URL is the address base, the configured cloud index path and the environment suffix
        // joined; it passes the flag false, while the school requests built on its result pass
        // true.
        ApiRequest request = new ApiRequest(110001, getAddressBase() + application.urlConfig.getCloudIndexPath() + getEnvironment(),
                params, callbackProxy, type, HttpRequest.HttpMethod.GET, false);

        HttpRequestQueue.execute(request);
    }

    /**
     * 先获取云端服务地址，再向该地址查询学校配置
     */
    public final void getSchoolInfo(String domain, final HttpCallback callback) {
        HttpCallback innerCallback = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    // The cloud index data is the service address as a string; it is trimmed and,
                    // when it has no "://", prefixed with https, while one with a scheme is kept.
                    String serviceAddress = ((String) data.getData()).trim();
                    if (!serviceAddress.contains("://")) {
                        serviceAddress = "https://" + serviceAddress;
                    }

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("domain", domain);
                    params.put("device", "android");
                    params.put("version", WhistleUtils.getVersionName(application));

                    Type type = new TypeToken<DataObject<GetSchoolCloudConfigResultBean>>() {
                    }.getType();
                    // This response goes straight to the caller's callback, so on this path the
                    // caller receives the school config, not the cloud index.
                    ApiRequest apiRequest = new ApiRequest(100015, serviceAddress + application.urlConfig.getSchoolApiPath()
                            + "&a=getSchoolInfo", params, callback, type, HttpRequest.HttpMethod.GET, true);
                    HttpRequestQueue.execute(apiRequest);
                } else {
                    // On failure the caller gets the cloud index response instead, whose data is
                    // typed String, so callers must check isOk before casting.
                    callback.onResponse(request);
                }
            }
        };
        // Starts the chain; with a cached cloud index the school request is queued immediately.
        getCloudIndex(innerCallback);
    }

    public final void getSchoolList(HttpCallback callback) {
        // Same two-step chain as getSchoolInfo, with SchoolListCallback issuing the second
        // request.
        getCloudIndex(new SchoolListCallback(this, callback));
    }

    public final void checkAppVersion(HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_version", WhistleUtils.getVersionName(application));
        params.put("device_type", "android");
        // Compared by reference with UserBean.getDefaultUser(): id, identity and verify code are
        // added only when the two are different objects.
        if (WhistleApplication.getInstance().getCurrentUser() != UserBean.getDefaultUser()) {
            params.put("", WhistleApplication.getInstance().getCurrentUser().getUser_id());
            params.put("identity", WhistleApplication.getInstance().getCurrentUser().getIdentity());
            params.put("verify", WhistleApplication.getInstance().getVerifyCode());
        }
        // Unlike sendAuthMessageWithExtras, schoolInfo is not null-checked here, so it must be
        // loaded before this call.
        params.put("school", WhistleApplication.getInstance().schoolInfo.getDomain());

        Type type = new TypeToken<DataObject<UpdateInfo>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400112, "m=user&a=userVersionOpt", params, callback, type, HttpRequest.HttpMethod.GET, true);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取发送失败的短信列表
     */
    public final void getFailSMSList(String msg_id, int offset, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg_id", msg_id);
        params.put("offset", offset + "");
        // Page size is fixed at 15 and offset is supplied by the caller, e.g. offset 30 asks for
        // the third page.
        params.put("limit", 15 + "");

        Type type = new TypeToken<DataObject<MsgReadState>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100060, "m=notice&a=getFailSMSList", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 设置消息已读状态，成功后更新本地的已读人数
     */
    public final void setMsgReadState(final String msg_id, final HttpCallback callback) {
        HttpCallback callbackPorxy = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                // A null request or response is dropped entirely, and the caller's callback is not
                // invoked.
                if (request != null && request.response != null) {
                    DataObject data = (DataObject) request.response;
                    if (data.isOk()) {
                        MessageDbManager messageDbManager = application.messageDbManager;
                        // On success the data is the read count as an Integer, written as
                        // read_count to both the sent and the received notice rows for msg_id.
                        int readCount = (Integer) data.getData();
                        ContentValues values = new ContentValues();
                        values.put("read_count", readCount);
                        messageDbManager.noticeDao.updateSentNotice(msg_id, values);
                        messageDbManager.noticeDao.updateReceivedNotice(msg_id, values);
                    }
                    if (callback != null) {
                        callback.onResponse(request);
                    }
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg_id", msg_id);

        Type type = new TypeToken<DataObject<Integer>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100016, "m=orginfo&a=setMsgReadState", params, callbackPorxy, type,
                HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    public final void setAppPV(String aid, final int type, final String appId, HttpCallback callback) {
        HttpCallback innerCallback = new HttpCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public final void onResponse(ApiRequest apiRequest) {
                // The caller's callback runs first, before any alert or broadcast is posted.
                if (callback != null) {
                    callback.onResponse(apiRequest);
                }
                // An ok response with data may ask for an alert: when needShowAlert is true, a
                // bundle with appId and the notice text is broadcast.
                if (apiRequest.response != null &&
                        ((DataObject) apiRequest.response).isOk() &&
                        ((DataObject) apiRequest.response).getData() != null) {
                    AppPVBean pv = (AppPVBean) ((DataObject) apiRequest.response).getData();
                    if (pv.needShowAlert()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("appId", appId);
                        bundle.putString("notice", pv.getNotice());
                        BroadcastHelper.post("com.prirarix.whistle.action_show_ip_reject_alert", bundle);
                    }
                } else
                if(apiRequest.response != null && ((DataObject)apiRequest.response).getStatus() == 60082){
                    // Any other response with status 60082 posts two broadcasts instead, one
                    // carrying appId and one without payload.
                    BroadcastHelper.post("com.prirarix.whistle.action_receive_app_disable", appId);
                    BroadcastHelper.post("com.prirarix.whistle.action_card_add_state_changed_4_main");
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("", aid);
        params.put("type", String.valueOf(type));
        params.put("app_id", appId);
        // Common statistics parameters are gathered in a separate map and sent as one JSON string
        // in optfun.
        HashMap<String, String> map = new HashMap<String, String>();
        StatisticClient.putCommonParams(map);
        params.put("optfun", WhistleUtils.gson.toJson(map));
        Type resultType = new TypeToken<DataObject<AppPVBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100019, "m=app&a=setAppPV", params, innerCallback, resultType, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 奖励清单和奖品兑换清单
     */
    public final void getScoreList(String type, int offset, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("offset", offset + "");
        // Page size is fixed at 45.
        params.put("limit", 45 + "");

        Type resultType = new TypeToken<DataObject<ScoreList>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100057, "m=gift&a=getScoreList", params, callback, resultType, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /** 获取子币 */
    public final void getScore(HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // No parameters are sent; the score summary is parsed as GiftHomeBean.
        Type type = new TypeToken<DataObject<GiftHomeBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100059, "m=gift&a=getScore", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取群组成员信息
     */
    public final void getGroupUserInfo(String group_id, int limit, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", group_id);
        params.put("limit", limit + "");

        Type type = new TypeToken<DataObject<OrgTreeBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100032, "m=imInfo&a=getGroupUserInfo", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取用户权限
     */
    public final void getUsrAuthority(int type, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type + "");

        Type resultType = new TypeToken<DataObject<AuthorityListBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100033, "m=authority&a=getUsrAuthority", params, callback, resultType, HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }


    /**
     * 创建自定义授权
     * */
    public final void setCustomAuthorityGroupInfo(String group_name
            ,String student_number_list,HttpCallback callback){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_name",group_name);
        // The student number list goes out unchanged under group_num.
        params.put("group_num",student_number_list);

        Type type = new TypeToken<DataObject<CustomOrgListBean.GroupInfo>>() {}.getType();
        ApiRequest apiRequest = new ApiRequest(100036,"m=authority&a=setCustomAuthorityGroupInfo",params,callback,type,HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 获取授权组内信息
     * */
    public final void getAuthCustomGroupInfoLimit(String group_id,int limit,HttpCallback callback){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id",group_id);
        // offset is fixed at 0, so only the first limit entries are requested.
        params.put("offset","0");
        params.put("limit",String.valueOf(limit));

        Type type = new TypeToken<DataObject<OrgTreeBean>>() {}.getType();
        ApiRequest apiRequest = new ApiRequest(100039,"m=authority&a=getAuthCustomGroupInfoLimit",params,callback,type,HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    // 操作用户在授权模块中的自定义分组，成功后刷新分组
    public final void optCustomAuthorityGroupInfo(String group_id, String group_name, String group_num, int type
            , final HttpCallback callback) {

        // Refreshes the group manager's list only on success, then forwards in both cases;
        // callback must be non-null.
        HttpCallback innerCallback = new HttpCallback() {
            @Override
            public final void onResponse(ApiRequest request) {
                DataObject data = (DataObject) request.response;
                if (data.isOk()) {
                    application.groupManager.refreshGroupList();

                }
                callback.onResponse(request);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", group_id);
        params.put("group_name", group_name);
        params.put("group_num", group_num);
        params.put("type", String.valueOf(type));
        Type resultType = new TypeToken<DataObject<Object>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100038, "m=authority&a=optCustomAuthorityGroupInfo", params,
                innerCallback, resultType, HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }



    // 查询班级信息
    public final void getClassInfo(String identity, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("identity", identity);
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(100045, "m=kidsclass&a=getClassInfo", params, callback, type,
                HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    public final void collectCard(HttpCallback callback) {
        // Raw HashMap with no entries; the card list comes back as CardListResultBean.
        HashMap params = new HashMap();
        Type type = new TypeToken<DataObject<CardListResultBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400042, "m=app&a=collectCard", params, callback, type,
                HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    public final void addCard(String app_id, int sort, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("app_id", app_id);
        // sort is sent as a decimal string.
        params.put("sort", String.valueOf(sort));

        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400044, "m=app&a=addCard", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    public final void delCard(String app_id, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("app_id", app_id);

        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400045, "m=app&a=delCard", params, callback, type, HttpRequest.HttpMethod.POST);
        HttpRequestQueue.execute(apiRequest);
    }

    public final void getQRCode(HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<WxServiceBean>>() {
        }.getType();
        ApiRequest apiRequest = new ApiRequest(400020, "m=confInfo&a=getQRCode", params, callback, type, HttpRequest.HttpMethod.GET);
        HttpRequestQueue.execute(apiRequest);
    }

    /**
     * 智能客服回答的评价：value 为 "1"（有帮助）或 "2"（没帮助）
     */
    public final void feedback(String es_id, String value, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("es_id", es_id);
        // value is sent as given; nothing here checks it.
        params.put("feedback", value);
        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpRequestQueue.execute(new ApiRequest(500004, "m=intelligence&a=feedback", params, callback, type, HttpRequest.HttpMethod.POST));
    }

    /** The answer types of the AI service's calls (m=intelligence); the tip list carries the questions. */
    public static final class WelcomeResultType extends TypeToken<DataObject> {
        /**
         * Raw DataObject, so the data field is parsed without a target class.
         */
        final HttpApiClient client;

        public WelcomeResultType(HttpApiClient client) {
            this.client = client;
        }
    }

    /**
     * Raw DataObject like the welcome type: data gets no specific class.
     */
    public static final class SearchResultType extends TypeToken<DataObject> {
        final HttpApiClient client;

        public SearchResultType(HttpApiClient client) {
            this.client = client;
        }
    }

    /**
     * Also raw, so the answer's data is parsed without a bean class.
     */
    public static final class AnswerResultType extends TypeToken<DataObject> {
        final HttpApiClient client;

        public AnswerResultType(HttpApiClient client) {
            this.client = client;
        }
    }

    /**
     * Among the AI-service types, only this one binds data to a concrete type, a list of
     * RobotQBean.
     */
    public static final class TipListResultType extends TypeToken<DataObject<List<RobotQBean>>> {
        final HttpApiClient client;

        public TipListResultType(HttpApiClient client) {
            this.client = client;
        }
    }

    /**
     * List form of the announcement envelope; AnnounceType is the single-item form.
     */
    public static final class AnnounceListType extends TypeToken<DataObject<List<GroupAnnounceBean>>> {
        final HttpApiClient client;

        public AnnounceListType(HttpApiClient client) {
            this.client = client;
        }
    }

    public static final class AnnounceType extends TypeToken<DataObject<GroupAnnounceBean>> {
        final HttpApiClient client;

        public AnnounceType(HttpApiClient client) {
            this.client = client;
        }
    }

    // 拿到云端服务地址后，再向该地址查询学校列表
    public static final class SchoolListCallback extends HttpCallback {
        final HttpApiClient client;
        final HttpCallback callback;

        public SchoolListCallback(HttpApiClient client, HttpCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onResponse(ApiRequest request) {
            DataObject data = (DataObject) request.response;
            if(data.isOk()) {
                // Named domain, but the value is the service address from the cloud index, trimmed
                // and given https when it has no "://".
                String domain = ((String) data.getData()).trim();
                if(!domain.contains("://")) {
                    domain = "https://" + domain;
                }

                HashMap params = new HashMap();
                params.put("device", "android");
                params.put("version", WhistleUtils.getVersionName(client.application));
                Type type = new TypeToken<DataObject<GetSchoolListResultBean>>() {
                }.getType();
                // Request 100014 hands its response directly to the caller's callback, so on
                // success the caller sees a GetSchoolListResultBean.
                ApiRequest schoolListRequest = new ApiRequest(100014, domain + client.application.urlConfig.getSchoolApiPath() + "&a=getSchoolList", params, callback, type, HttpRequest.HttpMethod.GET, true);
                HttpRequestQueue.execute(schoolListRequest);
            } else {
                // On failure the cloud index response is forwarded as is.
                callback.onResponse(request);
            }

        }
    }
}
