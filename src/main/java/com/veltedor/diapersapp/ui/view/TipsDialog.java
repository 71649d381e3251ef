/*
 * A dialog built from the tips_dialog layout whose tips_ok button dismisses it; the theme passed
 * to the constructor goes straight to Dialog.
 */
package com.veltedor.diapersapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.veltedor.diapersapp.R;

/**
 * The usage tips, shown once after the first connection; OK closes it.
 */
public class TipsDialog extends Dialog {

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_dialog);
        // findViewById finds tips_ok only because setContentView ran first.
        findViewById(R.id.tips_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
