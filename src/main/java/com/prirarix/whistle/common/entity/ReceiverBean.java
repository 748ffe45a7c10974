/*
 * Wraps one list of OrgUserBean receivers, with no accessors.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

public class ReceiverBean {
    /** The chosen receivers, as the receiver picker sends them */
    private List<OrgUserBean> user;
}
