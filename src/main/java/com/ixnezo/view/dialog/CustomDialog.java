package com.ixnezo.view.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Chaining builder that stores settings in AlertController; nothing is built until show().
 */
public class CustomDialog implements CustomDialogInterface {
    private AlertController mAlert;

    public CustomDialog(Activity context) {
        // The activity's decor view is handed to the controller as its parent.
        mAlert = new AlertController(context, this, context.getWindow().getDecorView());
    }

    /**
     * Controls whether a touch outside the dialog closes it, separate from setCancelable.
     */
    public CustomDialog setOutsideCancelable(boolean bl){
        mAlert.setOutsideCancelable(bl);
        return this;
    }

    public CustomDialog setTitleLineVisible(boolean bl){
        mAlert.setTitleLineVisible(bl);
        return this;
    }

    public CustomDialog setBgRid(int bgRid){
        mAlert.setBgRid(bgRid);
        return this;
    }

    public CustomDialog setTitleColor(int color){
        mAlert.setTitleColor(color);
        return this;
    }

    public void cancel() {
        mAlert.cancel();
    }

    /**
     * Dismissing goes through the same cancel path as cancel().
     */
    public void dismiss() {
        mAlert.cancel();
    }

    /**
     * Set the title.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setTitle(CharSequence title){
        // Title, message and icon are stored directly on the controller and only read when the
        // dialog is shown.
        mAlert.mTitle = title;
        return this;
    }


    /**
     * Set the message to display.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setMessage(CharSequence message){
        mAlert.mMessage = message;
        return this;
    }

    /**
     * Set the resource id of the icon.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setIcon(int iconId) {
        mAlert.mIconId = iconId;
        return this;
    }


    /**
     * 设置按钮文字颜色
     */
    public CustomDialog setBtnTextColor(int color) {
        // Button text color applied by the controller.
        mAlert.setBtnTextColor(color);
        return this;
    }

    /**
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param textId   The text to display in the positive button
     * @param listener The {@link CustomDialogInterface.OnClickListener} to use.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setPositiveButton(CharSequence textId,
                                          final CustomDialogInterface.OnClickListener listener) {
        // The button text and listener are stored as a pair; a later call replaces both.
        mAlert.mPositiveButtonText = textId;
        mAlert.mPositiveButtonListener = listener;
        return this;
    }

    /**
     * Set a listener to be invoked when the negative button of the dialog is pressed.
     *
     * @param textId   The text to display in the negative button
     * @param listener The {@link CustomDialogInterface.OnClickListener} to use.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setNegativeButton(CharSequence textId,
                                          final CustomDialogInterface.OnClickListener listener) {
        mAlert.mNegativeButtonText = textId;
        mAlert.mNegativeButtonListener = listener;
        return this;
    }

    /**
     * Set a listener to be invoked when the neutral button of the dialog is pressed.
     *
     * @param textId   The text to display in the neutral button
     * @param listener The {@link CustomDialogInterface.OnClickListener} to use.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setNeutralButton(CharSequence textId,
                                         final CustomDialogInterface.OnClickListener listener) {
        mAlert.mNeutralButtonText = textId;
        mAlert.mNeutralButtonListener = listener;
        return this;
    }

    /**
     * Sets whether the dialog is cancelable or not.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setCancelable(boolean cancelable) {
        // Setting this false stops the dialog being cancelled through the controller's cancel
        // handling.
        mAlert.mCancelable = cancelable;
        return this;
    }

    /**
     * Set a list of items to be displayed in the dialog as the content, you will be notified of the
     * selected item via the supplied listener.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setItems(CharSequence[] items,
                                 final CustomDialogInterface.OnClickListener listener) {
        // setItems, setAdapter, setCursor and the single-choice setters all share
        // mOnClickListener; the last call wins.
        mAlert.mItems = items;
        mAlert.mOnClickListener = listener;
        return this;
    }

    /**
     * Set a list of items to be displayed in the dialog as the content,
     * you will be notified of the selected item via the supplied listener.
     *
     * @param adapter The {@link ListAdapter} to supply the list of items
     * @param listener The listener that will be called when an item is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setAdapter(final ListAdapter adapter,
                                   final CustomDialogInterface.OnClickListener listener) {
        // Adapter and items are separate fields, so both may be set at once; the controller
        // decides which to use.
        mAlert.mAdapter = adapter;
        mAlert.mOnClickListener = listener;
        return this;
    }

    /**
     * Set a list of items, which are supplied by the given {@link Cursor}, to be
     * displayed in the dialog as the content, you will be notified of the
     * selected item via the supplied listener.
     *
     * @param cursor The {@link Cursor} to supply the list of items
     * @param listener The listener that will be called when an item is clicked.
     *
     * @param labelColumn The column name on the cursor containing the string to display
     *          in the label.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setCursor(final Cursor cursor, final CustomDialogInterface.OnClickListener listener,
                                  String labelColumn) {
        mAlert.mCursor = cursor;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mOnClickListener = listener;
        return this;
    }

    /**
     * Set a list of multi-choice items to be displayed in the dialog as the content, you will be
     * notified of the clicked item via the supplied listener.
     *
     * @param items the text of the items to be displayed in the list.
     * @param checkedItems specifies which items are checked.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                            final CustomDialogInterface.OnMultiChoiceClickListener listener) {
        mAlert.mItems = items;
        mAlert.mOnCheckboxClickListener = listener;
        // The array is kept by reference, not copied.
        mAlert.mCheckedItems = checkedItems;
        // This flag stays set once set; a later single-choice call also sets mIsSingleChoice
        // without clearing it.
        mAlert.mIsMultiChoice = true;
        return this;
    }

    /**
     * Set a list of multi-choice items, supplied by the given cursor, to be displayed in the
     * dialog as the content, you will be notified of the clicked item via the supplied listener.
     *
     * @param cursor the cursor used to provide the items.
     * @param isCheckedColumn specifies the column name on the cursor to use to determine
     *        whether a checkbox is checked or not.
     * @param labelColumn The column name on the cursor containing the string to display in the
     *        label.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
                                            String labelColumn,
                                            final CustomDialogInterface.OnMultiChoiceClickListener listener) {
        mAlert.mCursor = cursor;
        mAlert.mOnCheckboxClickListener = listener;
        // Column names are resolved against the cursor when the controller builds the list.
        mAlert.mIsCheckedColumn = isCheckedColumn;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mIsMultiChoice = true;
        return this;
    }

    /**
     * Set a list of single-choice items to be displayed in the dialog as the content, you will be
     * notified of the selected item via the supplied listener.
     *
     * @param cursor the cursor to retrieve the items from.
     * @param checkedItem specifies which item is checked.
     * @param labelColumn The column name on the cursor containing the string to display in the
     *        label.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                             final CustomDialogInterface.OnClickListener listener) {
        mAlert.mCursor = cursor;
        mAlert.mOnClickListener = listener;
        // checkedItem is an index into the list.
        mAlert.mCheckedItem = checkedItem;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    /**
     * Set a list of single-choice items to be displayed in the dialog as the content, you will be
     * notified of the selected item via the supplied listener.
     *
     * @param items the items to be displayed.
     * @param checkedItem specifies which item is checked.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                             final CustomDialogInterface.OnClickListener listener) {
        mAlert.mItems = items;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    /**
     * Set a list of single-choice items to be displayed in the dialog as the content, you will be
     * notified of the selected item via the supplied listener.
     *
     * @param adapter The {@link ListAdapter} to supply the list of items
     * @param checkedItem specifies which item is checked.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                                             final CustomDialogInterface.OnClickListener listener) {
        mAlert.mAdapter = adapter;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    /**
     * Sets a listener to be invoked when an item in the list is selected.
     *
     * @param listener The listener to be invoked.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setOnItemSelectedListener (final AdapterView.OnItemSelectedListener listener) {
        // Item selection is separate from click handling and goes to its own listener.
        mAlert.mOnItemSelectedListener = listener;
        return this;
    }

    /**
     * Set a custom view to be the contents of the Dialog.
     *
     * @param view The view to use as the contents of the Dialog.
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public CustomDialog setView(View view) {
        // A custom view is stored alongside any list settings.
        mAlert.mView = view;
        return this;
    }

    /**
     * Returns void, so this call ends a chain.
     */
    public void setDialogLineColor(Drawable line){
        mAlert.setLineColor(line);
    }

    /**
     * Passed through to the controller as a flag.
     */
    public CustomDialog setRecycleOnMeasureEnabled(boolean enabled) {
        mAlert.mRecycleOnMeasure = enabled;
        return this;
    }

    /**
     * Displays the dialog with the arguments supplied to this builder.
     */
    public CustomDialog show() {
        // Uses the settings present at the time of the call; later setter calls affect only a
        // later show.
        mAlert.show();
        return this;
    }
}
