/*
 * Full-screen viewer for one image file. onCreate picks a layout by exact screen size and decodes
 * the file named by the "img" extra into the background of img_ewm. It then shows an
 * ImageLoadingDialog, which a delayed Handler callback closes. Any touch that reaches the activity
 * ends it.
 */
package com.lanvavio.wly_ewm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class ImageShower extends Activity {

	private Bitmap bitmap = null;
	private float density;// 虚拟像素
	private ImageView iv_ewm;
	private String picPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.density = dm.density;
		int H = dm.heightPixels; 
		int W = dm.widthPixels;
		
		// Only exact pixel matches get their own layout; for example, a 1920x1080 screen falls
		// through to the default imageshower layout.
		if(H == 800 && W == 480){
			setContentView(R.layout.imageshower_800x480);
		}else if(H == 1800 && W == 1080){
			setContentView(R.layout.imageshower_1800x1080);
		}else{
			setContentView(R.layout.imageshower);
		}
		
		Intent intent = getIntent();
		if(intent != null){
			picPath = intent.getStringExtra("img");
			bitmap = BitmapFactory.decodeFile(picPath);
		}
		
		iv_ewm = (ImageView) findViewById(R.id.img_ewm);
		final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		BitmapDrawable bd = new BitmapDrawable(bitmap);  
		iv_ewm.setBackground(bd);

		Handler handler=new Handler();
		// The bitmap is already set synchronously above, so the dialog simply closes on a fixed
		// 1500 ms timer run on the main thread.
		handler.postDelayed(new Runnable() {
						@Override
						public void run() {
								dialog.dismiss();
			    }
		}, 1500);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
