/*
 * Shows one of three descriptive panels for the system lists, picked by a type name that the
 * static factories store in the fragment arguments. At view creation the name is turned back into
 * a DescriptionType. That type and the resources go to a view model that fills the data-bound
 * layout, and both buttons are wired to the host activity. The host must implement
 * SystemDescriptionInteractionListener. It is captured in onAttach, which runs before
 * onCreateView, and receives both button taps.
 */
package com.dortedex.acs.systemlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dortedex.acs.R;
import com.dortedex.acs.databinding.SystemDescriptionFragmentBinding;

/**
 * This fragment is where we want to show description of the different system lists.
 */
public class SystemDescriptionFragment extends Fragment {

    /**
     * Key under which the factories store the DescriptionType name.
     */
    private final static String ARGUMENT_DESCRIPTION_TYPE = "argument_description_type";

    private SystemDescriptionInteractionListener fragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // A missing argument defaults to the empty string, which valueOf rejects. That
            // IllegalArgumentException, like one for any unknown name, is rethrown below with a
            // message. Only fragments built through the factories carry a valid name.
            SystemDescriptionViewModel.DescriptionType type =
                    SystemDescriptionViewModel.DescriptionType.valueOf(
                            getArguments().getString(ARGUMENT_DESCRIPTION_TYPE, ""));

            SystemDescriptionFragmentBinding binding =
                    DataBindingUtil.inflate(inflater, R.layout.system_description_fragment, container, false);
            binding.setDescriptionViewModel(new SystemDescriptionViewModel(type, getResources()));

            binding.myAxisSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set in onAttach, which comes before view creation. A host without the
                    // interface would already have failed there.
                    fragmentListener.onSignInButtonClicked();
                }
            });

            binding.addSystemManuallyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentListener.onAddSystemManuallyButtonClicked();
                }
            });

            return binding.getRoot();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("The system description needs a UI!");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time with the host named in the message, rather than at the first
            // button tap.
            fragmentListener = (SystemDescriptionFragment.SystemDescriptionInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement SystemDescriptionInteractionListener");
        }
    }

    public interface SystemDescriptionInteractionListener {
        void onSignInButtonClicked();

        void onAddSystemManuallyButtonClicked();
    }

    /**
     * Will create a not signed in to MyAxis description
     */
    public static SystemDescriptionFragment createNotSignedInToMyAxisFragment() {
        Bundle bundle = new Bundle();
        // The enum is stored by name because onCreateView restores it with valueOf, so renaming a
        // constant changes this stored string.
        bundle.putString(ARGUMENT_DESCRIPTION_TYPE,
                SystemDescriptionViewModel.DescriptionType.NOT_SIGNED_IN_TO_MYAXIS.name());
        return createFragment(bundle);
    }

    /**
     * Will create an add systems description
     */
    public static SystemDescriptionFragment createAddSystemsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_DESCRIPTION_TYPE,
                SystemDescriptionViewModel.DescriptionType.ADD_SYSTEMS.name());
        return createFragment(bundle);
    }

    /**
     * Will create a no remote systems description
     */
    public static SystemDescriptionFragment createNoRemoteSystemsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_DESCRIPTION_TYPE,
                SystemDescriptionViewModel.DescriptionType.NO_REMOTE_SYSTEMS.name());
        return createFragment(bundle);
    }

    /**
     * Arguments set here are kept by the fragment framework and are available again when the
     * fragment is recreated.
     */
    private static SystemDescriptionFragment createFragment(Bundle arguments) {
        SystemDescriptionFragment fragment = new SystemDescriptionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


}
