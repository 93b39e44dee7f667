/*
 * Gives the rest of the app static, typed access to the archive and message view models by passing
 * each class to the inherited get.
 */
package com.galbedex.smscloudbackup.locator;

import common.lib.viewmodel.ServiceLocator;

import com.galbedex.smscloudbackup.viewmodel.ArchiveViewModel;
import com.galbedex.smscloudbackup.viewmodel.MessageViewModel;

public class ViewModelLocator extends ServiceLocator {
    public static ArchiveViewModel getArchiveViewModel() {
        return get(ArchiveViewModel.class);
    }

    public static MessageViewModel getMessageViewModel() {
        return get(MessageViewModel.class);
    }

}
