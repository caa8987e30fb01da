/*
 * Builds the app's dialogs with fixed styles and cancel rules; each method returns an unshown
 * dialog or builder that the caller configures and shows.
 */
package cn.renlario.aonicardv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

public class DialogFactory {
	
	
	public Dialog createProgressDialog(Context context) {

		Dialog progressDialog = new Dialog(context, R.style.CustomProgressDialogStyle);

		progressDialog.setContentView(R.layout.dialog_progress);
		// The back key can dismiss this dialog, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		return 	progressDialog;
	};

	public ProgressDialog createSpinnerDialog(Context context) {

		ProgressDialog progressDialog = new ProgressDialog(context);
		// Neither the back key nor an outside touch dismisses the spinner, so the caller must
		// dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	};

	/**
	 * 创建带有提示信息的对话框 Builder。
	 * @param context
	 * @param resId
	 * @return
	 */
	public AlertDialog.Builder createAlertDialog(Context context, int resId) {

		int theme = R.style.DialogButton;
		// KITKAT_WATCH is API 20, so devices on API 20 and below get the api19 button style.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			theme = R.style.DialogButton_api19;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);

		View view =
				LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		TextView tvMsg = view.findViewById(R.id.tv_msg);
		// resId is a string resource id that fills the inflated layout's tv_msg view; the builder
		// is returned not cancelable, and the caller adds buttons.
		tvMsg.setText(resId);
		builder.setView(view);

		builder.setCancelable(false);

		return builder;
	};

	public cn.renlario.aonicardv.widget.WarningDialog createBaseDialog(Context context) {
		return new cn.renlario.aonicardv.widget.WarningDialog(context, R.style.BaseDialogStyle);
	}
}
