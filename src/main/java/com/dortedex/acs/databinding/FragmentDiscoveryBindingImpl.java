/*
 * Concrete binding for fragment_discovery. The constructor maps the inflated tree into a
 * three-slot array (root, list, button), passes the two child views to the base class, tags the
 * root, then marks the binding dirty. The dirty flags, guarded by synchronized(this), track
 * pending work: invalidateAll sets a flag, hasPendingBindings reports it, and executeBindings only
 * clears it, binding no values to views.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.discovery.SystemDiscoveryViewModel;

public class FragmentDiscoveryBindingImpl extends FragmentDiscoveryBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each entry maps a view id to its index in the bindings array; index 0 holds the root, which
    // is why mapBindings is given a size of 3.
    sViewsWithIds.put(R.id.discovery_list, 1);
    sViewsWithIds.put(R.id.add_system_manually_button, 2);
  }
  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public FragmentDiscoveryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private FragmentDiscoveryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[2]
        , (ListView) bindings[1]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after the field initializer has set mDirtyFlags to all ones, replacing it with the
    // single flag so that a first rebind is scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (35 == variableId) {
      setSystemDiscoveryViewModel((SystemDiscoveryViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSystemDiscoveryViewModel(@Nullable SystemDiscoveryViewModel SystemDiscoveryViewModel) {
    // Only stores the reference; mDirtyFlags is left unchanged, so no rebind is requested.
    this.mSystemDiscoveryViewModel = SystemDiscoveryViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
