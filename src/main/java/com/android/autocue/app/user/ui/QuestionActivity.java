/*
 * Feedback screen: the user picks one of three category toggles, types a message, may add a phone
 * number and may attach a screenshot. Picking a photo through the shared PhotoSelector shows it on
 * the screenshot button and uploads it with UploadManager behind a progress dialog. A successful
 * upload stores the network path in imageUrl. Submitting sends the category text and id, the
 * message, imageUrl and the phone number through FeedbackApi, and closes the screen on success.
 * Activity and permission results are forwarded to PhotoSelector, and onDestroy detaches it if it
 * still points here.
 */
package com.android.autocue.app.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.autocue.app.upload.bean.FileObject;
import com.android.autocue.app.user.ui.widget.ToggleSelectorView;
import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.base.BaseDialog;
import com.android.autocue.com.widget.ProgressDialog;
import com.android.autocue.com.widget.TitleBarView;
import com.android.autocue.media.record.widget.RecordTipsDialog;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.ImageLoader;
import d.b.a.c.util.Logger;
import d.b.a.c.util.PhotoSelector;
import d.b.a.c.util.ToastUtils;
import app.core.lib.feature.user.api.FeedbackApi;
import app.config.callback.ResultCallback;
import app.upload.UploadManager;
import app.upload.attestation.UploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily by showUploadProgress when an upload starts, so it stays null until then and
     * is reused for later uploads.
     */
    public ProgressDialog progressDialog;
    public EditText inputContent;
    /**
     * Set only by a successful upload; until then it is null and submitFeedback sends it as is,
     * and a later upload overwrites it.
     */
    public String imageUrl;
    /**
     * Filled by initView in the order bug, propose, other; selectToggle and getSelectedMsgTypeId
     * rely on indices 0, 1 and 2 meaning those categories.
     */
    public List<ToggleSelectorView> toggleViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_question);
    }

    @Override
    public void initView() {
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("");
        titleBar.resetStyle();
        titleBar.setTitleListener(new TitleBarView.TitleListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        ToggleSelectorView bugLayout = findViewById(R.id.toggle_bug);
        ToggleSelectorView proposeLayout = findViewById(R.id.toggle_propose);
        ToggleSelectorView otherLayout = findViewById(R.id.toggle_other);
        bugLayout.setOnClickListener(this);
        proposeLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        toggleViews.add(bugLayout);
        toggleViews.add(proposeLayout);
        toggleViews.add(otherLayout);
        inputContent = findViewById(R.id.input_content);

        inputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The selected state only styles the button as active while text is present;
                // clicks still reach submitFeedback, which checks for empty content itself.
                findViewById(R.id.btn_submit).setSelected(!TextUtils.isEmpty(s) && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_screenshot).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the shared PhotoSelector sees results of the picker it started from this
        // activity.
        PhotoSelector.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PhotoSelector.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // Closes the progress dialog first so it does not outlive the activity's window.
        dismissProgressDialog();
        // Clears the singleton only when it still points at this activity, so an activity that
        // attached later keeps its callback.
        if (PhotoSelector.getInstance().activity == this) {
            PhotoSelector.getInstance().attachActivity(null).setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Toggle ids map to toggleViews indices: bug 0, propose 1, other 2.
        switch (v.getId()) {
            case R.id.toggle_propose:
                selectToggle(1);
                break;
            case R.id.toggle_bug:
                selectToggle(0);
                break;
            case R.id.toggle_other:
                selectToggle(2);
                break;
            case R.id.btn_screenshot:
                pickScreenshot();
                break;
            case R.id.btn_submit:
                submitFeedback();
                break;

            default:
                break;
        }
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the text of the first selected toggle, or an empty string when the user has picked
     * no category.
     */
    public String getSelectedMsgType() {
        for (ToggleSelectorView toggleView : toggleViews) {
            if (toggleView.isSelected()) {
                return toggleView.getText();
            }
        }
        return "";
    }

    /**
     * Maps the selected index to a type id: index 1 gives "2" and index 2 gives "3". Index 0
     * leaves the initial value, which is the same result as no selection. Tapping propose, for
     * example, calls selectToggle(1), so this returns "2".
     */
    public String getSelectedMsgTypeId() {
        String type = "";
        for (int i = 0; i < toggleViews.size(); i++) {
            if (toggleViews.get(i).isSelected()) {
                if (i == 0) {
                    type = "";
                } else if (1 == i) {
                    type = "2";
                } else {
                    type = "3";
                }
                break;
            }
        }
        return type;
    }

    /**
     * Clears every toggle before selecting one, so at most one is selected at a time; tag must be
     * 0 to 2, or get throws IndexOutOfBoundsException.
     */
    public final void selectToggle(int tag) {
        for (ToggleSelectorView toggleView : toggleViews) {
            toggleView.setSelected(false);
        }
        toggleViews.get(tag).setSelected(true);
    }

    /**
     * Attaches this activity and a new callback to the PhotoSelector singleton before starting
     * selection. A picked file is shown and uploaded at once, while a failure is only logged and
     * shown as a toast.
     */
    public final void pickScreenshot() {
        PhotoSelector.getInstance().
                attachActivity(this)
                .setCallback(new PhotoSelector.PhotoSelectCallback() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        Logger.debug("BaseActivity", "onError-->code:" + code + ",errorMsg:" + errorMsg);
                        ToastUtils.showShortToast(errorMsg);
                    }

                    @Override
                    public void onSuccess(File file) {
                        Logger.debug("BaseActivity", "onSelectedFile-->:" + file.getAbsolutePath());
                        loadScreenshot(file.getAbsolutePath());
                        uploadFile(file);
                    }
                }).selectPhoto();


    }

    /**
     * Shows the picked image on the screenshot button itself; here url is the file's absolute
     * path.
     */
    public final void loadScreenshot(Object url) {
        ImageView screenshotView = findViewById(R.id.btn_screenshot);
        ImageLoader.getInstance().loadImage(screenshotView, url);
    }

    /**
     * Resets the dialog to 0 of 100 each time, so a dialog reused from an earlier upload does not
     * show old progress.
     */
    public final void showUploadProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
        progressDialog.setMaxProgress(100);
        progressDialog.setMessage("上传中,请稍等...");
        progressDialog.setProgress(0);
    }

    public final void submitFeedback() {
        String content = inputContent.getText().toString();
        // Empty content ends the submit without any message; the category and phone may still be
        // empty.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String msgType = getSelectedMsgType();
        String msgTypeId = getSelectedMsgTypeId();
        String phone = ((EditText) findViewById(R.id.input_phone)).getText().toString();
        Logger.debug("BaseActivity", "submit-->msgTypeId:" + msgTypeId + ",msgType:" + msgType + ",content:" + content + ",mImageUrl:" + imageUrl + ",phone:" + phone);
        showLoading("反馈中,请稍等...");
        // imageUrl holds whatever the last successful upload left, so submitting while an upload
        // is still running sends the earlier value or null.
        FeedbackApi.submit(msgTypeId, msgType, content, imageUrl, phone, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                ToastUtils.showShortToast("已提交反馈信息");
                // The feedback screen closes only after the call succeeds; on failure it stays
                // open so the user can try again.
                finish();

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoading();
                ToastUtils.showShortToast(errorMsg);
            }
        });
    }

    public final void uploadFile(File file) {
        FileObject fileObject = new FileObject();
        // The fixed id 100 appears in the log lines below.
        fileObject.setId(100);
        fileObject.setFile(file);
        // With compress on and a 500 K threshold, needsCompress is true for an 800 K screenshot
        // and false for a 300 K one.
        fileObject.setCompress(true);
        fileObject.setCompressSize(500);

        UploadManager.getInstance().upload(fileObject, new UploadListener() {
            @Override
            public void onProgress(FileObject fileObject, int progress) {
                Logger.debug("BaseActivity", "onProgress--,id:" + (fileObject != null ? fileObject.getId() : 0) + ",progress:" + progress);
                // progressDialog is created in onStart, so this expects onStart to have run before
                // any progress report.
                progressDialog.setProgress(progress);
            }

            @Override
            public void onError(FileObject fileObject, int errorCode, String errorMsg) {
                Logger.debug("BaseActivity", "onFailure--,id:" + (fileObject != null ? fileObject.getId() : 0) + ",code:" + errorCode + ",errorMsg:" + errorMsg);
                dismissProgressDialog();
                // No dialog is shown once the activity is finishing, since its window may already
                // be going away.
                if (!isFinishing()) {
                    RecordTipsDialog tipsDialog = new RecordTipsDialog(getContext());
                    tipsDialog.setMessage(errorMsg);
                    tipsDialog.hideCancelButton();
                    tipsDialog.setButtonTexts(null, "");
                    tipsDialog.setListener(new BaseDialog.DismissListener() {
                        @Override
                        public void onDismiss(int type) {
                        }
                    });
                    tipsDialog.show();
                }
            }

            @Override
            public void onSuccess(FileObject fileObject) {
                Logger.debug("BaseActivity", "onSuccess--,id:" + (fileObject != null ? fileObject.getId() : 0) + ",netPath:" + fileObject.getNetPath());
                dismissProgressDialog();
                // Stores the network path for the next submitFeedback call.
                imageUrl = fileObject.getNetPath();

            }

            @Override
            public void onStart() {
                Logger.debug("BaseActivity", "onStart--");
                // Creates or reuses the progress dialog that onProgress updates.
                showUploadProgress();
            }
        });
    }
}
