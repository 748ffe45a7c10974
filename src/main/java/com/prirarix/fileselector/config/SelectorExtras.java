/*
 * Constant keys only; the selector and its callers must use these same strings for an extra to be
 * found.
 */
package com.prirarix.fileselector.config;

/**
 * Intent extras of the file selector screen: what the caller asks for and the paths it gets back.
 */
public final class SelectorExtras {
    public static final String EXTRA_CALLER_CLASS = "extra_caller_class";
    public static final String EXTRA_ENABLED = "extra_enabled";
    public static final String EXTRA_SINGLE_SELECT = "extra_single_select";
    public static final String EXTRA_SELECTED_PATHS = "extra_selected_paths";
}
