/*
 * Click handler that dismisses the dialog it was built with; it serves as the button listener of
 * the error message dialog on the connect screen.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClick implements View.OnClickListener {
	private final Dialog dialog;

	public DialogDismissClick(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		Dialog dialog = this.dialog;
		dialog.dismiss();
	}
}
