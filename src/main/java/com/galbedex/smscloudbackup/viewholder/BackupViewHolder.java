/*
 * Binds one BackupInfo into a list row, showing its name, its timestamp formatted in the device's
 * default zone, and its record count. A click on the row's menu button is passed, together with
 * the bound item, to whatever listener has been set.
 */
package com.galbedex.smscloudbackup.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import common.lib.listener.ItemClickListener;
import common.lib.base.BaseViewHolder;

import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.model.BackupInfo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.Locale;

public class BackupViewHolder extends BaseViewHolder<BackupInfo> {


    private TextView nameView;
    private TextView dateView;
    private TextView descView;
    private ImageButton menuButton;

    private ItemClickListener<BackupInfo> listener;

    public BackupViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tvName);
        dateView = itemView.findViewById(R.id.tvDate);
        descView = itemView.findViewById(R.id.tvDesc);
        menuButton = itemView.findViewById(R.id.imbtMenu);
        menuButton.setOnClickListener(this::onMenuClick);
    }

    /**
     * Any exception from the listener, including the one thrown when no listener is set, is caught
     * and printed, so the click has no visible effect in those cases.
     */
    private void onMenuClick(View view) {
        try {
            getListener().onClick(view, getItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bind() {
        // Rows without an item keep whatever text the views already hold.
        if (getItem() != null) {
            DateTime backupTime = new DateTime(getItem().getTimestamp(), DateTimeZone.getDefault());
            nameView.setText(getItem().getName());
            // HH gives 24-hour hours, and the pattern still appends the AM/PM marker after the
            // date.
            dateView.setText(backupTime.toString("HH:mm:ss dd-MM-yyyy a"));
            // Locale.US fixes the grouping separator, so 12345 is shown as "12,345 records".
            descView.setText(String.format(Locale.US, "%,d records", getItem().getRecordCount()));
        }
    }

    public ItemClickListener<BackupInfo> getListener() {
        return listener;
    }

    public void setListener(ItemClickListener<BackupInfo> listener) {
        this.listener = listener;
    }
}
