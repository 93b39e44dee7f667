/*
 * Menu list adapter that picks a layout and holder from each item's own view type. Type 4 gets the
 * revoke-option layout and a RevokePermissionViewHolder, types 2 and 3 get the title and holder
 * layouts with a plain BaseViewHolder, and any other type gets the default menu layout. The
 * adapter's listener is attached to every holder when it is created.
 */
package com.galbedex.smscloudbackup.adapter;

import android.content.Context;
import android.view.View;

import common.lib.base.BaseViewHolder;
import lib.common.menu.BaseMenuAdapter;

import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.viewholder.RevokePermissionViewHolder;

public class MenuAdapter extends BaseMenuAdapter {

    public MenuAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int type) {
        BaseViewHolder viewHolder;
        // view type 4 is the revoke option
        if (type == 4) {
            viewHolder = new RevokePermissionViewHolder(view);
        } else {
            viewHolder = new BaseViewHolder(view);
        }
        viewHolder.setListener(getListener());
        return viewHolder;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        // Must stay in step with createViewHolder. Type 4 is the only one that needs a special
        // holder, so a new type with its own holder needs a branch in both methods.
        if (viewType == 4) {
            return R.layout.layout_item_revoke_option;
        } else if (viewType == 2) {
            return R.layout.layout_item_title;
        } else if (viewType == 3) {
            return R.layout.layout_item_holder;
        } else {
            return R.layout.layout_item_menu;
        }
    }
}
