/*
 * In onCreate, reads notice.txt from the assets as UTF-8, trims each line, drops blank ones and
 * binds the rest to listView_notice through an ArrayAdapter with the notice_info row layout.
 */
package com.lanvavio.wly_ewm;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The notices, one a line of the asset notice.txt.
 */
public class NoticeListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_notice);
		ArrayList<String> notices = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("notice.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (!"".equals(line.trim())) {
					notices.add(line.trim());
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.listView_notice);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.notice_info, R.id.tv_notice, notices));
	}
}
