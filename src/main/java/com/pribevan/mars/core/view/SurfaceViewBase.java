/*
 * Hosts a set of drawing boards on one surface and drives them with two background threads. The
 * update thread calls update on every board in the shared map, and the draw thread clears the
 * canvas, calls draw on each board in _renderQueue order, then posts the canvas. Both threads
 * start when the surface is created and aim for one pass every 1000/60 = 16 ms. _syncQueueBord
 * guards both the map and _renderQueue, and adding a board wakes threads waiting for a non-empty
 * map. Adding a board also clears the pause flag guarded by _syncLock. When the surface is
 * destroyed, both loops are told to stop and every board is dropped.
 */
package com.pribevan.mars.core.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SurfaceViewBase extends GLSurfaceView
{
	/**
	 * Starts true, so both threads block on _syncLock until the first board is added.
	 * addBordToSyncQueue is the only caller of SetPause, and it always passes false.
	 */
	private boolean _pasued = true;
	
	/**
	 * Monitor for _pasued: the threads wait on it while paused, and SetPause notifies on it when
	 * unpausing.
	 */
	private final Object _syncLock = new Object();
	private SurfaceUpdateThread updateThread = null;
	private SurfaceDrawThread drawThread = null;
	
	/**
	 * Maps board id to board. The map's own monitor also guards _renderQueue and carries the
	 * wait/notify for an empty map.
	 */
	private final Map<Integer, DrawingBordBase> _syncQueueBord;
	/**
	 * Board ids in the order they were added. The draw thread paints boards in this order, so a
	 * board added later is drawn after the earlier ones.
	 */
	private List<Integer> _renderQueue;
	
	private int _width = 0;
	private int _height = 0;
	
	private SurfaceHolder _surfaceHolder = null; 
	
	@Override  
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}
	
	@Override  
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Records the view's size at the moment the surface exists.
		_width = this.getWidth();
		_height = this.getHeight();
		
		// The Thread objects are built in the constructor, and a Thread can be started only once.
		// This method therefore relies on running once per view instance.
		updateThread.start();
		drawThread.start();
	}
	
	@Override  
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// signal both threads to stop; they are not joined here
		updateThread.stopThread();
		drawThread.stopThread();
		// Drops every board and its draw order under the map lock, so no pass sees one list
		// cleared without the other.
		ClearSyncQueue();
	}

	@Override  
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false tells Android this view did not consume the touch.
		return false; 
	}

	/**
	 * Takes its Context from the MarsMain singleton and makes the surface transparent. It
	 * registers itself as the holder callback, and that registration is what later triggers
	 * surfaceCreated to start the threads. The threads are only constructed here.
	 */
	public SurfaceViewBase()
	{  
        super(MarsMain.Instance().GetContext());
        
        _surfaceHolder = this.getHolder(); 
        _surfaceHolder.addCallback(this);
        _surfaceHolder.setFormat(PixelFormat.TRANSPARENT); // 设置显示模式透明 
        // The synchronized wrapper uses the map itself as its mutex. The explicit synchronized
        // blocks below lock the same object, so each compound check-then-act step is atomic with
        // the wrapper's own calls.
        _syncQueueBord = Collections.synchronizedMap(new HashMap<Integer, DrawingBordBase>());

        _renderQueue = new ArrayList<Integer>();
        updateThread = new SurfaceUpdateThread();
        drawThread = new SurfaceDrawThread();
    }
	
	public void ClearSyncQueue()
	{
		synchronized (_syncQueueBord)
        {
			_syncQueueBord.clear();
			_renderQueue.clear();
        }
	}
	
	/**
	 * A duplicate id is ignored and the first board is kept. notifyAll wakes either thread waiting
	 * for a non-empty map.
	 */
	public void addBordToSyncQueue(int bordID, DrawingBordBase bord)
	{
		synchronized (_syncQueueBord)
        {
			if (!_syncQueueBord.containsKey(bordID))
			{
			    _syncQueueBord.put(bordID, bord);
        		_renderQueue.add(bordID);
        		_syncQueueBord.notifyAll();
			}
        }
		
		// Runs outside the map lock and even when the id was a duplicate, so any add call unpauses
		// the threads.
		SetPause(false);
	}
	
	/**
	 * Removes the board from both the map and the draw order and returns it, or returns null for
	 * an unknown id. It leaves the pause flag alone, so if the map becomes empty both threads wait
	 * at their size check.
	 */
	public DrawingBordBase ExtractFromSyncQueue(int bordID)
	{
		synchronized (_syncQueueBord)
        {
			if (!_syncQueueBord.containsKey(bordID))
				return null;
			
			DrawingBordBase result = _syncQueueBord.get(bordID);
			_syncQueueBord.remove(bordID);
			// The cast to Integer selects List.remove(Object), which removes by value. For
			// example, with queue [7, 3] and bordID 3, remove(3) as an int would be treated as
			// index 3 and throw; boxed, it removes the value 3.
			_renderQueue.remove((Integer)bordID);
			return result;
        }
	}
	
	/**
	 * An unknown id is dropped silently. Otherwise args are wrapped in a MsgBody and posted to the
	 * board's Handler, so the board handles the message on that Handler's thread.
	 */
	public void SendMessageToBoard(int boardID, int what, String[] args)
	{
		synchronized (_syncQueueBord)
        {
			if (_syncQueueBord.containsKey(boardID))
			{
				DrawingBordBase bord = _syncQueueBord.get(boardID);
				Handler handler = bord.GetHandler();
				MsgBody msg = new MsgBody(args);
				handler.obtainMessage(what, msg).sendToTarget();
			}
        }	  
	}

	/**
	 * Notifies only when unpausing, since a paused flag needs no waiter woken.
	 */
	private void SetPause(boolean pause)
	{
		synchronized (_syncLock)
		{
			_pasued = pause;
			
			if (!_pasued)
			{
				_syncLock.notifyAll();
			}
		}
	}
	
	/**
     * 执行画图线程
     */
    class SurfaceDrawThread extends Thread
    {
    	private static final long FPS = 60;                   // 目标fps
    	private static final long ONE_SEC = 1000;             // 1秒, 1000毫秒
    	private static final long SLEEP_TIME_DEF = 10;         // 10毫秒

    	private long _tick = 0;
    	private long _startTime = 0;                           // 开始时间
    	private long _sleepTime = 0;                           // 休眠时间

        private Iterator itSyncQueue = null;
        private DrawingBordBase bord = null;
        
        private int handlID = 0;
        
        private  boolean run = true;
        public void stopThread()
        {
        	run = false;
        }
        /**
         * 线程具体实现
         */
        @Override
        public void run()
        {
        	// Long division gives 1000 / 60 = 16 ms per pass.
        	_tick = ONE_SEC / FPS;   // 驱动一次游戏流程需要的时间，毫米为单位

            while (run)
            {
            	synchronized (_syncLock)
            	{
            		// The while loop rechecks the flag after each wake-up, so a spurious or early
            		// notify cannot let the thread run while paused.
            		while (_pasued)
            		{
            			try
            			{
            				UjLog.LogInfo("!!! SurfaceDrawThread thread waiting.");
                            _syncLock.wait();
            			}
            			catch (InterruptedException e)
            			{
            				e.printStackTrace();
            			}
            		}
            	}
                _startTime = System.currentTimeMillis(); // 获得游戏循环开始时时间
            	// 得到Canvas的实例
            	Canvas canvas = _surfaceHolder.lockCanvas();

            	// Holds the map lock for the whole clear-and-draw pass, so no board can be added
            	// or removed mid-frame.
            	synchronized (_syncQueueBord)
            	{
                	// 先检查是否有东西需要绘制
    	        	while (_syncQueueBord.size() <= 0)
                    {
                        try
                        {
                        	_syncQueueBord.wait();
                        }
                        catch (InterruptedException e)
                        {
                             e.printStackTrace();
                        }
                    }

                	// 对画布进行清屏操作.
                	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    	            // Walks the ids by index and looks up each board. A board registered as null
    	            // is skipped at the check below.
    	            for(int drawIndex = 0; drawIndex < _renderQueue.size(); drawIndex++)
    	            {
    	            	handlID = _renderQueue.get(drawIndex);
    	            	bord = _syncQueueBord.get(handlID);

    	                if (bord == null)
    	                    continue;

    	                bord.draw(canvas);
    	            }
            	}
	    		// 将已经绘制好的图片显示在屏幕.
                 _surfaceHolder.unlockCanvasAndPost(canvas);
                 
                // Sleeps for whatever remains of the 16 ms budget, with a floor of SLEEP_TIME_DEF.
                // A 5 ms frame gives 16 - 5 = 11 ms of sleep; a 20 ms frame gives -4, so the
                // thread sleeps 10 ms instead.
                _sleepTime = _tick - (System.currentTimeMillis() - _startTime);

                // 如果需要休眠
                try
                {
                	if (_sleepTime > 0)
                	    sleep(_sleepTime);
                	else
                   	    sleep(SLEEP_TIME_DEF);
                }
                catch (InterruptedException e)
                {
                	// An interrupt is only logged; the loop keeps going until stopThread clears
                	// run.
                	UjLog.LogErr("!!! SurfaceViewBase->SurfaceViewThread->run : " + e.toString());
                }
            }

        }
    }
    
    /**
     * 更新状态线程
     */
    class SurfaceUpdateThread extends Thread
    {
    	private static final long FPS = 60;                   // 目标fps
    	private static final long ONE_SEC = 1000;             // 1秒, 1000毫秒
    	private static final long SLEEP_TIME_DEF = 10;         // 10毫秒

    	private long _tick = 0;
    	private long _startTime = 0;                           // 开始时间
    	private long _sleepTime = 0;                           // 休眠时间

        private Iterator<Map.Entry<Integer, DrawingBordBase>> itSyncQueue = null;
        private DrawingBordBase bord = null;
        
        private  boolean run = true;
        public void stopThread()
        {
        	run = false;
        }
        /**
         * 线程具体实现
         */
        @Override
        public void run()
        {
        	_tick = ONE_SEC / FPS;   // 驱动一次游戏流程需要的时间，毫米为单位

            while (run)
            {
            	synchronized (_syncLock)
            	{
            		if (_pasued)
            		{
            			try
            			{
            				UjLog.LogInfo("!!! SurfaceUpdateThread thread waiting.");
                            _syncLock.wait();
            			}
            			catch (InterruptedException e)
            			{
            				e.printStackTrace();
            			}
            		}
            	}
                _startTime = System.currentTimeMillis(); // 获得游戏循环开始时时间

            	synchronized (_syncQueueBord)
            	{
                	// 先检查是否有东西需要更新
    	        	while (_syncQueueBord.size() <= 0)
                    {
                        try
                        {
                        	_syncQueueBord.wait();
                        }
                        catch (InterruptedException e)
                        {
                             e.printStackTrace();
                        }
                    }

                	// 更新所有画板
                    itSyncQueue = _syncQueueBord.entrySet().iterator();

                    // Iterates the map's entry set under its lock, so update order follows the
                    // HashMap, not _renderQueue.
                    while (itSyncQueue.hasNext())
                    {
                    	Map.Entry<Integer, DrawingBordBase> entry = itSyncQueue.next();

                    	if (entry != null)
                    	{
                    		bord = entry.getValue();
                    		
                    		if (bord != null)
                    		{
                                bord.update();
                    		}
                    	} 
                    }
            	}

                // Uses the same timing rule as the draw thread: 16 ms minus elapsed time, or 10 ms
                // if the pass ran over.
                _sleepTime = _tick - (System.currentTimeMillis() - _startTime);

                // 如果需要休眠
                try
                {
                	if (_sleepTime > 0)
                	    sleep(_sleepTime);
                	else
                   	    sleep(SLEEP_TIME_DEF);
                }
                catch (InterruptedException e)
                {
                	UjLog.LogErr("!!! SurfaceViewBase->SurfaceViewThread->run : " + e.toString());
                }
            }

        }
    }

}
