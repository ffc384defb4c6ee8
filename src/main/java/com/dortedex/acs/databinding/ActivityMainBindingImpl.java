/*
 * Keeps the activity's top toolbar in step with the main view model: its visibility follows an
 * observable Boolean, and its title, navigation icon and click listeners follow an observable
 * ToolbarContent. Setting the model, or a change in either observable, ORs a bit into mDirtyFlags
 * and asks for a rebind. executeBindings later takes and clears those bits under the lock and
 * updates only the toolbar parts whose masks match. The two observables are registered in slots 0
 * and 1 each time they are read, and onFieldChange maps those slot numbers back to dirty bits.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.dortedex.acs.BR;
import com.dortedex.acs.MainActivityViewModel;
import com.dortedex.acs.R;
import com.dortedex.acs.navigation.ToolbarContent;
import com.dortedex.acs.navigation.ToolbarIconResource;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binds topToolbar to the main view model: shown while toolbarVisibility is true, with the title,
 * navigation icon and click listeners of toolbarContent.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slot 0 is the root, slot 1 the bound toolbar (tag binding_1); the rest are found by id.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.nav_side_fragment, 2);
    sViewsWithIds.put(R.id.main_container, 3);
    sViewsWithIds.put(R.id.nav_main_fragment, 4);
    sViewsWithIds.put(R.id.nav_view, 5);
    sViewsWithIds.put(R.id.left_side_touch_area, 6);
    sViewsWithIds.put(R.id.right_side_touch_area, 7);
  }

  public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 8 slots cover the root, the tagged toolbar and the six ids in sViewsWithIds; this
    // constructor only builds that array before delegating.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observed slots: 0 is mainViewModel.toolbarVisibility, 1 is mainViewModel.toolbarContent.
    super(bindingComponent, root, 2
        , (View) bindings[6]
        , (LinearLayout) bindings[3]
        , (MotionLayout) bindings[0]
        , (FragmentContainerView) bindings[4]
        , (FragmentContainerView) bindings[2]
        , (BottomNavigationView) bindings[5]
        , (View) bindings[7]
        , (Toolbar) bindings[1]
        );
    // Clears the binding tags that mapBindings used to find the root and the toolbar, leaving them
    // as plain views.
    this.mainRoot.setTag(null);
    this.topToolbar.setTag(null);
    // setRootTag ties this binding to the root view, and invalidateAll then schedules the first
    // full bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 is the all bit.
      mDirtyFlags = 0x8L;
    }
    // requestRebind schedules executeBindings for later rather than running it here.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True until the first executeBindings, because mDirtyFlags starts with every bit set.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.mainViewModel == variableId) {
      setMainViewModel((MainActivityViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setMainViewModel(@Nullable MainActivityViewModel MainViewModel) {
    this.mMainViewModel = MainViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.mainViewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 for
        // toolbarVisibility, 1 for toolbarContent; any other slot is ignored.
        return onChangeMainViewModelToolbarVisibility((ObservableField<Boolean>) object, fieldId);
      case 1 :
        return onChangeMainViewModelToolbarContent((ObservableField<ToolbarContent>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeMainViewModelToolbarVisibility(ObservableField<Boolean> MainViewModelToolbarVisibility, int fieldId) {
    // ObservableField.set reports its change with BR._all, so only that id marks the visibility
    // dirty.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeMainViewModelToolbarContent(ObservableField<ToolbarContent> MainViewModelToolbarContent, int fieldId) {
    // Same rule for toolbarContent, marking bit 0x2 only.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the flags under the lock means a change that arrives during this pass
    // sets new bits and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MainActivityViewModel mainViewModel = mMainViewModel;
    ObservableField<Boolean> mainViewModelToolbarVisibility = null;
    ObservableField<ToolbarContent> mainViewModelToolbarContent = null;
    int toolbarVisibility = View.GONE;
    ToolbarContent toolbarContent = null;

    // 0xd is 0x1|0x4|0x8. Example: if only toolbarContent changed, dirtyFlags is 0x2, so 0x2 & 0xd
    // is 0 and this block is skipped while the 0xe block runs.
    if ((dirtyFlags & 0xdL) != 0) {
      // read mainViewModel.toolbarVisibility.get() ? View.VISIBLE : View.GONE
      mainViewModelToolbarVisibility = (mainViewModel != null) ? mainViewModel.getToolbarVisibility() : null;
      // Re-registers slot 0 on the current field; with a null model the slot is registered to
      // null, so the old field no longer triggers rebinds.
      updateRegistration(0, mainViewModelToolbarVisibility);
      Boolean visible = (mainViewModelToolbarVisibility != null) ? mainViewModelToolbarVisibility.get() : null;
      // A null model, a null field or a null value all give GONE; only Boolean.TRUE shows the
      // toolbar.
      toolbarVisibility = (visible != null && visible) ? View.VISIBLE : View.GONE;
      this.topToolbar.setVisibility(toolbarVisibility);
    }
    // 0xe is 0x2|0x4|0x8, so a new model or a full invalidate also reaches this block.
    if ((dirtyFlags & 0xeL) != 0) {
      // read mainViewModel.toolbarContent.get()
      mainViewModelToolbarContent = (mainViewModel != null) ? mainViewModel.getToolbarContent() : null;
      updateRegistration(1, mainViewModelToolbarContent);
      toolbarContent = (mainViewModelToolbarContent != null) ? mainViewModelToolbarContent.get() : null;
      ToolbarIconResource navigationIcon = (toolbarContent != null) ? toolbarContent.getNavigationIcon() : null;
      Integer navigationIconRes = (navigationIcon != null) ? navigationIcon.getIconImageResource() : null;
      this.topToolbar.setTitle((toolbarContent != null) ? toolbarContent.getTitle() : null);
      // The explicit branch avoids unboxing a null Integer into setNavigationIcon(int); the null
      // case goes to the Drawable overload and removes the icon.
      if (navigationIconRes != null) {
        this.topToolbar.setNavigationIcon(navigationIconRes);
      } else {
        this.topToolbar.setNavigationIcon(null);
      }
      // A missing ToolbarContent or icon clears both listeners, so handlers from earlier content
      // do not stay attached.
      this.topToolbar.setNavigationOnClickListener((navigationIcon != null) ? navigationIcon.getIconClickListener() : null);
      this.topToolbar.setOnClickListener((toolbarContent != null) ? toolbarContent.getToolbarClickListener() : null);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): mainViewModel.toolbarVisibility
      flag 1 (0x2L): mainViewModel.toolbarContent
      flag 2 (0x4L): mainViewModel
      flag 3 (0x8L): null
  flag mapping end*/
}
