/*
 * Signs in, opens the main screen and switches its bottom tabs by button clicks and by showTab,
 * using shown to find the visible fragment. Switching hides the other fragments instead of
 * replacing them, so the home fragment object survives round trips. A pause and resume fetches the
 * driver from the server again.
 */
package com.telrovik.android.activity;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.dg.R;
import com.telrovik.android.fragment.MainFragment;
import com.telrovik.android.fragment.MyFragment;
import com.telrovik.android.fragment.OrderTabFragment;
import com.telrovik.android.fragment.TrainFragment;
import com.telrovik.android.session.UserSession;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The bottom tabs switch four kept fragments; each resume reloads the driver. */
public class MainActivityTest extends AppTestCase {

    /**
     * Returns the first fragment in the tab container that is added and not hidden, or null if
     * there is none. Both instanceof and == then fail, so waitFor keeps waiting.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.rl_fragment_container) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchAndKeepTheirFragmentsAndResumeReloadsTheDriver() throws Exception {
        signIn();
        ActivityController<MainActivity> controller = launch(MainActivity.class);
        MainActivity main = controller.get();
        // Waits because the first tab appears only after the main looper has run.
        waitFor("the home tab", () -> shown(main) instanceof MainFragment);
        Fragment home = shown(main);

        main.findViewById(R.id.btn_2).performClick();
        waitFor("the training tab", () -> shown(main) instanceof TrainFragment);
        // Home is hidden, not removed, which is what lets the same object come back later.
        assertTrue(home.isHidden());
        // The selected tab's label turns default_green.
        assertEquals(main.getResources().getColor(R.color.default_green), ((TextView) main.findViewById(R.id.tv_2)).getCurrentTextColor());
        main.findViewById(R.id.btn_3).performClick();
        waitFor("the orders tab", () -> shown(main) instanceof OrderTabFragment);
        main.findViewById(R.id.btn_4).performClick();
        waitFor("the me tab", () -> shown(main) instanceof MyFragment);
        main.findViewById(R.id.btn_1).performClick();
        waitFor("the home tab again", () -> shown(main) == home);
        assertFalse(home.isHidden());

        // The name changes only on the server, so seeing it in the session after pause and resume
        // shows that resume loads the driver again.
        server.driver("13800000001").put("realname", "王二");
        controller.pause().resume();
        waitFor("the driver reloaded", () -> "王二".equals(UserSession.getCurrentUser().realname));
        // Reloading keeps the current tab and its fragment.
        assertSame(home, shown(main));
    }

    @Test
    public void showTabShowsTheChosenTab() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        waitFor("the home tab", () -> shown(main) instanceof MainFragment);
        Fragment home = shown(main);
        main.findViewById(R.id.btn_2).performClick();
        waitFor("the training tab", () -> shown(main) instanceof TrainFragment);
        // showTab takes zero-based indices: 0 is home and 2 is orders, while the buttons are
        // numbered btn_1 to btn_4.
        main.showTab(0);
        waitFor("the home tab again", () -> shown(main) == home);
        main.showTab(2);
        waitFor("the orders tab", () -> shown(main) instanceof OrderTabFragment);
    }
}
