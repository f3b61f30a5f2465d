/*
 * Empty activity base that only inherits JPush's InstrumentedActivity and adds no members.
 */
package com.smile.im;

import cn.jpush.android.api.InstrumentedActivity;

public class ImSuperActivity extends InstrumentedActivity {
}
