/*
 * Holds the observable text, color and visibility values that a system description layout binds
 * to, filled once in the constructor from the DescriptionType. The defaults are empty texts, a
 * visible header, both buttons gone and a background of 0. Each case changes only what differs
 * from those defaults.
 */
package com.dortedex.acs.systemlist;

import android.content.res.Resources;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.dortedex.acs.R;

public class SystemDescriptionViewModel {
    public final ObservableField<String> systemDescriptionHeader = new ObservableField<>("");
    public final ObservableField<String> systemDescription = new ObservableField<>("");
    public final ObservableInt layoutBackground = new ObservableInt();

    public final ObservableInt systemDescriptionHeaderVisibility = new ObservableInt(View.VISIBLE);
    public final ObservableInt signInButtonVisibility = new ObservableInt(View.GONE);
    public final ObservableInt addSystemManuallyButtonVisibility = new ObservableInt(View.GONE);

    enum DescriptionType {
        NOT_SIGNED_IN_TO_MYAXIS,
        NO_REMOTE_SYSTEMS,
        ADD_SYSTEMS
    }

    SystemDescriptionViewModel(DescriptionType type, Resources resources) {
        // The two remote cases share the header and the white background. They differ in
        // description, and only NOT_SIGNED_IN_TO_MYAXIS shows the sign-in button. ADD_SYSTEMS
        // hides the header and shows the add button, leaving the texts empty and layoutBackground
        // at 0.
        switch (type) {
            case NOT_SIGNED_IN_TO_MYAXIS:
                systemDescriptionHeader.set(resources.getString(R.string.systems_list_remote_title));
                systemDescription.set(resources.getString(R.string.systems_list_remote_description));
                layoutBackground.set(resources.getColor(R.color.axis_white, null));
                signInButtonVisibility.set(View.VISIBLE);
                break;
            case NO_REMOTE_SYSTEMS:
                systemDescriptionHeader.set(resources.getString(R.string.systems_list_remote_title));
                layoutBackground.set(resources.getColor(R.color.axis_white, null));
                systemDescription.set(resources.getString(R.string.systems_list_remote_description_no_systems));
                break;
            case ADD_SYSTEMS:
                systemDescriptionHeaderVisibility.set(View.GONE);
                addSystemManuallyButtonVisibility.set(View.VISIBLE);
                break;
        }
    }
}
