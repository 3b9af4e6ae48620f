// Stand-in for AndroidX's ViewPager: a plain frame that shows one page of its PagerAdapter at a time
// (no animation, no touch paging); the page changes only through setCurrentItem.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    private int mCurrentItem;
    private Object mCurrentObject;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the page of the previous adapter, if any, and shows page 0 of the new one. */
    public void setAdapter(PagerAdapter adapter) {
        destroyCurrent();
        mAdapter = adapter;
        mCurrentItem = 0;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mCurrentObject = mAdapter.instantiateItem(this, 0);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows page item, kept within the adapter's pages, in place of the shown one. */
    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            mCurrentItem = 0;
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurrentItem && mCurrentObject != null) {
            return;
        }
        destroyCurrent();
        mCurrentItem = item;
        mCurrentObject = mAdapter.instantiateItem(this, item);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private void destroyCurrent() {
        if (mAdapter != null && mCurrentObject != null) {
            mAdapter.destroyItem(this, mCurrentItem, mCurrentObject);
        }
        mCurrentObject = null;
    }
}
