/*
 * app_cfg starts as an empty AppCfg, so it is non-null until something replaces it, and login_bind
 * is then 0.
 */
package com.prirarix.whistle.common.entity;

/**
 * The app's settings from the school service: app_cfg.login_bind 2 lets a user skip binding a phone.
 */
public class ConfigInfo {
    private AppCfg app_cfg = new AppCfg();

    public AppCfg getApp_cfg() { return app_cfg; }

    public static class AppCfg {
        private int login_bind;

        public int getLogin_bind() { return login_bind; }
    }
}
