/*
 * Shows a non-cancelable alert with the application's name and icon and one or two buttons, and
 * reports the pressed button through an Event callback. Create captures its arguments and the
 * dialog style, then posts building and showing to the activity's UI thread. It can therefore be
 * called from any thread and may return before the dialog appears. Lollipop and later use the
 * support-library builder and older versions the framework builder, with the same setup in both
 * branches.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog
{
    /**
     * ConfirmOnly shows just a confirm button, so OnCancel is never called; ConfirmWithCancel adds
     * a cancel button.
     */
    public enum Type
    {
        ConfirmOnly,
        ConfirmWithCancel
    }

    /**
     * Holds no per-dialog state, so one shared instance serves every dialog.
     */
    private static UjAlertDialog _instance;

    public static UjAlertDialog Instance()
    {
        if (_instance == null)
        {
            _instance = new UjAlertDialog();
        }
        return _instance;
    }

    /**
     * Defaults to the two-button form.
     */
    public void Create(String msg, Event _event)
    {
        Create(msg, _event, Type.ConfirmWithCancel);
    }

    public void Create(String msg, final Event _event, Type type)
    {
        final String _msg = msg;
        final Type _type = type;
        // Read on the calling thread before posting, so the Runnable uses the style current at
        // call time.
        final int dialogStyle = UjTools.GetAlertDialogStyle();
        // runOnUiThread runs the Runnable at once if already on the UI thread, otherwise queues
        // it.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MarsMain.Instance().GetActivity(), dialogStyle);

                    if (_type == Type.ConfirmOnly)
                    {
                        // _event is first used only when the user presses a button, on the UI
                        // thread, so a null event fails then rather than here.
                        builder.setMessage(_msg)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        _event.OnConfirm();
                                    }
                                });
                    }
                    else if (_type == Type.ConfirmWithCancel)
                    {
                        builder.setMessage(_msg)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        _event.OnConfirm();
                                    }
                                })
                                .setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        _event.OnCancel();
                                    }
                                });
                    }
                    // With cancel disabled, back presses and outside touches do not close the
                    // dialog, so it closes only through its buttons, each of which calls the
                    // callback.
                    builder.setCancelable(false);

                    try
                    {
                        // The title is set before the icon lookup, so it stays even if the lookup
                        // throws.
                        builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));

                        // getApplicationIcon throws NameNotFoundException if the package is not
                        // found; the catch only prints it, skips the log line, and the dialog is
                        // still shown without an icon.
                        builder.setIcon(
                                MarsMain.Instance().GetContext().getPackageManager().
                                        getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                        // Logs the system's default activity icon, not the icon set above.
                        UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() +
                                " icon: " + MarsMain.Instance().GetContext().getPackageManager().
                                getDefaultActivityIcon().getCurrent().toString());
                    } catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                    builder.show();

                }
                else
                {

                    // Same setup as the branch above, using the framework builder for versions
                    // before Lollipop; a change to one branch needs the same change here.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MarsMain.Instance().GetActivity(), dialogStyle);

                    if (_type == Type.ConfirmOnly)
                    {
                        builder.setMessage(_msg)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        _event.OnConfirm();
                                    }
                                });
                    }
                    else if (_type == Type.ConfirmWithCancel)
                    {
                        builder.setMessage(_msg)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        _event.OnConfirm();
                                    }
                                })
                                .setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        _event.OnCancel();
                                    }
                                });
                    }
                    builder.setCancelable(false);

                    try
                    {
                        builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));

                        builder.setIcon(
                                MarsMain.Instance().GetContext().getPackageManager().
                                        getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                        UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() +
                                " icon: " + MarsMain.Instance().GetContext().getPackageManager().
                                getDefaultActivityIcon().getCurrent().toString());
                    } catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                    builder.show();
                }
            }
        });
    }

    /**
     * Called on the UI thread from the button listeners; at most one method fires per dialog.
     */
    public interface Event
    {
        void OnConfirm();

        void OnCancel();
    }
}
