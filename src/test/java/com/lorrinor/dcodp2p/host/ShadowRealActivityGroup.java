package com.lorrinor.dcodp2p.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host adjustment: the real ActivityGroup (and its LocalActivityManager) runs. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowParentActivity {
}
