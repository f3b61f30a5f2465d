/*
 * Builds a payment-password pad in code: a title, a row of six masked cells and a 4x3 key grid.
 * Each key click goes through onKey, which edits the buffered digits and redraws every cell from
 * the buffer length. When a digit fills the sixth place, onKey calls the listener; the caller then
 * reads the digits with getStrPassword.
 */
package com.dalrizo.payUi;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付密码输入视图（PopPayUi的内容）：标题、6个密码格、数字键盘（含删除）。输入第6位时回调inputFinish()。
 */
public class PasswordView extends LinearLayout {
	private static final int PASSWORDLENGTH = 6;
	/**
	 * Holds only digits, never more than six; it is the value getStrPassword returns.
	 */
	private StringBuilder strPassword = new StringBuilder();
	private TextView[] cells = new TextView[PASSWORDLENGTH];
	private OnPasswordInputFinish onPasswordInputFinish;

	public PasswordView(Context context, String title) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// 标题
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setGravity(Gravity.CENTER);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
		// 密码格
		LinearLayout cellRow = new LinearLayout(context);
		cellRow.setPadding(dp(16), 0, dp(16), dp(16));
		for (int i = 0; i < PASSWORDLENGTH; i++) {
			cells[i] = new TextView(context);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setTextColor(0xFF333333);
			cells[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			cells[i].setBackgroundColor(0xFFF2F2F2);
			LayoutParams params = new LayoutParams(0, dp(44), 1);
			params.setMargins(dp(2), 0, dp(2), 0);
			cellRow.addView(cells[i], params);
		}
		addView(cellRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 数字键盘：1-9，空，0，删除
		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除" };
		LinearLayout keyRow = null;
		for (int i = 0; i < keys.length; i++) {
			// Every third key starts a new row, so the twelve keys form four rows of three.
			if (i % 3 == 0) {
				keyRow = new LinearLayout(context);
				addView(keyRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(52)));
			}
			final String key = keys[i];
			TextView keyView = new TextView(context);
			keyView.setText(key);
			keyView.setGravity(Gravity.CENTER);
			keyView.setTextColor(0xFF333333);
			// One-character keys are digits. The blank key (length 0) and the delete key (length
			// 2) get the smaller text and grey background.
			keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 22 : 16);
			keyView.setBackgroundColor(key.length() == 1 ? Color.WHITE : 0xFFE0E0E0);
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			params.setMargins(1, 1, 1, 1);
			keyRow.addView(keyView, params);
			// The blank key is placed only to keep the grid aligned and gets no click listener.
			if (key.length() == 0) {
				continue;
			}
			keyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onKey(key);
				}
			});
		}
	}

	private void onKey(String key) {
		// Only the delete key has more than one character; on an empty buffer it still redraws but
		// removes nothing.
		if (key.length() > 1) {
			if (strPassword.length() > 0) {
				strPassword.deleteCharAt(strPassword.length() - 1);
			}
		} else if (strPassword.length() < PASSWORDLENGTH) {
			strPassword.append(key);
		} else {
			// A seventh digit is ignored, with no redraw and no second callback.
			return;
		}
		for (int i = 0; i < PASSWORDLENGTH; i++) {
			cells[i].setText(i < strPassword.length() ? "●" : "");
		}
		// Delete never triggers the callback, so deleting and retyping the sixth digit fires it
		// again.
		if (key.length() == 1 && strPassword.length() == PASSWORDLENGTH && onPasswordInputFinish != null) {
			onPasswordInputFinish.inputFinish();
		}
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: 44dp at density 2.625 is 115.5, and adding 0.5 then
		// truncating gives 116.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
		this.onPasswordInputFinish = onPasswordInputFinish;
	}

	public String getStrPassword() {
		return strPassword.toString();
	}
}
