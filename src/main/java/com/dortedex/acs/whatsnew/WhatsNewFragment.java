package com.dortedex.acs.whatsnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.dortedex.acs.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Shows the features as a horizontal pager, one card per page, with page dots underneath.
 */
public class WhatsNewFragment extends Fragment {

    public static final String FRAGMENT_TAG = "WHATS_NEW_FRAGMENT";

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * A default View can be returned by calling {@link #Fragment(int)} in your
     * constructor. Otherwise, this method returns null.
     * <p>
     * It is recommended to <strong>NOT</strong> return a view hierarchy from
     * onCreateView that is already attached to a parent view. In this case,
     * your fragment must be attached with <code>attachToRoot=false</code>.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        final View rootView = inflater.inflate(R.layout.fragment_whats_new_list, container, false);
        final RecyclerView listView = rootView.findViewById(R.id.whats_new_recyclerView);

        // It has to be a LinearLayoutManager, because the indicator decoration casts the layout
        // manager to that class.
        listView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL, false));

        final SnapHelper snapHelper = new PagerSnapHelper();
        // Scrolling settles on one whole item, so the first visible item is the current page the
        // dots report.
        snapHelper.attachToRecyclerView(listView);

        // Reserves space below each item and draws the page dots in it.
        listView.addItemDecoration(new CirclePagerIndicatorDecoration());

        // The features are read from the XML resource each time the view is created. A parse error
        // gives an empty list rather than an exception.
        final FeatureXmlParser xmlParser = new FeatureXmlParser(requireActivity());
        final List<Feature> list = xmlParser.getWhatsNewFeatures();
        final FeatureListAdapter adapter = new FeatureListAdapter(list);
        listView.setAdapter(adapter);
        return rootView;
    }
}
