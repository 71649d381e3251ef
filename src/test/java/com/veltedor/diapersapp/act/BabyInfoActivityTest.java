/*
 * Tests the baby profile screen: edits that reach the server and the local store, and an avatar
 * taken from the camera or the gallery. openBabyInfo signs up a new user, closes Home's dialog and
 * goes through Settings and the user row to baby info. The avatar tests hand the app a 300x200
 * picture. The app crops it, saves it under the user's id, and shows it both on this screen and on
 * the Settings tab.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.util.ImageFileUtils;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.Host;
import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    private Host openBabyInfo() throws Exception {
        Host host = app.newUser("baby@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("user_rl", 0);
        host.tap("baby_info_tv", 0);
        return host;
    }

    private Drawable settingAvatar(Host host) {
        return ((ImageView) host.find("ico_civ", 0)).getDrawable();
    }

    @Test
    public void editedProfileIsSavedAndShownOnTheSettingTab() throws Exception {
        final Host host = openBabyInfo();
        host.type("nickname_et", "Lina");
        host.type("year_et", "2024");
        host.type("month_et", "2");
        host.tap("save_btn", 0);
        final String id = BaseApplication.getInstance().getCurrentUser().getId();
        // once the server's reply is back, the app saves the profile locally and says so
        assertTrue(host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Lina".equals(UserDao.getInstance(host.app).getUser(id).getNickName())
                        && "Saved".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The server stores the month as it was sent.
        assertEquals("2", CloudServer.account("baby@example.com").month);

        host.back();
        // The day was not typed, so it keeps the 1 from sign-up, giving 2024-2-1.
        assertEquals("2024-2-1", ((TextView) host.find("birthday_tv", 0)).getText().toString());
        host.back();
        assertEquals("Lina", ((TextView) host.find("cup_name_txt", 0)).getText().toString());
    }

    @Test
    public void photoOrGalleryPictureBecomesTheCroppedAvatarUntilTheDefaultIsChosen() throws Exception {
        Host host = openBabyInfo();
        // the phone's camera app and gallery hand back a 300x200 picture
        File picture = new File(host.app.getCacheDir(), "picture.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        host.perform("photo " + picture);
        // Where the cropped avatar is kept: one file per user id in the Xuxukou directory.
        File saved = new File(ImageFileUtils.getDirPath(host.app, "Xuxukou"),
                "head_portrait_" + BaseApplication.getInstance().getCurrentUser().getId());
        for (int row = 0; row < 2; row++) { // "Take a photo", then "Choose from gallery"
            host.tap("avatar_iv", 0);
            host.tap("select_dialog_listview", row);
            assertTrue(saved.exists());
            // The cropped bitmap is 200 px wide, the picture's shorter side.
            assertEquals(200, ((BitmapDrawable) ((ImageView) host.find("avatar_iv", 0)).getDrawable()).getBitmap().getWidth());
            host.back();
            host.back();
            // Two backs lead to the Settings tab, which shows the same cropped bitmap.
            assertEquals(200, ((BitmapDrawable) settingAvatar(host)).getBitmap().getWidth());

            host.tap("user_rl", 0);
            host.tap("baby_info_tv", 0);
            host.tap("avatar_iv", 0);
            // Row 2 picks the default avatar, which deletes the saved file.
            host.tap("select_dialog_listview", 2);
            assertFalse(saved.exists());
            host.back();
            host.back();
            // The Settings tab no longer shows the 200-wide bitmap.
            assertFalse(settingAvatar(host) instanceof BitmapDrawable
                    && ((BitmapDrawable) settingAvatar(host)).getBitmap().getWidth() == 200);
            // Reopening baby info makes the next pass start from the same screen.
            host.tap("user_rl", 0);
            host.tap("baby_info_tv", 0);
        }
    }

    @Test
    public void croppedAvatarShowsAgainInTheGalridorBuild() throws Exception {
        Host host = openBabyInfo();
        AppUtils.isGalridorBuild = true; // as MainActivity sets it in the IS_GALRIDOR build
        File picture = new File(host.app.getCacheDir(), "picture.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        host.perform("photo " + picture);
        host.tap("avatar_iv", 0);
        host.tap("select_dialog_listview", 0); // "Take a photo"
        // One back leaves baby info, and reopening it must load the cropped avatar again.
        host.back();
        host.tap("baby_info_tv", 0);
        Drawable avatar = ((ImageView) host.find("avatar_iv", 0)).getDrawable();
        assertTrue(avatar instanceof BitmapDrawable);
        assertEquals(200, ((BitmapDrawable) avatar).getBitmap().getWidth());
    }
}
