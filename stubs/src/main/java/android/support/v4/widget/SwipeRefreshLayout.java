// Stand-in for support-v4's SwipeRefreshLayout (not the real library; support-v4 r7 has none): the
// app only declares fields of this type and never creates or uses one, so this is a plain layout
// that holds its child.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
