/*
 * Binds the manage-systems screen to its view model: five LiveData values drive the toolbar
 * titles, the greeting text and which of the welcome, system list and sign-in views show, and
 * buttons forward clicks to request methods on the model. Click listeners are attached once in the
 * constructor and read the current model at click time, so replacing the model needs no rewiring.
 * Setting the model or any LiveData change sets a dirty bit and requests a rebind; executeBindings
 * then rereads and re-registers all five values and rewrites every bound view at once.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentManageSystemsBindingImpl extends FragmentManageSystemsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public FragmentManageSystemsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 slots: 0 is the root, 1 addSystemManuallyButton, 2 axisIcon, 3 guidelineMenuItemVertical, 4 guidelineToolbar, 5 leftHelpIcon, 6 mainManageContainer, 7 myAxisIcon, 8 myAxisSignInButton, 9 profileButton, 10 rightHelpIcon, 11 swipeView, 12 systemListView, 13 toolbarTitleCollapsed, 14 toolbarTitleExpanded, 15 topToolbar, 16 welcomeGreeting, 17 welcomeGreetingTitle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentManageSystemsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local field slots, one per LiveData read in executeBindings: 0 title, 1 greeting, 2
        // showWelcome, 3 showManage, 4 signed-in state.
        super(bindingComponent, root, 5
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (android.widget.ImageButton) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[10]
            , (androidx.core.widget.NestedScrollView) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        // Every mapped view had a binding tag, since no ids are registered; clearing them leaves
        // plain views.
        this.addSystemManuallyButton.setTag(null);
        this.axisIcon.setTag(null);
        this.guidelineMenuItemVertical.setTag(null);
        this.guidelineToolbar.setTag(null);
        this.leftHelpIcon.setTag(null);
        this.mainManageContainer.setTag(null);
        this.manageSystemMotionLayout.setTag(null);
        this.myAxisIcon.setTag(null);
        this.myAxisSignInButton.setTag(null);
        this.profileButton.setTag(null);
        this.rightHelpIcon.setTag(null);
        this.swipeView.setTag(null);
        this.systemListView.setTag(null);
        this.toolbarTitleCollapsed.setTag(null);
        this.toolbarTitleExpanded.setTag(null);
        this.topToolbar.setTag(null);
        this.welcomeGreeting.setTag(null);
        this.welcomeGreetingTitle.setTag(null);
        setRootTag(root);
        // wire attaches the listeners once; they do not depend on dirty bits and later passes do
        // not touch them.
        wire();
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True before the first pass, because mDirtyFlags starts at -1.
            return mDirtyFlags != 0;
        }
    }
    // 0x1: an observed LiveData changed, 0x2: a variable was set, 0x4: everything
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts systemsFragmentViewModel and mainViewModel; other ids return false.
        if (com.dortedex.acs.BR.systemsFragmentViewModel == variableId) {
            setSystemsFragmentViewModel((com.dortedex.acs.navigation.manage.ManageSystemsFragmentViewModel) variable);
        } else if (com.dortedex.acs.BR.mainViewModel == variableId) {
            setMainViewModel((com.dortedex.acs.MainActivityViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setSystemsFragmentViewModel(@Nullable com.dortedex.acs.navigation.manage.ManageSystemsFragmentViewModel SystemsFragmentViewModel) {
        this.mSystemsFragmentViewModel = SystemsFragmentViewModel;
        synchronized(this) {
            // Bit 0x2 passes the 0x7 check, so the next pass reads all five values from the new
            // model, or none for null.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.systemsFragmentViewModel);
        super.requestRebind();
    }

    public void setMainViewModel(@Nullable com.dortedex.acs.MainActivityViewModel MainViewModel) {
        // The layout reads nothing from the main model; it is kept for the getter.
        this.mMainViewModel = MainViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any slot counts: a BR._all change from any of the five LiveData sets 0x1 and leads to a
        // full rebind, not one per view.
        if (fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private void wire() {
        this.addSystemManuallyButton.setOnClickListener(v -> {
            // With a null model the click does nothing.
            if (mSystemsFragmentViewModel != null) mSystemsFragmentViewModel.requestStartAddLocalSystem();
        });
        this.myAxisSignInButton.setOnClickListener(v -> {
            if (mSystemsFragmentViewModel != null) mSystemsFragmentViewModel.requestSignIntoMyAxis();
        });
        // myAxisIcon and profileButton share this listener, as the two help icons share the one
        // below.
        View.OnClickListener details = v -> {
            if (mSystemsFragmentViewModel != null) mSystemsFragmentViewModel.requestRemoteAccessDetails();
        };
        this.myAxisIcon.setOnClickListener(details);
        this.profileButton.setOnClickListener(details);
        View.OnClickListener help = v -> {
            if (mSystemsFragmentViewModel != null) mSystemsFragmentViewModel.requestHelp();
        };
        this.leftHelpIcon.setOnClickListener(help);
        this.rightHelpIcon.setOnClickListener(help);
    }

    private <T> T read(int localFieldId, @Nullable androidx.lifecycle.LiveData<T> data) {
        // Registers the LiveData in the given slot before reading; a null LiveData drops the
        // slot's previous observer and yields null.
        updateLiveDataRegistration(localFieldId, data);
        return data != null ? data.getValue() : null;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock, so changes during the pass trigger another pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        com.dortedex.acs.navigation.manage.ManageSystemsFragmentViewModel viewModel = mSystemsFragmentViewModel;
        // With no model every read gets null: the titles and greeting clear, and the three flags
        // become false.
        boolean hasModel = viewModel != null;
        CharSequence title = read(0, hasModel ? viewModel.getLargeTitle() : null);
        CharSequence greeting = read(1, hasModel ? viewModel.getGreetingText() : null);
        // safeUnbox turns a null Boolean into false, so an unset LiveData hides the welcome views.
        boolean showWelcome = safeUnbox(read(2, hasModel ? viewModel.getShowWelcome() : null));
        boolean showManage = safeUnbox(read(3, hasModel ? viewModel.getShowManage() : null));
        boolean signedIn = safeUnbox(read(4, hasModel ? viewModel.isSignedIntoMyAxis() : null));
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitleExpanded, title);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitleCollapsed, title);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.welcomeGreeting, greeting);
        // axisIcon, welcomeGreeting and welcomeGreetingTitle share one visibility.
        int welcome = showWelcome ? View.VISIBLE : View.GONE;
        this.axisIcon.setVisibility(welcome);
        this.welcomeGreeting.setVisibility(welcome);
        this.welcomeGreetingTitle.setVisibility(welcome);
        this.swipeView.setVisibility(showManage ? View.VISIBLE : View.GONE);
        this.systemListView.setVisibility(showManage ? View.VISIBLE : View.GONE);
        // signedIn picks one side: false shows the sign-in button and hides myAxisIcon and
        // profileButton, true does the reverse. Example with no model: signedIn is false, so only
        // the sign-in button shows.
        this.myAxisSignInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        this.myAxisIcon.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        this.profileButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }
}
