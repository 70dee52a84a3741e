/*
 * Shows a member's profile picture at full size and, when the launcher allows editing, lets the
 * user pick or shoot a new one, crop it and upload it. The caller starts it with launch, which
 * passes the member uid and the edit flag as extras and waits for a result. A chosen image goes
 * into the crop view, and the toolbar arrow turns into a check mark. Tapping the check crops the
 * image to 180x180 on a background thread, writes a JPEG to a temp file and hands it to
 * DataService.saveImage. The upload callbacks return to the UI thread to hide the spinner, then
 * either finish with RESULT_OK and the file path or show an alert and stay open.
 */
package com.norrevex.simplechurch.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.util.MediaUtils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.Call;

public class IndividualImageActivity extends BaseActivity {

    /**
     * Starts the screen for a result under requestCode; the extra keys "uid" and "canEditPicture"
     * must match the ones read in onCreate.
     */
    public static void launch(
            final Activity activity,
            final long uid,
            final int requestCode,
            final boolean canEditPicture) {
        final Intent intent = new Intent(activity, IndividualImageActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("canEditPicture", canEditPicture);
        activity.startActivityForResult(intent, requestCode);
    }

    private Member memberData;
    /**
     * isInitial gates the one-time view setup in onResume. canEditPicture comes from the launch
     * extra and decides both whether the select button shows and whether the toolbar saves or just
     * closes.
     */
    private boolean isInitial, canEditPicture;

    private ImageView avatar;
    private Button btnSelectIndividualImage;
    private CropImageView mCropImageView;
    private MaterialMenuDrawable materialMenu;

    /**
     * Ties the chooser result in onActivityResult back to the request made in showImageChooser.
     */
    private static final int PHOTO_REQUEST_CODE = 100;

    /**
     * Fixed name for the camera output file. The same path is passed as EXTRA_OUTPUT and read back
     * when the result carries no data, so each new capture overwrites the previous one.
     */
    private static final String PHOTO_FILE_NAME = "pickImageResult";
    private static final String PHOTO_FILE_EXT = ".jpeg";

    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    public final int REQUEST_ACCESS_CAMERA = 254;

    private long uid;
    private TextView txtToolbarTitle;

    private Call mCall;

    @Inject
    DataService dataService;

    @Inject
    Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_image);
        SimpleChurchApplication.mComponent.inject(this);

        isInitial = true;
        avatar = findViewById(R.id.imgAvatar);
        mCropImageView = findViewById(R.id.CropImageView);

        // A missing uid extra falls back to 0 and a missing edit flag to false, so the screen
        // opens read-only.
        uid = getIntent().getLongExtra("uid", 0);
        canEditPicture = getIntent().getBooleanExtra("canEditPicture", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views looked up here stay in fields for later resumes. checkEditPermissions below uses
        // btnSelectIndividualImage, so this block must run before it on the first resume.
        if (isInitial) {
            isInitial = false;

            setupToolbar(false);
            btnSelectIndividualImage = findViewById(R.id.btnSelectIndividualImage);
            btnSelectIndividualImage.setVisibility(View.GONE);

            avatar.setVisibility(View.VISIBLE);
            mCropImageView.setVisibility(View.GONE);

            txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
            txtToolbarTitle.setText("Image");
        }

        checkEditPermissions();
        // Reloads the avatar on every resume without clearing the Picasso cache.
        loadPersonAvatar(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or a cancelled chooser, are ignored and the current
        // view stays as it is.
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = getPickImageResultUri(data);

            // The crop view replaces the read-only avatar only if the image loads; on a
            // RuntimeException the old view stays and save mode stays off.
            try {
                mCropImageView.setImageUri(imageUri);
                avatar.setVisibility(View.GONE);
                mCropImageView.setVisibility(View.VISIBLE);
                enableSessionSave();
            } catch (RuntimeException ex) {
                showMessage("Unable to load the selected image :(");
            }
        }
    }

    /**
     * Gets the picture URI for uid from Settings and shows it in the avatar view through Picasso.
     * invalidateCache drops the cached copy first so that a changed image is fetched again.
     */
    private void loadPersonAvatar (final boolean invalidateCache) {
        final Uri profilePictureUri = settings.getProfilePictureUri(uid);

        if (invalidateCache) {
            Picasso.get().invalidate(profilePictureUri);
        }

        Log.d("PROFILE_IMAGE_LARGE", profilePictureUri.toString());

        final Picasso picasso = Picasso.get();

        // Loads the remote picture when no member data is held, when the member reports a picture,
        // or when a refresh is forced; otherwise shows the bundled placeholder.
        if (memberData == null || memberData.hasPicture || invalidateCache) {
            // centerInside with onlyScaleDown keeps the aspect ratio and never enlarges: a
            // 3000x2000 image becomes 1200x800, while an 800x600 image stays 800x600.
            final int maxImageDimension = 1200;

            picasso
                    .load(profilePictureUri)
                    .resize(maxImageDimension, maxImageDimension)
                    .centerInside()
                    .onlyScaleDown()
                    .into(avatar);
        } else {
            picasso
                    .load(R.drawable.ic_avatar_large)
                    .into(avatar);
        }
    }

    private void checkEditPermissions() {
        if (canEditPicture) {
            btnSelectIndividualImage.setVisibility(View.VISIBLE);
        } else {
            btnSelectIndividualImage.setVisibility(View.GONE);
        }
    }

    private void setupToolbar(boolean isViewMyPerson) {
        // Blanks the built-in title because txtToolbarTitle carries the heading. The nav icon
        // starts as a back arrow, and enableSessionSave later morphs this same drawable into a
        // check.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
    }

    /**
     * Set once an image loads into the crop view, after which the nav icon saves and the menu
     * shows Cancel. Nothing here clears it again, so the screen stays in save mode until it
     * finishes.
     */
    private boolean saveEnabled;
    private void enableSessionSave() {
        saveEnabled = true;

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setNavigationContentDescription("Save Image");
        }

        materialMenu.animateIconState(MaterialMenuDrawable.IconState.CHECK);

        // Makes the framework call onCreateOptionsMenu again so the Cancel action appears.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (saveEnabled) {
            menu.add(0, R.id.action_cancel, 0, R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.removeItem(R.id.action_cancel);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only in edit-and-save mode does the nav button upload. Otherwise any item, including the
        // back arrow, just closes the screen without setting a result.
        if (canEditPicture && saveEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onHomeButtonTapped();
                    return false;

                case R.id.action_cancel:
                    cancelButtonTapped();
                    return false;
            }

            return super.onOptionsItemSelected(item);
        } else {
            cancelButtonTapped();
            return false;
        }
    }

    private void onHomeButtonTapped() {

        if (!canEditPicture) {
            final Intent retData = new Intent();

            setResult(RESULT_CANCELED, retData);
            finish();
        }

        // Crops and uploads; the activity then finishes from the upload callbacks or from the crop
        // error path.
        prepareImageForUpload();
    }

    private void cancelButtonTapped() {
        finish();
    }

    public void onLoadImageClick(View view) {
        // Entry point for choosing a new image; it first passes through the camera permission
        // check in showImageChooser.
        showImageChooser();
    }

    private void hideLoadingIndicator() {
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        RelativeLayout loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    // Without returned data the image was written by the camera to the photo file
    private Uri getPickImageResultUri(Intent data) {
        // The FileProvider authority is the package name plus ".fileprovider", the same one
        // showImageChooser uses, so both refer to the same file. A gallery pick returns its own
        // content URI instead.
        return data == null || data.getData() == null
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", getPhotoFile())
                : data.getData();
    }

    private File getPhotoFile() {
        // Lives in the app-specific external Pictures directory, which needs no storage permission
        // to write.
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), PHOTO_FILE_NAME + PHOTO_FILE_EXT);
    }

    private void prepareImageForUpload() {
        // Shows the spinner on the UI thread, then moves cropping, compression and the upload call
        // off that thread so large bitmaps don't freeze the screen.
        showLoadingIndicator();
        final File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each attempt gets a fresh random name such as avatar123.jpg in the same
                    // Pictures directory; the file is deleted after a successful upload.
                    final File file = File.createTempFile("avatar", ".jpg", storageDir);

                    final int AVATAR_WIDTH = 180;
                    final int AVATAR_HEIGHT = 180;

                    // The crop view scales the selected region to 180x180, and JPEG quality 50
                    // keeps the upload small; the bitmap's actual height and width are sent along
                    // with it.
                    final Bitmap bitmap = mCropImageView.getCroppedImage(AVATAR_WIDTH, AVATAR_HEIGHT);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    }

                    final String imgPath = file.getAbsolutePath();

                    uploadImage(imgPath, bitmap.getHeight(), bitmap.getWidth());
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any failure while cropping or writing ends the screen with RESULT_CANCELED
                    // after a toast. This is posted to the UI thread because finish and toasts
                    // touch the UI.
                    handleException();
                }
            }

            public void handleException() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("Uh oh - unable to crop image", Toast.LENGTH_SHORT);
                        final Intent retData = new Intent();

                        setResult(RESULT_CANCELED, retData);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void showImageChooser() {
        // Without camera permission nothing opens yet. The prompt's result comes back to
        // onRequestPermissionsResult, which calls this method again once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA
                    },
                    REQUEST_ACCESS_CAMERA
            );
        } else {
            final Uri outputFileUri = FileProvider.getUriForFile(IndividualImageActivity.this, getPackageName() + ".fileprovider", getPhotoFile());

            final Intent intent = MediaUtils.getPickImageChooserIntent(IndividualImageActivity.this, outputFileUri);

            // EXTRA_OUTPUT tells a camera app where to write the full-size photo, which is why
            // getPickImageResultUri falls back to this file when no data comes back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            try {

                // If no app can handle the intent, nothing starts and the user sees no message.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, PHOTO_REQUEST_CODE);
                }
            } catch (OutOfMemoryError ex) {
                Toast.makeText(IndividualImageActivity.this, "Not enough memory available :(", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void uploadImage(final String imgPath, int imgHeight, int imgWidth) {

        // Each callback posts its view work through runOnUiThread, which works whichever thread
        // DataService calls it on. On failure the spinner hides but the crop and save mode remain,
        // so the check button can retry.
        dataService.saveImage(uid, imgPath,imgHeight, imgWidth, new DataService.SimpleResponseHandler() {
            public void imageUploadSucceeded() {

                // Removes the temp JPEG and logs whether that worked, then returns RESULT_OK with
                // imgPath under the "IMAGE" key.
                File tempFile = new File(imgPath);

                boolean deleted = tempFile.delete();

                Log.d("FILE", String.format(Locale.US, "Temp file deleted? %s", deleted ? "Yes" : "No"));

                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoadingIndicator();
                        showMessage("Upload complete!", Toast.LENGTH_SHORT);
                        Intent intent = new Intent();
                        intent.putExtra("IMAGE", imgPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                imageUploadSucceeded();
            }

            @Override
            public void onRequestFailure(final Call call, Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoadingIndicator();

                        showAlert("Upload failed", "We're sorry - there was a problem establishing a connection. Please try again in a minute.");
                    }
                });
            }

            @Override
            public void onResponseFailure(final String responseErrorMessage, Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoadingIndicator();

                        showAlert("Upload failed", responseErrorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ACCESS_CAMERA:
                // A cancelled prompt yields an empty grantResults, which also leads to the denial
                // dialog.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageChooser();
                } else {
                    new MaterialDialog.Builder(IndividualImageActivity.this)
                            .title(R.string.camera_permission_denied_title)
                            .positiveText(R.string.action_settings)
                            .content(R.string.camera_permission_denied_message_profile)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    openSettings();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    private void openSettings(){
            // Opens this app's system details page, where the user can grant the camera permission
            // by hand.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
    }

}
