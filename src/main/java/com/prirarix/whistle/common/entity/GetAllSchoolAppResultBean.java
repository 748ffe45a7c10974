/*
 * Two app lists, main_data and list_data, both created empty so the getters return a list even
 * before anything fills them.
 */
package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

public class GetAllSchoolAppResultBean {
    private List<AppBean> main_data = new ArrayList<>();
    private List<AppBean> list_data = new ArrayList<>();

    public List<AppBean> getMain_data() { return main_data; }
    public List<AppBean> getList_data() { return list_data; }
}
