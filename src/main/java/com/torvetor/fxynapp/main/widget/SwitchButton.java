/*
 * Adds no behaviour to Switch; both constructors pass straight through, so it looks and acts as a
 * plain Switch.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮（应用商店的添加开关、设置里的消息显示开关）。
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
