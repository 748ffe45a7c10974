/*
 * The sign-in answer: the user in my_info, the tgtinfo entries and pword, each returned as parsed.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

public class UserLoginResult {
    private UserBean my_info;
    private List<Object> tgtinfo;
    private String pword;

    public UserBean getMy_info() { return my_info; }
    public List<Object> getTgtinfo() { return tgtinfo; }
    public String getPword() { return pword; }
}
