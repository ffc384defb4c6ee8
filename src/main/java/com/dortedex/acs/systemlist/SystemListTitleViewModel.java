/*
 * Holds the observable title text that a list section header binds to, replaced from a
 * ListTitleItem on each update().
 */
package com.dortedex.acs.systemlist;

import androidx.databinding.ObservableField;

public class SystemListTitleViewModel {

    public final ObservableField<String> systemListTitle = new ObservableField<>("");

    public void update(SystemListsAdapter.ListTitleItem item) {
        systemListTitle.set(item.listTitle);
    }
}
