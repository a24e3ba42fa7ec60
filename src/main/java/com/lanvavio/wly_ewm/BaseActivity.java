package com.lanvavio.wly_ewm;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The base the app's screens share.
 */
public class BaseActivity extends Activity {

	/**
	 * Shows a '$'-separated product record: 0 name, 1 degree, 2 content, 5 and 6 batch, 7 date.
	 * Replies read from the data center carry trailing NUL padding, which trim drops.
	 */
	protected void showRecord(String info) {
		String[] arrs = info.trim().split("\\$");
		((TextView) findViewById(R.id.textView_name1)).setText(arrs[0]);
		((TextView) findViewById(R.id.textView_degree1)).setText(arrs[1]);
		((TextView) findViewById(R.id.textView_content1)).setText(arrs[2]);
		((TextView) findViewById(R.id.textView_batch1)).setText(arrs[5] + "  " + arrs[6]);
		((TextView) findViewById(R.id.textView_date1)).setText(arrs[7]);
	}

	/**
	 * Makes the view close this screen when clicked; with answerCaller it first answers a caller
	 * that started it for a result with setResult(1, getIntent()), so that caller closes too.
	 */
	protected void closeOnClick(int viewId, final boolean answerCaller) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerCaller) {
					setResult(1, getIntent());
				}
				finish();
			}
		});
	}
}
