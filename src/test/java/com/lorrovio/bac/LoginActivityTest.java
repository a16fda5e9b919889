/*
 * Runs LoginActivity under Robolectric while the StandIn class rule keeps a PlantServer process
 * running. Each test types the three fields, clicks login, then checks the toast, the saved values
 * and any started activity.
 */
package com.lorrovio.bac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    LoginActivity activity;

    @ClassRule
    public static StandIn server = new StandIn();

    @Before
    public void openLauncher() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void login(String ipadd, String username, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.ipadd)).setText(ipadd);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Cleared so that the wait below is not satisfied by a toast from an earlier login, such
        // as the first one in wrongPasswordOrNoServerIsRefused.
        ShadowToast.reset();
        activity.findViewById(R.id.login).performClick();
        // peek leaves the started Intent queued, so tests can still take it with
        // getNextStartedActivity. In the empty-field case the toast is shown inside the click
        // itself, so the wait ends at once.
        StandIn.await(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void emptyFieldIsRefusedAndSendsNothing() throws Exception {
        login("http://127.0.0.1", "ravi", "");
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        // "0" is what SaveData gives for a key never saved, so this shows the refused click saved
        // no address.
        assertEquals("0", SaveData.getData("ipadd", activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsSaveTheUserAndOpenMainScreen() throws Exception {
        login("http://127.0.0.1", "ravi", "ravi123");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", SaveData.getData("userid", activity));
        assertEquals("ravi", SaveData.getData("username", activity));
        assertEquals("U7", SaveData.getData("userscan", activity));
    }

    @Test
    public void wrongPasswordOrNoServerIsRefused() throws Exception {
        login("http://127.0.0.1", "ravi", "wrong");
        assertEquals("Invalid Credentials try again", ShadowToast.getTextOfLatestToast());
        // The new address is saved before the request is sent, and the failed request's text is
        // not JSON, hence this toast.
        login("http://127.0.0.2", "ravi", "ravi123"); // no server there
        assertEquals("Server not reachable", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("0", SaveData.getData("userid", activity));
    }
}
