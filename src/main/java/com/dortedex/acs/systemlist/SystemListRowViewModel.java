/*
 * Backs one system row. update() copies a System's name, login state, camera count and access type
 * into observables the row layout binds to, and remembers that System. The click handlers pass the
 * remembered System to the parent adapter's click listener, which is read on every click and may
 * be null. Each handler throws IllegalStateException until a System is set through update() or
 * setSystem().
 */
package com.dortedex.acs.systemlist;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.dortedex.acs.R;
import com.dortedex.acs.data.System;

@SuppressWarnings("WeakerAccess")
public class SystemListRowViewModel {

    public final ObservableField<Drawable> systemTypeIcon = new ObservableField<>();
    public final ObservableField<String> systemTitle = new ObservableField<>("");
    public final ObservableField<String> rowSubtitle = new ObservableField<>("");
    public final ObservableBoolean systemEditIconEnabled = new ObservableBoolean(false);

    private final SystemListsAdapter parentAdapter;

    private System system;

    SystemListRowViewModel(SystemListsAdapter parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    public void update(System system, Resources resources) {
        this.system = system;
        systemTitle.set(system.getName());
        if (system.hasCredentials()) {
            rowSubtitle.set(getNbrOfCamerasText(system, resources));
            systemEditIconEnabled.set(true);
        } else {
            rowSubtitle.set(resources.getString(R.string.systems_list_not_logged_in));
            systemEditIconEnabled.set(false);
        }
        // Either remote access or port mapping counts as remote and gives the cloud icon. Only
        // systems with neither get the home icon.
        if (system.hasRemoteAccess() || system.isPortMapped()) {
            systemTypeIcon.set(ResourcesCompat.getDrawable(resources, R.drawable.ic_cloud, null));
        } else {
            systemTypeIcon.set(ResourcesCompat.getDrawable(resources, R.drawable.ic_home, null));
        }
    }

    public void onClickSystemEditIcon(View view) {
        if (system == null) {
            throw new IllegalStateException("Must set system first by calling the update() method.");
        }
        // The credentials check repeats here, so a tap is not forwarded for a system without
        // credentials even if the icon still receives clicks.
        if (parentAdapter.getListClickListener() != null && system.hasCredentials()) {
            parentAdapter.getListClickListener().onSystemEditClicked(view, system);
        }
    }

    public void onClickSystemRow(View view) {
        if (system == null) {
            throw new IllegalStateException("Must set system first by calling the update() method.");
        }
        if (parentAdapter.getListClickListener() != null) {
            parentAdapter.getListClickListener().onSystemRowClicked(view, system);
        }
    }

    public boolean onLongClickSystemRow(View view) {
        if (system == null) {
            throw new IllegalStateException("Must set system first by calling the update() method.");
        }
        if (parentAdapter.getListClickListener() != null) {
            parentAdapter.getListClickListener().onSystemRowLongClicked(view, system);
        }
        // Returning true consumes the long press, so no ordinary click follows it, even when no
        // listener is set.
        return true;
    }

    private String getNbrOfCamerasText(System system, Resources resources) {
        // Example: with 3 cameras, 3 is passed twice, once to pick the plural form and once to
        // fill its placeholder. A count of 0 or below uses the fixed no-cameras text instead.
        if (system.getNbrOfCameras() > 0) {
            return resources.getQuantityString(R.plurals.cameras, system.getNbrOfCameras(),
                    system.getNbrOfCameras());
        } else {
            return resources.getString(R.string.systems_list_no_cameras);
        }
    }

    void setSystem(System system) {
        // Unlike update(), this leaves the observables untouched, so the row keeps showing
        // whatever was bound before.
        this.system = system;
    }

}
