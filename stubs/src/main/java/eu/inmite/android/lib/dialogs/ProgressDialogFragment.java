// Stand-in for the inmite android-styled-dialogs ProgressDialogFragment (not the real library): a
// dialog with a spinning progress bar and a message, made and shown by its ProgressDialogBuilder.
// Cancelling it reports the builder's request code to ISimpleDialogCancelListener.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogFragment extends BaseDialogFragment {

	private static final String TAG = "progress_dialog";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";

	public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new ProgressDialogBuilder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
		return dialog;
	}

	@Override
	protected Builder build(Builder builder) {
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.addView(new ProgressBar(getActivity()));
		TextView message = new TextView(getActivity());
		message.setText(getArguments().getString(ARG_MESSAGE));
		message.setPadding((int) (16 * getResources().getDisplayMetrics().density), 0, 0, 0);
		content.addView(message);
		builder.setView(content);
		return builder;
	}

	public static class ProgressDialogBuilder {

		private final FragmentManager mFragmentManager;
		private String mMessage;
		private int mRequestCode;
		private boolean mCancelable = true;
		private boolean mCancelableOnTouchOutside = true;

		ProgressDialogBuilder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public ProgressDialogBuilder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public ProgressDialogBuilder setRequestCode(int requestCode) {
			mRequestCode = requestCode;
			return this;
		}

		public ProgressDialogBuilder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public ProgressDialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public DialogFragment show() {
			Bundle args = new Bundle();
			args.putString(ARG_MESSAGE, mMessage);
			args.putInt(ARG_REQUEST_CODE, mRequestCode);
			args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
			ProgressDialogFragment fragment = new ProgressDialogFragment();
			fragment.setArguments(args);
			fragment.setCancelable(mCancelable);
			fragment.show(mFragmentManager, TAG);
			return fragment;
		}
	}
}
