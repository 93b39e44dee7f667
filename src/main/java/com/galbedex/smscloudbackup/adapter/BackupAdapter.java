/*
 * Binds BackupInfo items to BackupViewHolder rows inflated from layout_item_backup. The click
 * listener is copied into each holder in prepareViewHolder, so a listener set later reaches only
 * holders prepared afterwards, while older holders keep the previous one, possibly null.
 */
package com.galbedex.smscloudbackup.adapter;

import android.content.Context;
import android.view.View;

import app.ads.adapter.BaseListAdapter;
import common.lib.listener.ItemClickListener;

import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.viewholder.BackupViewHolder;
import com.galbedex.smscloudbackup.model.BackupInfo;

public class BackupAdapter extends BaseListAdapter<BackupInfo, BackupViewHolder> {

    private ItemClickListener<BackupInfo> listener;

    public BackupAdapter(Context context) {
        super(context);
    }

    public ItemClickListener<BackupInfo> getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(BackupViewHolder viewHolder, int index) {
        // The item is set before bind so that bind works on the current row's data.
        BackupInfo item = getItem(index);
        viewHolder.setItem(item);
        viewHolder.bind();
    }

    @Override
    protected BackupViewHolder createViewHolder(View view, int type) {
        return new BackupViewHolder(view);
    }

    @Override
    protected void prepareViewHolder(BackupViewHolder viewHolder, int type) {
        super.prepareViewHolder(viewHolder, type);
        viewHolder.setListener(getListener());
    }

    public void setListener(ItemClickListener<BackupInfo> listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.layout_item_backup;
    }
}
