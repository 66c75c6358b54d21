/*
 * Shows a modal, untitled loading spinner over an activity and hides it again. Each showDialog
 * call builds a new non-cancelable Dialog, tints its indeterminate progress bar and fades it to
 * full opacity; hideDialog dismisses it. The dialog field is cleared both by the dismiss listener
 * and by hideDialog, so calling hideDialog after any dismissal does nothing.
 */
package app.welritix.com.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Window;
import android.widget.ProgressBar;

import app.welritix.com.R;

public class LoadingDialog {

    private Activity activity = null;
    private Dialog dialog = null;

    public LoadingDialog(Activity act) {
        activity = act;
    }

    public void showDialog() {
        // Each call replaces the field with a fresh Dialog.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and taps outside do not close it; hideDialog is the way the code dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Keeps the field in step with the dialog whichever way the dialog is dismissed.
                dialog = null;
            }
        });
        dialog.setContentView(R.layout.dialog_loading);
        final ProgressBar progressBar = dialog.findViewById(R.id.dialog_loading_bar);
        progressBar.setIndeterminate(true);
        // MULTIPLY tints the spinner's drawable with the borderFocus colour.
        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.borderFocus), PorterDuff.Mode.MULTIPLY);

        // Animate the progress bar to full opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Retrieve the shortAnimTime from resources.
            int mShortAnimationDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
            progressBar.animate().setDuration(mShortAnimationDuration).alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        }

        dialog.show();

    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
