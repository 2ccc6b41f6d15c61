/*
 * Edits one teleprompter script, either a new one or one passed in through the intent extra
 * "edit_prompt", and writes it to PromptRepository. initView fills the fields and sets isNew by
 * whether that extra is present. onClick copies the typed title and content into the entity, then
 * saves, rejects empty content, or asks through EditCancelDialog whether to keep the edits. save
 * stamps the current time, inserts or updates depending on isNew, and closes the screen.
 */
package com.android.autocue.app.index.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.autocue.app.index.bean.TeleprompterEntity;
import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.media.view.EditCancelDialog;
import com.perishable.acrophobia.memory.R;

import app.core.base.data.local.repository.PromptRepository;
import d.b.a.c.util.DimenUtils;

/** 台词编辑界面 */
public class PromptEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;
    private EditText contentEdit;
    private TextView titleCount;
    private TextView contentCount;

    /**
     * Holds the script being edited and is never null after initView. Its title and content are
     * overwritten from the fields only in onClick, so until then they still hold the loaded values
     * that change detection compares against.
     */
    private TeleprompterEntity entity;
    /**
     * Set in onClick when either field differs from the entity; nothing in this class clears it,
     * so once true it stays true.
     */
    private boolean modified;
    /** 是否为新增脚本 */
    private boolean isNew;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTransparentStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt_edit);
    }

    @Override
    public void initView() {
        View statusBar = findViewById(R.id.status_bar);
        // The status_bar placeholder view is given the status bar height reported by DimenUtils,
        // so the content below it is not drawn under the transparent status bar.
        statusBar.getLayoutParams().height = DimenUtils.getStatusBarHeight(getContext());
        DimenUtils.setStatusBarMode(PromptEditActivity.this, false);

        titleEdit = findViewById(R.id.edit_title);
        titleCount = findViewById(R.id.title_content);
        contentEdit = findViewById(R.id.edit_content);
        contentCount = findViewById(R.id.prompt_size);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Shows the character count as "（n字）", so a title "Hello" shows "（5字）". The count
                // is String.length, so a character outside the Basic Multilingual Plane counts as
                // two.
                titleCount.setText(String.format("（%s字）", titleEdit.getText().toString().length()));
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                contentCount.setText(String.format("（%s字）", contentEdit.getText().toString().length()));
            }
        });

        findViewById(R.id.edit_cancel).setOnClickListener(this);
        findViewById(R.id.edit_submit).setOnClickListener(this);

        // 从意图获取传递的对象
        entity = getIntent().getParcelableExtra("edit_prompt");
        // The extra is absent when start was given a null entity, so the screen opens in new mode
        // with a fresh entity that save inserts rather than updates.
        if (entity == null) {
            isNew = true;
            entity = new TeleprompterEntity();
        } else {
            isNew = false;
            // 更新界面
            titleEdit.setText(entity.getTitle());
            contentEdit.setText(entity.getContent());
        }
    }

    /** 跳转到编辑界面 */
    public static void start(Activity context, TeleprompterEntity entity) {
        Intent intent = new Intent(context, PromptEditActivity.class);
        if (entity != null) {
            intent.putExtra("edit_prompt", entity);
        }
        context.startActivity(intent);
    }

    /** 显示取消编辑弹框 */
    private void showCancelDialog() {
        EditCancelDialog dialog = new EditCancelDialog(PromptEditActivity.this);
        dialog.setListener(new EditCancelDialog.EditCancelCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                // Closes without touching the repository, so the edits already copied into the
                // entity are dropped.
                finish();
            }

            @Override
            public void onSave() {
                super.onSave();
                // Saving needs non-empty content, as submit does.
                if (TextUtils.isEmpty(entity.getContent())) {
                    Toast.makeText(getContext(), "请输入台词", Toast.LENGTH_LONG).show();
                } else {
                    save();
                }
            }
        });
        dialog.show();
    }

    /** 保存 */
    private void save() {
        // Every save overwrites the date with the current time in milliseconds, for new and edited
        // scripts alike.
        entity.setDate(System.currentTimeMillis()); // 根据时间戳设定 台词的日期
        // isNew chooses insert or update; it is fixed once in initView from the intent.
        if (isNew) {
            PromptRepository.getInstance().insert(entity); // 新增
        } else {
            PromptRepository.getInstance().update(entity);
        }
        PromptEditActivity.this.finish(); // 台词编辑页面关闭
    }

    @Override
    public void onClick(View v) { // 重写点击事件
        // For a new entity, whatever the getters return on a fresh TeleprompterEntity decides
        // whether an untouched screen counts as modified.
        String content = contentEdit.getText().toString();
        if (!content.equals(entity.getContent())) {
            modified = true;
        }
        String title = titleEdit.getText().toString();
        if (!title.equals(entity.getTitle())) {
            modified = true;
        }
        // Cancel with no changes closes at once without touching the repository.
        if (v.getId() == R.id.edit_cancel) { // 若是取消，
            if (modified) { // 若编辑内容有修改
                // Copies the edits into the entity before the dialog opens, so the dialog's save
                // persists them. An empty title becomes "我的脚本".
                entity.setTitle(TextUtils.isEmpty(title) ? "我的脚本" : title);
                entity.setContent(content);
                showCancelDialog(); // 显示取消编辑弹框
            } else {
                PromptEditActivity.this.finish();
            }
        } else if (v.getId() == R.id.edit_submit) { // 若是提交
            // Submit with empty content shows a toast and stays open; an empty title is still
            // accepted and replaced by the default.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(getContext(), "请输入台词", Toast.LENGTH_LONG).show();
            } else {
                entity.setTitle(TextUtils.isEmpty(title) ? "我的脚本" : title);
                entity.setContent(content);
                save();
            }
        }
    }
}
