/*
 * Stand-in for androidx.percentlayout:percentlayout, which Maven Central does not serve:
 * the app's layouts use PercentRelativeLayout as a root or container, and call nothing of its own.
 * It lays its children out as a RelativeLayout (no percent sizes).
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    /**
     * Only the two-argument constructor; the library also has one- and three-argument ones.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
