/*
 * Shows a centered dialog with the stored update message and handles its two buttons. Confirm
 * either starts an ApkDownLoad task for dwonloadUrl (when isVersion is true) or calls
 * callBack.commit(); the cancel icon calls callBack.cancle(). Both buttons dismiss the dialog.
 */
package com.misavex.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.utils.ApkDownLoad;
import com.misavex.utils.BaseSharedPreferences;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class UpdataDialog implements View.OnClickListener {
	private Context mContext;
	private Dialog mDialog; 
	private View mDialogContentView;
	private TextView mTextView,mDialogCommit,bl_layout_text;
	private ImageView mDialogCancle,mImageView;
	private UpStatusCallBack callBack;
	// Chooses what confirm does: true downloads the APK here, false defers to callBack.commit().
	private boolean isVersion;
	private String dwonloadUrl;
	public UpdataDialog(Context context,boolean isVersion,String dwonloadUrl ,UpStatusCallBack callBack) {
		this.mContext = context;
		this.dwonloadUrl=dwonloadUrl;
		this.isVersion=isVersion;
		this.callBack=callBack;
		init();
	}

	
	private void init() {
		mDialog = new Dialog(mContext, R.style.dialog);
		
		mDialogContentView = LayoutInflater.from(mContext).inflate(R.layout.xm_updata, null);
		
		mDialogCancle=(ImageView) mDialogContentView.findViewById(R.id.updata_diglog_cancle);
		mDialogCancle.setOnClickListener(this);
		mDialogCommit=(TextView) mDialogContentView.findViewById(R.id.updata_diglog_determine);
		mDialogCommit.setOnClickListener(this);
		mTextView=(TextView) mDialogContentView.findViewById(R.id.drvier_updata_text);
		// bl_layout_text is the same view as mTextView, so setLoadingText replaces the update
		// message.
		bl_layout_text=mTextView;
		mImageView=(ImageView) mDialogContentView.findViewById(R.id.updata_dialog_imageView);
		mDialogContentView.findViewById(R.id.updata_diglog_determine).setOnClickListener(this);
		Window window = mDialog.getWindow();
        
		// With setCancelable(false) below, neither an outside touch nor the back key closes the
		// dialog; only the two buttons do.
		setCanceledOnTouchOutside(false);
		window.setWindowAnimations(R.style.AnimationPreview);
		mDialog.setContentView(mDialogContentView); 
		mDialog.setCancelable(false);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmlp = window.getAttributes();
		
		// Raises the centered dialog by 80 px. The width is the screen width minus 120 px, so a
		// 1080 px screen gives 960 px, leaving 60 px on each side.
		wmlp.y = -80;
		wmlp.gravity=Gravity.CENTER;
		window.setAttributes(wmlp);
		int width = wm.getDefaultDisplay().getWidth();
		window.setLayout(width-120, WindowManager.LayoutParams.WRAP_CONTENT);
		// The stored message holds literal backslash-n pairs; replace turns each pair into a real
		// line break, so a\nb shows on two lines.
		mTextView.setText(BaseSharedPreferences.getInstance(mContext).getUpdateMessage().replace("\\n", "\n"));
		
		
	}

	public void setRightButtonText(String text) {
		mDialogCommit.setText(text);
	}
	
	public void setImage(int resId){
		mImageView.setImageResource(resId);
		
	}

	public void setLeftButtonText(String text) {
		
	}

	@SuppressLint("ResourceAsColor")
	public void setBackground(int color) {
		((GradientDrawable) mDialogContentView.getBackground()).setColor(android.R.color.transparent);
	}

	public void setLoadingText(CharSequence charSequence) {
		bl_layout_text.setText(charSequence);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	
	
	public interface UpStatusCallBack{
		void commit();
		void cancle();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updata_diglog_cancle:
			dismiss();
			if (callBack!=null) {
				callBack.cancle();
			}
			break;

		case R.id.updata_diglog_determine:
			if (!isVersion) {
				if (callBack!=null) {
					callBack.commit();
				}
			}else {
				 // Any exception from creating or starting the download is caught and the URL is
				 // printed; the dialog is still dismissed afterward.
				 try {  
			            ApkDownLoad apkDownLoad = new ApkDownLoad(mContext,  
			                    dwonloadUrl, "应用助手", "版本升级");    
			            apkDownLoad.execute();     
			        } catch (Exception e) {     
			            System.out.println("下载地址不正确");     
			            System.out.println(dwonloadUrl); 
			        }				
			}
			dismiss();
			break;
		default:
			break;
		}
	}

}
