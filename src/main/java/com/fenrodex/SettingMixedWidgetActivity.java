/*
 * Opens the same settings screen as SettingWidgetActivity; the modify button of mixed widgets
 * opens this class.
 */
package com.fenrodex;

public class SettingMixedWidgetActivity extends SettingWidgetActivity {
}
