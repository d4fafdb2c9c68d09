/*
 * The start run (README): the app as its users start it, from its launcher activity with its own
 * Application, in Robolectric, against the API server stand-in. It prints each screen it reaches.
 * Run with: mvn -B test -Dtest=AppStart (the name keeps it out of the test suite).
 */
package com.telrovik.android.stub;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.dg.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // the splash screen routes on by itself
        Activity screen = open(nextStarted(open(launcher)));
        while (true) {
            if (screen.findViewById(R.id.btn_next) != null) {
                click(screen.findViewById(R.id.btn_next));
            } else if (screen.findViewById(R.id.et_password) != null) {
                ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
                ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
                click(screen.findViewById(R.id.btn_ok));
            } else {
                break;
            }
            screen = open(nextStarted(screen));
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = start(cls, intent);
        waitFor("the screen to settle", () -> true);
        System.out.println("screen: " + cls.getSimpleName());
        return activity;
    }
}
