// Stand-in for the inmite android-styled-dialogs BaseDialogFragment (not the real library): a
// support-v4 DialogFragment whose subclass fills a Builder (title, custom view, buttons); the view
// the Builder makes is the dialog's content. Cancelling the dialog tells the target fragment or
// the activity, whichever implements ISimpleDialogCancelListener, with the request code.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseDialogFragment extends DialogFragment {

	static final String ARG_REQUEST_CODE = "request_code";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return build(new Builder(getActivity())).create();
	}

	protected abstract Builder build(Builder builder);

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		ISimpleDialogCancelListener listener = null;
		Fragment target = getTargetFragment();
		if (target instanceof ISimpleDialogCancelListener) {
			listener = (ISimpleDialogCancelListener) target;
		} else if (getActivity() instanceof ISimpleDialogCancelListener) {
			listener = (ISimpleDialogCancelListener) getActivity();
		}
		if (listener != null) {
			listener.onCancelled(getRequestCode());
		}
	}

	int getRequestCode() {
		if (getTargetFragment() != null) {
			return getTargetRequestCode();
		}
		Bundle args = getArguments();
		return args == null ? 0 : args.getInt(ARG_REQUEST_CODE);
	}

	public static class Builder {

		private final Context mContext;
		private CharSequence mTitle;
		private View mView;
		private CharSequence mPositiveButtonText;
		private View.OnClickListener mPositiveButtonListener;
		private CharSequence mNegativeButtonText;
		private View.OnClickListener mNegativeButtonListener;

		Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		/** Title on top, then the custom view, then the negative and positive buttons side by side. */
		View create() {
			int padding = dp(16);
			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding);
			if (mTitle != null && mTitle.length() > 0) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				title.setPadding(0, 0, 0, padding);
				root.addView(title);
			}
			if (mView != null) {
				root.addView(mView);
			}
			if (mNegativeButtonText != null || mPositiveButtonText != null) {
				LinearLayout buttons = new LinearLayout(mContext);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				buttons.setGravity(Gravity.CENTER);
				buttons.setPadding(0, padding, 0, 0);
				if (mNegativeButtonText != null) {
					buttons.addView(button(mNegativeButtonText, mNegativeButtonListener));
				}
				if (mPositiveButtonText != null) {
					buttons.addView(button(mPositiveButtonText, mPositiveButtonListener));
				}
				root.addView(buttons);
			}
			return root;
		}

		private Button button(CharSequence text, View.OnClickListener listener) {
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(listener);
			button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			return button;
		}

		private int dp(float dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					mContext.getResources().getDisplayMetrics());
		}
	}
}
