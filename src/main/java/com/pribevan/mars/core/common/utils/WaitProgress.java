/*
 * Shows or hides one shared ProgressDialog, built with MarsMain's context and UjTools' style. Show
 * and dismiss both run on the UI thread of MarsMain's activity. Each run re-applies the spinner
 * settings and the current message, so SetProgressMessage affects the next ShowProgress.
 */
package com.pribevan.mars.core.common.utils;

import android.app.ProgressDialog;

import com.pribevan.mars.core.MarsMain;

public class WaitProgress
{
    static private WaitProgress _instance = null;
    static private ProgressDialog _connectionProgress = null;

    /**
     * Default text until SetProgressMessage replaces it.
     */
    static private String _progressMessage = "Now Loading...";

    WaitProgress()
    {

    }

    static public WaitProgress Instance()
    {
        if (_instance == null)
        {
            _instance = new WaitProgress();
        }
        // The dialog is built once, so it keeps the context it was first given.
        if (_connectionProgress == null)
        {
            int dialogStyle = UjTools.GetProgressStyle();
            _connectionProgress = new ProgressDialog(MarsMain.Instance().GetContext(),dialogStyle);
        }
        return _instance;
    }

    ProgressDialog ConnetionProgress()
    {
        // The back key and outside touches cannot cancel it, so only DismissProgress closes it.
        _connectionProgress.setCancelable(false);
        _connectionProgress.setCanceledOnTouchOutside(false);
        _connectionProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _connectionProgress.setMessage(_progressMessage);
        _connectionProgress.setProgress(0);
        _connectionProgress.setMax(100);
        return _connectionProgress;
    }

    public void SetProgressMessage(String msg)
    {
        _progressMessage = msg;
    }

    public void ShowProgress()
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Runs later on the UI thread and reads _progressMessage at that time.
                WaitProgress.Instance().ConnetionProgress().show();
            }
        });
    }

    public void DismissProgress()
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                WaitProgress.Instance().ConnetionProgress().dismiss();
            }
        });
    }
}
