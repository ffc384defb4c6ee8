/*
 * Feeds a RecyclerView from a fixed list of ListItem values, picking one of three data-bound
 * layouts by each item's type code. onCreateViewHolder inflates the layout and attaches a new view
 * model, and onBindViewHolder casts the item at that position to its concrete class and passes it
 * to that view model. Switch-system rows also compare their system's database id with the current
 * system in SharedPrefsHelper, recolour themselves and record their position in selectedRow.
 * selectedRowsSwitched moves that mark by item id and returns both positions so the caller can
 * refresh the two rows.
 */
package com.dortedex.acs.itemlist

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.databinding.ItemListHeaderBinding
import com.dortedex.acs.databinding.ItemListItemBinding
import com.dortedex.acs.databinding.ItemPageHeaderBinding
import com.dortedex.acs.itemlist.ListItem.ItemType.INFORMATION
import com.dortedex.acs.itemlist.ListItem.ItemType.INTENT
import com.dortedex.acs.itemlist.ListItem.ItemType.LIST_TITLE
import com.dortedex.acs.itemlist.ListItem.ItemType.MANAGE_SYSTEM
import com.dortedex.acs.itemlist.ListItem.ItemType.NAV_DIRECTION
import com.dortedex.acs.itemlist.ListItem.ItemType.PAGE_TITLE
import com.dortedex.acs.itemlist.ListItem.ItemType.SWITCH_SYSTEM
import com.dortedex.acs.itemlist.ListItem.ItemType.VIDEO_SOURCE

class ItemListsAdapter(private val listItems: List<ListItem>, private val listClickListener: ItemListClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter position of the switch-system row drawn as current. It stays NO_POSITION until such
     * a row is bound, and becomes NO_POSITION again when selectedRowsSwitched gets an id that is
     * not in the list.
     */
    private var selectedRow = RecyclerView.NO_POSITION

    init {
        // Ids are not declared stable, so RecyclerView does not rely on getItemId to match views
        // across data changes.
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType and is the item's type constant. Six row kinds share
        // the item_list_item layout, each title kind has its own layout, and any other code
        // throws.
        return when (viewType) {
            LIST_TITLE -> {
                val listTitleBinding = DataBindingUtil.inflate<ItemListHeaderBinding>(LayoutInflater.from(parent.context),
                        R.layout.item_list_header, parent, false)
                listTitleBinding.listTitleViewModel = ItemListTitleViewModel()
                return ListTitleViewHolder(listTitleBinding)
            }
            MANAGE_SYSTEM, NAV_DIRECTION, SWITCH_SYSTEM, INTENT, VIDEO_SOURCE, INFORMATION -> {
                val listElementBinding = DataBindingUtil.inflate<ItemListItemBinding>(LayoutInflater.from(parent.context),
                        R.layout.item_list_item, parent, false)
                // The row view model gets this adapter so it can reach the click listener through
                // attachedClickListener.
                listElementBinding.listElementViewModel = ItemListRowViewModel(this)
                return ItemRowViewHolder(listElementBinding)
            }
            PAGE_TITLE -> {
                val pageTitleBinding = DataBindingUtil.inflate<ItemPageHeaderBinding>(LayoutInflater.from(parent.context),
                        R.layout.item_page_header, parent, false)
                pageTitleBinding.pageTitleViewModel = ItemPageTitleViewModel()
                return PageTitleViewHolder(pageTitleBinding)
            }
            else -> throw IllegalStateException("Unsupported item type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts listItems[position] to the class that goes with its type code, so an
        // item whose type value does not match its class throws ClassCastException here.
        when (getItemViewType(position)) {
            LIST_TITLE -> {
                (holder as? ListTitleViewHolder)?.viewModel?.setupTitle(listItems[position] as ListTitleItem)
            }
            MANAGE_SYSTEM -> {
                val systemItem = listItems[position] as ManageSystemItem
                val viewHolder = holder as? ItemRowViewHolder
                // Manage-system rows are made two lines tall before the view model fills in their
                // text.
                viewHolder?.binding?.let { listElementBinding ->
                    changeItemHeightForTwoTextLines(listElementBinding)
                }
                viewHolder?.viewModel?.update(systemItem, viewHolder.binding.root.resources)
            }
            NAV_DIRECTION -> {
                val navItem = listItems[position] as NavDirectionItem
                val viewHolder = holder as? ItemRowViewHolder
                viewHolder?.viewModel?.update(navItem, viewHolder.binding.root.resources)
            }
            SWITCH_SYSTEM -> {
                val viewHolder = holder as? ItemRowViewHolder
                viewHolder?.binding?.let { listElementBinding ->
                    changeItemHeightForTwoTextLines(listElementBinding)
                    val systemSwitchItem = listItems[position] as SwitchSystemItem
                    // Both branches set the icon, text colours and selected state, so a recycled
                    // view that last showed the selected look is fully reset.
                    if (systemSwitchItem.system.databaseId == SharedPrefsHelper.getInstance().currentSystem) {
                        // Records where the current system sits, so a later selectedRowsSwitched
                        // can report it as the previous row.
                        selectedRow = viewHolder.bindingAdapterPosition
                        setSelectedSystemGraphics(systemSwitchItem, listElementBinding)
                    } else {
                        setNonSelectedSystemGraphics(systemSwitchItem, listElementBinding)
                    }
                    viewHolder.viewModel?.update(systemSwitchItem, viewHolder.binding.root.resources)
                }

            }
            PAGE_TITLE -> {
                val viewHolder = holder as? PageTitleViewHolder
                viewHolder?.viewModel?.setupTitle(listItems[position] as PageListTitleItem, viewHolder.binding.root.resources)
            }
            INTENT -> {
                val intentItem = listItems[position] as IntentItem
                val viewHolder = holder as? ItemRowViewHolder
                viewHolder?.viewModel?.update(intentItem, viewHolder.binding.root.resources)
            }
            VIDEO_SOURCE -> {
                val sourceItem = listItems[position] as VideoSourceItem
                val viewHolder = holder as? ItemRowViewHolder
                viewHolder?.viewModel?.update(sourceItem, viewHolder.binding.root.resources)
            }
            INFORMATION -> {
                val informationItem = listItems[position] as InformationItem
                val viewHolder = holder as? ItemRowViewHolder
                viewHolder?.viewModel?.update(informationItem, viewHolder.binding.root.resources)
            }
            else -> throw IllegalStateException("Unsupported item type")
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    /**
     * Items supply their own ids: system rows use database ids, and list titles use a hash of
     * their text.
     */
    override fun getItemId(position: Int): Long {
        return listItems[position].id
    }

    override fun getItemViewType(position: Int): Int {
        return listItems[position].type
    }

    /**
     * Lets row view models reach the listener that the adapter was built with.
     */
    fun attachedClickListener(): ItemListClickListener {
        return listClickListener
    }

    /**
     * Returns the pair (new position, old position), and either one can be NO_POSITION. For
     * example, moving from no selection to the item at index 3 returns (3, NO_POSITION). Only the
     * field changes, so the caller must notify both positions so they rebind and redraw.
     */
    fun selectedRowsSwitched(id: Long): Pair<Int, Int> {
        val previous = selectedRow
        selectedRow = getPositionOfItem(id)
        return Pair(selectedRow, previous)
    }

    /**
     * Linear scan that returns the first index whose item id matches, or NO_POSITION if none does.
     */
    private fun getPositionOfItem(id: Long): Int {
        for (i in 0 until listItems.size) {
            if (listItems[i].id == id) {
                return i
            }
        }
        return RecyclerView.NO_POSITION
    }

    private class ListTitleViewHolder(val binding: ItemListHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The view model was assigned just before this holder is built, so this flushes the
            // binding at once instead of waiting for the next frame.
            binding.executePendingBindings()
        }

        /**
         * Read back from the binding, whose generated property is nullable. Each call site uses
         * safe calls, so a missing model skips the update.
         */
        val viewModel: ItemListTitleViewModel?
            get() = binding.listTitleViewModel
    }

    private class ItemRowViewHolder(val binding: ItemListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.executePendingBindings()
        }

        val viewModel: ItemListRowViewModel?
            get() = binding.listElementViewModel
    }

    private class PageTitleViewHolder(val binding: ItemPageHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.executePendingBindings()
        }

        val viewModel: ItemPageTitleViewModel?
            get() = binding.pageTitleViewModel
    }

    /**
     * Implemented by the adapter's owner to receive taps, long presses and secondary-icon taps on
     * a row's item.
     */
    interface ItemListClickListener {
        fun onItemRowClicked(item: ListItem)
        fun onItemRowLongClicked(item: ListItem)
        fun onSecondaryIconClicked(item: ListItem)
    }

    // Makes the row tall enough to show a title and a subtitle line
    private fun changeItemHeightForTwoTextLines(binding: ItemListItemBinding) {
        val params = binding.systemRowContainer.layoutParams
        val dimen = binding.root.resources.getDimension(R.dimen.list_view_height_two_lines)
        // getDimension returns pixels as a float, and toInt truncates it.
        params.height = dimen.toInt()
        // Assigning the params back makes the view request a new layout with the new height.
        binding.systemRowContainer.layoutParams = params
    }

    private fun setNonSelectedSystemGraphics(systemItem: SwitchSystemItem, binding: ItemListItemBinding) {
        // Remote access takes priority over port mapping, and a system with neither gets the local
        // icon. The selected variant below uses the same order.
        val imageIcon: Drawable? = when {
            systemItem.system.hasRemoteAccess() -> getDrawable(binding, R.drawable.ic_cloud_switcher_list)
            systemItem.system.isPortMapped -> getDrawable(binding, R.drawable.ic_port_mapped_switcher_list)
            else -> getDrawable(binding, R.drawable.ic_local_switcher_list)
        }
        binding.systemTypeIcon.setImageDrawable(imageIcon)
        binding.systemRowTitle.setTextColor(getColor(binding, R.color.list_row_unselected_title_text))
        binding.systemRowSubtitle.setTextColor(getColor(binding, R.color.list_row_unselected_subtitle_text))
        binding.systemRowContainer.isSelected = false
    }

    private fun setSelectedSystemGraphics(systemItem: SwitchSystemItem, binding: ItemListItemBinding) {
        val imageIcon: Drawable? = when {
            systemItem.system.hasRemoteAccess() -> getDrawable(binding, R.drawable.ic_cloud_active)
            systemItem.system.isPortMapped -> getDrawable(binding, R.drawable.ic_port_mapped_switcher_list_selected)
            else -> getDrawable(binding, R.drawable.ic_local)
        }
        binding.systemTypeIcon.setImageDrawable(imageIcon)
        binding.systemRowTitle.setTextColor(getColor(binding, R.color.list_row_selected_title_text))
        binding.systemRowSubtitle.setTextColor(getColor(binding, R.color.list_row_selected_subtitle_text))
        binding.systemRowContainer.isSelected = true
    }

    private fun getColor(binding: ItemListItemBinding, colorRes: Int): Int {
        // Passing a null theme resolves the colour without theme attributes.
        return binding.root.resources.getColor(colorRes, null)
    }

    private fun getDrawable(binding: ItemListItemBinding, imageRes: Int): Drawable? {
        return ResourcesCompat.getDrawable(binding.root.resources, imageRes, null)
    }
}
