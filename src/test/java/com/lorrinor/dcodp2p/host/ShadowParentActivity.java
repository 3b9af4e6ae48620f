package com.lorrinor.dcodp2p.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host adjustment: getParent() answers the real parent that LocalActivityManager attached. */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }
}
