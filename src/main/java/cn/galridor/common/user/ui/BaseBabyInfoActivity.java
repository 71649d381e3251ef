/*
 * Lets the current user edit the baby's nickname and birthday and choose an avatar. Tapping the
 * avatar offers the camera, the gallery or the default picture. A camera shot or a picked image is
 * cut to its centred square, scaled to 200 by 200 and passed to onCropResult, which here only
 * shows it. The save button checks the four fields, sends them through UserManager.saveProfile
 * behind a loading dialog and reports the outcome.
 */
package cn.galridor.common.user.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;
import cn.galridor.model.User;

import com.veltedor.diapersapp.R;

import java.io.InputStream;

/**
 * Edits the baby's nickname, birthday and avatar. The avatar comes from the camera or the gallery,
 * cropped to a centred square and handed to onCropResult as the Bitmap extra "data", or is reset to
 * the default. Nickname and birthday are saved to the server and locally.
 */
public class BaseBabyInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * Side of the square avatar, and also the target size when gallery images are decoded.
     */
    private static final int AVATAR_SIZE = 200;

    /**
     * Holds the current user from when the screen opened; a successful save replaces it with the
     * saved User.
     */
    protected User baby;
    protected ImageView avatarView;
    protected int defaultAvatarRes = R.drawable.baby;
    private EditText nicknameEdit;
    private EditText yearEdit;
    private EditText monthEdit;
    private EditText dayEdit;
    private LoadingDialog loadingDialog = new ProgressDialogView();

    /**
     * Receives an Intent whose "data" extra is the 200x200 square built in onActivityResult; this
     * version only shows it in avatarView.
     */
    public void onCropResult(Intent data) {
        Bitmap photo = data.getParcelableExtra("data");
        avatarView.setImageBitmap(photo);
    }

    public void resetAvatar() {
        avatarView.setImageResource(defaultAvatarRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_baby_info);
        setTitle(R.string.baby_info);
        baby = activityManager.getCurrentUser();
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        nicknameEdit = (EditText) findViewById(R.id.nickname_et);
        yearEdit = (EditText) findViewById(R.id.year_et);
        monthEdit = (EditText) findViewById(R.id.month_et);
        dayEdit = (EditText) findViewById(R.id.day_et);
        nicknameEdit.setText(baby.getNickName());
        yearEdit.setText(baby.getYear());
        monthEdit.setText(baby.getMonth());
        dayEdit.setText(baby.getDay());
        avatarView.setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.avatar_iv) {
            String[] items = {getString(R.string.take_photo), getString(R.string.choose_photo),
                    getString(R.string.default_avatar)};
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which follows the order of items: 0 is the camera, 1 the gallery, 2 the
                    // default avatar.
                    if (which == 0) {
                        // If the permission is already held, the camera opens at once. Otherwise
                        // the permission is requested and a grant reaches onPermissionsGranted.
                        // The "camera" key makes the hint show from the second request on.
                        if (checkPermissions(new String[]{Manifest.permission.CAMERA},
                                getString(R.string.camera_permission), "camera")) {
                            openCamera();
                        }
                    } else if (which == 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_GALLERY);
                    } else {
                        resetAvatar();
                    }
                }
            }).show();
        } else if (v.getId() == R.id.save_btn) {
            save();
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        // Camera is the only permission this screen asks for, so any grant opens the camera.
        openCamera();
    }

    private void openCamera() {
        // No output file is given, so the camera app returns its picture as a Bitmap in the "data"
        // extra, which onActivityResult reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a reply without an Intent, leaves the avatar unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        if (requestCode == REQUEST_CAMERA) {
            photo = data.getParcelableExtra("data");
        } else if (requestCode == REQUEST_GALLERY) {
            photo = decode(data.getData());
        }
        // photo stays null for other request codes or for an unreadable image, and then nothing
        // changes.
        if (photo != null) {
            // Centre crop example: a 640x480 photo gives size 480 and offsets (80, 0), so the
            // result is a 480x480 square.
            int size = Math.min(photo.getWidth(), photo.getHeight());
            Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2,
                    (photo.getHeight() - size) / 2, size, size);
            Intent crop = new Intent();
            // The square is scaled to 200x200 whatever its size, so it may be scaled up or down.
            crop.putExtra("data", Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true));
            onCropResult(crop);
        }
    }

    /**
     * The picked image, scaled down on decoding to about the avatar size; null if it can't be read.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight. It consumes the
            // stream, so the second pass opens it again.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            // This divides the shorter side by 200: a 1000x800 image gives 800/200 = 4 and decodes
            // at about 250x200. An image whose shorter side is under 200 gives 0, and max raises
            // that to 1, so it is not subsampled.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / AVATAR_SIZE);
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a stream that can't be opened, gives null, so
            // onActivityResult skips the update.
            e.printStackTrace();
            return null;
        }
    }

    private void save() {
        String nickname = nicknameEdit.getText().toString().trim();
        String year = yearEdit.getText().toString().trim();
        String month = monthEdit.getText().toString().trim();
        String day = dayEdit.getText().toString().trim();
        // isProfile checks the trimmed fields; false stops here before any request is sent.
        if (!BaseUserInfoActivity.isProfile(this, nickname, year, month, day)) {
            return;
        }
        // The dialog is dismissed in the callback, which UserManager runs on the UI thread.
        loadingDialog.show(this, getString(R.string.watting));
        UserManager.getInstance().saveProfile(nickname, year, month, day,
                new UserManager.Callback() {
                    @Override
                    public void onResult(String result, Object data) {
                        loadingDialog.dismiss();
                        // "1" keeps the saved User. "" means the server couldn't be reached or
                        // read, and any other status is a refusal, shown as a save failure.
                        if (result.equals("1")) {
                            baby = (User) data;
                            Toast.makeText(BaseBabyInfoActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtil.showTip(BaseBabyInfoActivity.this, R.drawable.fail,
                                    getString(result.equals("") ? R.string.net_error : R.string.save_fail));
                        }
                    }
                });
    }
}
