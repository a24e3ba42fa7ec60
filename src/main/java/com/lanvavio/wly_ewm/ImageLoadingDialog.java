package com.lanvavio.wly_ewm;

import android.app.Dialog;
import android.content.Context;

/**
 * The "loading" dialog shown over a picture while it opens.
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
		setContentView(R.layout.dialog_imageloading);
	}
}
