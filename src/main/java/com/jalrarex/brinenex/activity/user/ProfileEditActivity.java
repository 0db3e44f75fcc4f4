/*
 * Shows the signed-in user's avatar, name, gender and intro and saves each edit to the server one
 * field at a time. Name and intro are edited in child activities (request codes 101 and 102),
 * gender in a dialog, and the avatar passes through photo pick (103), crop (104), upload and then
 * the avatar field update. Each server success writes the value onto the shared user and persists
 * it through UserService. hasChanges is set once any update request starts, and finish then
 * returns RESULT_OK.
 */
package com.jalrarex.brinenex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.common.PhotoPickActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.UserApi;
import com.jalrarex.brinenex.connection.config.ApiConfig;
import com.jalrarex.brinenex.helper.ConfirmDialog;
import com.jalrarex.brinenex.logic.UploadListener;
import com.jalrarex.brinenex.manager.ImageCacheManager;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.util.List;

public class ProfileEditActivity extends BaseActivity {
    BaseSimpleDraweeView avatarView;
    TextView nameView;
    TextView genderView;
    TextView introView;

    /**
     * Source photo chosen in the picker, kept until the crop returns so it can be deleted.
     */
    private String newAvatarPath;
    /**
     * Destination file of the crop, which is also the file that gets uploaded.
     */
    private String cropOutputPath;
    /**
     * Whether the picker reported a newly taken photo, whose source file is deleted after
     * cropping.
     */
    private boolean deleteOriginal = false;
    /**
     * Upload key derived from the cropped file; saveAvatar builds the avatar URL from it.
     */
    String avatarKey;
    boolean hasChanges = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_edit_name_layout:
                    Intent nameIntent = new Intent(ProfileEditActivity.this, UserEditNameActivity.class);
                    nameIntent.putExtra(UserEditNameActivity.EXTRA_NAME, nameView.getText().toString());
                    startActivityForResult(nameIntent, 101);
                    break;
                case R.id.profile_edit_gender_layout:
                    showGenderDialog();
                    break;
                case R.id.profile_edit_desc_layout:
                    Intent introIntent = new Intent(ProfileEditActivity.this, UserEditIntroActivity.class);
                    introIntent.putExtra(UserEditIntroActivity.EXTRA_INTRO, introView.getText().toString());
                    startActivityForResult(introIntent, 102);
                    break;
                case R.id.profile_edit_avatar:
                    Intent intent = new Intent(ProfileEditActivity.this, PhotoPickActivity.class);
                    startActivityForResult(intent, 103);
                    break;

                // Gender codes: 1 is male, 2 female; the field is set before saveGender compares
                // it with the stored gender.
                case R.id.gender_dialog_male:
                    gender = 1;

                    saveGender();
                    break;
                case R.id.gender_dialog_female:
                    gender = 2;

                    saveGender();
                    break;
            }
        }
    };

    ConfirmDialog genderDialog;
    private View genderDialogView;
    /**
     * Gender being edited, starting from the user's stored value; 0 or less means not set.
     */
    int gender;

    /**
     * The dialog and its view are built once. On each show the indicator marks the current gender;
     * with no gender set both indicators stay as they were.
     */
    final void showGenderDialog() {
        if (genderDialog == null) {
            genderDialogView = LayoutInflater.from(this).inflate(R.layout.gender_select_dialog_view_layout, null, false);
            genderDialogView.findViewById(R.id.gender_dialog_male).setOnClickListener(clickListener);
            genderDialogView.findViewById(R.id.gender_dialog_female).setOnClickListener(clickListener);
            genderDialog = new ConfirmDialog(this).setCustomView(genderDialogView).setConfirmButtonVisible(false).setCancelButtonVisible(false).setInputEnabled(false);
        }
        if (gender == 2) {
            genderDialogView.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.GONE);
            genderDialogView.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.VISIBLE);
        } else if (gender == 1) {
            genderDialogView.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.VISIBLE);
            genderDialogView.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.GONE);
        }
        genderDialog.show();
    }

    private void initViews() {
        avatarView = (BaseSimpleDraweeView) findViewById(R.id.profile_edit_avatar);
        avatarView.setOnClickListener(clickListener);

        findViewById(R.id.profile_edit_name_layout).setOnClickListener(clickListener);
        nameView = (TextView) findViewById(R.id.profile_edit_name);

        findViewById(R.id.profile_edit_gender_layout).setOnClickListener(clickListener);
        genderView = (TextView) findViewById(R.id.profile_edit_gender);

        findViewById(R.id.profile_edit_desc_layout).setOnClickListener(clickListener);
        introView = (TextView) findViewById(R.id.profile_edit_desc);

        // A null name or intro becomes an empty string on the shared user itself, which is then
        // saved.
        User user = BrinenexApplication.getUser();
        ImageHelper.ImageLoader.loadAvatar(user.avatar, avatarView);
        if (user.name == null) {
            user.name = "";
        }
        nameView.setText(user.name);

        gender = user.gender;
        // Labels: 2 or more shows female, 1 male, anything else not set.
        if (gender > 1) {
            genderView.setText("女");
        } else if (gender > 0) {
            genderView.setText("男");
        } else {
            genderView.setText("未设置");
        }

        if (user.intro == null) {
            user.intro = "";
        }
        introView.setText(user.intro);

        new UserService().saveUser(BrinenexApplication.getUser());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.profile_edit));
        setContentView(R.layout.profile_edit_activity_layout);

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by request code. A pick uses only the first returned path and
        // starts the crop.
        if (RESULT_OK == resultCode && requestCode == 103 && data != null) {
            List<String> newAvatarPaths = data.getStringArrayListExtra(PhotoPickActivity.PICKED_EXTRA);
            deleteOriginal = data.getBooleanExtra(PhotoPickActivity.RESULT_NEW_PHOTO_EXTRA, false);
            if (!ListUtils.isEmpty(newAvatarPaths)) {
                String avatarPath = newAvatarPaths.get(0);
                if (avatarPath != null) {
                    newAvatarPath = avatarPath;
                    startAvatarCrop();
                }
            }
        } else if (RESULT_OK == resultCode && 101 == requestCode && data != null) {
            String newName = data.getStringExtra(UserEditNameActivity.EXTRA_NAME);
            if (newName == null) {
                newName = "";
            }
            nameView.setText(newName);

            saveName();
        } else if (RESULT_OK == resultCode && 102 == requestCode && data != null) {
            String newIntro = data.getStringExtra(UserEditIntroActivity.EXTRA_INTRO);
            if (newIntro == null) {
                newIntro = "";
            }
            introView.setText(newIntro);

            saveIntro();
        } else if (RESULT_OK == resultCode && 104 == requestCode) {
            if (deleteOriginal) {
                new File(newAvatarPath).delete();
            }

            uploadAvatar();
        }
    }

    final void showNetworkError() {
        ToastUtil.show("网络异常，操作未成功");
    }

    /**
     * Sends whatever the name view shows; the shared user takes the new name only after the server
     * accepts it, and a failed local save shows a toast.
     */
    private void saveName() {
        final String name = nameView.getText().toString();
        UserApi.updateUserInfo(this, "name", name, BrinenexApplication.getUser().auth_token, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                hasChanges = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                BrinenexApplication.getUser().name = name;
                UserService service = new UserService();
                if (!service.saveUser(BrinenexApplication.getUser())) {
                    ToastUtil.show("保存失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                showNetworkError();
            }
        });
    }

    /**
     * Same pattern as saveName, for the intro field.
     */
    private void saveIntro() {
        final String intro = introView.getText().toString();
        UserApi.updateUserInfo(this, "intro", intro, BrinenexApplication.getUser().auth_token, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                hasChanges = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                BrinenexApplication.getUser().intro = intro;
                UserService service = new UserService();
                if (!service.saveUser(BrinenexApplication.getUser())) {
                    ToastUtil.show("保存失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                showNetworkError();
            }
        });
    }

    final void saveGender() {
        // Nothing is sent when the choice matches the stored gender. The label and dialog update
        // when the request starts; the stored gender changes only on success.
        if (gender != BrinenexApplication.getUser().gender) {
            UserApi.updateUserInfo(this, "gender", gender, BrinenexApplication.getUser().auth_token, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    hasChanges = true;
                    if (gender > 1) {
                        genderView.setText("女");
                    } else if (gender > 0) {
                        genderView.setText("男");
                    } else {
                        genderView.setText("未设置");
                    }
                    if (genderDialog != null && genderDialog.isShowing()) {
                        genderDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                    BrinenexApplication.getUser().gender = gender;
                    UserService service = new UserService();
                    if (!service.saveUser(BrinenexApplication.getUser())) {
                        ToastUtil.show("保存失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                    showNetworkError();
                }
            });
        }
    }

    /**
     * Each crop writes to a fresh image path, and request code 104 routes its result to the upload
     * step.
     */
    private void startAvatarCrop() {
        cropOutputPath = FileUtil.createImagePath();
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra(ImageCropActivity.SOURCE_EXTRA, newAvatarPath);
        intent.putExtra(ImageCropActivity.DESTINATION_EXTRA, cropOutputPath);
        startActivityForResult(intent, 104);
    }

    private void uploadAvatar() {
        if (!TextUtils.isEmpty(cropOutputPath)) {
            showLoading();
            ImageHelper.ImageLoader.loadImage("file://" + cropOutputPath, avatarView);

            avatarKey = FileUtil.keyForFile(cropOutputPath);
            ImageHelper.ImageLoader.LocalCache.put(cropOutputPath, avatarKey, true);
            ImageCacheManager.getInstance().upload(uploadListener, "", avatarKey);
        }
    }

    /**
     * Only a successful upload leads to saveAvatar; a failed one shows the stored avatar again.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onSuccess(String key, String type) {
            saveAvatar();
        }

        @Override
        public void onFailure(String error) {
            hideLoading();
            ImageHelper.ImageLoader.loadAvatar(BrinenexApplication.getUser().avatar, avatarView);
            ToastUtil.show("头像上传失败");
        }

        @Override
        public void onProgress(double percent) {

        }
    };

    final void saveAvatar() {
        // The stored avatar is the image URL prefix followed by the upload key.
        final String avatarUrl = ApiConfig.IMAGE_URL_PREFIX + avatarKey;
        UserApi.updateUserInfo(this, "avatar", avatarUrl, BrinenexApplication.getUser().auth_token, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                hasChanges = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                // The loading indicator opened in uploadAvatar is closed on either outcome.
                hideLoading();
                BrinenexApplication.getUser().avatar = avatarUrl;
                UserService service = new UserService();
                if (!service.saveUser(BrinenexApplication.getUser())) {
                    ToastUtil.show("保存失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                hideLoading();
                showNetworkError();
            }
        });
    }

    boolean finished = false;

    @Override
    public void finish() {
        // RESULT_OK is set only when at least one update request started, whether or not it
        // succeeded.
        if (hasChanges) {
            setResult(RESULT_OK);
        }
        finished = true;
        super.finish();
    }
}
