/*
 * Builds a confirm/cancel alert from a custom layout and reports confirmation to the hosting
 * activity through AffirmDialogListener; cancel just dismisses the dialog.
 */
package com.dalrizo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrizo.yiku.R;

/**
 * The caller hands titleString and messageString in as the arguments "title" and "message".
 */
public class AffirmDialogFragment extends DialogFragment {
	private String titleString;
	private String messageString;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Without arguments both fields stay null, and the text views then show empty title and
		// message.
		if (getArguments() != null) {
			titleString = getArguments().getString("title");
			messageString = getArguments().getString("message");
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_affirm, null);
		TextView titleTextView = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView messageTextView = (TextView) dialogView.findViewById(R.id.tv_msg);
		titleTextView.setText(titleString);
		messageTextView.setText(messageString);

		builder.setView(dialogView).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The host activity must implement AffirmDialogListener or this cast throws
				// ClassCastException; the confirm button is the only path to onAffirm.
				AffirmDialogListener listener = (AffirmDialogListener) getActivity();
				listener.onAffirm();
			}
		}).setNegativeButton("取消", null);

		return builder.create();
	}

	public interface AffirmDialogListener {
		void onAffirm();
	}
}
