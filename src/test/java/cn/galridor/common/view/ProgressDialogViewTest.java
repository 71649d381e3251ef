/*
 * Tests the four ways ProgressDialogView shows itself: confirm, tip, loading and result. The
 * expected call list shows that a button click reaches its listener before the dismiss listener
 * fires, and that each button press shown here closes the dialog. Loading ignores Back, and a
 * result closes by itself after a delay.
 */
package cn.galridor.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogViewTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void buttonsReachTheListenerAndMessagesClose() throws Exception {
        Host host = app.launch();
        Activity activity = host.current();
        final List<String> calls = new ArrayList<>();
        ProgressDialogView dialog = new ProgressDialogView();
        dialog.setOnButtonClickListener(new LoadingDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick(View v) {
                calls.add("left");
            }

            @Override
            public void onRightClick(View v) {
                calls.add("right");
            }
        });
        dialog.setDismissListener(new LoadingDialog.DismissListener() {
            @Override
            public void onDismiss(View v) {
                calls.add("dismiss");
            }
        });

        dialog.showConfirm(activity, R.drawable.ask, "Sure?");
        // Cancel is the left button, so the list gets left and then dismiss.
        host.tap("Cancel", 0);
        dialog.showConfirm(activity, R.drawable.ask, "Sure?");
        host.tap("OK", 0);
        // A tip has no left button, and its OK reports as a right click.
        dialog.showTip(activity, R.drawable.ask, "Tip");
        assertFalse(host.screen().contains("dialog_left"));
        host.tap("OK", 0);
        assertEquals("[left, dismiss, right, dismiss, right, dismiss]", calls.toString());

        dialog.show(activity, "Please wait");
        // The loading dialog ignores Back, so its text is still on screen.
        host.back();
        assertTrue(host.screen().contains("Please wait"));
        dialog.dismiss();

        dialog.showResult(activity, R.drawable.ask, "Done");
        // After 1.5 s the result is still up. One second later only the activity's window is left,
        // so the dialog closed itself between 1.5 and 2.5 s.
        host.waitFor(1.5);
        assertTrue(host.screen().contains("Done"));
        host.waitFor(1);
        assertEquals(1, host.roots().size());
    }
}
