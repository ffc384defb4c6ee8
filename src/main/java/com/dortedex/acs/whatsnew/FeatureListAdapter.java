package com.dortedex.acs.whatsnew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.R;
import com.dortedex.acs.application.AcsApplication;
import com.dortedex.acs.databinding.FragmentWhatsNewItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the feature list in "What's New".
 */
public class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.ViewHolder> {

    /**
     * List containing the contents of the features.
     */
    private final List<FeatureItemViewModel> featureList;

    /**
     * Wraps every Feature once. The list is not changed afterwards, so the item count and
     * positions stay fixed, and an empty input gives an empty pager.
     */
    FeatureListAdapter(List<Feature> features) {
        final List<FeatureItemViewModel> featureViewModels = new ArrayList<>();
        for (Feature feature : features) {
            featureViewModels.add(new FeatureItemViewModel(feature));
        }

        featureList = featureViewModels;
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = AcsApplication.Companion.getContext();
        // Inflates from the application context. The parent is passed only for layout params with
        // attach false, because RecyclerView adds the item view itself.
        FragmentWhatsNewItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.fragment_whats_new_item, parent, false);
        return new ViewHolder(binding);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FeatureItemViewModel viewModel = featureList.get(position);
        // setFeature only marks the binding dirty and schedules a rebind. The views change on the
        // next binding pass.
        holder.getBinding().setFeature(viewModel);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return featureList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private FragmentWhatsNewItemBinding binding;

        ViewHolder(@NonNull FragmentWhatsNewItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Flushes the initial full invalidation before any feature is set, so a new item
            // starts with null texts and no image.
            binding.executePendingBindings();
        }

        public FragmentWhatsNewItemBinding getBinding() {
            return binding;
        }
    }
}
