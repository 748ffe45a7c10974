/*
 * Read-only domain and customized values; customized is 0 while unset.
 */
package com.prirarix.whistle.common.entity;

/** A school's configuration from its service; the chosen school's is WhistleApplication.schoolInfo. */
public class GetSchoolCloudConfigResultBean {
    private String domain;
    private int customized;

    public String getDomain() { return domain; }
    public int getCustomized() { return customized; }
}
