/*
 * Holds one app's id, name, description and category under the service's field names, plus an
 * itemType that is set locally.
 */
package com.prirarix.whistle.common.entity;

public class AppBean {
    private String app_id;
    private String app_name;
    private String describe;
    private String category;
    /** Row role in the app lists, set on the device: 0 app, 1/6 category header, 3 divider, 4 self header, 5 add tile */
    private int itemType;

    /**
     * app_id and category have getters only, so only parsing fills them.
     */
    public String getApp_id() { return app_id; }
    public String getApp_name() { return app_name; }
    public void setApp_name(String app_name) { this.app_name = app_name; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public String getCategory() { return category; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
}
