/*
 * A Switch that sets its own change listener when it is built and forwards every state change to
 * the public checkedChangeListener field, which can be set or swapped at any time.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The switch of a settings row; checkedChangeListener hears each change of its state.
 */
public class AnanSettingSwitch extends Switch {

	public CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public AnanSettingSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field is null until a caller sets it, and changes made before then reach no
				// one.
				if (checkedChangeListener != null) {
					checkedChangeListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
	}
}
