/*
 * Inflates a small message panel whose text and optional colours come from the fragment arguments.
 * The message is read as a string resource id and passed to setText, and each of the two colour
 * values is applied only when present.
 */
package com.dortedex.acs.multiview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortedex.acs.R;

/**
 * This class presents an info text with optional text and background colors.
 */
public class InlineMessageFragment extends Fragment {

    public static final String FRAGMENT_TAG = "INLINE_FRAGMENT";
    public static final String ARGUMENT_TEXT_COLOR = "text_color";
    public static final String ARGUMENT_BACKGROUND_COLOR = "background_color";
    public static final String ARGUMENT_MESSAGE_TEXT = "message_text";

    /**
     * 0 means absent, so a colour argument whose value is 0 is ignored.
     */
    private static final int NO_ID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = null;

        // With no inflater, no view is built and null is returned.
        if (inflater != null) {
            view = inflater.inflate(R.layout.fragment_inline_info_container, container, false);

            Bundle args = getArguments();
            int infoTextRes = args.getInt(ARGUMENT_MESSAGE_TEXT);
            int textColorRes = args.getInt(ARGUMENT_TEXT_COLOR, NO_ID);
            int backgroundColorRes = args.getInt(ARGUMENT_BACKGROUND_COLOR, NO_ID);

            if (backgroundColorRes != NO_ID) {
                // The stored int is passed directly to setBackgroundColor as the colour value; the
                // text colour below is handled the same way.
                view.setBackgroundColor(backgroundColorRes);
            }

            TextView textView = view.findViewById(R.id.inline_info_text);
            textView.setText(infoTextRes);
            if (textColorRes != NO_ID) {
                textView.setTextColor(textColorRes);
            }

        }
        return view;
    }
}
