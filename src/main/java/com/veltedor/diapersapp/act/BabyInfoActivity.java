/*
 * Edits a baby's profile, with an avatar taken from one of three places: a cropped photo saved in
 * the "Xuxukou" folder as head_portrait_<baby id>, a brand avatar from BrandManager, or the
 * defaultAvatarRes drawable. onCropResult writes that file and shows it, resetAvatar deletes it
 * and falls back, and onResume picks the source that applies. onResume's choice depends on
 * AppUtils.isGalridorBuild, which MainActivity sets.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import cn.galridor.common.user.ui.BaseBabyInfoActivity;
import cn.galridor.common.util.ImageFileUtils;
import cn.galridor.common.util.ImageUtils;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.brand.BrandManager;

import java.io.File;

public class BabyInfoActivity extends BaseBabyInfoActivity implements View.OnClickListener {

    @Override
    public void onCropResult(Intent data) {
        // With no extras nothing is saved or shown. The bitmap is saved under the same per-baby
        // name that onResume and resetAvatar use, so it is shown again when the screen resumes.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            String path = ImageFileUtils.getDirPath(this, "Xuxukou") + "/head_portrait_" + baby.getId();
            ImageFileUtils.saveBitmap(path, photo);
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            avatarView.setImageDrawable(drawable);
        }
    }

    @Override
    public void resetAvatar() {
        // The rule is the fourth to sixth characters of the stored SN (substring 3 to 6), or empty
        // when the stored SN is empty.
        String SN = AppUtils.loadString(this, "SN");
        String rule = "";
        if (!SN.equals("")) {
            rule = SN.substring(3, 6);
        }
        ImageUtils.loadDrawableInDir(this, "Xuxukou", rule, "avatar");
        // Here the brand avatar takes precedence in every build, unlike onResume, which skips it
        // in Galridor builds.
        Drawable defaultIcon = BrandManager.getInstance(this).getAvatarDrawable();
        if (defaultIcon != null) {
            avatarView.setImageDrawable(defaultIcon);
        } else {
            avatarView.setImageDrawable(this.getResources().getDrawable(defaultAvatarRes));
        }
        // Deleting the saved portrait makes the next onResume fall back. A missing file only makes
        // delete return false, and any exception is printed and ignored.
        try {
            String path = ImageFileUtils.getDirPath(this, "Xuxukou") + "/head_portrait_" + baby.getId();
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopBackgroundColor(BrandManager.getInstance(this).getTabbarColor());
        defaultAvatarRes = R.drawable.baby;
        MainBroadcastReceiver.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lookup order: the saved portrait first, then (other builds only) the brand avatar,
        // then defaultAvatarRes. Both builds read the "Xuxukou" folder that onCropResult writes to.
        if (AppUtils.isGalridorBuild) {
            Drawable drawableAvatar = ImageUtils.loadDrawable(this, "Xuxukou", "head_portrait_" + baby.getId());
            if (drawableAvatar != null) {
                avatarView.setImageDrawable(drawableAvatar);
                return;
            }
        } else {
            Drawable drawableAvatar = ImageUtils.loadDrawable(this, "Xuxukou", "head_portrait_" + baby.getId());
            Drawable defaultIcon = BrandManager.getInstance(this).getAvatarDrawable();
            if (drawableAvatar != null) {
                avatarView.setImageDrawable(drawableAvatar);
                return;
            } else if (defaultIcon != null) {
                avatarView.setImageDrawable(defaultIcon);
                return;
            }
        }
        avatarView.setImageResource(defaultAvatarRes);
    }
}
