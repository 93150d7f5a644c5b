/*
 * Starts MainActivity under Robolectric without AppDriver, then checks the demo dialog and the
 * quit dialog. Start builds and sets up the activity, then idles the main looper. That way posted
 * work such as showing the dialog has run before the checks read ShadowDialog.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Resource entry names of the buttons the demo frame must contain, each with a click listener.
     * Their ids are looked up by name at run time.
     */
    private static final String[] BUTTONS = {"RecordAuto", "RecordStart", "RecordStop", "DownloadAndPlay", "Close",
            "Cancel", "VolumeGetLabel", "VolumeSetLabel", "VolumeMaxGetLabel", "AdjustVolumeShowUI"};

    private MainActivity Start()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void StartShowsTheDemoFrameWithItsButtons()
    {
        MainActivity activity = Start();
        Dialog demo = ShadowDialog.getLatestDialog();
        assertTrue(demo.isShowing());
        for (String name : BUTTONS)
        {
            // getIdentifier returns 0 for an unknown name. findViewById then gives null, and
            // assertNotNull reports which button is missing.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            Button button = demo.findViewById(id);
            assertNotNull(name, button);
            assertTrue(name, button.hasOnClickListeners());
        }
        // VolumeText must be an editable field, not just a label.
        assertTrue(demo.findViewById(activity.getResources().getIdentifier("VolumeText", "id", activity.getPackageName())) instanceof EditText);
    }

    @Test
    public void BackPressShowsTheQuitDialog()
    {
        MainActivity activity = Start();
        // A back press must show an AlertDialog whose message is the quit prompt compared below.
        activity.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals("確定要離開 ?", shadowOf(quit).getMessage().toString());
    }
}
