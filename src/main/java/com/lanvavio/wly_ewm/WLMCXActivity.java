/*
 * Lets the user type or scan a product code, checks it with a data-center server over a plain TCP
 * socket, and opens a result screen based on the reply. A click on the query button goes through
 * CXListener, which rejects empty input, reorders codes longer than 12 characters and starts a
 * WLMThread. That thread posts message 3 to show progress dialog 2, blocks in checkWLM, waits a
 * second, dismisses the dialog and posts message 1. The thread's handler then reads the reply the
 * thread stored in myString. The scan button opens CaptureActivity instead.
 */
package com.lanvavio.wly_ewm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class WLMCXActivity extends BaseActivity{
	
	private Button btn_wlm;
	private Button btn_getWlm;
	private EditText edt_wlm2;
	
	private Socket socket = null;
	private DataInputStream in = null;
	private DataOutputStream out = null;
	
	private LinearLayout ll_wlm_m = null;
	private ImageView title = null;
	
	/**按下时按钮变暗*/
	public static final View.OnTouchListener TouchDark = new View.OnTouchListener() {  
		// Android color matrices are 4x5, row-major, with the fifth column an offset added to each
		// channel. The -50 offsets darken red, green and blue by 50, so a channel of 200 drops to
		// 150, while BT_NOT_SELECTED is the identity matrix that restores the original colors.
		public final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50,0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };  
        public final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };  
        public boolean onTouch(View v, MotionEvent event) {  
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));  
                v.setBackgroundDrawable(v.getBackground());   
             } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));  
                v.setBackgroundDrawable(v.getBackground());              }
    		// Returning false leaves the touch unconsumed, so the button's click listener still
    		// fires after the darkening.
    		return false;  
    	}  
	};
	
	/**数据中心服务器*/
	private static final String HOST = System.getProperty("wly.server", "203.0.113.10");
	/**
	 * Same port that WebServiceUtil.getInfoFromServer connects to. The host comes from the
	 * wly.server system property when it is set.
	 */
	private static final int PORT = 5703;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The views looked up below must exist in this layout, or the casts and listener setup
		// fail.
		setContentView(R.layout.wlcx_3);
		
		ll_wlm_m = (LinearLayout)findViewById(R.id.ll_wlm_m);
		// The bitmap is wrapped in a BitmapDrawable here because onDestroy casts the layout
		// background back to BitmapDrawable and recycles its bitmap.
		Bitmap bm_wlm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_wlm_m);
		BitmapDrawable bd_wlm =new BitmapDrawable(getResources(), bm_wlm);
		ll_wlm_m.setBackgroundDrawable(bd_wlm);
		 
		
		btn_wlm = (Button)findViewById(R.id.btn_wlm);
		// Each button gets its own CXListener instance, and onClick tells them apart by view id.
		btn_wlm.setOnClickListener(new CXListener());
		btn_wlm.setOnTouchListener(TouchDark);
		
		btn_getWlm = (Button)findViewById(R.id.btn_getWlm);
		btn_getWlm.setOnClickListener(new CXListener());
		btn_getWlm.setOnTouchListener(TouchDark);
		
		edt_wlm2 = (EditText)findViewById(R.id.edt_wlm2);
		
	}
	
	private class CXListener implements View.OnClickListener{
		public void onClick(View v) {
			if(v.getId() == btn_wlm.getId()){
				//进入WLMResultActivity中
				String str_wlm = edt_wlm2.getText().toString();
				if((str_wlm == null) || "".equals(str_wlm)){
					AlertDialog ad = new AlertDialog.Builder(WLMCXActivity.this)
						.setTitle("信息提示")
						.setMessage("请输入物流码或者读取箱码！")
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						})
						.create();
					ad.show();
				} else {
					// 重新组合字符串，先取第12位之后的部分，再取前12位
					if(str_wlm.length() > 12){
						// Moves the first 12 characters to the end. For example, "ABCDEFGHIJKLMN"
						// (14 chars) becomes "MN" + "ABCDEFGHIJKL" = "MNABCDEFGHIJKL", while codes
						// of 12 characters or fewer are sent as typed.
						str_wlm = str_wlm.substring(12) + str_wlm.substring(0, 12) ;
					}
					
					// The request runs off the main thread because checkWLM blocks for up to 5
					// seconds on connect and then on the reply.
					Thread t_wlm = new Thread(new WLMThread(str_wlm));
					t_wlm.start();
					
				}
			} else if(v.getId() == btn_getWlm.getId()){
				Intent intent = new Intent();
				intent.setClass(WLMCXActivity.this, CaptureActivity.class);
				intent.putExtra("cap", "wlm");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
			
		}
	}

	
	/**
	 * Carries one code to the server and keeps the reply in myString, which mHandler reads once
	 * message 1 arrives.
	 */
	class WLMThread implements Runnable{
		
		String str_wlm = "";
		String myString = "";
		public WLMThread(String str){
			str_wlm = str;
		}
		
		public void run() {
			try{
				
				// Sent before the blocking call so the handler can show the progress dialog while
				// the socket work runs.
				mHandler.sendMessage(mHandler.obtainMessage(3));
				// checkWLM returns "" when the connection fails, which the handler sends to the
				// not-found screen.
				myString = checkWLM(str_wlm);
				
				try {
					// Keeps the progress dialog up for one more second after the reply, even when
					// the reply is quick.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				WLMCXActivity.this.dismissDialog(2);
				
				mHandler.sendMessage(mHandler.obtainMessage(1));
			}  catch (Exception e){
				// On this path message 1 is never sent, so no result screen opens and the error
				// text stays only in myString.
				myString = e.getMessage();
			}
		}
		
		/**
		 * Created when WLMThread is constructed in onClick on the main thread, so handleMessage
		 * runs there and may show dialogs and start activities.
		 */
		public Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {   
	            super.handleMessage(msg);
	            
	            switch(msg.what){
	            	case 1:
			            // An empty reply or any reply containing "NULL" counts as not found; any
			            // other reply goes to WLMResultActivity whole, under the extra
			            // "infomation".
			            if(("").equals(myString) || myString.contains("NULL")){
			            	Intent intent = new Intent();
							intent.putExtra( "wlm", "wlm");
							intent.setClass(WLMCXActivity.this, ResultNotActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			    		}else{
			    			Intent intent = new Intent();
							intent.putExtra( "infomation", myString);
							intent.setClass(WLMCXActivity.this, WLMResultActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			    		}	
	            		break;
	            	case 3:
	            		WLMCXActivity.this.showDialog(2);
	            		break;
	            }
	            
			}
		};
	}
	
	/**
	 * Sends "00028/<code>/Android/5/", for example "00028/MNABCDEFGHIJKL/Android/5/", and returns
	 * the reply read by DataService.readReply. It returns "" if any step throws before the reply
	 * is stored.
	 */
	private String checkWLM(String str_wlm){
		String reStr = "";
		//00028:APP发出物流码后，服务器端发出的物流码验证
		String str = "00028/"+str_wlm+"/Android/5/";
		
		try {
			// Each call opens a new socket and overwrites the socket, in and out fields, so
			// overlapping queries share these fields.
			socket = new Socket();  
			
			final SocketAddress socAddress = new InetSocketAddress(HOST, PORT);
			socket.connect(socAddress, 5000);
			socket.setTcpNoDelay(true);
			
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			
			if(socket.isConnected()){
				if(!socket.isOutputShutdown()){
					// writeBytes keeps only the low 8 bits of each char, so non-ASCII characters
					// in the code are not sent intact.
					out.writeBytes(str);
					out.flush();      
											
					reStr = DataService.readReply(in);
					
			    }
			}
			in.close();
			out.close();
			socket.close();
			
		} catch(Exception ex) {
			ex.printStackTrace();
			DataService.close(socket);
		}
		
		return reStr;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		// Only id 2, the spinner that WLMThread shows and dismisses, is built here; any other id
		// returns null.
		switch(id) {
			case 2:
				//使用new ProgressDialog创建进度对话框
				dialog = new ProgressDialog(this);
				//设置进度有两种风格，STYLE_SPINNER为园形加载，而STYLE_HORIZONTAL为长条形  
		        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        //设置提示信息
		        dialog.setMessage("正在数据中心验证，请稍等...");//loading
		        //设置对话框为不定式 true false  
		        dialog.setIndeterminate(true);//false:确定的进度数  true：不轮廓的进度数
		        //设置是否可以被取消
		        dialog.setCancelable(true);
		        // The back key can cancel the dialog, but a touch outside it cannot.
		        dialog.setCanceledOnTouchOutside(false); 
		        break;
			default:
				dialog = null;
		}
		
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
      return super.onKeyDown(keyCode, event); 
	}

	@Override  
	protected void onDestroy() {    	
		
    	// The background is detached before its bitmap is recycled, so the layout never draws a
    	// recycled bitmap.
    	BitmapDrawable bd_wlm = (BitmapDrawable) ll_wlm_m.getBackground();
        ll_wlm_m.setBackgroundResource(0);
        bd_wlm.setCallback(null);
        bd_wlm.getBitmap().recycle();
    	super.onDestroy();  
	}  
	
}
