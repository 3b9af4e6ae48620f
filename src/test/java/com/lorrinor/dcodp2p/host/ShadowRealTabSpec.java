package com.lorrinor.dcodp2p.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host adjustment: lets the real TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
