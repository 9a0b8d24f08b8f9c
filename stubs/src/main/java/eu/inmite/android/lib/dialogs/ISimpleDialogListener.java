// Stand-in for the inmite android-styled-dialogs ISimpleDialogListener (not the real library):
// the activity or target fragment that wants a simple dialog's button clicks, with the request code.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

	public void onPositiveButtonClicked(int requestCode);

	public void onNegativeButtonClicked(int requestCode);
}
