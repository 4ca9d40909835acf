/*
 * Stand-in for the EaseUI library's (app fork) constants, which are not served; the app's
 * Constant extends it and adds its own.
 */
package com.hyphenate.easeui.fxynapp;

public class EaseConstant {
}
