/*
 * Lets the signed-in user change their avatar, name, gender and intro, and opens the phone screen.
 * Each text or gender edit is shown in the view first and then sent with
 * UserConnectionManager.updateUserProfile. On success the field is written into the shared user
 * from BrinenexApplication.getUser_2() and saved with UserService. On a null body, an error body
 * or a failure, the view is reset from that shared user. The avatar path runs in a fixed order: a
 * permission-checked photo pick, a crop into a new file, a copy as a user image, an upload through
 * ImageUploader, and then a profile update with the image URL. mDataChanged records any accepted
 * change so that finish() can report RESULT_OK.
 */
package com.jalrarex.brinenex.moudles.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.sxu.permission.CheckPermission;
import com.sxu.permission.PermissionAspect;

import java.io.File;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.aspectj.runtime.internal.AroundClosure;

public class ProfileEditActivity extends BaseActivity {

    /**
     * These request codes tell onActivityResult which child screen a result comes from, so they
     * must stay distinct from each other.
     */
    public final static int REQUEST_CODE_SET_NAME = 101;
    public final static int REQUEST_CODE_SET_INTRO = 102;
    public final static int REQUEST_CODE_PICK_PIC = 103;
    public final static int REQUEST_CODE_CROP_PIC = 104;

    /**
     * Describes the execution of choosePhoto for the permission aspect. It is built once in the
     * static block and wrapped by Factory.makeJP on each call.
     */
    private static final JoinPoint.StaticPart CHOOSE_PHOTO_JOIN_POINT;

    static {
        Factory factory = new Factory("ProfileEditActivity.java", ProfileEditActivity.class);
        CHOOSE_PHOTO_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "choosePhoto", "com.jalrarex.brinenex.moudles.user.ProfileEditActivity", "", "",
                        "", "void"), 153);
    }

    private BaseSimpleDraweeView mAvatar;
    private TextView mNameView;
    private TextView mGenderView;
    private TextView mIntroView;
    /**
     * Holds the shown gender choice, which can differ from the shared user's gender until the
     * server accepts it. The display maps values above 1 to female, 1 to male, and anything else
     * to unset.
     */
    private int mGender;
    private CommonDialog mGenderSelectDialog;
    private View mGenderSelectView;

    /**
     * Random file name made from the cropped file. It is used to upload the image, to build the
     * avatar URL in step 2, and to delete the copy when the upload fails.
     */
    private String mAvatarFileUUidName;
    /**
     * Destination path that crop() hands to the cropper. It is read again when the crop result
     * arrives.
     */
    private String mCroppedFile;
    /**
     * Path of the picked photo. It is kept so it can be deleted after cropping when it was a newly
     * taken picture.
     */
    private String mSelectSourceFile;
    // ui逻辑：如果是用户拍摄保存的新照片，裁减完成后要把原照片删掉
    private boolean mIsNewTakenPhoto = false;
    /**
     * Set only inside successful server callbacks, and read by finish().
     */
    private boolean mDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.profile_edit));
        setContentView(R.layout.profile_edit_activity_layout);
        initView();
    }

    private void initView() {
        mAvatar = (BaseSimpleDraweeView) findViewById(R.id.profile_edit_avatar);
        mAvatar.setOnClickListener(mOnClickListener);
        findViewById(R.id.profile_edit_name_layout).setOnClickListener(mOnClickListener);
        mNameView = (TextView) findViewById(R.id.profile_edit_name);
        findViewById(R.id.profile_edit_gender_layout).setOnClickListener(mOnClickListener);
        mGenderView = (TextView) findViewById(R.id.profile_edit_gender);
        findViewById(R.id.profile_edit_desc_layout).setOnClickListener(mOnClickListener);
        mIntroView = (TextView) findViewById(R.id.profile_edit_desc);
        findViewById(R.id.profile_edit_phone_layout).setOnClickListener(mOnClickListener);

        // Null name and intro on the shared user are replaced with empty strings, so later
        // getText() comparisons and requests never carry null.
        User user = BrinenexApplication.getUser_2();
        ImageUtil.displayAvatar(user.avatar, mAvatar);
        if (user.name == null) {
            user.name = "";
        }
        mNameView.setText(user.name);
        mGender = user.gender;
        // For example, gender 2 shows 女, 1 shows 男, and 0 shows 未设置.
        if (mGender > 1) {
            mGenderView.setText("女");
        } else if (mGender > 0) {
            mGenderView.setText("男");
        } else {
            mGenderView.setText("未设置");
        }
        if (user.intro == null) {
            user.intro = "";
        }
        mIntroView.setText(user.intro);
        // Saves the shared user again, including the empty-string normalisation done just above.
        new UserService().update(BrinenexApplication.getUser_2());
    }

    /**
     * One listener serves the page rows and the two buttons inside the gender dialog, so the
     * dialog's view ids are handled here as well.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_edit_avatar:
                    choosePhoto();
                    break;
                case R.id.profile_edit_name_layout:
                    Intent nameIntent = new Intent(ProfileEditActivity.this, UserEditNameActivity.class);
                    // The editor starts from the text currently shown, which may be a value not
                    // yet confirmed by the server.
                    nameIntent.putExtra(UserEditNameActivity.EXTRA_NAME, mNameView.getText().toString());
                    startActivityForResult(nameIntent, REQUEST_CODE_SET_NAME);
                    break;
                case R.id.profile_edit_gender_layout:
                    showGenderSelectDialog();
                    break;
                case R.id.profile_edit_desc_layout:
                    Intent introIntent = new Intent(ProfileEditActivity.this, UserEditIntroActivity.class);
                    introIntent.putExtra(UserEditIntroActivity.EXTRA_INTRO, mIntroView.getText().toString());
                    startActivityForResult(introIntent, REQUEST_CODE_SET_INTRO);
                    break;
                case R.id.profile_edit_phone_layout:
                    Intent intent = new Intent(ProfileEditActivity.this, ProfilePhoneActivity.class);
                    startActivity(intent);
                    break;
                case R.id.gender_dialog_male:
                    // The choice is shown at once. updateGender then sends it, and it is rolled
                    // back if the server does not accept it.
                    mGender = 1;
                    mGenderView.setText("男");
                    if (mGenderSelectDialog != null) {
                        mGenderSelectDialog.dismiss();
                        // These lookups use the dialog after dismiss, so the indicators are
                        // already right the next time it is shown.
                        mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.VISIBLE);
                        mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.GONE);
                    }
                    updateGender();
                    break;
                case R.id.gender_dialog_female:
                    mGender = 2;
                    mGenderView.setText("女");
                    if (mGenderSelectDialog != null) {
                        mGenderSelectDialog.dismiss();
                        mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.GONE);
                        mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.VISIBLE);
                    }
                    updateGender();
                    break;
            }
        }
    };

    /**
     * The annotation names the permission to check. The body runs only through the aspect's
     * checkPermission, which receives a closure wrapping choosePhotoBody.
     */
    @CheckPermission(permissions = Manifest.permission.READ_EXTERNAL_STORAGE)
    private void choosePhoto() {
        // runs choosePhotoBody through the permission aspect
        JoinPoint point = Factory.makeJP(CHOOSE_PHOTO_JOIN_POINT, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        // The order of this array (activity first, then join point) is the order
        // ChoosePhotoClosure.run reads it in.
        Object[] state = {this, point};
        // The aspect decides whether to invoke the closure. When it does, ChoosePhotoClosure.run
        // calls choosePhotoBody with the activity and join point from the state array.
        aspect.checkPermission(new ChoosePhotoClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Only one photo is allowed, because onActivityResult uses just the first entry of the
     * returned list.
     */
    static final void choosePhotoBody(ProfileEditActivity activity, JoinPoint point) {
        Intent intent = new Intent(activity, PhotoPickActivity.class);
        intent.putExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, 1);
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_PIC);
    }

    /**
     * The dialog and its view are inflated once and reused. The indicators are refreshed from
     * mGender on each show. For gender 0 neither branch runs, so the indicators keep whatever
     * state they already had.
     */
    private void showGenderSelectDialog() {
        if (mGenderSelectDialog == null) {
            mGenderSelectView = LayoutInflater.from(this).inflate(R.layout.gender_select_dialog_view_layout, null, false);
            mGenderSelectView.findViewById(R.id.gender_dialog_male).setOnClickListener(mOnClickListener);
            mGenderSelectView.findViewById(R.id.gender_dialog_female).setOnClickListener(mOnClickListener);
            mGenderSelectDialog = new CommonDialog(this)
                    .setCustomView(mGenderSelectView)
                    .setHasConfirmButton(false)
                    .setHasCancelButton(false)
                    .setHasTitleBar(false);
        }
        if (mGender == 2) {
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.GONE);
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.VISIBLE);
        } else if (mGender == 1) {
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.VISIBLE);
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.GONE);
        }
        mGenderSelectDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar flow continues here: a pick result starts crop(), and the crop result further
        // down starts the upload. Name and intro results update the view first and then call the
        // server.
        if (RESULT_OK == resultCode && data != null && requestCode == REQUEST_CODE_PICK_PIC) {
            List<String> photos = data.getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
            // The flag is stored now because it is only acted on when the crop result arrives.
            mIsNewTakenPhoto = data.getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, false);
            // An empty list or a null first entry ends the flow without cropping.
            if (Utils.emptyCollection(photos)) {
                return;
            }
            String photo = photos.get(0);
            if (photo == null) {
                return;
            }
            mSelectSourceFile = photo;
            crop();
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SET_NAME == requestCode && data != null) {
            String name = data.getStringExtra(UserEditNameActivity.EXTRA_NAME);
            // A missing extra becomes an empty string, so an empty name is sent rather than null.
            if (name == null) {
                name = "";
            }
            mNameView.setText(name);
            updateName();
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SET_INTRO == requestCode && data != null) {
            String intro = data.getStringExtra(UserEditIntroActivity.EXTRA_INTRO);
            if (intro == null) {
                intro = "";
            }
            mIntroView.setText(intro);
            updateIntro();
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_CROP_PIC == requestCode) {
            // Deleting the source only after cropping matters, because the cropper reads from it.
            if (mIsNewTakenPhoto) {
                // 删除刚刚拍摄的临时保存的照片
                new File(mSelectSourceFile).delete();
            }
            uploadCroppedAvatarStep1();
        }
    }

    private void showErrorMsg() {
        Toast.show("网络异常，操作未成功");
    }

    /**
     * The name is read back from the view, so callers must set the text before calling this.
     * Rollbacks restore the shared user's name, which only changes on success.
     */
    private void updateName() {
        final String name = mNameView.getText().toString();
        UserConnectionManager.updateUserProfile(this, "name", name, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                if (object == null) {
                    showErrorMsg();
                    mNameView.setText(BrinenexApplication.getUser_2().name);
                    return;
                }
                // A JSON body that has an "error" key counts as a rejection. Its "message" is
                // shown, or the default network text when it has none.
                if (object.has("error")) {
                    Toast.show(object.optString("message", "网络异常，操作未成功"));
                    mNameView.setText(BrinenexApplication.getUser_2().name);
                    return;
                }
                mDataChanged = true;
                // The shared user is updated only after the server accepts the change, which keeps
                // it the source for every rollback.
                BrinenexApplication.getUser_2().name = name;
                new UserService().update(BrinenexApplication.getUser_2());
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                showErrorMsg();
                mNameView.setText(BrinenexApplication.getUser_2().name);
            }
        });
    }

    /**
     * Follows the same view-then-server pattern as updateName, applied to the intro field.
     */
    private void updateIntro() {
        final String intro = mIntroView.getText().toString();
        UserConnectionManager.updateUserProfile(this, "intro", intro, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                if (object == null) {
                    showErrorMsg();
                    mIntroView.setText(BrinenexApplication.getUser_2().intro);
                    return;
                }
                if (object.has("error")) {
                    Toast.show(object.optString("message", "网络异常，操作未成功"));
                    mIntroView.setText(BrinenexApplication.getUser_2().intro);
                    return;
                }
                mDataChanged = true;
                BrinenexApplication.getUser_2().intro = intro;
                new UserService().update(BrinenexApplication.getUser_2());
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                showErrorMsg();
                mIntroView.setText(BrinenexApplication.getUser_2().intro);
            }
        });
    }

    private void updateGender() {
        // Skips the request when the choice already matches the stored value, for example picking
        // male again when the user's gender is already 1.
        if (mGender == BrinenexApplication.getUser_2().gender) {
            return;
        }
        UserConnectionManager.updateUserProfile(this, "gender", mGender, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                if (object == null) {
                    showErrorMsg();
                    // mGender is restored as well as the text, so the next dialog show and the
                    // next comparison in updateGender use the accepted value.
                    mGender = BrinenexApplication.getUser_2().gender;
                    if (mGender > 1) {
                        mGenderView.setText("女");
                    } else if (mGender > 0) {
                        mGenderView.setText("男");
                    } else {
                        mGenderView.setText("未设置");
                    }
                    return;
                }
                if (object.has("error")) {
                    Toast.show(object.optString("message", "网络异常，操作未成功"));
                    mGender = BrinenexApplication.getUser_2().gender;
                    if (mGender > 1) {
                        mGenderView.setText("女");
                    } else if (mGender > 0) {
                        mGenderView.setText("男");
                    } else {
                        mGenderView.setText("未设置");
                    }
                    return;
                }
                mDataChanged = true;
                BrinenexApplication.getUser_2().gender = mGender;
                new UserService().update(BrinenexApplication.getUser_2());
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                showErrorMsg();
                mGender = BrinenexApplication.getUser_2().gender;
                if (mGender > 1) {
                    mGenderView.setText("女");
                } else if (mGender > 0) {
                    mGenderView.setText("男");
                } else {
                    mGenderView.setText("未设置");
                }
            }
        });
    }

    /**
     * Each crop gets a fresh destination from FileUtil. The result comes back under
     * REQUEST_CODE_CROP_PIC.
     */
    private void crop() {
        mCroppedFile = FileUtil.getCaptureSavedFile();
        Intent cropIntent = new Intent(this, ImageCropActivity.class);
        cropIntent.putExtra(ImageCropActivity.EXTRA_SOURCE_FILE, mSelectSourceFile);
        cropIntent.putExtra(ImageCropActivity.EXTRA_DESTINATION_FILE, mCroppedFile);
        startActivityForResult(cropIntent, REQUEST_CODE_CROP_PIC);
    }

    /**
     * 上传用户选取的照片
     */
    private void uploadCroppedAvatarStep1() {
        // When there is no crop path, this returns before the loading bar is shown, so nothing
        // needs hiding.
        if (TextUtils.isEmpty(mCroppedFile)) {
            // 理论上不应该出现该问题
            return;
        }
        showLoadingBar();
        // The cropped image is previewed before the upload finishes. Both failure paths show the
        // shared user's old avatar again.
        ImageUtil.displayImage("file://" + mCroppedFile, mAvatar);
        mAvatarFileUUidName = FileUtil.generateRandomFileName(mCroppedFile);
        ImageUtil.ForUser.copyAsUserImage(mCroppedFile, mAvatarFileUUidName, true);
        // The result arrives in mSyncTaskHandler, whose callbacks move their UI work onto the
        // view's thread with View.post.
        ImageUploader.getInstance().uploadSavedUserImage(mSyncTaskHandler, "", mAvatarFileUUidName);
    }

    /**
     * Set by finish(). It stops a late upload success from starting step 2 after the screen is
     * closing.
     */
    private boolean mCanceled = false;
    private ISyncTaskHandler mSyncTaskHandler = new ISyncTaskHandler() {
        @Override
        public int type() {
            return -1;
        }

        @Override
        public void onTaskFail(String taskId, String message) {
            // Removes the local copy and clears the generated name, so a later step cannot build a
            // URL from a failed upload.
            ImageUploader.getInstance().deleteUserImage(mAvatarFileUUidName);
            mAvatarFileUUidName = null;
            if (mAvatar != null) {
                mAvatar.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.displayAvatar(BrinenexApplication.getUser_2().avatar,
                                mAvatar);
                        Toast.show("头像上传失败");
                        hideLoadingBar();
                    }
                });
            }
        }

        @Override
        public void onTaskSuccess(String taskId, String message) {
            // Checked before posting, so no profile update is sent once the activity has been
            // finished.
            if (mCanceled) {
                return;
            }
            mAvatar.post(new Runnable() {
                @Override
                public void run() {
                    uploadCroppedAvatarStep2();
                }
            });
        }

        @Override
        public void onCanceled(String taskId, String message) {

        }
    };

    private void uploadCroppedAvatarStep2() {
        // The URL is the image host prefix followed by the generated file name, for example the
        // host followed by "abc.jpg".
        final String url = HttpClient.HOST_IMG_URL + mAvatarFileUUidName;
        UserConnectionManager.updateUserProfile(this, "avatar", url, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject object) {
                if (object == null) {
                    showErrorMsg();
                    ImageUtil.displayImage(BrinenexApplication.getUser_2().avatar, mAvatar);
                    hideLoadingBar();
                    return;
                }
                if (object.has("error")) {
                    Toast.show(object.optString("message", "网络异常，操作未成功"));
                    ImageUtil.displayImage(BrinenexApplication.getUser_2().avatar, mAvatar);
                    hideLoadingBar();
                    return;
                }
                // The old image is deleted while the shared user still holds its value. After the
                // assignment below, that value would be lost.
                ImageUploader.getInstance().deleteUserImage(BrinenexApplication.getUser_2().avatar);
                mDataChanged = true;
                Toast.show("头像已上传");
                BrinenexApplication.getUser_2().avatar = url;
                new UserService().update(BrinenexApplication.getUser_2());
                hideLoadingBar();
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Restores the last accepted avatar, replacing the preview shown in step 1.
                ImageUtil.displayImage(BrinenexApplication.getUser_2().avatar, mAvatar);
                showErrorMsg();
                hideLoadingBar();
            }
        });
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when at least one server update was accepted. Otherwise the
        // activity's default result stays.
        if (mDataChanged) {
            setResult(Activity.RESULT_OK);
        }
        // Set before super.finish so that a pending upload success skips the avatar profile
        // update.
        mCanceled = true;
        super.finish();
    }

    /**
     * Wraps the [activity, join point] array built in choosePhoto. run ignores its own args
     * parameter and reads the stored state in that order.
     */
    public static class ChoosePhotoClosure extends AroundClosure {
        public ChoosePhotoClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            ProfileEditActivity.choosePhotoBody((ProfileEditActivity) state[0], (JoinPoint) state[1]);
            return null;
        }
    }
}
