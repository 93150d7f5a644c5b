/*
 * Registers a bitmap and slides it right toward x 3000, one unit every fifth update call.
 */
package com.pribevan.mars.view.bord;

import com.pribevan.mars.core.view.DrawingBordBase;

public class Test2DrawingBoard extends DrawingBordBase {
	
	private int _handler = 0;
	private int _count = 0;
	public Test2DrawingBoard()
	{
		_handler = AddBitmap("square3", 500, 500);
		DrawInfo info = GetDrawInfo(_handler);
		info.xTarget = 3000;
		info.xTarget = 3000;
	}

	@Override
	protected void doUpdate() {
		_count ++;
		
		if ( _count >=5)
		{
			DrawInfo info = GetDrawInfo(_handler);
			// Stops moving once x reaches the target, so x is never pushed past it.
			if (info.x < info.xTarget)
				info.x += 1;
			_count = 0;
		}
	}	
}
