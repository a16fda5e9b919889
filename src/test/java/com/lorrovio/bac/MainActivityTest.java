/*
 * Exercises MainActivity under Robolectric while a PlantServer process runs. A scan is simulated
 * by answering the scanner Intent the activity starts for result, and the serial number is picked
 * from the popup list. Start, next, back, completed and logout are then clicked as a user would.
 * Checks read toasts, views, SaveData, the VideoView's URI and the lines PlantServer prints, which
 * StandIn.printed returns. Background requests are awaited with StandIn.await, which idles the
 * main looper so their reply handling runs.
 */
package com.lorrovio.bac;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @ClassRule
    public static StandIn server = new StandIn();

    /** Logged in as LoginActivity leaves it, with no task left over from another test. */
    @Before
    public void openMainScreen() throws Exception {
        // Static fields outlive both the activity and the test, so they are zeroed by hand.
        MainActivity.videoIndex = 0;
        MainActivity.taskNumber = 0;
        MainActivity.startlog = 0;
        // Saved before the activity is built, because opensShowingTheSavedUsername expects the
        // name to be shown straight after setup.
        Context c = RuntimeEnvironment.getApplication();
        SaveData.saveData("ipadd", "http://127.0.0.1", c);
        SaveData.saveData("username", "ravi", c);
        SaveData.saveData("userid", "7", c);
        SaveData.saveData("userscan", "U7", c);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains what the server has printed so far, so later calls return only lines this test
        // causes.
        StandIn.printed();
    }

    @After
    public void stopTimer() {
        // The null check covers tests in which no timer was ever set.
        if (activity.timer != null) activity.timer.cancel();
    }

    TextView text(int id) {
        return activity.findViewById(id);
    }

    void scanResult(int resultCode, String contents) throws Exception {
        // Clicking the QR button starts the scanner for result. Its Intent is taken off the queue
        // and answered with SCAN_RESULT, as a scanner app would answer it.
        activity.findViewById(R.id.qrc).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        ShadowToast.reset();
        shadowOf(activity).receiveResult(scan, resultCode, result);
        // With contents null, as for a cancelled scan, the condition is true at once, since no
        // toast is expected; otherwise the wait lasts until a toast appears.
        StandIn.await(() -> contents == null || ShadowToast.getLatestToast() != null);
    }

    PopupWindow popup() {
        // Popups are tracked on the application, and the most recently shown one is returned.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    void pickSerial(int position) {
        ListView list = popup().getContentView().findViewById(R.id.list);
        // getChildAt counts only rows laid out on screen, so the position must be visible.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    void startTask() throws Exception {
        scanResult(Activity.RESULT_OK, "M1");
        pickSerial(0);
        activity.findViewById(R.id.start).performClick();
        // The time text is empty until the timer starts, so any text here means the start has gone
        // through on the activity's side.
        StandIn.await(() -> text(R.id.time).length() > 0);
    }

    String playing() {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString();
    }

    @Test
    public void opensShowingTheSavedUsername() {
        assertEquals("ravi", text(R.id.users).getText().toString());
    }

    @Test
    public void scanFetchesTheMachinesVideosAndSerialNumbers() throws Exception {
        activity.findViewById(R.id.qrc).performClick();
        Intent scan = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The scanner Intent must carry this prompt, ask for camera 1 and turn the beep off.
        assertEquals("Scan a qrcode For Select Machine", scan.getStringExtra("PROMPT_MESSAGE"));
        assertEquals(1, scan.getIntExtra("SCAN_CAMERA_ID", -1));
        assertFalse(scan.getBooleanExtra("BEEP_ENABLED", true));

        scanResult(Activity.RESULT_OK, "M1");
        assertEquals("Video Fetched Successfull", ShadowToast.getTextOfLatestToast());
        // The scanned code is saved as "machinescan", the key LoginActivity sends as "xc".
        assertEquals("M1", SaveData.getData("machinescan", activity));
        ListView list = popup().getContentView().findViewById(R.id.list);
        assertTrue(popup().isShowing());
        assertEquals(2, list.getCount());
        assertEquals("SN200", list.getItemAtPosition(1));
    }

    @Test
    public void scanOfAnUnknownMachineCancelOrNoScan() throws Exception {
        scanResult(Activity.RESULT_OK, "M9");
        // An unknown machine gets the same toast as a failed login.
        assertEquals("Invalid Credentials try again", ShadowToast.getTextOfLatestToast());

        scanResult(Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());

        // Any request code with RESULT_OK but no data Intent counts as an empty scan.
        activity.startActivityForResult(new Intent(), 7);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Nothing scanned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingASerialNumberShowsItAndClosesThePopup() throws Exception {
        scanResult(Activity.RESULT_OK, "M1");
        pickSerial(1);
        assertEquals("Sno:SN200", text(R.id.serial).getText().toString());
        assertFalse(popup().isShowing());

        // The list is scrolled to its end and the looper idled so the ListView lays out those
        // rows. The last child on screen then sits at getLastVisiblePosition.
        scanResult(Activity.RESULT_OK, "M3"); // more serial numbers than the popup shows
        ListView list = popup().getContentView().findViewById(R.id.list);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        int last = list.getLastVisiblePosition();
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), last, last);
        assertEquals("Sno:" + list.getItemAtPosition(last), text(R.id.serial).getText().toString());
        assertFalse(popup().isShowing());

        scanResult(Activity.RESULT_OK, "M1");
        // The popup's own close button also hides it.
        popup().getContentView().findViewById(R.id.btn_close_popup).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void startNeedsAMachineAndASerialNumber() throws Exception {
        activity.findViewById(R.id.start).performClick();
        assertEquals("Please Scan QRcode of Machine", ShadowToast.getTextOfLatestToast());

        scanResult(Activity.RESULT_OK, "M1");
        activity.findViewById(R.id.start).performClick();
        assertEquals("Please enter serial number of Machine", ShadowToast.getTextOfLatestToast());

        // Logout goes through here because no task was started.
        activity.findViewById(R.id.logout).performClick();
        assertEquals("Logout succesfull", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startPlaysTheFirstVideoAndTimesTheTask() throws Exception {
        startTask();
        assertEquals("Task Started", ShadowToast.getTextOfLatestToast());
        assertEquals("#1", text(R.id.task).getText().toString());
        // The expected URL joins the saved address, a fixed folder, the machine code, the user's
        // code "U7" and the file name. It has no port, unlike the login request on 7878.
        assertEquals("http://127.0.0.1/bakgiam/M1/U7/fit.mp4", playing());
        // Shows the start request reached the server with the userid, the machine and the first
        // serial number.
        assertThat(StandIn.printed(), containsString("task started: user 7 machine M1 serial SN100"));
        assertEquals(View.VISIBLE, text(R.id.time).getVisibility());
        assertTrue(text(R.id.time).getText().toString().matches("Timer:\\d+"));
    }

    @Test
    public void nextAndBackStepThroughTheVideos() throws Exception {
        scanResult(Activity.RESULT_OK, "M2"); // then M1: only M1's videos are stepped through
        startTask();
        activity.findViewById(R.id.back).performClick();
        // On the first video there is nothing before it.
        assertEquals("No video Found", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.next).performClick();
        assertEquals("#2", text(R.id.task).getText().toString());
        assertEquals("http://127.0.0.1/bakgiam/M1/U7/bolt.mp4", playing());

        activity.findViewById(R.id.next).performClick();
        // After the last of M1's two videos, only the completed button is left to go on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.completed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void completingClosesTheTaskOnTheServer() throws Exception {
        startTask();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.completed).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Task Completed"));

        assertTrue(ShadowToast.getTextOfLatestToast().matches("Task Completed Sucessfully in \\d+ seconds"));
        // (?s) lets .* cross line breaks, since printed() also returns the earlier "task started"
        // line.
        assertTrue(StandIn.printed().matches("(?s).*task ended: user 7 machine M1 serial SN100 from .* to .*, \\d+ s.*"));
        assertEquals(View.GONE, activity.findViewById(R.id.completed).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        // The timer reads 0 again once the task is closed.
        assertEquals("Timer:0", text(R.id.time).getText().toString());
    }

    @Test
    public void aStartTheServerMissesIsShownAndTheTaskCanStillBeCompleted() throws Exception {
        startTask();
        // recreate gives a new MainActivity, but the task started before it is still open on the
        // server under user 7, machine M1 and serial SN100.
        activity = controller.recreate().get(); // the screen turns during the task
        scanResult(Activity.RESULT_OK, "M1");
        // Position 0 picks SN100 again, so the later end request matches the task opened by
        // startTask.
        pickSerial(0);
        // Pointing base at an address with no listener makes the next start request fail.
        activity.base = "http://127.0.0.2"; // no server there
        activity.findViewById(R.id.start).performClick();
        StandIn.await(() -> !"Task Started".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Server not reachable", ShadowToast.getTextOfLatestToast());

        activity.base = "http://127.0.0.1";
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        // Completes the task opened before the recreation, which PlantServer still holds.
        activity.findViewById(R.id.completed).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Task Completed"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Task Completed"));
    }

    @Test
    public void logoutIsRefusedDuringATaskAndElseClearsTheUser() throws Exception {
        startTask();
        activity.findViewById(R.id.logout).performClick();
        // While a task runs, logout is refused and the user's data stays saved.
        assertEquals("Try after Finish the Task", ShadowToast.getTextOfLatestToast());
        assertEquals("7", SaveData.getData("userid", activity));

        // Clearing startlog alone lets logout through, so the refusal rests on this static and not
        // on the server.
        MainActivity.startlog = 0;
        activity.findViewById(R.id.logout).performClick();
        assertEquals("Logout succesfull", ShadowToast.getTextOfLatestToast());
        // Each key reads "0" again, the value SaveData gives for a missing key.
        assertEquals("0", SaveData.getData("userid", activity));
        assertEquals("0", SaveData.getData("username", activity));
        assertEquals("0", SaveData.getData("userscan", activity));
        assertEquals("0", SaveData.getData("machinescan", activity));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyLeavesTheScreenAsItIs() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serialNumberDialogSetsOrClearsTheNumber() throws Exception {
        scanResult(Activity.RESULT_OK, "M1");
        // Called directly rather than from a click; the dialog's view is a single EditText.
        activity.alertdialogue();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("SN100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before serialnumber is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SN100", activity.serialnumber);

        activity.alertdialogue();
        // The negative button clears the number, so start is refused again below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.start).performClick();
        assertEquals("Please enter serial number of Machine", ShadowToast.getTextOfLatestToast());
    }
}
