/*
 * Adds no behaviour of its own: each of the three constructors hands its arguments unchanged to
 * AppCompatTextView, and the attribute-taking forms are the ones layout inflation calls, so
 * styling arrives only through XML attributes and styles.
 */
package net.alrozo.spacebox.wecashlibrary.widget.easyTextView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView used for badges and round buttons; its look comes from the layout.
 */
public class EasyTextView extends AppCompatTextView {

    public EasyTextView(Context context) {
        super(context);
    }

    public EasyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
