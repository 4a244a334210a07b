/*
 * Draws an on/off switch by hand on top of CompoundButton, which keeps the checked state and
 * toggles it on click. The three constructors each call init, which caches the screen density.
 * That density sets the default 60x30 dp size in onMeasure and the knob inset in onDraw.
 * setChecked forces a redraw, and onDraw reads isChecked each time to pick the track color, the
 * label position and the knob side. One Paint and one RectF are reused across draws instead of
 * being allocated each frame.
 */
package com.renrorio.ss.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：打开时绿色底、"开"，关闭时灰色底、"关"，白色圆钮在对应一侧。
 * 点击切换状态（CompoundButton.performClick），并通知OnCheckedChangeListener。
 */
public class SwitchButton extends CompoundButton {
	private static final int WIDTH_DP = 60;
	private static final int HEIGHT_DP = 30;
	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Pixels per dp from the display metrics; for example, 60 dp at density 2.0 measures as 120
	 * px.
	 */
	private float density;

	public SwitchButton(Context context) {
		super(context);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The base class stores the state but this view paints it itself, so the new state only
		// shows once invalidate schedules onDraw.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the dp default when the spec is UNSPECIFIED, caps it at an AT_MOST
		// limit and gives way to an EXACTLY size; at density 3.0 the default is 180x90 px.
		int w = resolveSize((int) (WIDTH_DP * density), widthMeasureSpec);
		int h = resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		boolean on = isChecked();
		// 底
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(on ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// 文字：打开时在左，关闭时在右
		paint.setColor(Color.WHITE);
		paint.setTextSize(h * 0.45f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
		// down until the glyph's middle sits at h/2.
		float textY = h / 2 - (fm.ascent + fm.descent) / 2;
		// The label is centered in the part of the track the knob does not cover: with w=120 and
		// h=60 the free span is 60, so the label goes at x=30 when on and x=90 when off.
		canvas.drawText(on ? "开" : "关", on ? (w - h) / 2 : w - (w - h) / 2,
				textY, paint);
		// 圆钮：打开时在右，关闭时在左
		float knobR = r - 2 * density;
		// The knob center sits r from the nearer end and is drawn in the white left over from the
		// label; its radius is r minus 2 dp, so a thin ring of track color shows around it.
		canvas.drawCircle(on ? w - r : r, r, knobR, paint);
	}
}
