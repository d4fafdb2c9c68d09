/*
 * Creates the fragment named by the "cls" extra by reflection and adds it to the container on
 * first creation. A missing name, an unknown class, a class without a public no-argument
 * constructor or one that is not a Fragment all land in the catch, which closes the screen.
 */
package com.telrovik.android.base;

import android.support.v4.app.Fragment;

import com.telrovik.android.buildconfig.R;

import org.xutils.view.annotation.ContentView;

/**
 * Hosts the fragment whose class name comes in the "cls" extra.
 */
@ContentView(R.layout.activity_auto_fragment)
public class AutoFragmentActivity extends BaseActivity {

    @Override
    protected void initViews() {
        super.initViews();
        String cls = getIntent().getStringExtra("cls");
        // Skipped when the container already holds a fragment, such as one the fragment manager
        // restored, so only one copy is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) == null) {
            try {
                Fragment fragment = (Fragment) Class.forName(cls).newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }
}
