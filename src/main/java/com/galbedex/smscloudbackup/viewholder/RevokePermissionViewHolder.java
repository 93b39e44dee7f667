/*
 * Forwards taps on the revoke-permission button to the inherited listener along with the bound
 * item.
 */
package com.galbedex.smscloudbackup.viewholder;

import android.view.View;
import android.widget.Button;

import common.lib.holder.ClickableViewHolder;

import com.galbedex.smscloudbackup.R;

public class RevokePermissionViewHolder extends ClickableViewHolder {
    private Button revokeButton;

    public RevokePermissionViewHolder(View itemView) {
        super(itemView);
        revokeButton = itemView.findViewById(R.id.btRevokePermission);
        revokeButton.setOnClickListener(this::onRevokeClick);
    }

    private void onRevokeClick(View view) {
        // With no listener set, the tap is ignored.
        if (getListener() != null) {
            getListener().onClick(view, getItem());
        }
    }
}
