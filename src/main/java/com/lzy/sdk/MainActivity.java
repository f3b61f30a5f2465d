/*
 * Demo screen that initialises the SDK when created, wires click listeners onto three buttons, and
 * saves the IP-or-host request mode when destroyed.
 */
package com.lzy.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.dalrizo.yiku.R;

public class MainActivity extends Activity {

	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_title_item);
		// Must run before the SDK is used, since it loads the key and agent id from manifest
		// meta-data and restores the saved request mode.
		SDKManager.init(getApplicationContext());
		findViewById(R.string.abc_action_bar_home_description);
		findViewById(R.string.abc_action_bar_home_description_format);
		findViewById(R.string.abc_action_bar_up_description);
		findViewById(R.string.abc_action_menu_overflow_description);
		findViewById(R.string.abc_action_mode_done);
		findViewById(R.string.abc_activitychooserview_choose_application);
		// The three lookups below are cast to Button, so each id must name a Button in the
		// inflated layout or the cast or setOnClickListener fails.
		firstButton = (Button) findViewById(R.string.abc_action_bar_home_subtitle_description_format);
		secondButton = (Button) findViewById(R.string.abc_activity_chooser_view_see_all);
		thirdButton = (Button) findViewById(R.string.abc_capital_off);
		findViewById(R.string.abc_capital_on);
		firstButton.setOnClickListener(new FirstButtonClickListener());
		secondButton.setOnClickListener(new SecondButtonClickListener());
		thirdButton.setOnClickListener(new ThirdButtonClickListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the mode last chosen, which failed requests may have flipped, so the next init
		// restores it.
		SDKManager.saveRequestMode(getApplicationContext());
	}
}
