/*
 * Shows one line of text inflated from the inline info layout, where the text's string resource id
 * comes from the fragment's arguments under ARGUMENT_MESSAGE_TEXT.
 */
package com.dortedex.lib.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortedex.lib.ui.R;

/**
 * Displays a message to the user.
 */
public class InlineMessageFragment extends Fragment {

    /**
     * The tag used to identify the fragment.
     */
    public static final String FRAGMENT_TAG = "INLINE_FRAGMENT";

    /**
     * Argument containing the resource id of the string to display.
     */
    public static final String ARGUMENT_MESSAGE_TEXT = "message_text";

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View fragmentView = null;
        // With a null inflater no view is built and null is returned.
        if (inflater != null) {
            fragmentView = inflater.inflate(R.layout.fragment_inline_info_container, container, false);
            // The arguments must be set and must hold a string resource id, because getArguments()
            // is dereferenced directly and the id goes straight to setText.
            int messageTextRes = getArguments().getInt(ARGUMENT_MESSAGE_TEXT);
            TextView txtInlineText = fragmentView.findViewById(R.id.inline_info_text);
            txtInlineText.setText(messageTextRes);
        }

        return fragmentView;
    }
}
