/*
 * Singleton view manager that maps numeric ids to the concrete frames, surfaces and drawing
 * boards, through its factory overrides of ViewMgrBase. Callers post a message id plus string
 * arguments through SendMessageToViewMgr, which lands on the base class's handler. Handler slot 0
 * marks every frame for destruction. Any id without a case in a Create method gives null.
 */
package com.pribevan.mars.view;

import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.core.view.SurfaceViewBase;
import com.pribevan.mars.core.view.ViewMgrBase;
import com.pribevan.mars.view.bord.Test1DrawingBoard;
import com.pribevan.mars.view.bord.Test2DrawingBoard;
import com.pribevan.mars.view.frame.DemoVoiceRecord;
import com.pribevan.mars.view.frame.TestWebFraneView;
import com.pribevan.mars.view.frame.UJWebBillingFrameView;
import com.pribevan.mars.view.frame.login.BindFacebookFrameView;
import com.pribevan.mars.view.frame.login.BindMailFrameView;
import com.pribevan.mars.view.frame.login.ChangeAccountFrameView;
import com.pribevan.mars.view.frame.login.ClearInfoAlertFrameView;
import com.pribevan.mars.view.frame.login.CreateMailAccountFrameView;
import com.pribevan.mars.view.frame.login.ForgotMailAccountFrameView;
import com.pribevan.mars.view.frame.login.ForgotMailAccountWebView;
import com.pribevan.mars.view.frame.login.InputFrameView;
import com.pribevan.mars.view.frame.login.LoginMailAccountFrameView;
import com.pribevan.mars.view.frame.login.MainFrameView;
import com.pribevan.mars.view.frame.login.ModifyMailAccountFrameView;
import com.pribevan.mars.view.frame.login.ModifyQuickAccountFrameView;
import com.pribevan.mars.view.frame.login.QuickFrameView;
import com.pribevan.mars.view.frame.login.ReadmeFrameView;
import com.pribevan.mars.view.frame.login.SuccessFrameView;
import com.pribevan.mars.view.surface.TopSurfaceView;

public class ViewMgr extends ViewMgrBase
{
	private static ViewMgr _instance = null;

	public static ViewMgr Instance()
	{
		if (_instance == null)
		{
			_instance = new ViewMgr();
		}
		return _instance;
	}

	public ViewMgr()
	{
		// 0 : close all frames
		_msgProcessers[0] = new MessageProcesser()
		{
			public void DoProcess(MsgBody msg)
			{
				MarkAllFramesDestry();
			}
		};
	}

	public void SendMessageToViewMgr(int msgID, String[] args)
	{
		// obtainMessage puts msgID in the message's what field and the MsgBody in obj, and
		// sendToTarget queues it. The processor for msgID therefore runs later on the handler's
		// looper, not inside this call.
		GetHandler().obtainMessage(msgID, new MsgBody(args)).sendToTarget();
	}

	@Override
	public FrameViewBase CreateFrame(int frameID, Object[] args)
	{
		// Each frame id maps to one class, and args goes to every constructor except those for ids
		// 1 and 117, which take none. Ids with no case, such as 2 or 106, give null.
		switch (frameID)
		{
		case 1:		return new TestWebFraneView();
		case 4:		return new UJWebBillingFrameView(args);
		case 101:	return new CreateMailAccountFrameView(args);
		case 102:	return new LoginMailAccountFrameView(args);
		case 103:	return new ForgotMailAccountFrameView(args);
		case 104:	return new ForgotMailAccountWebView(args);
		case 105:	return new ModifyMailAccountFrameView(args);
		case 108:	return new ClearInfoAlertFrameView(args);
		case 109:	return new MainFrameView(args);
		case 110:	return new SuccessFrameView(args);
		case 111:	return new QuickFrameView(args);
		case 112:	return new BindFacebookFrameView(args);
		case 114:	return new InputFrameView(args);
		case 115:	return new ReadmeFrameView(args);
		case 116:	return new ChangeAccountFrameView(args);
		case 117:	return new DemoVoiceRecord();
		case 119:	return new ModifyQuickAccountFrameView(args);
		case 1121:	return new BindMailFrameView(args);
		}
		return null;
	}

	@Override
	public SurfaceViewBase CreateSurface(int surfaceID)
	{
		// Only surface id 1 exists; any other id gives null.
		return surfaceID == 1 ? new TopSurfaceView() : null;
	}

	@Override
	public DrawingBordBase CreateDrawingBord(int boardID)
	{
		// Boards 1 and 2 are the only ones; any other id gives null.
		switch (boardID)
		{
		case 1:		return new Test1DrawingBoard();
		case 2:		return new Test2DrawingBoard();
		}
		return null;
	}
}
