/*
 * Turns flat app lists into adapter rows told apart by item type: 0 for apps, 1 or 6 for category
 * headers and 3 for dividers. Apps are grouped into a fixed section order: study, office, life,
 * social, fun, other. filterNormalApps reverses this by keeping only the app rows.
 */
package com.prirarix.whistle.module.appcenter.util;

import android.content.Context;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public final class AppListBuilder {
    /**
     * Keeps only type 0 rows, which drops headers, dividers, the self header (4) and the add tile
     * (5). The result is a new list, so callers can change it.
     */
    public static List<AppBean> filterNormalApps(List<AppBean> list) {
        List<AppBean> normalApps = new ArrayList<>();

        for (AppBean bean : list) {
            if (bean.getItemType() == 0) {
                normalApps.add(bean);
            }
        }

        return normalApps;
    }

    /**
     * Passes false, so section headers get type 1 rather than 6.
     */
    private static List<AppBean> buildSectionedListNoHeaders(List<AppBean> list, Context context) {
        return AppListBuilder.buildSectionedList(list, context, false);
    }

    public static List<AppBean> buildCategorizedList(List<AppBean> list, Context context) {
        return AppListBuilder.buildSectionedList(list, context, true);
    }

    private static List<AppBean> buildSectionedList(List<AppBean> list, Context context, boolean highlightSectionHeader) {

        List<AppBean> rows = new ArrayList<>();

        // 学习类应用
        List<AppBean> study_apps = new ArrayList<>();
        // 办公类应用
        List<AppBean> office_apps = new ArrayList<>();
        // 生活类应用
        List<AppBean> life_apps = new ArrayList<>();
        // 社交类应用
        List<AppBean> social_apps = new ArrayList<>();
        // 娱乐类应用
        List<AppBean> fun_apps = new ArrayList<>();
        // 其它类应用
        List<AppBean> other_apps = new ArrayList<>();

        // Categories outside the six cases are dropped without a row. A null category throws
        // NullPointerException in the string switch.
        for (AppBean bean : list) {
            switch (bean.getCategory()) {
                case "study":
                    study_apps.add(bean);
                    break;
                case "fun":
                    fun_apps.add(bean);
                    break;
                case "life":
                    life_apps.add(bean);
                    break;
                case "office":
                    office_apps.add(bean);
                    break;
                case "social":
                    social_apps.add(bean);
                    break;
                case "other":
                    other_apps.add(bean);
                    break;
            }
        }

        // An empty category adds no header and no divider. Each section except other ends with a
        // height-1 divider. For example, 2 study apps and 1 other app give 7 rows: header, 2 apps,
        // divider, header, app, final divider.
        if (!ListUtils.isEmpty(study_apps)) {
            rows.add(AppListBuilder.createCategoryHeader(context.getResources().getString(R.string.app_category_study), highlightSectionHeader));
            rows.addAll(study_apps);
            rows.add(AppListBuilder.createDividerBean(1));
        }

        if (!ListUtils.isEmpty(office_apps)) {
            rows.add(AppListBuilder.createCategoryHeader(context.getResources().getString(R.string.app_category_office),highlightSectionHeader));
            rows.addAll(office_apps);
            rows.add(AppListBuilder.createDividerBean(1));
        }

        if (!ListUtils.isEmpty(life_apps)) {
            rows.add(AppListBuilder.createCategoryHeader(context.getResources().getString(R.string.app_category_life), highlightSectionHeader));
            rows.addAll(life_apps);
            rows.add(AppListBuilder.createDividerBean(1));
        }

        if (!ListUtils.isEmpty(social_apps)) {
            rows.add(AppListBuilder.createCategoryHeader(context.getResources().getString(R.string.app_category_social), highlightSectionHeader));
            rows.addAll(social_apps);
            rows.add(AppListBuilder.createDividerBean(1));
        }

        if (!ListUtils.isEmpty(fun_apps)) {
            rows.add(AppListBuilder.createCategoryHeader(context.getResources().getString(R.string.app_category_fun), highlightSectionHeader));
            rows.addAll(fun_apps);
            rows.add(AppListBuilder.createDividerBean(1));
        }

        if (!ListUtils.isEmpty(other_apps)) {
            rows.add(AppListBuilder.createCategoryHeader(context.getResources().getString(R.string.app_category_other), highlightSectionHeader));
            rows.addAll(other_apps);
        }

        // Always added, so an empty input still returns one height-8 divider.
        rows.add(AppListBuilder.createDividerBean(8));
        return rows;
    }

    /**
     * Puts a type 4 self header first, then the sections with type 1 headers.
     */
    public static List<AppBean> buildListWithSelfHeader(List<AppBean> otherApps, Context context) {
        // 构建自定义apps列表
        List<AppBean> rows = new ArrayList<>();
        AppBean selfAppsBean = new AppBean();
        selfAppsBean.setItemType(4);
        selfAppsBean.setApp_name(context.getResources().getString(R.string.app_self));
        selfAppsBean.setDescribe(context.getResources().getString(R.string.long_press_the_icon_to_delete));
        rows.add(selfAppsBean);
        // 添加分类app
        rows.addAll(AppListBuilder.buildSectionedListNoHeaders(otherApps,context));

        return rows;
    }

    public static AppBean createDividerBean(int dividerHeight) {
        AppBean dividerBean = new AppBean();

        dividerBean.setItemType(3);
        // The height is carried in the app name as text, for example 8 becomes "8".
        dividerBean.setApp_name(String.valueOf(dividerHeight));

        return dividerBean;
    }

    private static AppBean createCategoryHeader(String category, boolean highlight) {
        AppBean bean = new AppBean();

        bean.setApp_name(category);
        // Highlighted headers use type 6 and plain ones use type 1.
        bean.setItemType(highlight ? 6 : 1);

        return bean;
    }
}
