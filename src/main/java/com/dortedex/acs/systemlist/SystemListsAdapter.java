/*
 * Feeds a RecyclerView with a mixed list of section titles and systems. Each ListItem reports its
 * view type and id. onCreateViewHolder inflates a data-bound layout per type and attaches a fresh
 * view model, and onBindViewHolder only refreshes that view model from the item at the position.
 * Row view models reach the click listener back through this adapter, and stable ids come from the
 * items themselves. getFirstSystemIfOnlyOne scans the same list for the single-system case.
 */
package com.dortedex.acs.systemlist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.R;
import com.dortedex.acs.data.System;
import com.dortedex.acs.databinding.SystemListHeaderBinding;
import com.dortedex.acs.databinding.SystemListItemBinding;

import java.util.List;

@SuppressWarnings("WeakerAccess")
class SystemListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ListItem> listItems;
    private final SystemListClickListener listClickListener;

    SystemListsAdapter(List<ListItem> listItems, SystemListClickListener listClickListener) {
        // The caller's list is kept as given, so changes to it need the matching notify call
        // before the RecyclerView sees them.
        this.listItems = listItems;
        this.listClickListener = listClickListener;
        // Stable ids let the RecyclerView match rows across data changes. They come from getItemId
        // below, so each item's id must stay the same while it is in the list.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is whatever getItemViewType returned, that is one of the ListItem constants;
        // any other value fails fast.
        switch (viewType) {
            case ListItem.ITEM_TYPE_LIST_TITLE:
                SystemListHeaderBinding binding =
                        DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.system_list_header, parent, false);
                // The view model is created once per holder and reused when the holder is
                // recycled; binding only updates it.
                binding.setListTitleViewModel(new SystemListTitleViewModel());
                return new ListTitleViewHolder(binding);
            case ListItem.ITEM_TYPE_SYSTEM:
                SystemListItemBinding systemListItemBinding =
                        DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.system_list_item, parent, false);
                systemListItemBinding.setListElementViewModel(new SystemListRowViewModel(this));
                return new SystemRowViewHolder(systemListItemBinding);
            default:
                throw new IllegalStateException("Unsupported item type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ListItem.ITEM_TYPE_LIST_TITLE:
                ListTitleViewHolder titleViewHolder = (ListTitleViewHolder) holder;
                titleViewHolder.getViewModel().update((ListTitleItem) listItems.get(position));
                break;
            case ListItem.ITEM_TYPE_SYSTEM:
                SystemRowViewHolder systemHolder = (SystemRowViewHolder) holder;
                // Relies on each item's type matching its class, as SystemItem and ListTitleItem
                // below do.
                System system = ((SystemItem) listItems.get(position)).system;
                // Resources come from the row's own view, so strings and plurals follow that
                // view's context.
                Resources resources = systemHolder.getBinding().getRoot().getResources();
                systemHolder.getViewModel().update(system, resources);
                break;
            default:
                throw new IllegalStateException("Unsupported item type");
        }
    }

    @Override
    public long getItemId(int position) {
        return listItems.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position).getType();
    }

    System getFirstSystemIfOnlyOne() {
        // Titles are skipped, and finding a second system ends the scan with null. Example:
        // [title, A] gives A, [title, A, title, B] gives null, and a list with no systems gives
        // null.
        System firstSystem = null;
        for (ListItem listItem : listItems) {
            if (listItem instanceof SystemItem) {
                if (firstSystem == null) {
                    firstSystem = ((SystemItem) listItem).system;
                } else {
                    return null;
                }
            }
        }
        return firstSystem;
    }

    SystemListClickListener getListClickListener() {
        return listClickListener;
    }

    interface SystemListClickListener {
        void onSystemRowClicked(View view, System system);

        void onSystemEditClicked(View view, System system);

        void onSystemRowLongClicked(View view, System system);
    }

    /**
     * The two constants double as RecyclerView view types.
     */
    interface ListItem {
        int ITEM_TYPE_LIST_TITLE = 0;
        int ITEM_TYPE_SYSTEM = 1;

        long getId();

        int getType();
    }

    static class ListTitleItem implements ListItem {
        String listTitle;

        ListTitleItem(String listTitle) {
            this.listTitle = listTitle;
        }

        @Override
        public long getId() {
            // Titles with equal text get equal ids.
            return listTitle.hashCode();
        }

        @Override
        public int getType() {
            return ITEM_TYPE_LIST_TITLE;
        }
    }

    static class SystemItem implements ListItem {
        System system;

        SystemItem(System system) {
            this.system = system;
        }

        @Override
        public long getId() {
            return system.getDatabaseId();
        }

        @Override
        public int getType() {
            return ITEM_TYPE_SYSTEM;
        }
    }

    private static class ListTitleViewHolder extends RecyclerView.ViewHolder {
        SystemListHeaderBinding binding;

        private ListTitleViewHolder(SystemListHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Applies the view model set just before in onCreateViewHolder at once, instead of on
            // the next frame.
            binding.executePendingBindings();
        }

        private SystemListHeaderBinding getBinding() {
            return binding;
        }

        private SystemListTitleViewModel getViewModel() {
            return binding.getListTitleViewModel();
        }
    }

    private static class SystemRowViewHolder extends RecyclerView.ViewHolder {
        private SystemListItemBinding binding;

        private SystemRowViewHolder(SystemListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // As in the title holder, the fresh row view model is bound immediately.
            binding.executePendingBindings();
        }

        private SystemListItemBinding getBinding() {
            return binding;
        }

        private SystemListRowViewModel getViewModel() {
            return binding.getListElementViewModel();
        }
    }
}
