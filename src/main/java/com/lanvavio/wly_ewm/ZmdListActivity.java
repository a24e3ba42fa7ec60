/*
 * onCreate first binds an adapter over an empty list, then takes the last known GPS fix, or the
 * network fix when GPS has none, and runs WebServiceUtil.GetShopsByMyPoint on a worker thread. The
 * result is posted back to the main thread, where it replaces shops and gets a new adapter, so the
 * click listener, which reads shops at tap time, indexes the same list the adapter shows.
 */
package com.lanvavio.wly_ewm;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

/**
 * The shops near the last known location, from the data center's shop service; a tap opens a
 * shop's details.
 */
public class ZmdListActivity extends BaseActivity {
	private ListView listView_zmd;
	/**
	 * Replaced, not modified, when results arrive; the new adapter is set in the same main-thread
	 * step.
	 */
	private ArrayList<MKPoiInfo> shops = new ArrayList<MKPoiInfo>();
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmd_new);
		listView_zmd = (ListView) findViewById(R.id.listView_zmd);
		listView_zmd.setAdapter(new ZmdListAdapter(this, shops));
		listView_zmd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes shops, which is the list backing the adapter currently set.
				MKPoiInfo poi = shops.get(position);
				Intent intent = new Intent(ZmdListActivity.this, ZmdListInfoActivity.class);
				intent.putExtra("name", poi.name);
				intent.putExtra("address", poi.address);
				intent.putExtra("telephone", poi.phoneNum);
				startActivity(intent);
			}
		});

		// With no fix from either provider there is a toast and no search, and the list stays
		// empty.
		final Location location = lastKnownLocation();
		if (location == null) {
			Toast.makeText(this, "无法获取当前位置", Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<MKPoiInfo> found = WebServiceUtil.GetShopsByMyPoint(location.getLongitude(),
						location.getLatitude(), 1, 10);
				// Views may be changed only on the main thread, so the result is posted through
				// handler.
				handler.post(new Runnable() {
					public void run() {
						// An empty result still replaces the list, after the toast.
						if (found.isEmpty()) {
							Toast.makeText(ZmdListActivity.this, "附近没有专卖店", Toast.LENGTH_LONG).show();
						}
						shops = found;
						listView_zmd.setAdapter(new ZmdListAdapter(ZmdListActivity.this, shops));
					}
				});
			}
		}).start();
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only cached fixes are read and no location update is requested, so both calls can return
		// null.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
