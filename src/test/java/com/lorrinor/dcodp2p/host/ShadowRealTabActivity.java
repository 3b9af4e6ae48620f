package com.lorrinor.dcodp2p.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host adjustment: the real TabActivity.getTabHost() runs. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowParentActivity {
}
