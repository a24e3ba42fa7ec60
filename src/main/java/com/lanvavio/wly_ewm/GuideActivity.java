/*
 * Feeds every touch that reaches the activity to a GestureDetector, and the detector's listener
 * turns taps and horizontal flings into page changes on the ViewFlipper.
 */
package com.lanvavio.wly_ewm;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * The guide's pages: a tap or a fling to the left shows the next, a fling to the right the
 * previous; btn_in closes the guide.
 */
public class GuideActivity extends BaseActivity {
	private ViewFlipper guidePages;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		guidePages = (ViewFlipper) findViewById(R.id.guidePages);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				guidePages.showNext();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Start x minus end x in pixels: more than 120 means a leftward fling and the next
				// page, less than -120 the previous one, and anything shorter is not consumed. For
				// example, 400 to 200 gives 200, so the next page shows.
				if (e1.getX() - e2.getX() > 120) {
					guidePages.showNext();
					return true;
				} else if (e1.getX() - e2.getX() < -120) {
					guidePages.showPrevious();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.btn_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed arrive here and reach the detector.
		return detector.onTouchEvent(event);
	}
}
