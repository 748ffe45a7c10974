/*
 * Two fixed strings: the cloud-index path begins with "?" and the school path brings "/index.php".
 */
package com.prirarix.whistle.common.app;

/** The request paths of the cloud index and of a school's service, put after their addresses. */
public class UrlConfig {

	public String getCloudIndexPath() {
		return "?m=cloudIndex&a=getServiceAddress";
	}

	public String getSchoolApiPath() {
		return "/index.php?m=school";
	}
}
