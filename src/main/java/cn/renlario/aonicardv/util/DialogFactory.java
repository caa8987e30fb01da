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
	
	
	/**
	 * The back key can cancel this dialog, but a touch outside it cannot. Its content comes from
	 * the dialog_progress layout.
	 */
	public Dialog createProgressDialog(Context context) {

		Dialog mProgressDialog = new Dialog(context, R.style.CustomProgressDialogStyle);

		mProgressDialog.setContentView(R.layout.dialog_progress);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);

		return 	mProgressDialog;
	};

	/**
	 * Neither the back key nor an outside touch dismisses this dialog, so the caller must dismiss
	 * it explicitly.
	 */
	public ProgressDialog createSpinnerDialog(Context context) {

		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		return mProgressDialog;
	};

	/**
	 * 创建带有提示信息的对话框 Builder。
	 * @param context
	 * @param resId
	 * @return
	 */
	public AlertDialog.Builder createAlertDialog(Context context, int resId) {

		int theme = R.style.DialogButton;
		// API 20 and below use the DialogButton_api19 theme instead.
		if (Build.VERSION.SDK_INT <= 20) {
			theme = R.style.DialogButton_api19;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);

		// Inflated without a parent because the builder attaches the view itself.
		View view =
				LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		tvMsg.setText(resId);
		builder.setView(view);

		// The dialog is not cancelable, so the caller must give it a button that closes it.
		builder.setCancelable(false);

		return builder;
	};

	public cn.renlario.aonicardv.widget.WarningDialog createBaseDialog(Context context) {
		cn.renlario.aonicardv.widget.WarningDialog dialog =
				new cn.renlario.aonicardv.widget.WarningDialog(context, R.style.BaseDialogStyle);

		return dialog;
	}
}
