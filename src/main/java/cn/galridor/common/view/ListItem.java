/*
 * Inflates comm_list_item into itself and reads the itemTitle and showSwitch attributes once, at
 * construction. It keeps the second and third title views and the switch for the setters. Every
 * change of the switch's checked state goes to the listener once one is set, whether it comes from
 * a tap or from setIsSwitchOn.
 */
package cn.galridor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.R;

/**
 * A settings row: the title from the layout (itemTitle), a value text beside it, an optional text
 * on the right and an optional switch (showSwitch).
 */
public class ListItem extends RelativeLayout {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isOn);
    }

    private TextView title2View;
    private TextView title3View;
    private CompoundButton switchView;
    private OnSwitchChangeListener switchListener;

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.comm_list_item, this);
        title2View = (TextView) findViewById(R.id.item_title2);
        title3View = (TextView) findViewById(R.id.item_title3);
        switchView = (CompoundButton) findViewById(R.id.item_switch);

        // A missing itemTitle sets a null title, and a missing showSwitch counts as false, which
        // hides the switch; recycle must come after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItem);
        ((TextView) findViewById(R.id.item_title)).setText(a.getString(R.styleable.ListItem_itemTitle));
        switchView.setVisibility(a.getBoolean(R.styleable.ListItem_showSwitch, false) ? View.VISIBLE : View.GONE);
        a.recycle();

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Until setOnSwitchChangeListener is called, switch changes are not reported.
                if (switchListener != null) {
                    switchListener.onSwitchChanged(isChecked);
                }
            }
        });
    }

    public void setTitle2Text(String text) {
        title2View.setText(text);
    }

    /**
     * The text is set even when the view is hidden, so it is already there if a later call shows
     * it.
     */
    public void setTitle3(boolean visible, String text) {
        title3View.setText(text);
        title3View.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * setChecked fires the checked-change listener when the state changes, so calling this after
     * the listener is set reports the change as if the user had tapped.
     */
    public void setIsSwitchOn(boolean on) {
        switchView.setChecked(on);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        switchListener = listener;
    }
}
