/*
 * Custom toolbar view that wraps the toolbar_main layout, which holds a left button, a right
 * button and a title label. The two-argument constructor, which the layout inflater uses for views
 * declared in XML, inflates that layout into this view and then looks up the three children.
 * Callers then attach click behaviour through the two setter methods, which pass the listener
 * straight to the matching button.
 */
package com.lorrinor.dcodp2p.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrinor.dcodp2p.R;

public class ToolBarMain extends RelativeLayout {
    private Context context;
    private Button btnLeft;
    private Button btnRight;
    private TextView tvTitle;

    /**
     * Static, so every toolbar instance shares one value; each initViews call reloads the font
     * from the app's assets and overwrites the previous one.
     */
    private static Typeface default_font;

    public ToolBarMain(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }
    public ToolBarMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.toolbar_main, this, true);
        this.initViews();
    }

    public ToolBarMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initViews();
    }

    /**
     * The toolbar_main children must already be attached, because the title is looked up by id and
     * styled right away.
     */
    private void initViews() {
        default_font = Typeface.createFromAsset(this.context.getAssets(), "fonts/seravek.otf");

        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        tvTitle = (TextView) findViewById(R.id.tvLabel);
        tvTitle.setTypeface(default_font);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener)
    {
        this.btnRight.setOnClickListener(listener);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener)
    {
        this.btnLeft.setOnClickListener(listener);
    }
}
