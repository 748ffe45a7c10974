/*
 * Lets a user compose a group announcement with a title, a body and at most one image. Sending
 * uploads the image and then creates the announcement in one chained request. A shared text
 * watcher enables the send button only when both trimmed fields hold text, and it updates the two
 * length counters. Leaving with any text typed asks for confirmation first. A group-destroyed or
 * user-removed broadcast closes the screen when its group id matches the one this screen was
 * launched with. On success the screen returns RESULT_OK to its caller and sends a chat message
 * built from the new announcement.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.RxApiClient;
import com.prirarix.whistle.common.manager.ImagePickManager;
import com.prirarix.whistle.common.manager.MessageManager;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 群公告发布
 */

public class CreateGroupAnnounceActivity extends IphoneTitleBarActivity {

    EditText titleEdit;
    EditText contentEdit;
    ImageView addImageButton;
    ImageView deleteImageButton;
    View sendView;
    TextView titleCountView;
    TextView contentCountView;

    /**
     * Path of the chosen image, or empty when none was picked or the delete button cleared it; the
     * send step uploads whatever this holds at the time of the tap.
     */
    String imagePath = "";

    /**
     * Closes the screen on either broadcast, but only for the group id this activity received in
     * its launch intent; it is registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver groupDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到2种信息，一种是被移除，另一种是群解散
            if("com.prirarix.whistle.action_emgroup_destroy".equals(intent.getAction()) ||
                    "com.prirarix.whistle.action_emgroup_user_removed".equals(intent.getAction())){
                String groupId = intent.getExtras().getString("groupId");
                if(getIntent().getStringExtra("groupId").equals(groupId)){
                    // 发布界面直接关闭掉
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_announce_layout);

        setIphoneTitle(R.string.core_announce_edit);

        titleEdit = findViewById(R.id.et_title);
        contentEdit = findViewById(R.id.et_content);
        addImageButton = findViewById(R.id.iv_btn_add_image);
        deleteImageButton = findViewById(R.id.iv_delete_image_btn);
        titleCountView = findViewById(R.id.tv_title_count);
        contentCountView = findViewById(R.id.tv_content_count);

        addImageButton.setOnClickListener(new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View view) {
                // Runs when the picker returns: it keeps only the first picked image, previews it
                // in the add button, reveals the delete button, and in every case resets the
                // shared pick manager at the end.
                ImagePickManager.OnImagePickListener callBack = new ImagePickManager.OnImagePickListener() {
                    @Override
                    public void onImagePicked(String taskId, ArrayList<LocalImageInfo> selectedPicList) {
                        application.imagePickManager.mode = "mode_only_image";
                        if (!ListUtils.isEmpty(selectedPicList)) {
                            // imagePath is assigned before the check below, so a path containing
                            // "://" is still kept for upload even though no preview or delete
                            // button appears for it.
                            imagePath = selectedPicList.get(0).getImagePath();
                            if(!TextUtils.isEmpty(imagePath) && (!imagePath.contains("://"))) {
                                String imageUri = ImageDownloader.Scheme.FILE.wrap(imagePath);
                                ImageLoaderUtils.displayImage(addImageButton, imageUri);
                                deleteImageButton.setVisibility(View.VISIBLE);
                            }

                        }
                        application.imagePickManager.reset();
                    }
                };
                WhistleApplication.getInstance().imagePickManager.pickImage(CreateGroupAnnounceActivity.this, 1, 20, callBack);
            }
        });

        deleteImageButton.setOnClickListener(new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View view) {
                // Restores the placeholder icon and clears imagePath, so the next send passes an
                // empty path to the upload step.
                addImageButton.setImageResource(R.drawable.icon_announce_add_image);
                imagePath = "";
                deleteImageButton.setVisibility(View.GONE);
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when both fields are non-empty after trimming; for example,
                // a title of three spaces keeps it disabled.
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                sendView.setEnabled(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content));
                // The counters use the untrimmed length, so "  ab " shows 5/40; the 40 and 500
                // figures are display text here.
                titleCountView.setText(titleEdit.getText().toString().length() + "/40");
                contentCountView.setText(contentEdit.getText().toString().length() + "/500");
            }
        };

        // One watcher can serve both fields because it rereads both of them each time instead of
        // using the Editable it is given.
        titleEdit.addTextChangedListener(watcher);
        contentEdit.addTextChangedListener(watcher);

        // 清除当前焦点
        if(getCurrentFocus()!= null){
            getCurrentFocus().clearFocus();
        }

        BroadcastUtils.register(groupDestroyReceiver, "com.prirarix.whistle.action_emgroup_destroy",
                "com.prirarix.whistle.action_emgroup_user_removed");
    }

    /**
     * Confirm dialog shown when leaving with unsent text; confirming finishes the screen without
     * keeping the text, and no cancel listener is passed.
     */
    private void showSaveTipsDialog() {
        WhistleUtils.showConfirmDialog(this, R.string.tips, R.string.core_announce_edit_save_tips,
                R.string.confirm, R.string.cancel, false, new ContinuousClickListener(333) {
                    @Override
                    public void onContinuousClick(View view) {
                        finish();
                    }
                }, null, 0);
    }


    /**
     * Back leaves directly only when both trimmed fields are empty and otherwise defers to the
     * confirm dialog; createLeftView applies the same rule to the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
            super.onBackPressed();
        }else{
            showSaveTipsDialog();
        }
    }

    @Override
    protected View createLeftView() {
        View view = generateDefaultLeftView();
        view.setOnClickListener(new ContinuousClickListener(333) {
            @Override
            public void onContinuousClick(View view) {
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
                    finish();
                }else{
                    showSaveTipsDialog();
                }

            }
        });
        return view;
    }

    /**
     * Builds the send button, which starts disabled; after that, only the text watcher changes its
     * enabled state.
     */
    @Override
    protected View createRightView() {
        sendView = generateTextRightView(R.string.core_announce_send);
        sendView.setOnClickListener(new ContinuousClickListener() {
            @Override
            public void onContinuousClick(View view) {
                // When the network check fails, nothing else happens, and the loading view is not
                // shown.
                if (WhistleUtils.checkNetwork(CreateGroupAnnounceActivity.this)) {

                    setLoadingViewState(1);
                    // Title and content are captured untrimmed into finals, so the async chain and
                    // the chat message use the text as it was at the time of the tap.
                    final String title = titleEdit.getText().toString();
                    final String content = contentEdit.getText().toString();

                    // 先上传图片，再用返回的图片地址创建公告
                    Observable.create(new RxApiClient.UploadImage(imagePath, CreateGroupAnnounceActivity.this))
                            .flatMap(new Function<String, Observable<DataObject<String>>>() {
                                @Override
                                public Observable<DataObject<String>> apply(String s) throws Exception {
                                    // A null or empty upload result is passed to CreateAnnounce as
                                    // "".
                                    if(TextUtils.isEmpty(s)){
                                        s = "";
                                    }
                                    String groupId = getIntent().getStringExtra("groupId");
                                    return Observable.create(new RxApiClient.CreateAnnounce(groupId, title, content, s));
                                }
                            }).subscribe(new Consumer<DataObject<String>>() {
                                 @Override
                                 public void accept(DataObject<String> stringDataObject) throws Exception {
                                     // On success the result goes back to the caller, which is
                                     // GroupAnnounceListActivity reloading on 451, before finish.
                                     // The chat message is sent afterwards, and finish only
                                     // schedules teardown, so that send still runs.
                                     if (stringDataObject.isOk()) {
                                         String announceId = stringDataObject.getData();
                                         setResult(RESULT_OK);
                                         finish();
                                         MessageManager.sendMessage(MessageManager.createAnnounceMessage(announceId, title, content,
                                                 getIntent().getStringExtra("groupId")));
                                     }else {
                                         // On failure the server message is shown and the screen
                                         // stays open, keeping the typed text.
                                         showToast(stringDataObject.getMsg());
                                     }

                                     // Reached in both branches, so the loading view shown before
                                     // the request is dismissed either way.
                                     dismissLoadingView();
                                 }
                             }
                        );

                }
            }
        });
        sendView.setEnabled(false);
        return sendView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(groupDestroyReceiver);
    }
}
