/*
 * Builds an AlertDialog from four strings kept in the fragment arguments and forwards each button
 * press to a listener. The texts are kept in the arguments, but the listener is a plain field that
 * only newInstance sets.
 */
package br.com.talviro.appwash.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A two-button dialog that reports which button was pressed.
 */
public class DefaultDialog extends DialogFragment {

    public interface OnDialogButtonClick {
        void onPositiveClick();

        void onNegativeClick();
    }

    private OnDialogButtonClick listener;

    /**
     * Use this instead of the constructor: it fills the four argument keys that onCreateDialog
     * reads and attaches the listener.
     */
    public static DefaultDialog newInstance(String title, String message, String positive, String negative, OnDialogButtonClick listener) {
        DefaultDialog dialog = new DefaultDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the keys newInstance wrote; a missing key gives a null title, message or button
        // text.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Called after the button press; the dialog's own id argument is not
                        // passed on.
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onNegativeClick();
                    }
                })
                .create();
    }
}
