// Stand-in for the kankan android-wheel OnWheelScrollListener (not the real library): told when a
// touch starts moving a WheelView and when it has settled on its new current item.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
