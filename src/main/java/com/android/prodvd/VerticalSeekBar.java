package com.android.prodvd;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The players' volume slider: a SeekBar drawn and dragged vertically, with the top as the maximum.
 * Its listener also hears progress set from code (mute, volume keys), since that sets the volume.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener m_listener = null;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// The SeekBar underneath is laid out and drawn horizontally, so width and height are swapped
	// for it and the canvas is turned by -90 degrees.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// super measured with the specs swapped, so its measured sizes are swapped back for this
		// view.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the turn the bar would lie above the view; shifting by the height brings it back,
		// with progress 0 at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		m_listener = l;
		// Only progress changes are passed on; start and stop of tracking are sent from
		// onTouchEvent.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (m_listener != null)
					m_listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	// The thumb is placed from the swapped size, so it is moved again after every change.
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (m_listener != null)
				m_listener.onStartTrackingTouch(this);
			// Y grows downwards, so the top gives getMax and the bottom 0; max 100, height 200, y
			// 50 gives 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		case MotionEvent.ACTION_MOVE:
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		case MotionEvent.ACTION_UP:
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			if (m_listener != null)
				m_listener.onStopTrackingTouch(this);
			break;
		// Cancel moves nothing but still ends the tracking begun on down.
		case MotionEvent.ACTION_CANCEL:
			if (m_listener != null)
				m_listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
