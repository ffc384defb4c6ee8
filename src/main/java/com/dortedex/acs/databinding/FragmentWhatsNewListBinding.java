/*
 * Turns the fragment_whats_new_list layout, whose root is a LinearLayout, into a typed reference
 * to its RecyclerView. inflate creates the view tree and passes the root to bind. bind finds the
 * RecyclerView by ID, or throws an exception naming it if it is absent.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class FragmentWhatsNewListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView whatsNewRecyclerView;

  private FragmentWhatsNewListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView whatsNewRecyclerView) {
    this.rootView = rootView;
    this.whatsNewRecyclerView = whatsNewRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhatsNewListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWhatsNewListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is always the layout root. Attaching, done next,
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_whats_new_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWhatsNewListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Only one lookup can fail, so when it does, id is always whats_new_recyclerView.
    missingId: {
      id = R.id.whats_new_recyclerView;
      RecyclerView whatsNewRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewRecyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new FragmentWhatsNewListBinding((LinearLayout) rootView, whatsNewRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
