// Stand-in for JPush's InstrumentedActivity: a plain Activity (the push SDK's activity hooks do nothing here).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
