package com.pribevan.mars;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevan.mars.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: brings up the stand-in server, hands the stand-in billing service to bindService, runs MainActivity under Robolectric (the host) and prints the app log and the frame it shows.
 * Run by name: mvn -q test -Dtest=MarsLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class MarsLauncher
{
    @Test
    public void Start() throws Exception
    {
        // Sends android.util.Log output to stdout so the app log prints with the run.
        ShadowLog.stream = System.out;
        // The server listens on the port of MarsServiceURL, so the app's requests reach it. It
        // starts before the activity.
        StandInServer.Start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.MarsServiceURL)).getPort());
        // Registered before the activity is built, so a bind made during setup can find it.
        AppDriver.BindBilling();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Shown frame:");
        Print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
    }

    private void Print(View view, String indent)
    {
        // Only views with an id from the app package are printed. Their children are still walked.
        if (view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId()).equals("com.pribevan.mars"))
        {
            // TextViews also show their text in quotes.
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup)
        {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++)
            {
                // Each nesting level adds two spaces of indent.
                Print(((ViewGroup) view).getChildAt(index), indent + "  ");
            }
        }
    }
}
