/*
 * The favorites sit under collection, in the same main_data and list_data shape as the school app
 * answer.
 */
package com.prirarix.whistle.common.entity;

public class GetAllFavoriteResultBean {
    private GetAllSchoolAppResultBean collection;

    public GetAllSchoolAppResultBean getCollection() { return collection; }
}
