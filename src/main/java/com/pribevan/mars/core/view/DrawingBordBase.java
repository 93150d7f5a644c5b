/*
 * Keeps an ordered queue of bitmap handles and paints them onto a Canvas in queue order, so later
 * handles cover earlier ones. Each handle comes from ObjectIDGenerator and maps to a drawable name
 * and a DrawInfo position. Decoded bitmaps are cached by drawable name and shared between handles.
 * RemoveBitmap and ClearAll hand IDs back to the generator, and a Handler dispatches messages to
 * per-slot processors that subclasses install.
 */
package com.pribevan.mars.core.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.ObjectIDGenerator;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DrawingBordBase {

	public interface MessageProcesser
	{
		void DoProcess(MsgBody body);
	}

	/**
	 * Placeholder for every processor slot until a subclass installs its own; it only prints a
	 * notice.
	 */
	protected MessageProcesser _default = new MessageProcesser() {
		@Override
		public void DoProcess(MsgBody body) {
			System.out.println("!!!None process message");
		}
	};

	private final MyHandler _handler = new MyHandler(this);
	protected MessageProcesser[] _msgProcessers;
	public Handler GetHandler(){
		return _handler;
	}

	private static class MyHandler extends Handler {
		/**
		 * Weak reference so pending messages do not keep the board alive; messages that arrive
		 * after it is collected are dropped.
		 */
		private final WeakReference<DrawingBordBase> mDrawingBord;

		public MyHandler(DrawingBordBase obj) {
			mDrawingBord = new WeakReference<DrawingBordBase>(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			DrawingBordBase obj = mDrawingBord.get();
			if (obj != null) {
				MsgBody body = (MsgBody) msg.obj;
				// msg.what selects the slot and must be below DRAWINGBOARD_PROCESSER_MAX; msg.obj
				// must be a MsgBody or the cast throws.
				obj._msgProcessers[msg.what].DoProcess(body);
			}
		}
	}
	
	public class DrawInfo {
		public float x = 0.0f, y = 0.0f, xTarget = 0.0f, yTarget = 0.0f;
		private Paint _paint;

		public DrawInfo(float x, float y) {
			this.x = x;
			this.y = y;
		}
		public void SetXY(float x, float y) {
			this.x = x;
			this.y = y;
		}
		public void SetX(float x){
			this.x = x;
		}
		public void SetY(float y){
			this.y = y;
		}
		/**
		 * Created lazily on first use and reused for every later draw of this handle.
		 */
		public Paint GetPaint(){
			if(_paint == null){
				_paint = new Paint();
			}
			return _paint;
		}
	}
	
	private List<Integer> _renderQueue = null;
	
	private Map<String, Bitmap> _bitmaps = null;
	private Map<Integer, DrawInfo> _drawInfos = null;
	///物件圖片字典key=UniqueID, value=Path
	private Map<Integer, String> _bitmapHandlers = null;
	
	public DrawingBordBase(){
		_renderQueue = new ArrayList<Integer>();
		_bitmaps = new HashMap<String, Bitmap>();
		_drawInfos = new HashMap<Integer, DrawInfo>();
		_bitmapHandlers = new HashMap<Integer, String>();
		// Every slot starts at _default, so a slot that no subclass replaces still has a
		// processor.
		_msgProcessers = new MessageProcesser[ViewDefineBase.DRAWINGBOARD_PROCESSER_MAX];
		for(int m = 0;m<ViewDefineBase.DRAWINGBOARD_PROCESSER_MAX;m++){
			_msgProcessers[m] = _default;
		}
	}
	
	protected int AddBitmap(String bitmapFile, int x, int y){
		int bitmapHandler = ObjectIDGenerator.Instance().GetFreeID();
		// A newly issued ID that is already in the queue is rejected, and -1 is returned with
		// nothing stored.
		if(_renderQueue.contains(bitmapHandler) == true) {
			UjLog.LogErr("DrawingBordBase-AddBitMap-Same bitmapIndex");
			bitmapHandler = -1;
		} else {
			_renderQueue.add(bitmapHandler);
			_bitmapHandlers.put(bitmapHandler, bitmapFile);
			
			DrawInfo data = new DrawInfo(x, y);
			_drawInfos.put(bitmapHandler, data);
			
			// Bitmaps are cached by file name, so a second handle for the same drawable reuses the
			// decoded bitmap.
			if(!_bitmaps.containsKey(bitmapFile)){
				Bitmap bitmap = LoadBitmap(bitmapFile);
				_bitmaps.put(bitmapFile, bitmap);
			}
		}
		return bitmapHandler;
	}
	
	protected int AddBitmapBefor(String bitmapFile, int targetBitmapHandler, int x, int y){
		int bitmapHandler = ObjectIDGenerator.Instance().GetFreeID();
		if(_renderQueue.contains(bitmapHandler) == true) {
			UjLog.LogErr("DrawingBordBase-AddBitMap-Same bitmapIndex");
			bitmapHandler = -1;
		} else {
			int targetIndex = _renderQueue.indexOf(targetBitmapHandler);
			// Inserting just past the target makes the new bitmap draw after it, on top; a missing
			// target gives -1+1=0, so the new bitmap goes to the front.
			targetIndex += 1;
			_renderQueue.add(targetIndex, bitmapHandler);
			_bitmapHandlers.put(bitmapHandler, bitmapFile);
			
			DrawInfo data = new DrawInfo(x, y);
			_drawInfos.put(bitmapHandler, data);
			
			if(!_bitmaps.containsKey(bitmapFile)){
				Bitmap bitmap = LoadBitmap(bitmapFile);
				_bitmaps.put(bitmapFile, bitmap);
			}
		}
		return bitmapHandler;
	}
	
	protected int AddBitmapAfter(String bitmapFile, int targetBitmapHandler, int x, int y){
		int bitmapHandler = ObjectIDGenerator.Instance().GetFreeID();
		if(_renderQueue.contains(bitmapHandler) == true) {
			UjLog.LogErr("DrawingBordBase-AddBitMap-Same bitmapIndex");
			bitmapHandler = -1;
		} else {
			// Inserting at the target's index places the new bitmap before it, underneath; the
			// target must be in the queue, since an index of -1 makes add throw.
			int targetIndex = _renderQueue.indexOf(targetBitmapHandler);
			_renderQueue.add(targetIndex, bitmapHandler);
			_bitmapHandlers.put(bitmapHandler, bitmapFile);
			
			DrawInfo data = new DrawInfo(x, y);
			_drawInfos.put(bitmapHandler, data);
			
			if(!_bitmaps.containsKey(bitmapFile)){
				Bitmap bitmap = LoadBitmap(bitmapFile);
				_bitmaps.put(bitmapFile, bitmap);
			}
		}
		return bitmapHandler;
	}
	
	protected void MoveBitmapBefor(int currentBitmapHandler, int targetBitmapHandler){
		int currentIndex = _renderQueue.indexOf(currentBitmapHandler);
		// Removed first so the target's index is looked up in the shortened list; e.g. for queue
		// [A,B,C], moving A before C: removing A gives [B,C], C is at 1, and inserting at 2 gives
		// [B,C,A].
		_renderQueue.remove(currentIndex);
		int targetIndex = _renderQueue.indexOf(targetBitmapHandler);
		targetIndex+=1;
		_renderQueue.add(targetIndex, currentBitmapHandler);
	}
	
	protected void MoveBitmapAfter(int currentBitmapHandler, int targetBitmapHandler){
		int currentIndex = _renderQueue.indexOf(currentBitmapHandler);
		_renderQueue.remove(currentIndex);
		int targetIndex = _renderQueue.indexOf(targetBitmapHandler);
		// Same order of steps as MoveBitmapBefor, but inserting at the target's index puts the
		// handle just beneath it.
		_renderQueue.add(targetIndex, currentBitmapHandler);
	}
	
	protected Bitmap LoadBitmap(String bitmapFile){
		Bitmap bitmap = BitmapFactory.decodeResource(MarsMain.Instance().GetContext().getResources(),
				MarsMain.Instance().GetContext().getResources().getIdentifier(bitmapFile, "drawable",
						MarsMain.Instance().GetContext().getPackageName()));
		// Width and height are passed unchanged, so the result keeps the decoded size.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
	}
	
	public DrawInfo GetDrawInfo(int handler){
		return _drawInfos.containsKey(handler) ? _drawInfos.get(handler) : null;
	}
	
	public void RemoveBitmap(int handler){
		RemoveBitmap(handler, false);
	}
	
	public void RemoveBitmap(int handler, boolean checkRemoveRes){
		// With the check, the cached bitmap is recycled only once no remaining handle maps to the
		// same file.
		if(checkRemoveRes == true){
			String bitmapFile = _bitmapHandlers.get(handler);
			_bitmapHandlers.remove(handler);
			_drawInfos.remove(handler);
			if(_bitmapHandlers.containsValue(bitmapFile) == false){
				Bitmap bitmap = _bitmaps.get(bitmapFile);
				_bitmaps.remove(bitmapFile);
				if(bitmap != null){
					bitmap.recycle();
				}
			}
		} else {
			_bitmapHandlers.remove(handler);
			_drawInfos.remove(handler);
		}
		
		int index = _renderQueue.indexOf(handler);
		// index is an int, so this removes by position, not by value; a handle absent from the
		// queue gives -1 and throws.
		_renderQueue.remove(index);
		ObjectIDGenerator.Instance().ReleaseFreeIDByID(handler);
	}
	
	public void ClearAll(){
		// Snapshot first because RemoveBitmap shrinks _renderQueue while the loop would be
		// indexing it.
		List<Integer> clear = new ArrayList<Integer>();
		for(int idx = 0; idx < _renderQueue.size(); idx++){
			clear.add(_renderQueue.get(idx));
		}
		for(int idx = 0; idx < clear.size(); idx++){
			RemoveBitmap(clear.get(idx), true);
		}
		clear.clear();
	}

	public void update() {
		doUpdate();
	}
	
	protected abstract void doUpdate();
	
	public final void draw(Canvas canvas){
		if(canvas == null){
			UjLog.LogErr("!!! Canvas is null !!!");
			return;
		}
		
		int handler;
		String filename;
		Bitmap bitmap = null;
		DrawInfo info = null;
		// Queue order is paint order: index 0 is drawn first and lies beneath the rest.
		for(int idx = 0; idx < _renderQueue.size(); idx++){
			handler = _renderQueue.get(idx);
			if(_bitmapHandlers.containsKey(handler)){
				filename = _bitmapHandlers.get(handler);
				info = _drawInfos.get(handler);
				bitmap = _bitmaps.get(filename);
			}
			if(info != null && bitmap != null){
				canvas.drawBitmap(bitmap, info.x, info.y, info.GetPaint());
			}
		}
	}
}
