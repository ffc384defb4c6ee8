/*
 * Holds the observable fields one list row binds to, filled from a ListItem. update keeps the item
 * and picks a setup routine by its concrete type; the click handlers later read that kept item and
 * hand it to the adapter's attached click listener. Until update runs, clicks do nothing. No setup
 * routine clears fields it does not set, so those keep whatever the previously bound item left
 * there.
 */
package com.dortedex.acs.itemlist

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.ObservableField
import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo

/**
 * The adapter is used only to reach its attached click listener at click time.
 */
class ItemListRowViewModel(private val adapter: ItemListsAdapter) {
    /**
     * Last item passed to update; null until the first call.
     */
    private var item: ListItem? = null

    val icon = ObservableField<Drawable>()
    val title = ObservableField<String>()
    val subTitle = ObservableField<String>()
    val subTitleVisible = ObservableField(false)

    val secondaryIcon = ObservableField<Drawable>()
    val secondaryIconVisible = ObservableField(false)

    val secondaryText = ObservableField<String>()
    val secondaryTextVisible = ObservableField(false)

    /**
     * Items matching no branch leave every observable field as it was.
     */
    fun update(item: ListItem, resources: Resources) {
        this.item = item

        when (item) {
            is ManageSystemItem -> {
                setupManageSystemRow(item.system, resources)
            }
            is NavDirectionItem -> {
                setupNavigationRow(item.title, item.icon, item.secondaryDrawable)
            }
            is IntentItem -> {
                setupNavigationRow(item.title, item.icon, item.secondaryDrawable)
            }
            is SwitchSystemItem -> {
                setupSwitchSystemRow(item.system, resources)
            }
            is VideoSourceItem -> {
                setupNavigationRow(item.title, item.icon, item.secondaryDrawable)
            }
            is InformationItem -> {
                setupInformationRow(item.title, item.icon, item.secondaryText)
            }
            else -> {
                // No view model needed to update for other items
            }
        }
    }

    fun secondaryIconClicked() {
        item?.let {
            when (it) {
                is ManageSystemItem -> {
                    // Forwarded only in the case where setupManageSystemRow shows the information
                    // icon: when remote access is set and credentials are missing, the icon is
                    // hidden and the click is ignored.
                    if (it.system.hasCredentials() || !it.system.hasRemoteAccess()) {
                        adapter.attachedClickListener().onSecondaryIconClicked(it)
                    }
                }
                is NavDirectionItem -> {
                    adapter.attachedClickListener().onSecondaryIconClicked(it)
                }
                is IntentItem -> {
                    adapter.attachedClickListener().onSecondaryIconClicked(it)
                }
                is VideoSourceItem -> {
                    adapter.attachedClickListener().onSecondaryIconClicked(it)
                }
                else -> {
                    // No secondary icon
                }
            }
        }
    }

    /**
     * Returns the listener's result, or null when no item has been bound.
     */
    fun rowClicked() = item?.let {
        adapter.attachedClickListener().onItemRowClicked(it)
    }

    /**
     * The long click is reported as consumed only when an item is bound.
     */
    fun rowLongClicked(): Boolean {
        item?.let {
            adapter.attachedClickListener().onItemRowLongClicked(it)
            return true
        }
        return false
    }

    private fun setupManageSystemRow(system: SystemInfo, resources: Resources) {
        title.set(system.name)
        subTitleVisible.set(true)

        // Example: remote access without credentials gives the not-logged-in subtitle and no
        // secondary icon; a local system gives the camera-count text and the information icon.
        if (!system.hasCredentials() && system.hasRemoteAccess()) {
            subTitle.set(resources.getString(R.string.systems_list_not_logged_in))
            secondaryIconVisible.set(false)
        } else {
            subTitle.set(ManageSystemItem.getNbrOfCamerasText(system, resources))
            setSecondaryIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_information, null))
        }

        icon.set(resolveSystemIcon(system, resources))
    }

    private fun setupNavigationRow(
        navigationTitle: String,
        drawable: Drawable?,
        secondaryDrawable: Drawable?
    ) {
        title.set(navigationTitle)
        icon.set(drawable)
        secondaryIcon.set(secondaryDrawable)
        // Visibility is set to true even when secondaryDrawable is null.
        secondaryIconVisible.set(true)
    }

    private fun setupInformationRow(
            navigationTitle: String,
            drawable: Drawable?,
            informationText: String
    ) {
        title.set(navigationTitle)
        icon.set(drawable)
        secondaryText.set(informationText)
        secondaryTextVisible.set(true)
    }

    /**
     * A null drawable leaves both the icon and its visibility unchanged.
     */
    private fun setSecondaryIcon(drawable: Drawable?) {
        if (drawable != null) {
            secondaryIcon.set(drawable)
            secondaryIconVisible.set(true)
        }
    }

    /**
     * Switch rows set no icon or secondary icon, so those keep earlier values.
     */
    private fun setupSwitchSystemRow(system: SystemInfo, resources: Resources) {
        title.set(system.name)
        subTitleVisible.set(true)
        subTitle.set(SwitchSystemItem.getNbrOfCamerasText(system, resources))
    }

    /**
     * Remote access is checked first, so a port-mapped system with remote access still gets a
     * cloud icon; credentials then pick active or inactive.
     */
    private fun resolveSystemIcon(system: SystemInfo, resources: Resources): Drawable? {
        return if (system.hasRemoteAccess()) {
            if (system.hasCredentials()) {
                ResourcesCompat.getDrawable(resources, R.drawable.ic_cloud_active, null)
            } else {
                ResourcesCompat.getDrawable(resources, R.drawable.ic_cloud_inactive, null)
            }
        } else if (system.isPortMapped) {
            ResourcesCompat.getDrawable(resources, R.drawable.ic_port_mapped, null)
        } else {
            ResourcesCompat.getDrawable(resources, R.drawable.ic_local, null)
        }
    }
}
