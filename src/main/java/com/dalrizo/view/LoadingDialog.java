package com.dalrizo.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 加载中对话框: a spinner with an optional message. When the user cancels it, the host activity
 * (a {@link DialogCancel}) is told, so it can cancel the running request.
 */
public class LoadingDialog extends DialogFragment {
	private static final String ARG_MESSAGE = "message";

	public interface DialogCancel {
		void onDialogCancel();
	}

	public LoadingDialog() {
	}

	public LoadingDialog(String message, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		setArguments(args);
		setCancelable(cancelable);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments() == null ? "" : getArguments().getString(ARG_MESSAGE));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (getActivity() instanceof DialogCancel) {
			((DialogCancel) getActivity()).onDialogCancel();
		}
	}
}
