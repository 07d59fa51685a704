/*
 * Hosts WidgetFragment in R.id.container as the activity's only screen.
 */
package com.velvotro.project.calendar;

import android.os.Bundle;

import com.velvotro.project.calendar.fragment.WidgetFragment;
import com.velvotro.project.uilibrary.activity.BaseActivity;

/**
 * Opened by a tap on a widget that has no saved config. The intent extras (appWidgetId and, for
 * the full widgets, app_widget_type) become the arguments of WidgetFragment, which finishes this
 * activity itself.
 */
public class WidgetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);
        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // with its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            WidgetFragment fragment = new WidgetFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
