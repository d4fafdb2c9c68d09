/*
 * Shows the sample_listview layout and adds no behaviour of its own to BaseActivity.
 */
package com.telrovik.android.activity;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.buildconfig.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.sample_listview)
public class SampleListActivity extends BaseActivity {
}
