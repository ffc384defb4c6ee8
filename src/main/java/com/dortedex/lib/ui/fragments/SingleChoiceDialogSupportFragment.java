/*
 * Shows an AlertDialog with a title, a message, a single-choice list and one positive button, and
 * hands the chosen index to the caller's listener when that button is pressed. showDialog builds
 * the fragment, writes the dialog data straight into its fields and shows it, and onCreateDialog
 * reads those fields. The data lives in fields rather than arguments, so setRetainInstance keeps
 * the same instance, with its current selection, across configuration changes.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class SingleChoiceDialogSupportFragment extends DialogFragment {

    private String title;
    private String message;
    private CharSequence[] singleChoiceItems;
    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private int selectedItem;

    /**
     * Records each radio tap so the positive button can report the last choice rather than the
     * button id.
     */
    private final DialogInterface.OnClickListener onRadioButtonSelected = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            selectedItem = which;
        }
    };

    private final DialogInterface.OnClickListener onPositiveButtonClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Forwards selectedItem in place of which, since which is the positive button's id in
            // this callback; the listener receives -1 if nothing was chosen.
            positiveButtonListener.onClick(dialog, selectedItem);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, onPositiveButtonClicked)
                .setSingleChoiceItems(singleChoiceItems, selectedItem, onRadioButtonSelected)
                .create();
    }

    /**
     * Clears the dismiss message so the retained dialog is not dismissed when its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public static boolean showDialog(String title,
                                     String message,
                                     CharSequence[] singleChoiceItems,
                                     int checkedItem,
                                     String positiveButtonText,
                                     DialogInterface.OnClickListener positiveButtonListener,
                                     FragmentManager fragmentManager,
                                     String tag) {
        SingleChoiceDialogSupportFragment frag = new SingleChoiceDialogSupportFragment();
        frag.setRetainInstance(true);
        frag.title = title;
        frag.message = message;
        frag.singleChoiceItems = singleChoiceItems;
        // An index past the end becomes -1: with 3 items, checkedItem 5 gives -1 and checkedItem 2
        // stays 2. Negative values pass through unchanged.
        frag.selectedItem = singleChoiceItems.length > checkedItem ? checkedItem : -1; // -1 means no selection.
        frag.positiveButtonText = positiveButtonText;
        frag.positiveButtonListener = positiveButtonListener;
        // show throws IllegalStateException when the fragment manager can no longer commit, for
        // example after state has been saved; that case is reported as false instead of
        // propagating.
        try{
            frag.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }
}
