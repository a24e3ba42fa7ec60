/*
 * Hosts three tabbed screens chosen through a radio group, and while in the foreground catches NFC
 * tags so that a tag's UID can be looked up on a remote server over TCP. onCreate builds the tabs
 * and the NFC dispatch settings, onResume turns foreground dispatch on and onPause turns it off. A
 * scanned tag reaches onNewIntent and then doCheck, which turns the tag ID into a hex UID and
 * starts an HFThread when imageStatus is 0. That thread calls checkHF and posts messages to its
 * Handler, which shows a progress spinner and then opens a result screen chosen by the reply.
 * imageStatus is the shared gate that stops a second lookup from starting, and onResume resets it
 * to 0.
 */
package com.lanvavio.wly_ewm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mainTab;
	/**
	 * Non-null only when the last scanned tag supports NfcV; doCheck uses this to decide whether
	 * to reverse the UID bytes.
	 */
	private NfcV nfcv = null;
	/**
	 * Hex UID of the last scanned tag, written by doCheck and read by HFThread.
	 */
	private String uid = null;
	private Socket socket = null;
	private DataInputStream in = null;
	private DataOutputStream out = null;

	/**
	 * Lookup gate: 0 lets doCheck start a lookup, 11 is set when a thread is started, 2 while it
	 * runs, and 1 after an empty reply; anything but 0 blocks new scans until onResume.
	 */
	public int imageStatus = 0;
	private static final int DIALOG_YES_MESSAGE = 1;
	private static final int DIALOG_CHECK = 2;
	private static final int DIALOG_READ = 3;// 读卡提示
	/**
	 * Is either 0 or DIALOG_CHECK, and records whether the progress spinner has been shown so it
	 * is shown and dismissed at most once.
	 */
	private int dialag_status = 0;
	private static final int DIALOG_NFC_MESSAGE = 4;
	private int wlm_status = 0;
	private RadioButton radioButton = null;
	/**
	 * The server host can be overridden through the "wly.server" system property.
	 */
	private final static String HOST = System.getProperty("wly.server", "203.0.113.1");// 服务器地址
	private static final int PORT = 5703;

	public static TabHost mTabHost;
	private static final String TAB_TAG_RFID = "tab_tag_rfid";
	private static final String TAB_TAG_EWM = "tab_tag_ewm";
	private static final String TAB_TAG_GGM = "tab_tag_ggm";

	private Intent mRfidIntent;
	private Intent mEwmIntent;
	private Intent mGgmIntent;
	private Intent mSearchIntent;
	private Intent mMoreIntent;

	/**
	 * Built once in onCreate and handed to enableForegroundDispatch in onResume.
	 */
	private static NfcAdapter mAdapter;
	private static PendingIntent mPendingIntent;
	private static IntentFilter[] mFilters;
	private static String[][] mTechLists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);

		prepareIntent();
		setupIntent();

		// Returns null on a device without NFC, which is why every later use checks for null.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		// SINGLE_TOP sends tag intents to this running instance through onNewIntent instead of
		// starting a new activity.
		Intent intent = new Intent(this, getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		IntentFilter ndef = new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED);

		try {
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}

		mFilters = new IntentFilter[] { ndef, };

		// A tag matches if it has every technology in any one inner array, so NfcV, NfcA or
		// MifareUltralight tags each match alone.
		mTechLists = new String[][] { new String[] { NfcV.class.getName() },
				new String[] { NfcA.class.getName() },
				new String[] { MifareUltralight.class.getName() }, };

		// Index 1, the default, selects the RFID tab, 2 the code-scan tab and 3 the third tab.
		int index = this.getIntent().getIntExtra("index", 1);// 接收消息，确定唯捷码页面

		switch (index) {
		case 1:
			radioButton = (RadioButton) this.findViewById(R.id.radio_button0);
			if (mAdapter == null) {
				new AlertDialog.Builder(this)
						.setTitle("NFC\u6dc7\u2103\u4f05\u93bb\u612e\u305a")
						.setMessage("\u93ae\u3127\u6b91\u93b5\u5b2b\u6e80\u6d93\u5d86\u656e\u93b8\u4e2fFC\u9354\u71bb\u5158\u951b\u5c83\ue1ec\u6d63\u8de8\u6564\u934f\u6735\u7cac\u93c2\u7470\u7d21\u6769\u6d9c\ue511\u6960\u5c83\u7609")
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				// Returning skips setChecked, so the tab host stays on its first tab, which is
				// RFID.
				return;
			} else {
				if (mAdapter != null && mAdapter.isEnabled() == false) {
					showDialog(DIALOG_NFC_MESSAGE);
				}
			}
			break;
		case 2:
			radioButton = (RadioButton) this.findViewById(R.id.radio_button1);
			break;
		case 3:
			radioButton = (RadioButton) this.findViewById(R.id.radio_button2);
			break;
		}
		// Checking the button fires onCheckedChanged, which switches to the matching tab.
		radioButton.setChecked(true);
	}

	private void prepareIntent() {
		mRfidIntent = new Intent(this, NFCActivity.class);
		mEwmIntent = new Intent(this, CaptureActivity.class);
		mGgmIntent = new Intent(this, DMCXActivity.class);
	}

	/**
	 * Tabs are added in the order RFID, code-scan, third tab, which gives them indices 0, 1 and 2.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_RFID, R.string.main_rfid,
				R.drawable.icon_1, mRfidIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_EWM, R.string.main_ewm,
				R.drawable.icon_2, mEwmIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_GGM, R.string.main_ggm,
				R.drawable.icon_3, mGgmIntent));
	}

	/**
	 * Reads mTabHost, so it only works after setupIntent has assigned it.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_RFID);
			// Selecting the RFID tab repeats the NFC availability check each time.
			if (mAdapter == null) {
				new AlertDialog.Builder(this)
						.setTitle("NFC\u6dc7\u2103\u4f05\u93bb\u612e\u305a")
						.setMessage("\u93ae\u3127\u6b91\u93b5\u5b2b\u6e80\u6d93\u5d86\u656e\u93b8\u4e2fFC\u9354\u71bb\u5158\u951b\u5c83\ue1ec\u6d63\u8de8\u6564\u934f\u6735\u7cac\u93c2\u7470\u7d21\u6769\u6d9c\ue511\u6960\u5c83\u7609")
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else {
				if (mAdapter != null && mAdapter.isEnabled() == false) {
					showDialog(DIALOG_NFC_MESSAGE);
				}
			}
			break;
		case R.id.radio_button1:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_EWM);
			break;
		case R.id.radio_button2:
			this.mTabHost.setCurrentTabByTag(TAB_TAG_GGM);
			break;
		}
	}

	/** Display Dialog messages */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity caches each dialog by id, so this runs once per id and showDialog reuses
		// the result.
		Dialog dialogs = null;
		ProgressDialog progDialog;
		AlertDialog.Builder builder4;
		switch (id) {
		case DIALOG_YES_MESSAGE:
			dialogs = new AlertDialog.Builder(MainTabActivity.this)
					.setTitle("\u7f03\u6220\u7cb6\u6dc7\u2103\u4f05\u93bb\u612e\u305a")
					.setMessage(R.string.alert_dialog_title)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_CHECK:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("\u59dd\uff45\u6e6a\u93c1\u7248\u5d41\u6d93\ue15e\u7e3e\u6960\u5c83\u7609\u951b\u5c83\ue1ec\u7ecb\u5d87\u74d1...");
			progDialog.setIndeterminate(true);
			// Back can cancel the spinner, but a touch outside it cannot.
			progDialog.setCancelable(true);
			progDialog.setCanceledOnTouchOutside(false);
			dialogs = progDialog;
			break;
		case DIALOG_READ:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("\u59dd\uff45\u6e6a\u7487\u8bf2\u5f47\u93cd\u56e9\ue137\u93c1\u7248\u5d41\u951b\u5c83\ue1ec\u7ecb\u5d87\u74d1...");
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(true);
			progDialog.setCanceledOnTouchOutside(false);
			dialogs = progDialog;
			break;
		case DIALOG_NFC_MESSAGE:
			builder4 = new AlertDialog.Builder(this);
			dialogs = builder4
					.setTitle("NFC\u93bb\u612e\u305a")
					.setMessage("\u93ae\u3126\u589c\u93c8\u8679\u6b91NFC\u9354\u71bb\u5158\u93c8\ue044\u7d11\u935a\ue224\u7d1d\u93c4\ue21a\u60c1\u6769\u6d98\u53c6\u7eef\u8364\u7cba\u7481\u5267\u7586\u9423\u5c84\u6f70\u951b\ufffd")
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Opens the general system settings, where the user can turn
									// NFC on.
									startActivity(new Intent(
											android.provider.Settings.ACTION_SETTINGS));
								}
							})
					.setNegativeButton("\u9359\u6828\u79f7",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialogs;
	}

	/**
	 * The Handler field is built when doCheck constructs this object on the UI thread, so
	 * handleMessage runs there while run() works in the background.
	 */
	class HFThread implements Runnable {
		private String content = "";

		@Override
		public void run() {
			imageStatus = 2;
			// Makes the Handler show the spinner before the blocking network call starts.
			mHandler.sendMessage(mHandler.obtainMessage(DIALOG_READ));
			// Blocks until the server answers or the connection fails.
			content = checkHF(uid);
			try {
				// Waits 600 ms after the reply before the spinner is dismissed.
				Thread.sleep(600);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (dialag_status == DIALOG_CHECK) {
				dismissDialog(DIALOG_CHECK);
				dialag_status = 0;
			}
			// Passes the result to the UI thread, where the next screen is chosen.
			mHandler.sendMessage(mHandler.obtainMessage(DIALOG_YES_MESSAGE));
		}

		public Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DIALOG_YES_MESSAGE:
					// An empty reply opens nothing and sets imageStatus to 1, so later scans are
					// ignored until onResume sets it back to 0.
					if ("".equals(content)) {
						/** 修改imageStatus的值 **/
						imageStatus = 1;
					} else if (content.contains("NULL")) {
						Intent intent = new Intent();
						intent.setClass(MainTabActivity.this,
								ResultNotActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_enter,
								R.anim.zoom_exit);// 切换动画
					} else {
						Intent intent = new Intent();
						intent.setClass(MainTabActivity.this,
								NFCResultActivity.class);
						intent.putExtra("infomation", content);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_enter,
								R.anim.zoom_exit);// 切换动画
					}
					break;
				case DIALOG_READ:
					// show the query progress dialog while the lookup runs
					if (dialag_status == 0) {
						dialag_status = DIALOG_CHECK;
						showDialog(DIALOG_CHECK);
					}
					break;
				}
			}

		};
	};

	// 验证唯捷码
	private String checkHF(String uid) {
		String reStr = "";
		// Slash-separated request; for example uid "0a0b" gives "00046/0a0b/Android_HF/5/".
		String str = "00046" + "/" + uid + "/" + "Android_HF" + "/" + "5" + "/";
		try {
			socket = new Socket();
			SocketAddress socAddress = new InetSocketAddress(HOST, PORT);
			// Waits up to 5000 ms to connect; a timeout goes to the catch and leaves the reply
			// empty.
			socket.connect(socAddress, 5000);
			socket.setTcpNoDelay(true);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			if (socket.isConnected()) {
				if (!socket.isOutputShutdown()) {
					// writeBytes sends only the low byte of each char, which is enough for this
					// ASCII request.
					out.writeBytes(str);
					out.flush();
					reStr = DataService.readReply(in);
				}
			}
			in.close();
			out.close();
			socket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// reStr keeps whatever was read before the failure, or stays empty if the read never
			// finished.
			DataService.close(socket);
		}
		return reStr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rvalue;
		// Back opens MenuActivity instead of finishing this activity, and returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** 主界面菜单界面 **/
			Intent intent = new Intent();
			intent.setClass(MainTabActivity.this, MenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);// 切换动画
			rvalue = true;
		} else {
			rvalue = super.onKeyDown(keyCode, event);
		}
		return rvalue;
	}

	@Override
	public void onNewIntent(Intent intent) {

		// With foreground dispatch on, scanned tags arrive here.
		doCheck(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			// Foreground dispatch must be turned off before the activity leaves the foreground.
			mAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a result screen resets the gate so the next tag can start a lookup.
		imageStatus = 0;
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
					mTechLists);
		}

	}

	private void doCheck(Intent inputIntent) {

		// Without mobile data or Wi-Fi, no lookup starts and the network dialog is shown.
		if (NetWork.isNetworkAvailable(this)
				|| NetWork.isWiFiActive(MainTabActivity.this)) {

			if (inputIntent.getAction().trim()
					.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
				Tag tag = inputIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				this.nfcv = NfcV.get(tag);
				byte[] UID = tag.getId();
				byte[] UID_zan;
				byte[] uidShow;
				int length;
				if (nfcv != null) {
					// NfcV tags report the UID in reverse byte order
					length = UID.length;
					// The 8-byte buffers leave zero bytes after the reversed ones when a UID is
					// shorter; for example bytes 01..08 become 08..01.
					UID_zan = new byte[8];
					uidShow = new byte[8];
					for (int i = 0; i < length; i++) {
						UID_zan[i] = UID[i];
					}
					for (int i = 0; i < length; i++) {
						uidShow[length - i - 1] = UID_zan[i];
					}
					this.uid = Converter.bytesToHexString(uidShow);
				} else {
					this.uid = Converter.bytesToHexString(UID);
				}
				// Only one lookup runs at a time; scans during a lookup are dropped.
				if (this.imageStatus == 0) {
					this.imageStatus = 11;
					Thread t = new Thread(new HFThread());
					t.start();
				}
			}
		} else {
			showDialog(DIALOG_YES_MESSAGE);
		}

	}
}
