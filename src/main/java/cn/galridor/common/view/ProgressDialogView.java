/*
 * Implements each LoadingDialog form by calling open with different button texts, icon and spinner
 * flag. open first closes any dialog this object is showing, then inflates a fresh layout and
 * shows a new Dialog, so one object holds at most one dialog at a time. A button tap closes the
 * dialog before calling buttonListener. Any closing, whether by a button, the back key, dismiss or
 * the result timer, reaches dismissListener.
 */
package cn.galridor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.diapersapp.R;

/**
 * The LoadingDialog the screens use: a dialog built from the comm_loading_dialog layout.
 */
public class ProgressDialogView extends LoadingDialog {
    /**
     * Milliseconds that showResult waits before closing the dialog.
     */
    private static final long RESULT_TIME = 2000;

    private Dialog dialog;
    private View contentView;

    @Override
    public void showConfirm(Activity activity, int iconRes, String text, String leftText, String rightText) {
        open(activity, iconRes, text, leftText, rightText, false);
    }

    @Override
    public void showTip(Activity activity, int iconRes, String text) {
        // A tip has no left button, only a right button reading OK.
        open(activity, iconRes, text, null, activity.getString(R.string.ok), false);
    }

    @Override
    public void show(Activity activity, String message) {
        // A wait message has no icon and no buttons, shows the spinner, and cannot be cancelled
        // with the back key.
        open(activity, 0, message, null, null, true);
    }

    @Override
    public void showResult(Activity activity, int iconRes, String text) {
        open(activity, iconRes, text, null, null, false);
        // The timer runs on this content view, and when it fires, dismiss closes whichever dialog
        // this object holds at that moment.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, RESULT_TIME);
    }

    @Override
    public void dismiss() {
        // Checking isShowing lets dismiss be called when nothing is shown, or twice, with no
        // effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null button text hides that button; iconRes 0 shows no icon.
     */
    private void open(Activity activity, int iconRes, String text, String leftText, String rightText, boolean waiting) {
        // The dialog shown before is closed first, so its dismiss listener can fire as the new one
        // opens.
        dismiss();
        contentView = LayoutInflater.from(activity).inflate(R.layout.comm_loading_dialog, null);
        ImageView icon = (ImageView) contentView.findViewById(R.id.dialog_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.dialog_progress).setVisibility(waiting ? View.VISIBLE : View.GONE);
        ((TextView) contentView.findViewById(R.id.dialog_text)).setText(text);
        Button left = (Button) contentView.findViewById(R.id.dialog_left);
        Button right = (Button) contentView.findViewById(R.id.dialog_right);
        setButton(left, leftText, true);
        setButton(right, rightText, false);
        // With both button texts null, the whole button row is hidden, not just the two buttons.
        if (leftText == null && rightText == null) {
            contentView.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
        }

        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(contentView);
        // Only a wait message blocks cancelling; questions, tips and results close on back or on a
        // tap outside.
        dialog.setCancelable(!waiting);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(contentView);
                }
            }
        });
        dialog.show();
    }

    private void setButton(Button button, String text, final boolean isLeft) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before the callback lets the listener open a new message from this
                // object without closing it again at once.
                dismiss();
                if (buttonListener == null) {
                    return;
                }
                if (isLeft) {
                    buttonListener.onLeftClick(v);
                } else {
                    buttonListener.onRightClick(v);
                }
            }
        });
    }
}
