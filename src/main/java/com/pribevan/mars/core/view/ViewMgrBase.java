/*
 * Manages frames, each shown inside its own full-screen translucent Dialog, plus surfaces that
 * host drawing boards. SwitchFrame posts to the UI thread and, under the plugin lock, flags
 * existing frames to hide or destroy. It then hides the flagged dialogs, destroys and unregisters
 * the destroy-flagged frames, and creates and registers the new frame. _registerFrame and
 * _registerAlertDialog are keyed by frame id and are filled and emptied together. AddBordToSurface
 * creates a surface the first time its id is used and records which surface owns each board, so
 * board messages can be routed. Messages sent to the manager's own Handler are dispatched by their
 * what value into _msgProcessers.
 */
package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.PluginBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ViewMgrBase
{
	private Map<Integer, FrameViewBase> _registerFrame = null;  // 所有的Frame清单
    private Map<Integer, Dialog> _registerAlertDialog = null;
    /**
     * Scratch list of frame ids to destroy. Ids are collected first and removed after iterating,
     * because removing from _registerFrame mid-iteration would throw
     * ConcurrentModificationException.
     */
    private List<Integer> _destroy = null;
    private static boolean showdialog = false;
    
    /**
     * Id of the most recently registered frame, read by GetCurrentFrame.
     */
    private int _currentFrameID = ViewDefineBase.FRAME_NONE_CURRENT;

    // All surfaces
    private Map<Integer, SurfaceViewBase> _registerSerface = null;
    // Bord in this surface
    private Map<Integer, Integer> _registerBord = null;
    
    /**
	 * 处理消息的接口
	 */
	public interface MessageProcesser
	{
		/**
		 * 进行消息的处理
		 * msg 消息体内容
		 */
		public void DoProcess(MsgBody msg);
	}
	
	/**
	 * Placeholder processer that only prints. The constructor fills every slot with it, and
	 * subclasses replace the slots they handle.
	 */
	protected MessageProcesser _default = new MessageProcesser()
	{
		public void DoProcess(MsgBody obj)
		{
			System.out.println("!!!None process message");
		}
	};

	public abstract FrameViewBase CreateFrame(int frameID, Object[] args);
	public abstract SurfaceViewBase CreateSurface(int surfaceID);
	public abstract DrawingBordBase CreateDrawingBord(int boardID);
	
	public Handler GetHandler()
	{
		return _handler;
	}
	
	public FrameViewBase CreateFrame(int frameID)
	{
		return CreateFrame(frameID, null);
	}
	
	/**
	 * hide false and destroy true: every unprotected frame is destroyed before the new one is
	 * created.
	 */
	public void SwitchFrame(int frameID)
	{
		SwitchFrame(frameID, false, true, null);
	}
	
	/**
	 * hide true and destroy false: existing frames are hidden and kept.
	 */
	public void SwitchFrame(int frameID, boolean hide)
	{
		SwitchFrame(frameID, hide, false, null);
	}
	
	/**
	 * Returns immediately; the switch runs later on the UI thread, so the new frame is not
	 * registered yet when this returns.
	 */
	public void SwitchFrame(final int frameID, final boolean hide, final boolean destroy, final Object[] args)
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	// Serializes the switch with any other code that synchronizes on the
                    	// plugin's lock object.
                    	synchronized (PluginBase.Instance().GetSyncLock())
                        {
                    	    DoSwitchFrame(frameID, hide, destroy, args);
                        }
                    }
                });
	}
	
	/**
	 * If the target frame already exists, it is only made visible, and no other frame is hidden or
	 * destroyed.
	 */
	private void DoSwitchFrame(int frameID, boolean hide, boolean destroy, Object[] args)
	{
		FrameViewBase rFrame = null;
		if (IsExistFrame(frameID))
		{
			// 已经是同一个, frame了, 不允许重复操作
			UjLog.LogErr("!!!!! Frame is exist");
			rFrame = _registerFrame.get(frameID);
			rFrame.Visible();
			return;
		}

		if (_registerFrame.size() > 0)
		{
           for (Map.Entry<Integer, FrameViewBase> entry : _registerFrame.entrySet())
           {
                if (entry != null)
                {
                	FrameViewBase frame = entry.getValue();

                	if (frame != null)
                	{
                		// A frame is flagged for destroy only when destroy is true and the frame
                		// is not protected; otherwise hide decides. For example, with destroy=true
                		// and hide=false, a protected frame gets neither flag.
                		if (!frame.IsProtected() & destroy)
                			frame.SetFlagDestroy();
                		else
                		{
                			if (hide)
                				frame.SetFlagHide();
                		}
                	}
                }
                else
                {
                	System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                } 
           }
		}

		// An exception from hiding, destroying or creating is printed and swallowed, so the new
		// frame may be left unregistered.
		try
		{
			// 标记为隐藏的，就先隐藏, 然后处理destry
    		HideFrames();
    		DestroyFrames();
    		// If the subclass returns null, nothing is registered and no dialog is shown.
    		FrameViewBase cframe = CreateFrame(frameID, args);
    		
    		if (cframe != null)
    		{
	    		RegisterFrame(frameID, cframe);
    		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Flags every unprotected frame for destroy, then runs the same hide and destroy steps as a
	 * switch. Finally it starts a DoSystemGC task through execute, whether or not any frames
	 * existed.
	 */
	protected void MarkAllFramesDestry()
	{
		if (_registerFrame.size() > 0)
		{
           for (Map.Entry<Integer, FrameViewBase> entry : _registerFrame.entrySet())
           {
                if (entry != null)
                {
                	FrameViewBase frame = entry.getValue();

                	if (frame != null)
                	{
                		if (!frame.IsProtected())
                			frame.SetFlagDestroy();
                	}
                }
                else
                {
                	System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                }
           }
           
           try
   		   {
	    		HideFrames();
	    		DestroyFrames();
   		   }
   		   catch (Exception e)
   		   {
   			   e.printStackTrace();
   		   }
		}
		
	    new DoSystemGC().execute();
	}

	/**
	 * Works in two passes. The first collects ids whose frame is flagged for destroy, and the
	 * second calls Destroy on each frame and drops both its map entries.
	 */
	private void DestroyFrames()
	{
		Iterator<Map.Entry<Integer, FrameViewBase>> it = _registerFrame.entrySet().iterator();
		if (_registerFrame.size()> 0)
		{
			if (_destroy.size() > 0)
			{
				_destroy.clear();
			}
		    
		    while (it.hasNext())
		    {
		    	Map.Entry<Integer, FrameViewBase> entry = it.next();
		    	if (entry != null)
		    	{
				    FrameViewBase frame = entry.getValue();
	                
				    if (frame != null)
				    {
				    	if (frame.IsDestroy())
				    	    _destroy.add(entry.getKey());
				    }
		    	} 
		    	else
				{
		    		System.out.println("!!!Destroy frame error, _registerFrame has null data.");
				}

		    }
		    
		    if (_destroy.size() > 0)
		    {
		    	for(int index=0; index<_destroy.size(); index++)
		    	{  
		    		int id = _destroy.get(index).intValue();
		    		FrameViewBase frame = _registerFrame.get(id);
		    		if (frame != null)
		    		{
		    			// Destroy is called while the frame is still registered; the frame is
		    			// unregistered just after.
		    			frame.Destroy();
		    		}

		    		UnregisterFrame(id);  
		    	}  
		    	
		    	_destroy.clear();
		    }
		}
	}
	
	/**
	 * Hides, without dismissing, the dialog of each frame flagged for hide or destroy. It looks up
	 * the dialog under the same key as the frame.
	 */
	private void HideFrames()
	{
		Iterator<Map.Entry<Integer, FrameViewBase>> it = _registerFrame.entrySet().iterator();
		if (_registerFrame.size()> 0)
		{
		    while (it.hasNext())
		    {
		    	Map.Entry<Integer, FrameViewBase> entry = it.next();
		    	if (entry != null)
		    	{
		    		FrameViewBase frame = entry.getValue();
		    		Dialog dialog = null;
		    		if (frame != null && (frame.IsHide() || frame.IsDestroy()))
		    		{
		    			dialog = _registerAlertDialog.get(entry.getKey());
		    			// Dialog.hide keeps the dialog alive, so ShowFrame can show it again later
		    			// and the dismiss listener that calls Destroy does not fire.
		    			dialog.hide();
		    		}
		    	} 
		    	else
				{
		    		System.out.println("!!!Destroy frame error, _registerFrame has null data.");
				}
		    }
		}
	}
	
	/**
	 * Expects frameID to be registered, because the dialog from the map is used without a check.
	 */
	public void HideFrame(int frameID)
	{
		Dialog dialog = _registerAlertDialog.get(frameID);
	    dialog.hide();
	}
	
	public void ShowFrame(int frameID)
	{
		Dialog dialog = _registerAlertDialog.get(frameID);
	    dialog.show();
	}

	/**
	 * A null frame is ignored. The dialog is shown before the frame goes into the maps, and
	 * _currentFrameID moves to this frame.
	 */
	protected void RegisterFrame(int frameID, final FrameViewBase frame)
	{
        if (frame != null)
        {
            Dialog dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); //得到加载view的dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(frame.GetView());
            // Stops the back key from cancelling the dialog, so frames leave only through code.
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 使Frame背景透明
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 去除遮黑
            
            // frame.Visible runs each time the dialog is shown, including re-shows through
            // ShowFrame.
            dialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                	frame.Visible();
                }
            });

        	// Only a dismiss destroys the frame; hide leaves it alive.
        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
				@Override
				public void onDismiss(DialogInterface arg0)
				{
					frame.Destroy();
					System.out.println("Dialog OnDismissListener");
				}
			});
        	
            dialog.show();
            _currentFrameID = frameID;
            _registerAlertDialog.put(frameID, dialog);
            _registerFrame.put(frameID, frame); // 添加到清单中
        }
	}

	/**
	 * Forgets the frame and its dialog without dismissing or destroying either.
	 */
	public void UnregisterFrame(int frameID)
	{
		_registerFrame.remove(frameID); // 从清单中移除
		_registerAlertDialog.remove(frameID);
	}

	public boolean IsExistFrame(int frameID)
	{
		return _registerFrame.containsKey(frameID);
	}
	
	/**
	 * 发送消息到指定的Frame中
	 * frameID : Frame号码
	 * msgID : 消息标识号
	 * args : 附加信息
	 */
	public void SendMessageToFrame(int frameID, int msgID, String[] args)
	{
		// Drops the message silently if the frame is unknown, null, or has no Handler.
		if (IsExistFrame(frameID))
		{
			FrameViewBase frame = _registerFrame.get(frameID);
			if (frame != null)
			{
				Handler handler = frame.GetHandler();
				if (handler != null)
				{
					MsgBody msg = new MsgBody(args);
					handler.obtainMessage(msgID, msg).sendToTarget();
				}
			}
		}
	}

	/**
	 * 添加Bord到surface上
	 * boardID : 画板号码
	 * surfaceID : 画面号码
	 */
	public void AddBordToSurface(int boardID, int surfaceID)
	{
		// Looks up the surface, or creates and registers it on first use. It then creates the
		// board only if the board id is not yet registered on any surface.
		SurfaceViewBase surfaceView = null;
		
		if (_registerSerface.containsKey(surfaceID))
		{
			surfaceView = _registerSerface.get(surfaceID);
		}
		else
		{
			// A null surface from the subclass is not registered and ends the call with an error
			// log.
			surfaceView = CreateSurface(surfaceID);
			if (surfaceView != null)
			    RegisterSurface(surfaceID, surfaceView);
		}
		
		if (surfaceView == null)
		{
			UjLog.LogErr("!!! Surface ID[" + surfaceID + "] is null.");
			return;
		}
		
		if (!_registerBord.containsKey(boardID))
		{
		    DrawingBordBase bord = CreateDrawingBord(boardID);
		    // Adding the board also unpauses that surface's update and draw threads.
		    surfaceView.addBordToSyncQueue(boardID, bord);
		    RegisterBord(boardID, surfaceID);
		}
	}

	/**
	 * 注册一个surface
	 * surfaceID : 画面号码
	 * surfaceView :SurfaceViewBase对象
	 */
	public void RegisterSurface(int surfaceID, SurfaceViewBase surfaceView)
	{
		// Records the surface before adding it to the main layout.
		_registerSerface.put(surfaceID, surfaceView);
		
		// add to main layout
		MarsMain.Instance().MainLayout().addView(surfaceView);
	}
	
	/**
	 * 移除Surface
	 * surfaceID : 画面号码
	 */
	public void UnreqisterSurface(int surfaceID)
	{
		// Only forgets the mapping; the view stays in the layout.
		_registerSerface.remove(surfaceID);
	}

	/**
	 * 注册一个Bord
	 * boardID : 画板号码
	 * surfaceID : 画面号码
	 */
	public void RegisterBord(int boardID, int surfaceID)
	{
		_registerBord.put(boardID, surfaceID);
	}
	
	/**
	 * 移除一个Bord
	 * boardID : 画板号码
	 */
	public void UnregisterBord(int boardID)
	{
	    _registerBord.remove(boardID);
	}
	
	/**
	 * 发送一个消息给DrawingBordBase
	 * boardID : 画板号码
	 * msgID : 消息标识号
	 * args : 附加信息
	 */
	public void SendMessageToBoard(int boardID, int msgID, String[] args)
	{
		// An unregistered boardID yields a null Integer, and unboxing it throws
		// NullPointerException.
		int surfaceID = _registerBord.get(boardID);
		SurfaceViewBase surface = _registerSerface.get(surfaceID);
		
		surface.SendMessageToBoard(boardID, msgID, args);
	}
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * manager. MyHandler holds the manager through a WeakReference, so pending messages do not
	 * keep it alive.
	 */
	private final MyHandler _handler = new MyHandler(this);
	protected MessageProcesser[] _msgProcessers;
	private static class MyHandler extends Handler
	{
		private final WeakReference<ViewMgrBase> mViewMgr;
		public MyHandler(ViewMgrBase obj)
		{
			mViewMgr = new WeakReference<ViewMgrBase>(obj);
		}
		
		/**
		 * 消息处理的函数
		 */
		public void handleMessage(Message msg)
		{
			ViewMgrBase obj = mViewMgr.get();
			if (obj != null)
			{
				MsgBody arrayMsg = (MsgBody)msg.obj;
				// msg.what must be in 0..FRAME_PROCESSER_MAX-1, and msg.obj must be a MsgBody (or
				// null); otherwise this throws.
				obj._msgProcessers[msg.what].DoProcess(arrayMsg);
			}
		}
	}

	public ViewMgrBase()
	{
    	_registerFrame = new HashMap<Integer, FrameViewBase>();
    	_registerAlertDialog = new HashMap<Integer, Dialog>();
    	_destroy = new ArrayList<Integer>();

    	_registerSerface = new HashMap<Integer, SurfaceViewBase>();
        _registerBord = new HashMap<Integer, Integer>();
        
		// Every slot starts as _default, so an unhandled code in range prints instead of failing
		// on a null processer.
		_msgProcessers = new MessageProcesser[ViewDefineBase.FRAME_PROCESSER_MAX];

		for (int index = 0; index< ViewDefineBase.FRAME_PROCESSER_MAX; index++)
			_msgProcessers[index] = _default;
	}
	
	public Dialog GetFrameById(int frameID)
	{
		return _registerAlertDialog.get(frameID);
	}
	
	/**
	 * Returns the dialog of the last registered frame, or null when no dialog is stored under that
	 * id.
	 */
	public Dialog GetCurrentFrame()
	{
		return _registerAlertDialog.get(_currentFrameID);
	}
}
