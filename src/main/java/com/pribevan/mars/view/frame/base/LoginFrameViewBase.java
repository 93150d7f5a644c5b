/*
 * Base for login screens. It gives the frame's root view a back-key handler that asks for
 * confirmation before closing the login flow, and a touch handler that hides the soft keyboard.
 * Subclasses fill in DoAfterVisible, which DoVisible calls right after relabelling the layout for
 * the current language. The shared static DefaultEditorTextkeyListener is meant for text fields
 * and moves focus off them on back. DoDestroy and DoHide do nothing here, so subclasses override
 * them as needed.
 */
package com.pribevan.mars.view.frame.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.SwitchUILanguage;
import com.pribevan.mars.view.ViewMgr;

abstract public class LoginFrameViewBase extends FrameViewBase
{
	/**
	 * Root of the inflated layout, found by looking up a component with the same name as the
	 * layout; DoVisible passes it to the language switcher.
	 */
	FrameLayout RootView = null;
	abstract protected void DoAfterVisible();
		
	public LoginFrameViewBase(String layoutName)
	{
		super(layoutName);
		RootView = (FrameLayout) GetComponent(layoutName);
		_layoutName = layoutName;
		// The listener fields are instance initializers, which Java runs after super returns and
		// before this body, so both are non-null here. Subclass click-listener fields likewise
		// exist only once this constructor has returned, in time for the subclass constructor
		// body.
		SetOnKeyListener(_keyListener);
		SetOnTouchListener(_touchListener);
	}
	
	public boolean IsProtected()
	{
		return false;
	}
	
	protected void DoDestroy()
	{
		;
	}
	
	protected void DoHide()
	{
		;
	}
	
	/**
	 * Shared by edit fields. On back key down it moves focus to the window's root view and lets
	 * the event through by returning false. Every event that is not a key down, such as the
	 * matching key up, is consumed.
	 */
	public static OnKeyListener DefaultEditorTextkeyListener = new OnKeyListener()
	{		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean consume = false;
			UjLog.LogErr("Key down:" + keyCode);
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					v.getRootView().requestFocus();
				}
			}
			else
			{
				consume = true;
			}
			
			return consume;
		}
	};
	
	/**
	 * Returns false for key down so the event still propagates, and true for all other actions.
	 * Back key down closes nothing itself; it opens a dialog with the closeLoginFrame text, and
	 * only on confirm sends message 0 to the view manager and notifies the game.
	 */
	OnKeyListener _keyListener = new OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean consume = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					UjAlertDialog.Event _event = new UjAlertDialog.Event()
					{
						@Override
						public void OnConfirm()
						{
							ViewMgr.Instance().SendMessageToViewMgr(0, null);
							
							// Notify game to close login view
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, 
									new String[] {});
						}
						
						@Override
						public void OnCancel()
						{
						}
					};
					
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeLoginFrame"), _event);
				}
			}
			else
				consume = true;
			
			return consume;
		}
	};
	
	/**
	 * Any touch on the frame hides the keyboard; returning false leaves the touch unconsumed for
	 * other handlers.
	 */
	OnTouchListener _touchListener = new OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			HideSoftKeyboard(v);
			return false;
		}
	};
	
	String _layoutName;
	
	@Override
	protected void DoVisible()
	{
		SwitchUILanguage.Instance().LanguageSwitcher(RootView, UjTools.GetStringResource("Language"), _layoutName);
		DoAfterVisible();
	}
	
	/**
	 * Null listeners are ignored, leaving any earlier one in place.
	 */
	public void SetOnKeyListener(android.view.View.OnKeyListener keyListener)
	{
		if (keyListener != null)
			_view.setOnKeyListener(keyListener);
	}
	
	/**
	 * Hides the keyboard for the window holding the view, then gives the view focus so an edit
	 * field loses it.
	 */
	public void HideSoftKeyboard(View view)
	{ 
		InputMethodManager imm = (InputMethodManager)MarsMain.Instance().GetActivity().getSystemService( 
				Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		view.requestFocus();
	}
	
	public void SetOnTouchListener(android.view.View.OnTouchListener touchListener)
	{
		if (touchListener != null)
			_view.setOnTouchListener(touchListener);
	}
	
}
