package com.lorrinor.dcodp2p.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host adjustment: lets the real TabHost run instead of Robolectric's recording fake. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
