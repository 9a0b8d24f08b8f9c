// Stand-in for the inmite android-styled-dialogs SimpleDialogFragment (not the real library): the
// dialog a subclass fills through build(Builder); its buttons report to the ISimpleDialogListener
// that getDialogListener finds (the target fragment first, else the activity).
package eu.inmite.android.lib.dialogs;

import android.support.v4.app.Fragment;

public abstract class SimpleDialogFragment extends BaseDialogFragment {

	protected ISimpleDialogListener getDialogListener() {
		Fragment target = getTargetFragment();
		if (target instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) target;
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}
}
