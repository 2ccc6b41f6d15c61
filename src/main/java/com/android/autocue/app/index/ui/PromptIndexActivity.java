/*
 * Lists every script from PromptRepository and routes taps. A tap opens MediaRecordActivity for
 * that script once media permissions are held. A long press opens a to-top and delete menu inside
 * the item. The add and user buttons open PromptEditActivity or UserActivity. inSelection and
 * selectContainer together track the one open menu. dismissSelection closes it and reports whether
 * it did, and item taps, long presses, touches and onClick call it first, so the gesture that
 * closes the menu does nothing else. The list is re-read in onResume and after each pin or delete.
 */
package com.android.autocue.app.index.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.autocue.app.index.adapter.TeleprompterListAdapter;
import com.android.autocue.app.index.bean.TeleprompterEntity;
import com.android.autocue.app.user.ui.UserActivity;
import com.android.autocue.com.base.BaseActivity;
import com.android.autocue.com.model.ItemMiddleSpaceDecoration;
import com.android.autocue.media.record.MediaRecordActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.perishable.acrophobia.memory.R;

import app.core.base.data.local.repository.PromptRepository;
import d.b.a.c.util.AppUtils;
import d.b.a.c.util.CommonUtils;
import d.b.a.c.util.DimenUtils;
import app.media.util.PermissionManager;

import java.util.List;

/** 台词列表主界面 */
public class PromptIndexActivity extends BaseActivity implements View.OnClickListener {

    private TeleprompterListAdapter adapter;
    /**
     * Holds the latest result of getAll; each reload replaces it and passes it straight to the
     * adapter.
     */
    private List<TeleprompterEntity> entities;

    /**
     * True while a menu view sits in selectContainer; set in showSelectMenu and cleared only by
     * dismissSelection.
     */
    private boolean inSelection; //是否在选择
    private LinearLayout selectContainer;
    /**
     * When true, the next onResume skips one reload and resets the flag.
     */
    private boolean skipResume = false; // 控制跳过onResume方法

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTransparentStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
    }

    @Override
    public void initView() {
        View statusBar = findViewById(R.id.status_bar);
        statusBar.getLayoutParams().height = DimenUtils.getStatusBarHeight(getContext());
        DimenUtils.setStatusBarMode(PromptIndexActivity.this, false);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemMiddleSpaceDecoration(DimenUtils.dp2px(14)));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with no data and gets the repository list right after; onResume
        // reloads it again whenever the screen returns to the foreground.
        adapter = new TeleprompterListAdapter(null);
        recyclerView.setAdapter(adapter);
        entities = PromptRepository.getInstance().getAll(); // 获取所有台词
        adapter.setNewData(entities);

        // 通知适配器项目上的长时间点击事件
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press while a menu is open only closes that menu. Every path returns
                // true, reporting the long press as consumed.
                if (dismissSelection()) {
                    return true;
                }
                // The entity comes from the item view's tag, which is set outside this class; with
                // no tag, nothing happens.
                TeleprompterEntity entity = (TeleprompterEntity) view.getTag();
                if (entity != null) {
                    showSelectMenu(view, entity); // 显示选择菜单
                }
                return true;
            }
        });
        // 通知适配器项目上的点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (dismissSelection()) {
                    return;
                }
                TeleprompterEntity entity = (TeleprompterEntity) view.getTag();
                if (entity != null) {
                    // When permissions are missing they are requested and checked again in the
                    // callback, so recording opens only if they were actually granted, for the
                    // entity captured here.
                    if (AppUtils.hasMediaPermissions(getContext())) { // 检查权限
                        MediaRecordActivity.start(PromptIndexActivity.this, entity); // 打开录制页面
                    } else { //若权限不足，就请求
                        PermissionManager.getInstance().requestPermissions(getContext(), new PermissionManager.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                if (AppUtils.hasMediaPermissions(getContext())) {
                                    MediaRecordActivity.start(PromptIndexActivity.this, entity); //跳转到录制页面
                                }
                            }
                        });
                    }
                }
            }
        });

        FrameLayout rootView = findViewById(R.id.rootview);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning dismissSelection's result consumes the touch only when it closed a
                // menu; otherwise the touch goes on to normal handling such as scrolling.
                return dismissSelection();
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dismissSelection();
            }
        });

        findViewById(R.id.add_btn).setOnClickListener(this);
        findViewById(R.id.iv_user).setOnClickListener(this);
    }

    /** 设置返回键功能，再按一次退出应用 */
    @Override
    public void onBackPressed() {
        // The activity finishes and the process exits only when CommonUtils.checkRepeatClick
        // returns true for this message. Otherwise the press is ignored, because the default back
        // handling is never called.
        if (CommonUtils.checkRepeatClick("再按一次退出应用")) {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        // 若选择菜单显示中，先关闭
        if (dismissSelection()) {
            return;
        }
        //若是 添加按钮
        if (v.getId() == R.id.add_btn) {
            PromptEditActivity.start(PromptIndexActivity.this, null); //打开台词编辑页面
            //若是  个人主页
        } else if (v.getId() == R.id.iv_user) {
            startActivity(new Intent(PromptIndexActivity.this, UserActivity.class)); //打开用户界面
        }
    }

    /** 供设备处理权限请求结果的回调 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() { //当Activity准备与用户交互时调用
        super.onResume();
        // 控制跳过 onResume 方法
        if (skipResume) {
            skipResume = false; // 跳过值 变回‘非跳过’
            return; // 跳过onResume方法
        }

        // The null check skips the reload if the adapter does not exist yet. Coming back from the
        // edit or record screens takes this path, so saved or changed scripts show up.
        if (adapter != null) {
            entities = PromptRepository.getInstance().getAll(); //列表项为陈列的所有台词模型
            adapter.setNewData(entities); // 更新适配器项目列表项内容
        }
    }

    /**
     * Returns true only when a menu was open and has just been removed; callers use that to
     * swallow the event that closed it.
     */
    private boolean dismissSelection() {
        if (inSelection) { // 是否在选择菜单中，是则：
            selectContainer.removeAllViews(); //删除选择菜单
            inSelection = false; //不在选择状态
            return true;
        }
        return false;
    }

    private void showSelectMenu(View view, TeleprompterEntity entity) { // 打开选择菜单，以增加 置顶 和 删除 选项
        // The menu goes into the select_view container of the long-pressed item, and that
        // container is kept so dismissSelection can empty it later. Since every long press first
        // dismisses, at most one menu is open.
        selectContainer = view.findViewById(R.id.select_view); // 父布局
        // With a null parent, layout attributes on the menu's root are not applied from the XML;
        // addView later gives it the container's default layout params.
        View menu = LayoutInflater.from(PromptIndexActivity.this).inflate(R.layout.view_prompt_select, null);
        menu.findViewById(R.id.to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭选择菜单
                PromptIndexActivity.this.dismissSelection();
                // Moving to the top only sets the date to now and updates the row; the new
                // position depends on the order getAll returns.
                entity.setDate(System.currentTimeMillis()); // 修改脚本的日期
                PromptRepository.getInstance().update(entity); // 更新脚本
                entities = PromptRepository.getInstance().getAll(); // 获取所有台词
                adapter.setNewData(entities); // 通知适配器项目列表更新
            }
        });

        menu.findViewById(R.id.to_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry with course equal to 1 cannot be deleted; the toast shows and the menu
                // stays open.
                if (entity.getCourse() == 1) {
                    Toast.makeText(getContext(), "教程无法删除的哟",
                            Toast.LENGTH_LONG).show();
                } else {
                    PromptIndexActivity.this.dismissSelection();
                    // Deletes by id, then reloads the whole list instead of removing a single
                    // adapter item.
                    PromptRepository.getInstance().delete(entity.getId());
                    entities = PromptRepository.getInstance().getAll();
                    adapter.setNewData(entities);
                }
            }
        });

        // 点击菜单空白处关闭选择菜单
        menu.findViewById(R.id.select_root).setOnClickListener(this);
        // Taps on the menu's blank select_root area go to onClick, where dismissSelection closes
        // the menu and returns before any button check.
        selectContainer.addView(menu);
        // Set only after the menu is added, so dismissSelection always finds a container to clear.
        inSelection = true;
    }
}
