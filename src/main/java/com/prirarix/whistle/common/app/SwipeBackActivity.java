package com.prirarix.whistle.common.app;

/**
 * The title-bar screen that the back gesture or button closes.
 */
public class SwipeBackActivity extends IphoneTitleBarActivity {
}
