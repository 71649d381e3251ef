package cn.galridor.common.view;

import android.app.Activity;
import android.view.View;

import com.veltedor.diapersapp.R;

/**
 * A small modal message: a question with two buttons, a tip, a wait message or a result that
 * closes itself. One object shows one message at a time.
 */
public abstract class LoadingDialog {

    /**
     * The buttons of showConfirm; the dialog is already closed when these run.
     */
    public interface OnButtonClickListener {
        void onLeftClick(View v);

        void onRightClick(View v);
    }

    public interface DismissListener {
        void onDismiss(View v);
    }

    protected OnButtonClickListener buttonListener;
    protected DismissListener dismissListener;

    /**
     * Shows the icon and text with a left and a right button.
     */
    public abstract void showConfirm(Activity activity, int iconRes, String text, String leftText, String rightText);

    /**
     * The left button reads "Cancel" and the right "OK".
     */
    public void showConfirm(Activity activity, int iconRes, String text) {
        showConfirm(activity, iconRes, text, activity.getString(R.string.cancel), activity.getString(R.string.ok));
    }

    /**
     * Shows the icon and text with an OK button that closes it.
     */
    public abstract void showTip(Activity activity, int iconRes, String text);

    /**
     * Shows a wait spinner with the message until dismiss.
     */
    public abstract void show(Activity activity, String message);

    /**
     * Shows the icon and text, and closes by itself after two seconds.
     */
    public abstract void showResult(Activity activity, int iconRes, String text);

    public abstract void dismiss();

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}
