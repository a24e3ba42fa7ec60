package com.lanvavio.wly_ewm;

import android.app.Application;

/**
 * The application. It remembers, while the app runs, that the user put the update off.
 */
public class DemoApplication extends Application {
	private boolean noUpadate = false;

	public boolean isNoUpadate() {
		return noUpadate;
	}

	public void setNoUpadate(boolean noUpadate) {
		this.noUpadate = noUpadate;
	}
}
