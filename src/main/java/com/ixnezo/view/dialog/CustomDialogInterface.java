/*
 * The dialog as its listeners see it: OnClickListener serves both buttons and list items, which
 * are told apart only by which, while OnMultiChoiceClickListener reports a row's new checked
 * state.
 */
package com.ixnezo.view.dialog;

/**
 * A dialog built by CustomDialog, as its listeners see it; the click listeners also get the text
 * of the button or item that was clicked.
 */
public interface CustomDialogInterface {

	public void cancel();

	public void dismiss();

	public interface OnClickListener {
		/**
		 * @param which the button (DialogInterface.BUTTON_*) or the position of the item clicked
		 * @param text the text of that button or item
		 */
		public void onClick(CustomDialogInterface dialog, int which, CharSequence text);
	}

	public interface OnMultiChoiceClickListener {
		public void onClick(CustomDialogInterface dialog, int which, boolean isChecked);
	}
}
