/*
 * Test drawing board whose draw message runs a step script keyed by the first data string, "0"
 * through "7". The steps add named bitmaps at screen coordinates, either on their own or before or
 * after an earlier bitmap, reorder two of them, or ask ViewMgr to add a board to the surface.
 * Handles returned by earlier steps are kept in fields, so the steps depend on running in order.
 * The second message id is registered with a handler that does nothing.
 */
package com.pribevan.mars.view.bord;

import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewMgr;

public class Test1DrawingBoard extends DrawingBordBase {
	
	public static final int MESSAGE_DRAW_IMG = 0;
	public static final int MESSAGE_OPEN_ADD_BOARD_TO_SURFACE = 1; 
	
	/**
	 * Each handle starts at 0 and only holds a real bitmap handle after its add step has run.
	 */
	private int ball1Handler = 0;
	private int ball2Handler = 0;
	private int ball3Handler = 0;
	private int ball4Handler = 0;
	private int ball5Handler = 0;
	public Test1DrawingBoard()
	{
		MessageProcesser _msgProcesser_DrawImg = new MessageProcesser()
		{
			@Override
			public void DoProcess(MsgBody body) 
			{
				// Step "1" places ball2 relative to ball1Handler, so if "0" has not run yet it
				// passes the initial 0. Data strings outside "0"–"7" fall through every branch and
				// do nothing.
				if (body.GetData(0).equals("0"))
				{
					ball1Handler = AddBitmap("ball1", 500, 500);					
				}	
				else if (body.GetData(0).equals("1"))
				{
					ball2Handler = AddBitmapAfter("ball2", ball1Handler, 700, 500);					
				}	
				else if (body.GetData(0).equals("2"))
				{
					ball3Handler = AddBitmapBefor("square1", ball2Handler, 800, 300);					
				}
				else if (body.GetData(0).equals("3"))
				{
					// Steps "3" and "4" reorder ball3 rather than adding a bitmap. Ball3 is first
					// moved after ball2, then before ball1.
					MoveBitmapAfter(ball3Handler, ball2Handler);					
				}	
				else if (body.GetData(0).equals("4"))
				{
					MoveBitmapBefor(ball3Handler, ball1Handler);				
				}				
				else if (body.GetData(0).equals("5"))
				{
					ball4Handler = AddBitmapBefor("square2", ball3Handler, 500, 600);					
				}
				else if (body.GetData(0).equals("6"))
				{
					ball5Handler = AddBitmapBefor("ball1", ball4Handler, 300, 900);					
				}	
				else if (body.GetData(0).equals("7"))
				{
					ViewMgr.Instance().AddBordToSurface(2, 1);					
				}				
			}
		};
		_msgProcessers[MESSAGE_DRAW_IMG] = _msgProcesser_DrawImg;
		// The field initializer for this processor runs before the constructor body, so the value
		// stored here is already non-null.
		_msgProcessers[MESSAGE_OPEN_ADD_BOARD_TO_SURFACE] = _msgProcesser_AddBoradToSurface;
	}

	MessageProcesser _msgProcesser_AddBoradToSurface = new MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody body) 
		{						
									
		}
	};
	
	@Override
	protected void doUpdate() {
		
	}	
}
