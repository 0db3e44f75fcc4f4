/*
 * Drives the profile edits of the settings screen: results from the photo picker, cropper and name
 * and intro editors, plus taps in the gender dialog, each become a profile update request. The
 * avatar path is a chain: a pick result (103) stores the source path and starts the cropper (104).
 * The crop result previews and uploads a renamed copy through mSyncTaskHandler, whose success
 * posts uploadCroppedAvatarStep2 to send the image URL. Fields such as mSelectSourceFile,
 * mCroppedFile and mAvatarFileUUidName carry state between these steps, so they must run in that
 * order. Name, intro and gender updates read their value back from userInfoView after it has been
 * set.
 */
package com.jalrarex.brinenex.moudles.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.user.ImageCropActivity;
import com.jalrarex.brinenex.moudles.user.UserEditIntroActivity;
import com.jalrarex.brinenex.moudles.user.UserEditNameActivity;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles results for the settings screen and the clicks of the gender dialog. Each profile edit
 * is shown in userInfoView first, then sent to the server. The stored user is changed only when
 * the server accepts, and on any failure the view is reset from BrinenexApplication.getUser_2().
 */
public class SettingHelper implements View.OnClickListener {
    /**
     * Receives the outcome of the upload started in uploadCroppedAvatarStep1; callerId and
     * imageUuid are not used. Success moves on to step 2, and failure removes the local copy and
     * restores the stored avatar.
     */
    private ISyncTaskHandler mSyncTaskHandler = new ISyncTaskHandler() {
        @Override
        public void onTaskSuccess(String callerId, String imageUuid) {
            // When mCanceled is true, the profile update is skipped; only the success path checks
            // it.
            if (mCanceled) {
                return;
            }
            // View.post queues step 2 on the main thread's message queue, so the request and its
            // view updates start there whatever thread delivered this callback.
            settingFragment.userInfoView.getDraweeView().post(new Runnable() {
                @Override
                public void run() {
                    uploadCroppedAvatarStep2();
                }
            });
        }

        @Override
        public void onTaskFail(String callerId, String imageUuid) {
            // Deletes the copy made by copyAsUserImage under the generated name, then clears the
            // name.
            ImageUploader.getInstance().deleteUserImage(mAvatarFileUUidName);
            mAvatarFileUUidName = null;
            if (settingFragment.userInfoView.getDraweeView() != null) {
                settingFragment.userInfoView.getDraweeView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The stored user was never changed on this path, so its avatar is the
                        // last accepted one.
                        ImageUtil.displayAvatar(BrinenexApplication.getUser_2().avatar, settingFragment.userInfoView.getDraweeView());
                        com.jalrarex.brinenex.util.Toast.show("头像上传失败");
                    }
                });
            }
        }

        @Override
        public void onCanceled(String callerId, String imageUuid) {

        }

        @Override
        public int type() {
            return -1;
        }
    };

    /**
     * Set from the picker result; when true, the picked source file is deleted once cropping
     * returns OK.
     */
    private boolean mIsNewTakenPhoto = false;
    private String mSelectSourceFile;
    /**
     * Set to true after each edit the server accepts; nothing in this class sets it back to false.
     */
    private boolean mDataChanged = false;
    /**
     * Destination chosen by crop(); uploadCroppedAvatarStep1 reads it after the 104 result.
     */
    private String mCroppedFile;
    private boolean mCanceled = false;
    /**
     * Random name that serves both as the local copy's name and as the suffix of the avatar URL.
     * Step 1 writes it, step 2 reads it, and upload failure clears it.
     */
    private String mAvatarFileUUidName;
    private SettingFragment settingFragment;

    public SettingHelper(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    /**
     * Created lazily on the first showGenderSelectDialog call and reused afterwards.
     */
    private CommonDialog mGenderSelectDialog;
    private View mGenderSelectView;

    /**
     * Needs mSelectSourceFile to be set first. Request code 104 routes the result back to the
     * branch of onActivityResult that uploads the crop.
     */
    private void crop() {
        mCroppedFile = FileUtil.getCaptureSavedFile();
        Intent intent = new Intent(settingFragment.getActivity(), ImageCropActivity.class);
        intent.putExtra(ImageCropActivity.EXTRA_SOURCE_FILE, mSelectSourceFile);
        intent.putExtra(ImageCropActivity.EXTRA_DESTINATION_FILE, mCroppedFile);
        settingFragment.startActivityForResult(intent, 104);
    }

    private void uploadCroppedAvatarStep1() {
        // Guards against a crop result arriving before crop() chose a destination; in that case
        // nothing is shown or uploaded.
        if (!TextUtils.isEmpty(mCroppedFile)) {
            ImageUtil.displayImage("file://" + mCroppedFile, settingFragment.userInfoView.getDraweeView());
            // upload above file
            mAvatarFileUUidName = FileUtil.generateRandomFileName(mCroppedFile);
            // The upload works on this renamed copy, so the file name sent to the server and the
            // later URL share the same random name.
            ImageUtil.ForUser.copyAsUserImage(mCroppedFile, mAvatarFileUUidName, true);
            ImageUploader.getInstance().uploadSavedUserImage(mSyncTaskHandler, "", mAvatarFileUUidName);
        }
    }

    private void uploadCroppedAvatarStep2() {
        // The URL is the host prefix joined directly to the generated name, with no separator
        // added here.
        final String avatar = HttpClient.HOST_IMG_URL + mAvatarFileUUidName;
        UserConnectionManager.updateUserProfile(settingFragment.getActivity(), "avatar", avatar, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                ImageUtil.displayImage(BrinenexApplication.getUser_2().avatar, settingFragment.userInfoView.getDraweeView());
                Toast.show("网络异常，操作未成功");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A null body is handled the same way as a network failure: a toast appears and
                // the preview is rolled back.
                if (response == null) {
                    com.jalrarex.brinenex.util.Toast.show("网络异常，操作未成功");
                    ImageUtil.displayImage(BrinenexApplication.getUser_2().avatar, settingFragment.userInfoView.getDraweeView());
                    return;
                }

                // Any "error" key counts as a rejection whatever its value; the server's "message"
                // is shown when present, otherwise the generic network text.
                if (response.has("error")) {
                    com.jalrarex.brinenex.util.Toast.show(String.valueOf(response.optString("message", "网络异常，操作未成功")));
                    ImageUtil.displayImage(BrinenexApplication.getUser_2().avatar, settingFragment.userInfoView.getDraweeView());
                    return;
                }

                // Must run before the stored avatar is overwritten below, because it reads the old
                // avatar value.
                ImageUploader.getInstance().deleteUserImage(BrinenexApplication.getUser_2().avatar);

                mDataChanged = true;
                com.jalrarex.brinenex.util.Toast.show("头像已上传");
                BrinenexApplication.getUser_2().avatar = avatar;
                // The in-memory user is changed first and then persisted through UserService.
                new UserService().update(BrinenexApplication.getUser_2());
            }
        });
    }

    public void showGenderSelectDialog() {
        // Both options route their taps to this class's onClick.
        if (mGenderSelectDialog == null) {
            mGenderSelectView = LayoutInflater.from(settingFragment.getActivity()).inflate(R.layout.gender_select_dialog_view_layout, null, false);
            mGenderSelectView.findViewById(R.id.gender_dialog_male).setOnClickListener(this);
            mGenderSelectView.findViewById(R.id.gender_dialog_female).setOnClickListener(this);

            mGenderSelectDialog = new CommonDialog(settingFragment.getActivity())
                    .setCustomView(mGenderSelectView)
                    .setHasConfirmButton(false)
                    .setHasCancelButton(false)
                    .setHasTitleBar(false);
        }
        // Gender 2 lights the female indicator and 1 the male one. Any other value, such as 0,
        // leaves the indicators as they were last set.
        if (settingFragment.userInfoView.getGender() == 2) {
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.GONE);
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.VISIBLE);
        } else if (settingFragment.userInfoView.getGender() == 1) {
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.VISIBLE);
            mGenderSelectView.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.GONE);
        }
        mGenderSelectDialog.show();
    }

    private void updateName() {
        // Captured as final, so on success the stored name is exactly the value that was sent,
        // even if the view changes meanwhile.
        final String name = settingFragment.userInfoView.getNameText().getText().toString();
        UserConnectionManager.updateUserProfile(settingFragment.getActivity(), "name", name, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                Toast.show("网络异常，操作未成功");
                // Rolls the field back to the last accepted name.
                settingFragment.userInfoView.getNameText().setText(BrinenexApplication.getUser_2().name);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response == null) {
                    com.jalrarex.brinenex.util.Toast.show("网络异常，操作未成功");
                    settingFragment.userInfoView.getNameText().setText(BrinenexApplication.getUser_2().name);
                    return;
                }

                if (response.has("error")) {
                    com.jalrarex.brinenex.util.Toast.show(String.valueOf(response.optString("message", "网络异常，操作未成功")));
                    settingFragment.userInfoView.getNameText().setText(BrinenexApplication.getUser_2().name);
                    return;
                }
                mDataChanged = true;
                BrinenexApplication.getUser_2().name = name;
                new UserService().update(BrinenexApplication.getUser_2());
            }
        });
    }

    private void updateGender() {
        // Skips the request when nothing changed. For example, with a stored gender of 1, choosing
        // male again sends nothing.
        if (settingFragment.userInfoView.getGender() == BrinenexApplication.getUser_2().gender) {
            return;
        }
        UserConnectionManager.updateUserProfile(settingFragment.getActivity(), "gender", settingFragment.userInfoView.getGender(), BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                Toast.show("网络异常，操作未成功");
                settingFragment.userInfoView.setGender(BrinenexApplication.getUser_2().gender);
                // Maps the code to a label: above 1 gives "女", exactly 1 gives "男", and 0 or below
                // gives "未设置". A stored 0 therefore shows "未设置".
                if (settingFragment.userInfoView.getGender() > 1) {
                    settingFragment.userInfoView.getGenderView().setText("女");
                } else if (settingFragment.userInfoView.getGender() > 0) {
                    settingFragment.userInfoView.getGenderView().setText("男");
                } else {
                    settingFragment.userInfoView.getGenderView().setText("未设置");
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response == null) {
                    com.jalrarex.brinenex.util.Toast.show("网络异常，操作未成功");
                    settingFragment.userInfoView.setGender(BrinenexApplication.getUser_2().gender);
                    if (settingFragment.userInfoView.getGender() > 1) {
                        settingFragment.userInfoView.getGenderView().setText("女");
                    } else if (settingFragment.userInfoView.getGender() > 0) {
                        settingFragment.userInfoView.getGenderView().setText("男");
                    } else {
                        settingFragment.userInfoView.getGenderView().setText("未设置");
                    }
                    return;
                }

                // Same rollback as the null case, but the server's message is shown when one is
                // given.
                if (response.has("error")) {
                    com.jalrarex.brinenex.util.Toast.show(String.valueOf(response.optString("message", "网络异常，操作未成功")));
                    settingFragment.userInfoView.setGender(BrinenexApplication.getUser_2().gender);
                    if (settingFragment.userInfoView.getGender() > 1) {
                        settingFragment.userInfoView.getGenderView().setText("女");
                    } else if (settingFragment.userInfoView.getGender() > 0) {
                        settingFragment.userInfoView.getGenderView().setText("男");
                    } else {
                        settingFragment.userInfoView.getGenderView().setText("未设置");
                    }
                    return;
                }
                mDataChanged = true;
                // The gender is read from the view when the response arrives, not captured when
                // the request was sent.
                BrinenexApplication.getUser_2().gender = settingFragment.userInfoView.getGender();
                new UserService().update(BrinenexApplication.getUser_2());
            }
        });
    }

    private void updateIntro() {
        // Captured as final, like the name, so success stores the value that was sent.
        final String intro = settingFragment.userInfoView.getIntroView().getText().toString();
        UserConnectionManager.updateUserProfile(settingFragment.getActivity(), "intro", intro, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<JSONObject>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                Toast.show("网络异常，操作未成功");
                settingFragment.userInfoView.getIntroView().setText(BrinenexApplication.getUser_2().intro);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response == null) {
                    com.jalrarex.brinenex.util.Toast.show("网络异常，操作未成功");
                    settingFragment.userInfoView.getIntroView().setText(BrinenexApplication.getUser_2().intro);
                    return;
                }

                if (response.has("error")) {
                    com.jalrarex.brinenex.util.Toast.show(String.valueOf(response.optString("message", "网络异常，操作未成功")));
                    settingFragment.userInfoView.getIntroView().setText(BrinenexApplication.getUser_2().intro);
                    return;
                }
                mDataChanged = true;
                BrinenexApplication.getUser_2().intro = intro;
                new UserService().update(BrinenexApplication.getUser_2());
            }
        });
    }

    /**
     * Dispatches on the request code, and every branch requires RESULT_OK. Branches 101, 102 and
     * 103 also need a non-null Intent, while 104 and 110 do not, because the crop destination is
     * already known.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && null != data && 103 == requestCode) {
            List<String> resultPhotos = data.getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
            // Read before the empty check, so the flag is updated even when no photo came back.
            mIsNewTakenPhoto = data.getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, false);
            if (Utils.emptyCollection(resultPhotos)) {
                return;
            }
            // Only the first picked photo is used.
            String fileName = resultPhotos.get(0);
            if (fileName == null) {
                return;
            }
            mSelectSourceFile = fileName;
            crop();
        } else if (settingFragment.getActivity().RESULT_OK == resultCode && 101 == requestCode && data != null) {
            String newName = data.getStringExtra(UserEditNameActivity.EXTRA_NAME);
            // A missing extra becomes an empty string, which is still written to the view and
            // sent.
            if (newName == null) {
                newName = "";
            }
            settingFragment.userInfoView.getNameText().setText(newName);
            updateName();
        } else if (settingFragment.getActivity().RESULT_OK == resultCode && 102 == requestCode && data != null) {
            String newIntro = data.getStringExtra(UserEditIntroActivity.EXTRA_INTRO);
            if (newIntro == null) {
                newIntro = "";
            }
            settingFragment.userInfoView.getIntroView().setText(newIntro);
            updateIntro();
        } else if (settingFragment.getActivity().RESULT_OK == resultCode && 104 == requestCode) {
            // delete origin image
            if (mIsNewTakenPhoto) {
                // Only a photo taken just now is deleted, so a photo picked from existing files is
                // kept. The result of delete() is ignored.
                File file = new File(mSelectSourceFile);
                file.delete();
            }
            // Runs after the source deletion; the cropped file is separate, so the upload does not
            // need the source.
            uploadCroppedAvatarStep1();
        } else if (resultCode == settingFragment.getActivity().RESULT_OK && requestCode == 110) {
            // A result for request 110 only resets the phone state in the view; no request is sent
            // from here.
            settingFragment.userInfoView.resetPhoneState();
        }
    }

    @Override
    public void onClick(View v) {
        // Each option sets the view's gender before calling updateGender, which compares that
        // value with the stored user.
        switch (v.getId()) {
            case R.id.gender_dialog_male:
                settingFragment.userInfoView.setGender(1);
                settingFragment.userInfoView.getGenderView().setText("男");
                if (mGenderSelectDialog != null) {
                    mGenderSelectDialog.dismiss();
                    // The indicators are set after dismissal so the view already matches the
                    // choice the next time it is shown.
                    mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.VISIBLE);
                    mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.GONE);
                }
                updateGender();
                break;
            case R.id.gender_dialog_female:
                settingFragment.userInfoView.setGender(2);
                settingFragment.userInfoView.getGenderView().setText("女");
                if (mGenderSelectDialog != null) {
                    mGenderSelectDialog.dismiss();
                    mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_male).setVisibility(View.GONE);
                    mGenderSelectDialog.findViewById(R.id.profile_edit_gender_view_indicator_female).setVisibility(View.VISIBLE);
                }
                updateGender();
                break;
        }
    }
}
