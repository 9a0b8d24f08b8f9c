// Stand-in for the inmite android-styled-dialogs ISimpleDialogCancelListener (not the real library):
// the activity or target fragment told, with the request code, that a dialog was cancelled.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogCancelListener {

	public void onCancelled(int requestCode);
}
