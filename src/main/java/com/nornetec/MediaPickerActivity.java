/*
 * Abstract base activity that lets a subclass offer the user a choice of taking a photo, recording
 * a video or choosing from the gallery, and routes the result back through the multipicker library
 * callbacks. initMediaSelector stores the target and, on API 23 and above, checks the storage
 * write permission; if it is missing, it asks for it and reopens the chooser from
 * onRequestPermissionsResult. The chooser is an AlertDialog or a bottom sheet, depending on
 * mShowPickerDialog, and a choice records mPickerOption before setUpPicker configures and starts a
 * library picker, keeping it in mPicker and any camera output path in mPickerPath.
 * onActivityResult hands the returned intent to mPicker, rebuilding the picker from the saved
 * option and path when the activity was recreated. The three chosen callbacks are empty hooks for
 * subclasses, and onError shows a toast.
 */
package com.nornetec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.MediaPicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.MediaPickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.kbeanie.multipicker.core.PickerManager;
import com.nornetec.data.content.BundleExtra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MediaPickerActivity extends BaseActivity implements ImagePickerCallback, VideoPickerCallback, MediaPickerCallback {

    /**
     * Request code for the storage permission request; onRequestPermissionsResult reopens the
     * chooser only for this code.
     */
    public static final int RC_WRITE_EXTERNAL_STORAGE = 19;

    /**
     * Values stored in mPickerOption and switched on by setUpPicker; the field's default of 0
     * matches none of them, so setUpPicker does nothing for it.
     */
    public static final int CAMERA      = 1;
    public static final int VIDEO       = 2;
    public static final int GALLERY_PIC = 3;
    public static final int GALLERY_MEDIA = 4;

    /**
     * Defaults used by initMediaSelector(String) and by the no-argument showMediaSelector;
     * subclasses may change them before calling. As set here, camera photo, camera video and
     * single gallery image are offered, and the media gallery is off.
     */
    protected boolean mTakePic = true, mTakeVideo = true;
    protected boolean mSelectPic = true, mSelectMedia = false;
    protected boolean mAllowMultiple = false;
    /**
     * True shows the chooser as an AlertDialog list, false as a bottom sheet.
     */
    protected boolean mShowPickerDialog = true;
    /**
     * Caller-supplied value stored by initMediaSelector and carried across recreation; this class
     * only saves and restores it, so a subclass reads it in its callbacks.
     */
    protected String mImageTarget;

    /**
     * Last chosen option constant, 0 before any choice; saved and restored so onActivityResult can
     * rebuild the picker.
     */
    private int mPickerOption;
    /**
     * Picker that will receive the result intent; it is null in a recreated activity until
     * onActivityResult rebuilds it.
     */
    private PickerManager mPicker;
    /**
     * Output path returned by the camera pickers; gallery picks leave it unchanged.
     */
    private String mPickerPath;

    /**
     * onActivityResult handles only these request codes. PICK_IMAGE_CAMERA is handled as the
     * camera-image result and PICK_VIDEO_CAMERA as the camera-video result, so these two must stay
     * in step with the rebuild branches there.
     */
    final List<Integer> mPickerRequestCodes = Arrays.asList(
            Picker.PICK_IMAGE_DEVICE,
            Picker.PICK_IMAGE_CAMERA,
            Picker.PICK_VIDEO_DEVICE,
            Picker.PICK_VIDEO_CAMERA,
            Picker.PICK_FILE,
            Picker.PICK_CONTACT,
            Picker.PICK_AUDIO,
            Picker.PICK_MEDIA);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when non-empty; otherwise onRestoreInstanceState reads null.
        if(!TextUtils.isEmpty(mImageTarget)) outState.putString(BundleExtra.EXTRA_TEXT, mImageTarget);
        // The open pick's option and camera output path, which onActivityResult needs to rebuild the
        // picker of a restored activity.
        outState.putInt("menow.intent.EXTRA_INT", mPickerOption);
        outState.putString("menow.intent.EXTRA_PATH", mPickerPath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            mImageTarget = savedInstanceState.getString(BundleExtra.EXTRA_TEXT, null);
            // A missing key yields 0, which setUpPicker ignores.
            mPickerOption = savedInstanceState.getInt("menow.intent.EXTRA_INT", 0);
            mPickerPath = savedInstanceState.getString("menow.intent.EXTRA_PATH");
        }
    }

    /**
     * Empty hook; GALLERY_PIC and CAMERA picks report here, so a subclass overrides it to use the
     * images.
     */
    @Override public void onImagesChosen(List<ChosenImage> list) {

    }

    /**
     * Empty hook for VIDEO picks.
     */
    @Override public void onVideosChosen(List<ChosenVideo> list) {

    }

    /**
     * Empty hook for GALLERY_MEDIA picks, which report image and video lists separately.
     */
    @Override public void onMediaChosen(List<ChosenImage> list, List<ChosenVideo> list1) {

    }

    /**
     * Library error messages are shown to the user as a long toast.
     */
    @Override public void onError(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Both presentations end in setUpPicker with the same option mapping; only the UI differs.
     */
    private void showMediaSelector(boolean takePic, boolean takeVideo, boolean selectPic, boolean selectMedia, boolean allowMultiple) {
        if(mShowPickerDialog) {
            showDialogMediaSelector(takePic, takeVideo, selectPic, selectMedia, allowMultiple);
        } else {
            showBottomMediaSelector(takePic, takeVideo, selectPic, selectMedia, allowMultiple);
        }

    }

    private void showDialogMediaSelector(final boolean takePic, final boolean takeVideo, final boolean selectPic,
                                         final boolean selectMedia, final boolean allowMultiple) {

        // Entries are added only for enabled flags, so their positions shift; for example, with
        // takePic false, position 0 is the video entry. For that reason, the click handler matches
        // on label text rather than on position.
        final List<CharSequence> options = new ArrayList<>();
        if(takePic)   options.add(getString(R.string.take_picture));
        if(takeVideo) options.add(getString(R.string.capture_video));
        if(selectPic||selectMedia)  options.add(getString(R.string.select_from_gallery));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                String selection = options.get(pos).toString();
                if(selection.equals(getString(R.string.take_picture))) {
                    // The assignment inside the argument records the option before the picker
                    // starts, so onSaveInstanceState can store it if the activity is killed while
                    // the camera is open.
                    setUpPicker(mPickerOption = CAMERA);
                } else if(selection.equals(getString(R.string.capture_video))) {
                    setUpPicker(mPickerOption = VIDEO);
                } else if(selection.equals(getString(R.string.select_from_gallery))) {
                    // When both selectPic and selectMedia are set, the gallery entry picks images.
                    // allowMultiple only reaches the image path, because GALLERY_MEDIA goes
                    // through the one-argument setUpPicker with multiSelect false.
                    if(selectPic) {
                        setUpPicker(mPickerOption = GALLERY_PIC, allowMultiple);
                    } else if(selectMedia) {
                        setUpPicker(mPickerOption = GALLERY_MEDIA);
                    }
                }
            }
        });
        // Cancel closes the list without picking and leaves mPickerOption unchanged.
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @SuppressLint("RestrictedApi")
    private void showBottomMediaSelector(boolean takePic, boolean takeVideo, final boolean selectPic, final boolean selectMedia, final boolean allowMultiple) {

        // The menu is inflated into a standalone MenuBuilder, a restricted support API hence the
        // SuppressLint, so that entries can be hidden before the sheet is built.
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater menuInflater = new SupportMenuInflater(this);
        menuInflater.inflate(R.menu.menu_media_selector, menuBuilder);

        // The outer item has no id (0); its submenu entries are taken by position.
        if(!takePic)
            menuBuilder.findItem(0).getSubMenu().getItem(0).setVisible(false);

        if(!takeVideo)
            menuBuilder.findItem(0).getSubMenu().getItem(1).setVisible(false);

        if(!selectPic&&!selectMedia)
            menuBuilder.findItem(0).getSubMenu().getItem(2).setVisible(false);

        BottomSheetBuilder builder = new BottomSheetBuilder(this, R.style.AppTheme_BottomSheetDialog);
        builder.setMode(BottomSheetBuilder.MODE_LIST)
                .setMenu(menuBuilder)
                .setIconTintColorResource(R.color.colorPrimary)
                .setItemTextColorResource(R.color.app_color_55)
                .setTitleTextColorResource(R.color.colorAccent)
                .setItemClickListener(new BottomSheetItemClickListener() {
                    @Override
                    public void onBottomSheetItemClick(MenuItem itemSelected) {
                        // Items are matched by id, so hiding entries above does not shift which
                        // action a click maps to.
                        if(itemSelected.getItemId() == R.id.action_take_picture) {
                            setUpPicker(mPickerOption = CAMERA);
                        } else if(itemSelected.getItemId() == R.id.action_capture_video) {
                            setUpPicker(mPickerOption = VIDEO);
                        } else if(itemSelected.getItemId() == R.id.action_select_gallery) {
                            if(selectPic) {
                                setUpPicker(mPickerOption = GALLERY_PIC, allowMultiple);
                            } else if(selectMedia) {
                                setUpPicker(mPickerOption = GALLERY_MEDIA);
                            }
                        }
                    }
                });

        // A new dialog is built and shown on every call; no reference is kept.
        BottomSheetDialog dialog = builder.createDialog();
        dialog.show();
    }

    /**
     * Uses the current fields, so after a permission grant the chooser reflects these fields
     * rather than the arguments the earlier initMediaSelector call received.
     */
    private void showMediaSelector() {
        showMediaSelector(mTakePic, mTakeVideo, mSelectPic, mSelectMedia, mAllowMultiple);
    }

    /**
     * The target is stored before the permission check, so it is already set when the chooser
     * opens later after a grant.
     */
    protected void initMediaSelector(String target, boolean takePic, boolean takeVideo, boolean selectPic, boolean selectMedia, boolean allowMultiple) {
        mImageTarget = target;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean mStoragePermissionGranted = (permissionCheck == PackageManager.PERMISSION_GRANTED);

            if (!mStoragePermissionGranted) {
                // No chooser is shown now; it appears from onRequestPermissionsResult only if the
                // user grants the permission, and a denial shows nothing.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
            } else {
                // already have permission
                showMediaSelector(takePic, takeVideo, selectPic, selectMedia, allowMultiple);
            }
        } else {
            // Pre-Marshmallow
            showMediaSelector(takePic, takeVideo, selectPic, selectMedia, allowMultiple);
        }
    }

    /**
     * Convenience overload that uses the field defaults for every flag.
     */
    protected void initMediaSelector(String target) {
        initMediaSelector(target, mTakePic, mTakeVideo, mSelectPic, mSelectMedia, mAllowMultiple);
    }

    /**
     * Single-selection form; for GALLERY_PIC and GALLERY_MEDIA the picker allows only one item.
     */
    protected void setUpPicker(int option) {
        setUpPicker(option, false);
    }

    /**
     * Each branch configures a library picker with this activity as callback, starts the system
     * intent, then keeps the picker in mPicker for onActivityResult. An unknown option leaves
     * mPicker and mPickerPath as they were.
     */
    protected void setUpPicker(int option, boolean multiSelect) {
        switch (option) {
            case CAMERA:
                CameraImagePicker cameraPicker = new CameraImagePicker(this);
                cameraPicker.setDebugglable(true);
                cameraPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR);
                cameraPicker.setImagePickerCallback(this);
                // Camera images are scaled to at most 540 by 540 with metadata and thumbnails; the
                // rebuild in onActivityResult repeats these settings so fresh and restored results
                // match.
                cameraPicker.ensureMaxSize(540, 540);
                cameraPicker.shouldGenerateMetadata(true);
                cameraPicker.shouldGenerateThumbnails(true);
                // pickImage returns the file the camera will write, kept so a recreated activity
                // can reinitialize the picker on it.
                mPickerPath = cameraPicker.pickImage();
                mPicker = cameraPicker;
                break;
            case VIDEO:
                CameraVideoPicker videoPicker = new CameraVideoPicker(this);
                videoPicker.shouldGenerateMetadata(true);
                videoPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                videoPicker.shouldGeneratePreviewImages(true);
                Bundle bundle = new Bundle();
                // Standard MediaStore extras: quality 0 is low quality, and the duration limit is
                // 10 seconds.
                bundle.putInt(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                bundle.putInt(MediaStore.EXTRA_DURATION_LIMIT, 10);
                videoPicker.setExtras(bundle);
                videoPicker.setVideoPickerCallback(this);
                mPickerPath = videoPicker.pickVideo();
                mPicker = videoPicker;
                break;
            case GALLERY_PIC:
                ImagePicker imagePicker = new ImagePicker(this);
                imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                imagePicker.setImagePickerCallback(this);
                if(multiSelect) imagePicker.allowMultiple();
                // Gallery pickers return no path, so mPickerPath keeps its previous value.
                imagePicker.pickImage();
                mPicker = imagePicker;
                break;

            case GALLERY_MEDIA:
                MediaPicker mediaPicker = new MediaPicker(this);
                mediaPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                if(multiSelect) mediaPicker.allowMultiple();
                mediaPicker.setMediaPickerCallback(this);
                mediaPicker.pickMedia();
                mPicker = mediaPicker;
                break;
        }

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and request codes outside mPickerRequestCodes are ignored.
        if (resultCode == Activity.RESULT_OK && mPickerRequestCodes.contains(requestCode)) {
            // This is necessary because if the activity was killed and restored, the picker object
            // will be null and the submit(Intent) method will actually spit out an error.
            // The cause is the picker object didn't have a chance to restore itself.
            if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                // A recreated activity rebuilds the camera picker with the same settings and calls
                // reinitialize with the saved path instead of pickImage, so it reads the file the
                // camera already wrote.
                if (mPicker == null) {
                    CameraImagePicker cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setDebugglable(true);
                    cameraPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.ensureMaxSize(540, 540);
                    cameraPicker.shouldGenerateMetadata(true);
                    cameraPicker.shouldGenerateThumbnails(true);
                    cameraPicker.reinitialize(mPickerPath);
                    mPicker = cameraPicker;
                }
            } else if (requestCode == Picker.PICK_VIDEO_CAMERA) {
                if (mPicker == null) {
                    // For video, the saved output path is passed to the constructor instead.
                    CameraVideoPicker videoPicker = new CameraVideoPicker(this, mPickerPath);
                    videoPicker.shouldGenerateMetadata(true);
                    videoPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                    videoPicker.shouldGeneratePreviewImages(true);
                    Bundle bundle = new Bundle();
                    bundle.putInt(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    bundle.putInt(MediaStore.EXTRA_DURATION_LIMIT, 10);
                    videoPicker.setExtras(bundle);
                    videoPicker.setVideoPickerCallback(this);
                    mPicker = videoPicker;
                }
            } else if (mPicker == null) {
                // mPicker is null
                setUpPicker(mPickerOption);
            }
            // The picker processes the returned intent and then calls the matching chosen callback
            // or onError.
            mPicker.submit(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, is ignored.
        if(grantResults.length == 0) return;

        // Only the first entry is checked, since exactly one permission is requested.
        boolean result = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (requestCode == RC_WRITE_EXTERNAL_STORAGE && result) {
            showMediaSelector();
        }
    }

    /**
     * Returns the activity itself, which serves as the context for toasts, dialogs and the
     * permission check.
     */
    public Context getContext() {
        return this;
    }
}
