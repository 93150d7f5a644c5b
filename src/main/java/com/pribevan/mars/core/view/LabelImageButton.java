package com.pribevan.mars.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/// ImageButton that writes its content description over its image, so a button drawn by a placeholder shape says what it does
public class LabelImageButton extends ImageButton {
	/**
	 * Anti-aliased white text, centred on the button.
	 */
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LabelImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		_paint.setColor(Color.WHITE);
		_paint.setTextAlign(Paint.Align.CENTER);
		// 16sp is converted to pixels, so the label follows the user's font scale.
		_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(getContentDescription() != null) {
			// ascent is negative, so this centres the glyphs vertically. For example, height 100,
			// ascent -15 and descent 4 give a baseline at (100 + 15 - 4) / 2 = 55.5.
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - _paint.ascent() - _paint.descent()) / 2f, _paint);
		}
	}
}
