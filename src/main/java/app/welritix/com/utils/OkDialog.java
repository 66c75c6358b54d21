/*
 * Shows one modal message dialog with a single button, built from the dialog_ok layout on a
 * transparent window background. The overloads that take resource ids look up the strings through
 * the activity and pass them to the String versions. The two-argument forms attach a click
 * listener that does nothing. Each instance holds at most one dialog: every show first dismisses
 * the one already held, and the dismiss and cancel listeners clear the field when the held dialog
 * closes.
 */
package app.welritix.com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.welritix.com.R;

public class OkDialog {
    /**
     * Used to look up strings and as the dialog's context, so it must be non-null before any
     * showDialog call.
     */
    private Activity activity = null;
    /**
     * The dialog currently held, or null when none is; it is replaced on each show and cleared by
     * hideDialog or the listeners below.
     */
    private Dialog dialog = null;

    public OkDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(int messageId, int btnTextId) {
        String message  = activity.getResources().getString(messageId);
        String btnText = activity.getResources().getString(btnTextId);
        showDialog(message, btnText);
    }

    /**
     * With the empty listener, tapping the button leaves the dialog open, and because it is not
     * cancelable only hideDialog closes it.
     */
    public void showDialog(String message, String btnText) {
        showDialog(message, btnText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /**
                         * Empty placeholder
                         */
                    }
                }
        );
    }

    public void showDialog(int messageId, int btnTextId, View.OnClickListener btnOnClick) {
        String message  = activity.getResources().getString(messageId);
        String btnText = activity.getResources().getString(btnTextId);
        showDialog(message, btnText, btnOnClick);
    }

    public void showDialog(String message, String btnText, View.OnClickListener btnOnClick) {
        // A dialog still showing is closed first, so only the newest one stays on screen.
        hideDialog();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The back key and touches outside do not close the dialog, so it closes only through
        // hideDialog or code inside the caller's click listener.
        dialog.setCancelable(false);
        // Dropping the reference on dismiss stops hideDialog from acting on a dialog that is
        // already closed; a newer dialog's reference is kept.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog == dialogInterface) dialog = null;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (dialog == dialogInterface) dialog = null;
            }
        });

        // The content view must be set before the findViewById calls below, or they return null.
        dialog.setContentView(R.layout.dialog_ok);

        // TextView
        TextView textView = dialog.findViewById(R.id.dialog_ok_text);
        textView.setText(message);

        // Setup Button onClick
        Button okButton = dialog.findViewById(R.id.dialog_ok_button);
        okButton.setText(btnText);
        // The listener is attached as given and does not dismiss the dialog, so callers that want
        // it gone must call hideDialog themselves.
        okButton.setOnClickListener(btnOnClick);

        dialog.show();
    }

    /**
     * Does nothing when no dialog is held, so it can be called before any show.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
