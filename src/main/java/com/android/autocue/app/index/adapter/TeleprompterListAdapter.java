package com.android.autocue.app.index.adapter;

import com.android.autocue.app.index.bean.TeleprompterEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.perishable.acrophobia.memory.R;

import d.b.a.c.util.CommonUtils;

import java.util.List;

/** 台词列表适配器；每项的 tag 为其台词，select_view 容纳选择菜单 */
public class TeleprompterListAdapter extends BaseQuickAdapter<TeleprompterEntity, BaseViewHolder> {

    public TeleprompterListAdapter(List<TeleprompterEntity> data) {
        super(R.layout.item_prompt, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeleprompterEntity item) {
        helper.itemView.setTag(item);
        helper.setText(R.id.item_title, item.getTitle())
                .setText(R.id.item_content, item.getContent())
                .setText(R.id.item_date, CommonUtils.formatDate(item.getDate(), "yyyy-MM-dd HH:mm"));
    }
}
