package com.lorrinor.dcodp2p.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host adjustment: getParent() answers the real parent that LocalActivityManager attached, and a
 * child's finish() finishes its parent, as on a device.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }

    @Implementation
    protected void finish() {
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }
}
