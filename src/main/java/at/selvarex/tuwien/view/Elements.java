package at.selvarex.tuwien.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import at.selvarex.tuwien.R;

/**
 * Factory helpers for dialogs that all use the dark dialog theme.
 */
public class Elements {

    // custom button constants
    public static final int BUTTON_CANCEL = R.string.dialog_negative_button_cancel;
    public static final int BUTTON_NO = R.string.dialog_negative_button_no;
    public static final int BUTTON_OK = R.string.dialog_positive_button_ok;
    public static final int BUTTON_YES = R.string.dialog_positive_button_yes;
    /**
     * Passing this as a button makes alertDialog skip that button entirely.
     */
    public static final int BUTTON_NONE = -1;

    /**
     * Build an AlertDialog
     *
     * @param context        the context - required
     * @param title          a title (can be string or int resource), can be -1 for no title
     * @param message        a message (can be string or int resource), can be -1 for no message
     * @param positiveButton button text for the positive button (e.g. ok)
     *                       choose from one of the pre-defined BUTTON_ or BUTTON_NONE
     * @param negativeButton button text for the negative button (e.g. cancel)
     *                       choose from one of the pre-defined BUTTON_ or BUTTON_NONE
     * @return the built dialog (not shown)
     */
    public static AlertDialog alertDialog(Context context, Object title, Object message,
                                          DialogInterface.OnClickListener negativeButtonListener,
                                          DialogInterface.OnClickListener positiveButtonListener,
                                          int positiveButton, int negativeButton) {
        Resources r = context.getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.AppTheme_Dark_Dialog);

        // load title
        if (title instanceof Integer) {
            // An Integer title of -1 leaves the title unset. Any other Integer is read as a string
            // resource. A String is used as is. Any other type, including null, sets no title.
            if ((Integer) title != -1)
                builder.setTitle(r.getString((Integer) title));
        } else if (title instanceof String) {
            builder.setTitle((String) title);
        }

        // load message
        if (message instanceof Integer) {
            if ((Integer) message != -1)
                builder.setMessage(r.getString((Integer) message));
        } else if (message instanceof String) {
            builder.setMessage((String) message);
        }

        // Buttons are only added when not BUTTON_NONE. Their listeners may be null, and then the
        // button just closes the dialog.
        if (positiveButton != BUTTON_NONE)
            builder.setPositiveButton(r.getString(positiveButton), positiveButtonListener);
        if (negativeButton != BUTTON_NONE)
            builder.setNegativeButton(r.getString(negativeButton), negativeButtonListener);

        return builder.create();
    }

    /**
     * Returns an indeterminate dialog that is not yet shown. The message is a resource id, read
     * with getText so styled text keeps its formatting.
     */
    public static ProgressDialog progressDialog(Context context, int message, boolean cancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog progress = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
        progress.setIndeterminate(true);
        progress.setCancelable(cancelable);
        progress.setMessage(context.getResources().getText(message));
        progress.setOnCancelListener(cancelListener);
        return progress;
    }
}
