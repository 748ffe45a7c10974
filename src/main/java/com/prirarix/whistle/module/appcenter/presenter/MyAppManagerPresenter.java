/*
 * Loads the user's favorite apps into two lists and builds the rows the view shows for them. Apps
 * in the main list are removed from the other list. refreshLists turns mainApps and otherApps into
 * shownMainApps and shownOtherApps and passes them to the view. loadMyApps copies the first built
 * rows into the saved lists, and hasChanges compares the current rows against those copies.
 * toggleApp reads the shown rows back into mainApps and otherApps before it moves an app, so edits
 * already made to the shown rows are kept. buildSortJson writes the ids in sortedApps as JSON.
 */
package com.prirarix.whistle.module.appcenter.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.prirarix.baselib.swipeback.BasePresenter;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.module.appcenter.util.AppListBuilder;
import com.prirarix.whistle.module.appcenter.util.AppSortComparator;
import com.prirarix.whistle.module.appcenter.view.AppCenterView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyAppManagerPresenter<T extends AppCenterView> extends BasePresenter<T> {
    /**
     * Created once by getAddBean and reused, so every rebuilt shownMainApps holds the same
     * add-tile instance.
     */
    private AppBean addBean;

    /**
     * This class only reads this list, in hasChanges and buildSortJson.
     */
    public List<AppBean> sortedApps = new ArrayList<>();
    // 原始的
    public List<AppBean> mainApps = new ArrayList<>();
    /**
     * Lower-section apps, kept free of any app id that is also in mainApps.
     */
    List<AppBean> otherApps = new ArrayList<>();
    /**
     * Display rows, not just apps: up to 11 apps, the add tile when fewer than 11 apps are shown,
     * then a divider.
     */
    public List<AppBean> shownMainApps = new ArrayList<>();
    public List<AppBean> shownOtherApps = new ArrayList<>();
    /**
     * Copies of the shown rows taken after a successful load, used as the baseline in hasChanges.
     */
    List<AppBean> savedMainApps = new ArrayList<>();
    List<AppBean> savedOtherApps = new ArrayList<>();

    public final void loadMyApps(final WhistleLoadingView loadingView, final Context context) {
        loadingView.setStatus(1);

        HttpApiClient.getInstance().getFavoriteList(999999, new HttpCallback2(loadingView, false) {
            @Override
            public final void onSuccess(ApiRequest request) {
                super.onSuccess(request);
                // Assumes the response is a DataObject whose data is a GetAllFavoriteResultBean;
                // any other type throws ClassCastException.
                GetAllFavoriteResultBean data = (GetAllFavoriteResultBean) ((DataObject) request.response).getData();
                // With no data or no collection, the lists and the view are left as they were.
                if (data != null && data.getCollection() != null) {
                    GetAllSchoolAppResultBean collection = data.getCollection();
                    List<AppBean> main_data = collection.getMain_data();
                    List<AppBean> list_data = collection.getList_data();

                    // Runs before the copies so that an app in both server lists appears only in
                    // the main section.
                    MyAppManagerPresenter.removeMatchingApps(list_data,main_data);

                    MyAppManagerPresenter.this.mainApps.clear();
                    MyAppManagerPresenter.this.mainApps.addAll(main_data);
                    MyAppManagerPresenter.this.otherApps.clear();
                    MyAppManagerPresenter.this.otherApps.addAll(list_data);

                    // The rows are built first so that the saved copies include the add-tile,
                    // divider and header rows that hasChanges counts.
                    MyAppManagerPresenter.this.refreshLists(context);
                    MyAppManagerPresenter.this.savedOtherApps.addAll(MyAppManagerPresenter.this.shownOtherApps);
                    MyAppManagerPresenter.this.savedMainApps.addAll(MyAppManagerPresenter.this.shownMainApps);
                }
            }
        });
    }

    /**
     * Rebuilds both row lists from mainApps and otherApps and passes them to the view; both lists
     * are cleared first, so repeated calls do not pile up rows.
     */
    final void refreshLists(Context context) {
        this.shownMainApps.clear();
        this.shownOtherApps.clear();


        List<AppBean> filteredOtherApps;
        if (!ListUtils.isEmpty(this.mainApps)) {
            // Only the first 11 main apps are shown. For example, 14 apps give 11 app rows plus a
            // divider, which is 12 rows.
            if (this.mainApps.size() > 11) {
                filteredOtherApps = new ArrayList<>(this.mainApps.subList(0, 11));
            } else {
                filteredOtherApps = new ArrayList<>(this.mainApps);
            }
        } else {
            filteredOtherApps = new ArrayList<>();
        }

        if (!ListUtils.isEmpty(filteredOtherApps)) {
            this.shownMainApps.addAll(filteredOtherApps);
        }

        // With 5 apps the rows are 5 apps, the add tile and a divider, which is 7 rows; with 11 or
        // more apps there is no add tile.
        if (filteredOtherApps.size() < 11) {
            AppBean currentAppbean = this.getAddBean();
            this.shownMainApps.add(currentAppbean);
        }

        this.shownMainApps.add(AppListBuilder.createDividerBean(8));
        // 如果在其他应用中没有数据
        if (ListUtils.isEmpty(this.otherApps)) {
            AppBean selfAppsBean = new AppBean();
            selfAppsBean.setItemType(4);
            selfAppsBean.setApp_name(context.getResources().getString(R.string.app_self));
            selfAppsBean.setDescribe(context.getResources().getString(R.string.long_press_the_icon_to_delete));
            this.shownOtherApps.add(selfAppsBean);
            this.view.showApps(this.shownMainApps, this.shownOtherApps);
        } else {
            // This list starts with the same self header, followed by the category sections.
            this.shownOtherApps.addAll(AppListBuilder.buildListWithSelfHeader(otherApps, context));

            this.view.showApps(this.shownMainApps, this.shownOtherApps);
        }
    }

    @NonNull
    public final AppBean getAddBean() {
        // Item type 5 marks the add tile; filterNormalApps keeps only type 0, so the tile never
        // goes back into mainApps.
        if (addBean == null) {
            addBean = new AppBean();
            addBean.setApp_name("");
            addBean.setItemType(5);
        }

        return addBean;
    }

    // 将应用从我的应用移到其他应用并重新排序
    public final void toggleApp(AppBean bean, Context context) {
        // The shown apps, in their shown order, replace the first 11; the apps past them stay.
        this.mainApps.subList(0, Math.min(11, this.mainApps.size())).clear();
        // filterNormalApps removes the add tile, divider and header rows before the apps are
        // written back.
        this.mainApps.addAll(0, AppListBuilder.filterNormalApps(shownMainApps));
        this.otherApps.clear();
        this.otherApps.addAll(AppListBuilder.filterNormalApps(this.shownOtherApps));

        // 应用移动到底部差分分类中
        this.mainApps.remove(bean);
        // The contains check stops a second copy when the app is already in the other list.
        if (!this.otherApps.contains(bean)) this.otherApps.add(bean);

        // Removes any other-list entry that shares an app id with a remaining main app.
        removeMatchingApps(this.otherApps, this.mainApps);
        Collections.sort(this.otherApps, new AppSortComparator());

        this.refreshLists(context);
    }

    // 移除在其他应用中相同的
    static void removeMatchingApps(List<AppBean> otherApps, List<AppBean> mainApps) {
        // For each main app, removes only the first other-list entry with an equal id. For
        // example, other ids [a,b,a] with main [a] become [b,a]. Other-list ids must be non-null
        // because equals is called on them.
        for (AppBean mainAppBean : mainApps) {
            int matchingIdx = -1;
            int i = 0;
            while (i < otherApps.size()) {
                if (otherApps.get(i).getApp_id().equals(mainAppBean.getApp_id())) {
                    matchingIdx = i;
                    break;
                }
                ++i;
            }

            if (matchingIdx != -1) {
                otherApps.remove(matchingIdx);
            }
        }
    }

    /**
     * Returns true when either row list differs in size from its saved copy, and true whenever
     * sortedApps is non-empty. Otherwise it compares main-section app ids in order; the other
     * section is compared only by size.
     */
    public final boolean hasChanges() {
        boolean isEqual = true;
        if (this.shownMainApps.size() != this.savedMainApps.size()) {
            return true;
        } else if (this.shownOtherApps.size() != this.savedOtherApps.size()) {
            return true;
        } else {
            if (this.sortedApps.size() <= 0) {

                List<AppBean> filteredCurrentApp = AppListBuilder.filterNormalApps(this.shownMainApps);
                List<AppBean> filteredSavedApp = AppListBuilder.filterNormalApps(this.savedMainApps);

                for (int i = 0; i < filteredCurrentApp.size(); ++i) {
                    AppBean currentApp = filteredCurrentApp.get(i);
                    AppBean savedApp = filteredSavedApp.get(i);

                    if (!currentApp.getApp_id().equals(savedApp.getApp_id())) {
                        return true;
                    }
                }
            } else {
                return isEqual;
            }

            return false;
        }
    }

    /**
     * Builds an array holding one object, for example ids x and y give [{"app_id":["x","y"]}], and
     * an empty sortedApps gives [{"app_id":[]}]. On a JSONException it returns "{}".
     */
    public final String buildSortJson() {
        String json;
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONArray appIds = new JSONArray();

            for (int i = 0; i < this.sortedApps.size(); ++i) {
                appIds.put(i, this.sortedApps.get(i).getApp_id());
            }

            jsonObject.put("app_id", appIds);
            jsonArray.put(0, jsonObject);
            json = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    /**
     * A non-static inner class with an id and a sort value, set only through its setters.
     */
    public class SortBean implements Serializable {
        private String app_id;
        private String sort;

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }
}
