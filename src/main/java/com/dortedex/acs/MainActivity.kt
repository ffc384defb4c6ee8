/*
 * Hosts a main bottom-tab navigation graph and a side navigation graph inside a MotionLayout root,
 * whose transitions slide the main content aside to reveal the side panel. Most behaviour is
 * driven by MainActivityViewModel: onCreate registers observers on its LiveData, flow and
 * observable fields, and each observer turns a request into navigation, a dialog, a MotionLayout
 * transition or a window change. The side panel is tracked by sideNavigationState. openSideDrawer
 * sets LEFT or RIGHT and starts a transition, transitionListener swaps in the next transition and
 * touch listeners when a state completes, and closeSideViewObserver reverses the slide and returns
 * to IDLE. Fingerprint changes reported by certificateListener are parked in BaseActivity and
 * later written to the database by saveFingerprintToDatabaseIfChanged.
 */
package com.dortedex.acs

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.WindowCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.dortedex.acs.analytics.events.AnalyticsMyAxis
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.certificate.CertificateValidator
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.database.DataCleaner
import com.dortedex.acs.data.SystemData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.databinding.ActivityMainBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.extensions.setFullscreenMode
import com.dortedex.acs.helpers.ApiVersionValidationHelper
import com.dortedex.acs.helpers.RemoteDataUsageDialogHelper
import com.dortedex.acs.helpers.UpdateServerDialogs
import com.dortedex.acs.navigation.ErrorAction
import com.dortedex.acs.navigation.ErrorEntity
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.navigation.manage.ManageSystemsFragment
import com.dortedex.acs.navigation.more.MoreFragmentDirections
import com.dortedex.acs.navigation.multiview.MultiviewFragment
import com.dortedex.acs.navigation.multiview.MultiviewFragmentDirections
import com.dortedex.acs.navigation.notifications.NotificationsFragmentDirections
import com.dortedex.acs.navigation.switcher.SwitchSystemFragmentDirections
import com.dortedex.acs.navigation.views.ViewsFragment
import com.dortedex.acs.navigation.views.ViewsFragmentDirections
import com.dortedex.acs.permission.AppPermissionChangedFlow
import com.dortedex.acs.permission.GrantResult
import com.dortedex.acs.permission.PermissionCallbackHandler
import com.dortedex.acs.permission.SupportedRationalePermission
import com.dortedex.acs.remote.details.RemoteAccessDetailsFragmentDirections
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.DialogData
import com.dortedex.lib.ui.fragments.DialogManager
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate by DataBindingUtil. Every observer and listener reaches the
     * MotionLayout root and the touch areas through it, so none of them may run before onCreate
     * has set it.
     */
    internal lateinit var binding: ActivityMainBinding
    /**
     * Last keyboard state seen by softKeyboardListener, kept so that the view model is only told
     * about changes.
     */
    private var isKeyboardShowing: Boolean = false
    internal lateinit var mainViewModel: MainActivityViewModel
    private lateinit var navView: BottomNavigationView
    /**
     * Both hosts are looked up by id in onCreate; isNavMainInitialized and isNavSideInitialized
     * let other code check them before touching the lateinit fields.
     */
    internal lateinit var navMain: NavHostFragment
    internal lateinit var navSide: NavHostFragment
    private lateinit var navMainController: NavController
    private lateinit var navSideController: NavController
    /**
     * Last value from statusbarLandscapeVisibility; setLandscapeFullscreenMode combines it with
     * the current orientation.
     */
    private var shouldHideStatusbarLandscape = false
    /**
     * Set by every closeSideViewObserver call, read when the right-side slide returns to full
     * screen to decide whether the current tab is rebuilt, then cleared there.
     */
    private var systemSwitched = false
    /**
     * The database is opened only on first use, which happens from the IO coroutines that save
     * fingerprints.
     */
    internal val systemDao: SystemInfoDao by lazy { AcsRoomDatabase.getInstance().systemInfoDao() }
    /**
     * Time of the last ACTION_DOWN on a side touch area, in milliseconds; reset to Long.MAX_VALUE
     * after every ACTION_UP.
     */
    private var downTime = Long.MAX_VALUE
    /**
     * Which side panel the main content has slid away for; IDLE means the main content fills the
     * screen. handleBackPressed and closeSideViewObserver branch on it.
     */
    internal var sideNavigationState = SideNavigationState.IDLE
    internal val isNavMainInitialized get() = ::navMain.isInitialized
    internal val isNavSideInitialized get() = ::navSide.isInitialized

    /**
     * What the system bars do in landscape: the view model's request to hide the status bar there
     * (statusbarLandscapeVisibility) hides the status bar only.
     */
    internal val landscapeSystemBarsMode: LandscapeSystemBarsMode
        get() = if (shouldHideStatusbarLandscape) LandscapeSystemBarsMode.HideStatusBar else LandscapeSystemBarsMode.ShowAll

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bottom bar also gives up its layout space.
     */
    private val tabBarVisibilityObserver = Observer<Boolean> { show ->
        if (show) {
            navView.visibility = View.VISIBLE
        } else {
            navView.visibility = View.GONE
        }
    }

    private val keyboardListenerObserver = Observer<Boolean> { attach ->
        if (attach) {
            // Registers softKeyboardListener on the root view's tree; attachKeyboardListener
            // returns quietly if the content view or its first child is missing.
            attachKeyboardListener()
        } else {
            detachKeyboardListener()
            // Cleared so that the next attach starts from the hidden state and reports the first
            // real change.
            isKeyboardShowing = false
        }
    }

    /**
     * The Boolean tells whether a system was switched. It is stored even when no panel is open, in
     * which case the observer returns without starting a transition.
     */
    private val closeSideViewObserver = Observer<Boolean> { switched ->
        systemSwitched = switched
        when(sideNavigationState) {
            // The reverse transition must match the side that opened; slide_main_back_from_left
            // undoes the left slide and slide_main_back_from_right undoes the right one.
            SideNavigationState.LEFT -> binding.mainRoot.setTransition(R.id.slide_main_back_from_left)
            SideNavigationState.RIGHT -> binding.mainRoot.setTransition(R.id.slide_main_back_from_right)
            else -> return@Observer
        }
        sideNavigationState = SideNavigationState.IDLE
        // Runs the chosen reverse transition; transitionListener then removes the touch listener
        // and, on the right side, acts on systemSwitched.
        binding.mainRoot.transitionToEnd()
        mainViewModel.sideViewVisible.postValue(false)
    }

    /**
     * Asks for confirmation before signing out. Only the positive button does the work; back and
     * touching outside dismiss the dialog without any change.
     */
    private val signOutClickObserver = Observer<Unit> {
        TwoButtonsDialogSupportFragment.showDialog(getString(R.string.myaxis_sign_out_title),
            getString(R.string.myaxis_sign_out_message),
            getString(R.string.app_yes),
            getString(R.string.app_no),
            SIGN_OUT_DIALOG_FRAGMENT,
            supportFragmentManager,
            cancelOnBack = true,
            cancelOnTouchOutside = true,
            positiveBtnListener = {_, _ ->
                AxisLog.i("Signing out from MyAxis")
                val system = mainViewModel.systemData.value?.system
                val isRemoteConnection = system?.hasRemoteAccess() ?: false
                DataCleaner.cleanUpMyAxisAccountData()
                AnalyticsMyAxis.logSignOutEvent()
                closeSideViewObserver.onChanged(true)
                if(isRemoteConnection) {
                    // isRemoteConnection was read from the current system before the account data
                    // was cleared. Only in that case is the main back stack cut back to the graph
                    // root and the user sent to manage systems.
                    navMainController.popBackStack(R.id.mobile_navigation, inclusive = false)
                    navMainController.navigate(R.id.navigation_manage_systems)
                }
            }
        )
    }

    /**
     * The Boolean from dataUsageClicked is passed straight to
     * RemoteDataUsageDialogHelper.showDialog.
     */
    private val dataUsageClickObserver = Observer<Boolean> {
        RemoteDataUsageDialogHelper.showDialog(layoutInflater, this, it)
    }

    /**
     * graphId picks the controller. For the main graph a direction wins over a bare destination,
     * and an entity with neither does nothing; a side-graph entity only opens the drawer; any
     * other graph id throws.
     */
    private val navigationObserver = Observer<NavigationEntity> {
        when(it.graphId) {
            R.navigation.mobile_navigation -> {
                when {
                    it.direction != null -> navMainController.navigate(it.direction)
                    it.destination != null -> {
                        // Manage systems is reached through a tab-specific action when the current
                        // destination is one of the four tabs. For any other destination
                        // determineActionToManageSystem logs an error, and the plain destination
                        // id below is used instead.
                        if(it.destination == R.id.navigation_manage_systems) {
                            val action = determineActionToManageSystem()
                            if(action != null) {
                                navMainController.navigate(action)
                                return@Observer
                            }
                        }
                        navMainController.navigate(it.destination)
                    }
                }
            }
            R.navigation.side_navigation -> openSideDrawer(it)
            else -> throw IllegalArgumentException("Invalid navigation controller specified")
        }
    }

    /**
     * Maps each of the four tab destinations to its generated action to manage systems; returns
     * null for anything else.
     */
    private fun determineActionToManageSystem(): NavDirections? {
        return when(navMainController.currentDestination?.id) {
            R.id.navigation_multiview -> MultiviewFragmentDirections.actionMultiviewToManageSystems()
            R.id.navigation_views -> ViewsFragmentDirections.actionNavigationViewsToNavigationManageSystems()
            R.id.navigation_notifications -> NotificationsFragmentDirections.actionNavigationNotificationsToNavigationManageSystems()
            R.id.navigation_more -> MoreFragmentDirections.actionNavigationMoreToNavigationManageSystems()
            else -> {
                AxisLog.e("Invalid initial destination for navigation to manage system")
                null
            }
        }
    }

    /**
     * The destination picks the slide direction. Remote access info moves the main content left
     * (state LEFT) and switch system moves it right (state RIGHT).
     */
    private fun openSideDrawer(it: NavigationEntity) {
        when(it.destination) {
            R.id.navigation_remote_access_info -> {
                binding.mainRoot.setTransition(R.id.slide_main_to_left)
                sideNavigationState = SideNavigationState.LEFT
            }
            R.id.navigation_switch_system -> {
                binding.mainRoot.setTransition(R.id.slide_main_to_right)
                sideNavigationState = SideNavigationState.RIGHT
            }
        }
        // Runs even for an unmatched destination, in which case whatever transition is currently
        // set on the root is played and the state is left unchanged.
        binding.mainRoot.transitionToEnd()
    }

    /**
     * messageParams are spread into getString as format arguments; without them the raw string
     * resource is used.
     */
    private val errorDialogObserver = Observer<ErrorEntity> {
        val message = if (it.messageParams != null) getString(it.messageResId, *it.messageParams) else getString(it.messageResId)
        when (it.errorAction) {
            ErrorAction.THROW_OUT -> {
                OkDialogSupportFragment.showDialog(getString(it.titleResId),
                    message,
                    getString(R.string.app_ok), DIALOG_TAG, supportFragmentManager)
                // The system's pending work (the cameras read from the database, on their way to
                // Main) would select it again after the user is thrown out.
                mainViewModel.cancelOngoingSystemTasks()
                // -1L clears the stored system; selectStartDestination only treats values above 0
                // as a selected system.
                SharedPrefsHelper.getInstance().currentSystem = -1L
                // Pops any existing manage-systems entry and everything above it, so that the
                // navigate call below leaves exactly one fresh copy on top.
                navMainController.popBackStack(R.id.navigation_manage_systems, true)
                navMainController.navigate(R.id.navigation_manage_systems)
                return@Observer
            }
            ErrorAction.USER_OPTION -> {
                // The entity supplies both button labels and both listeners; this observer adds no
                // navigation of its own.
                TwoButtonsDialogSupportFragment.showDialog(
                    getString(it.titleResId),
                    message,
                    getString(it.positiveLabelResId),
                    getString(it.negativeLabelResId),
                    DIALOG_TAG,
                    supportFragmentManager,
                    cancelOnBack = true,
                    cancelOnTouchOutside = true,
                    positiveBtnListener = it.positiveClickListener,
                    negativeBtnListener = it.negativeClickListener
                )
                return@Observer
            }
            ErrorAction.DO_NOTHING -> {
                // Only informs the user; unlike THROW_OUT, the current system and back stack are
                // left as they are.
                OkDialogSupportFragment.showDialog(getString(it.titleResId),
                    message,
                    getString(R.string.app_ok), DIALOG_TAG, supportFragmentManager)
            }
        }
    }

    private val dialogObserver = Observer<DialogData> {
        // Only a Payload whose data is a SystemCertificate gets the extra certificate-id view;
        // every other dialog is shown with a null custom view.
        val certificate = (it.payload as? DialogData.PayloadHolder.Payload<*>)?.data
        var certificateView: View? = null
        if (certificate is SystemCertificate) { // is it a certificate related dialog?
            // The fingerprint is converted by CertificateValidator.convertToCertificateId into the
            // text shown in dialog_certificate_id_text.
            val certificateId = CertificateValidator.convertToCertificateId(certificate.fingerprint)
            certificateView = View.inflate(this, R.layout.dialog_certificate_id, null)
            certificateView?.findViewById<TextView>(R.id.dialog_certificate_id_text)?.text = certificateId
        }
        DialogManager.showDialog(this, supportFragmentManager, DIALOG_TAG, it, certificateView)
    }

    /**
     * Uses the certificate parked by certificateListener.onFingerprintChanged; null means no
     * change is pending and nothing happens. The update and enterSystemDirectly run in order on an
     * IO coroutine, while resetCertificate runs on the calling thread right after the launch, not
     * after the write.
     */
    override fun saveFingerprintToDatabaseIfChanged(mainSystem: SystemInfo) {
        val systemCertificate = BaseActivity.getCertificate()
        if(systemCertificate == null) return

        AxisLog.i("Saving new fingerprint to database")
            val sysInfo = SystemInfo.Builder().fromSystem(mainSystem).fingerprint(systemCertificate.fingerprint).build()
            //Save the fingerprint to database
            CoroutineScope(Dispatchers.IO).launch {
                systemDao.update(sysInfo.toSystemInfoEntity())
                mainViewModel.enterSystemDirectly(sysInfo)
            }
            BaseActivity.resetCertificate()
    }

    /**
     * Each SystemInfo posted on certificateUpdate triggers a save of any pending fingerprint for
     * that system.
     */
    private val certificateUpdateObserver = Observer<SystemInfo> {
        saveFingerprintToDatabaseIfChanged(it)
    }

    /**
     * Any change to the observable re-applies topToolbar as the action bar, whatever property id
     * changed. It is removed in onDestroy.
     */
    private val toolbarVisibilityObserver = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            setSupportActionBar(binding.topToolbar)
        }
    }

    /**
     * Stores the flag first, because setLandscapeFullscreenMode reads the field rather than the
     * observed value.
     */
    private val statusbarVisibilityObserver = Observer<Boolean> {
        shouldHideStatusbarLandscape = it
        setLandscapeFullscreenMode(resources.configuration.orientation)
    }


    /**
     * A null SystemData is ignored. Otherwise the API version is checked, any needed update
     * dialogs are shown with certificateListener attached, and the system's database id is stored
     * so that the next start lands on multiview.
     */
    internal fun onSystemChanged(systemData: SystemData?) {
        systemData ?: return

        ApiVersionValidationHelper.validateVersion(this, systemData.system, null)
        UpdateServerDialogs.showNeededDialogsInMultiview(this, supportFragmentManager, systemData.system, lifecycleScope, certificateListener)
        SharedPrefsHelper.getInstance().currentSystem = systemData.system.databaseId
    }

    /**
     * Hides the navigation view while the soft keyboard is showing
     */
    private val softKeyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Either lookup can be missing early in the window's life; the listener then skips the
        // pass.
        val contentView = this.findViewById<ViewGroup>(android.R.id.content) ?: return@OnGlobalLayoutListener
        val rootView = contentView.getChildAt(0) ?: return@OnGlobalLayoutListener
        val visibleFrame = Rect().also { rootView.getWindowVisibleDisplayFrame(it) }
        // The whole root height minus the visible frame height. For example, a 2000 px root with a
        // visible frame from 0 to 1200 gives 800, which counts as showing whenever keyboard_height
        // resolves to at most 800 px.
        val heightDiff = rootView.rootView.height - (visibleFrame.bottom - visibleFrame.top)
        val isShowingLatest = heightDiff >= resources.getDimension(R.dimen.keyboard_height)
        // Global layout fires on every layout pass, so only changes of state reach the view model.
        if (isShowingLatest == isKeyboardShowing) return@OnGlobalLayoutListener
        isKeyboardShowing = isShowingLatest
        AxisLog.d("Keyboard is $isKeyboardShowing hide nav view")
        mainViewModel.navViewVisible(isKeyboardShowing.not())
    }

    /**
     * Keeps the side graph in step with the main graph. Manage systems pairs with remote access
     * info, and the four tabs pair with switch system.
     */
    private val destinationChangedListener = NavController.OnDestinationChangedListener{ _, destination, _ ->
        when(destination.id) {
            R.id.navigation_manage_systems -> {
                // The generated action starts from switch system, so it is only taken when the
                // side graph is not already at remote access info.
                if(navSideController.currentDestination?.id != R.id.navigation_remote_access_info) {
                    navSideController.navigate(SwitchSystemFragmentDirections.actionNavigationSwitchSystemToNavigationRemoteAccessInfo())
                }
            }
            R.id.navigation_multiview, R.id.navigation_views, R.id.navigation_notifications, R.id.navigation_more -> {
                // Mirror case: the action starts from remote access info and is skipped when
                // switch system is already shown.
                if(navSideController.currentDestination?.id != R.id.navigation_switch_system) {
                    navSideController.navigate(RemoteAccessDetailsFragmentDirections.actionNavigationRemoteAccessInfoToNavigationSwitchSystem())
                }
            }
        }
    }

    /**
     * Every event is forwarded to the MotionLayout root, so that drags on the touch area still
     * drive the transition. A press released within CLICK_DURATION ms also counts as a tap that
     * closes the side navigation with true.
     */
    private val onCloseSideDrawerTouchListener = View.OnTouchListener { v, event ->
        binding.mainRoot.onTouchEvent(event)
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                if(System.currentTimeMillis() - downTime < CLICK_DURATION) {
                    v?.performClick()
                    mainViewModel.closeSideNavigation(true)
                }
                downTime = Long.MAX_VALUE
            }
        }
        // Always consumes the event, so views below the touch area never receive it.
        return@OnTouchListener true
    }

    /**
     * Holds callbacks from certificate checks; setCallbackActivity in onCreate gives it this
     * activity.
     */
    private val certificateListener = object : CertificateListener<BaseActivity>() {
        // A changed fingerprint is only parked in BaseActivity here. It is written to the database
        // when saveFingerprintToDatabaseIfChanged runs for the system.
        @Synchronized
        override fun onFingerprintChanged(certificate: SystemCertificate) {
            BaseActivity.setSystemCertificate(certificate)
            AxisLog.d("Fingerprint changed!")
        }

        override fun onCertificateReceived(certificate: SystemCertificate) {
            //Received the certificate, but do nothing at this point
        }

        // Without a stored system there is nothing to compare or save. A SHA-1 to SHA-256 change
        // is saved directly with insert, unlike the update used in
        // saveFingerprintToDatabaseIfChanged, and the system is then entered with the new
        // fingerprint.
        override fun onCertificateMigrated(certificate: SystemCertificate, mainSystem: SystemInfo?) {
            mainSystem ?: return
            if (isMigratingFromSha1ToSha256(mainSystem, certificate)) {
                AxisLog.d("Migrated from sha1 to sha256 fingerprint for ${mainSystem.name}.")

                val sysInfo = SystemInfo.Builder().fromSystem(mainSystem).fingerprint(certificate.fingerprint).build()
                //Save the fingerprint to database
                CoroutineScope(Dispatchers.IO).launch {
                    systemDao.insert(sysInfo.toSystemInfoEntity())
                    mainViewModel.enterSystemDirectly(sysInfo)
                }
            }
        }

        private fun isMigratingFromSha1ToSha256(mainSystem: SystemInfo, certificate: SystemCertificate): Boolean {
            // Decides by length alone: the stored fingerprint must have
            // CertificateValidator.SHA1_LENGTH and the received one SHA256_LENGTH.
            return mainSystem.fingerprint.length == CertificateValidator.SHA1_LENGTH && (certificate.fingerprint.length == CertificateValidator.SHA256_LENGTH)
        }
    }

    /**
     * Drives the side panel's state machine: each completed state installs the transition that
     * leads out of it, along with the matching touch listener.
     */
    private val transitionListener = object : MotionLayout.TransitionListener {
        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            // Streams are paused as soon as any slide starts. They are resumed only when the right
            // panel closes without a system switch.
            mainViewModel.streamsActive.postValue(false)
        }

        override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {
            // Not used
        }

        override fun onTransitionCompleted(motionLayout: MotionLayout?, completeId: Int) {
            // Pops back to multiview while keeping it, so a self-action leaves the rebuilt tab
            // directly above multiview.
            val navOptions = NavOptions.Builder().setPopUpTo(R.id.navigation_multiview, inclusive = false).build()
            // Main content is full screen again after the right slide. With a switched system the
            // current tab navigates to itself to rebuild for the new system; otherwise the opening
            // transition is restored and streams resume.
            if(completeId == R.id.main_fills_screen_for_right_transition) {
                binding.rightSideTouchArea.setOnTouchListener(null)
                if(systemSwitched) {
                    when(navMainController.currentDestination?.id) {
                        R.id.navigation_multiview -> navigateTo(R.id.action_multiview_self, navOptions)
                        R.id.navigation_views -> navigateTo(R.id.action_navigation_views_self, navOptions)
                        R.id.navigation_notifications -> navigateTo(R.id.action_navigation_notifications_self, navOptions)
                        R.id.navigation_more -> navigateTo(R.id.action_navigation_more_self, navOptions)
                    }
                } else {
                    binding.mainRoot.setTransition(R.id.slide_main_to_right)
                    mainViewModel.streamsActive.postValue(true)
                }
                systemSwitched = false
            }
            // Left panel closed: its touch listener is removed and the opening transition is
            // restored for the next slide.
            if(completeId == R.id.main_fills_screen_for_left_transition) {
                binding.leftSideTouchArea.setOnTouchListener(null)
                binding.mainRoot.setTransition(R.id.slide_main_to_left) // this slide back from whole screen view.
            }
            // Right panel now open. The visible state is posted, the closing transition is armed,
            // and taps or drags on the right touch area are handled by
            // onCloseSideDrawerTouchListener.
            if(completeId == R.id.scaled_down_main_for_right_transition) {
                mainViewModel.sideViewVisible.postValue(true)
                binding.mainRoot.setTransition(R.id.slide_main_back_from_right)
                binding.rightSideTouchArea.setOnTouchListener(onCloseSideDrawerTouchListener)
            }
            // Same as the right side, using the left closing transition and touch area.
            if(completeId == R.id.scaled_down_main_for_left_transition) {
                mainViewModel.sideViewVisible.postValue(true)
                binding.mainRoot.setTransition(R.id.slide_main_back_from_left)
                binding.leftSideTouchArea.setOnTouchListener(onCloseSideDrawerTouchListener)
            }
        }
        private fun navigateTo(destination: Int, navOptions: NavOptions) {
            navMainController.navigate(destination, null, navOptions)
        }

        override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
            // Not used
        }
    }

    /**
     * The listener is added to the tree of the first child of the content view. Each lookup can be
     * missing before the layout is set, and the method then returns without registering.
     */
    private fun attachKeyboardListener() {
        val contentView = this.findViewById<ViewGroup>(android.R.id.content)
        if (contentView == null) {
            return
        }
        val rootView = contentView.getChildAt(0)
        if (rootView == null) {
            return
        }

        val viewTreeObserver = rootView.viewTreeObserver
        if (viewTreeObserver == null) {
            return
        }
        viewTreeObserver.addOnGlobalLayoutListener(softKeyboardListener)
    }

    /**
     * Mirror of attachKeyboardListener, removing softKeyboardListener from the same view tree.
     */
    private fun detachKeyboardListener() {
        val contentView = this.findViewById<ViewGroup>(android.R.id.content)
        if (contentView == null) {
            return
        }

        val rootView = contentView.getChildAt(0)
        if (rootView == null) {
            return
        }
        val viewTreeObserver = rootView.viewTreeObserver
        if (viewTreeObserver == null) {
            return
        }
        viewTreeObserver.removeOnGlobalLayoutListener(softKeyboardListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the window is created with it.
        setTheme(R.style.AcsMainAppTheme)
        super.onCreate(savedInstanceState)
        // An always-enabled callback routes every back press to handleBackPressed, which first
        // closes an open side panel.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        })
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        navView = binding.navView
        // The factory reads the stored system id when the view model is first created.
        mainViewModel = createViewModel {
            val currentSystem = SharedPrefsHelper.getInstance().currentSystem
            MainActivityViewModel(currentSystem, certificateListener, application)
        }
        binding.mainRoot.addTransitionListener(transitionListener)
        // Gives the certificate listener this activity before any certificate check can report.
        certificateListener.setCallbackActivity(this)
        binding.mainViewModel = mainViewModel
        setSupportActionBar(binding.topToolbar)
        mainViewModel.navViewVisible.observe(this, tabBarVisibilityObserver)
        mainViewModel.attachKeyboardListener.observe(this, keyboardListenerObserver)
        mainViewModel.closeSideView.observe(this, closeSideViewObserver)
        // Collection stops when the activity leaves RESUMED and starts again on each resume, so
        // onSystemChanged can see the current value again after every resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                mainViewModel.systemData.collect {
                    onSystemChanged(it)
                }
            }
        }
        mainViewModel.signOutClick.observe(this, signOutClickObserver)
        mainViewModel.navigation.observe(this, navigationObserver)

        mainViewModel.showErrorDialog.observe(this, errorDialogObserver)
        mainViewModel.showDialog.observe(this, dialogObserver)
        mainViewModel.certificateUpdate.observe(this, certificateUpdateObserver)
        mainViewModel.toolbarVisibility.addOnPropertyChangedCallback(toolbarVisibilityObserver)
        mainViewModel.statusbarLandscapeVisibility.observe(this, statusbarVisibilityObserver)
        mainViewModel.dataUsageClicked.observe(this, dataUsageClickObserver)

        // Both casts require the layout to contain these two NavHostFragments; the controllers
        // below come from them.
        navMain = supportFragmentManager.findFragmentById(R.id.nav_main_fragment) as NavHostFragment
        navSide = supportFragmentManager.findFragmentById(R.id.nav_side_fragment) as NavHostFragment
        navMainController = navMain.navController
        navSideController = navSide.navController
        navMainController.addOnDestinationChangedListener(destinationChangedListener)
        // The start destination is chosen before the bottom bar is bound, so the bar sees the
        // final graph.
        selectStartDestination()
        navView.setupWithNavController(navMainController)
        // Installed after setupWithNavController, so bottomNavSelectionListener takes over tab
        // selection and its custom animations.
        navView.setOnItemSelectedListener(bottomNavSelectionListener)
        // The layout is drawn edge to edge; MainActivityEdgeToEdge turns the insets into padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setupMotionLayoutInsetsDispatch()
        setupEdgeToEdgeInsets()
        setupFragmentContainerEdgeToEdgeInsets()
        setupToolbarEdgeToEdgeInsets()
    }

    /**
     * A stored system id above 0 starts on multiview; 0 or -1 starts on manage systems.
     */
    private fun selectStartDestination() {
        val navGraph = navMainController.navInflater.inflate(R.navigation.mobile_navigation)
        if(SharedPrefsHelper.getInstance().currentSystem > 0) {
            navGraph.setStartDestination(R.id.navigation_multiview) // do that before attaching to navHost
        } else {
            navGraph.setStartDestination(R.id.navigation_manage_systems) // do that before attaching to navHost
        }
        navMainController.setGraph(navGraph, null)
    }

    /**
     * Animations follow the tab order multiview, views, notifications, more. For example, moving
     * from multiview to views slides in from the right, and moving from more to notifications
     * slides in from the left.
     */
    private val bottomNavSelectionListener = NavigationBarView.OnItemSelectedListener { item ->
        val builder = NavOptions.Builder()
        val currentId = navMainController.currentDestination?.id
        val destinationId = item.itemId
        if(currentId == null || currentId != destinationId) {
            // Cutting back to multiview first keeps the tab back stack to multiview plus at most
            // one tab.
            navMainController.popBackStack(R.id.navigation_multiview, false)
            when(destinationId) {
                R.id.navigation_multiview -> {
                    builder.setEnterAnim(R.anim.slide_in_left_bottom_nav)
                    builder.setExitAnim(R.anim.slide_out_right_bottom_nav) // to right
                    navMainController.navigate(destinationId, args = null, navOptions = builder.build())
                }
                R.id.navigation_views -> {
                    if (currentId == null || currentId != R.id.navigation_multiview) {
                        builder.setEnterAnim(R.anim.slide_in_left_bottom_nav)
                        builder.setExitAnim(R.anim.slide_out_right_bottom_nav) // to right
                    } else {
                        builder.setEnterAnim(R.anim.slide_in_right_bottom_nav)
                        builder.setExitAnim(R.anim.slide_out_left_bottom_nav) // to left
                    }
                    navMainController.navigate(destinationId, args = null, navOptions = builder.build())
                }
                R.id.navigation_notifications -> {
                    if (currentId == null || currentId != R.id.navigation_more){
                        builder.setEnterAnim(R.anim.slide_in_right_bottom_nav)
                        builder.setExitAnim(R.anim.slide_out_left_bottom_nav) // to left
                    } else {
                        builder.setEnterAnim(R.anim.slide_in_left_bottom_nav)
                        builder.setExitAnim(R.anim.slide_out_right_bottom_nav) //to right
                    }
                    navMainController.navigate(destinationId, args = null, navOptions = builder.build())
                }
                R.id.navigation_more -> {
                    builder.setEnterAnim(R.anim.slide_in_right_bottom_nav)
                    builder.setExitAnim(R.anim.slide_out_left_bottom_nav) // to left
                    navMainController.navigate(destinationId, args = null, navOptions = builder.build())
                }
                else -> return@OnItemSelectedListener false
            }
            return@OnItemSelectedListener true
        } else { // Reselected tab: return the Views tab to its root view
            if(destinationId == R.id.navigation_views) {
                // Only the first child fragment of the main host is checked; if it is not a
                // ViewsFragment, nothing happens.
                val viewsFragment = navMain.childFragmentManager.fragments[0] as? ViewsFragment

                if(viewsFragment?.isRootView() == false) {
                    navMainController.popBackStack(R.id.navigation_multiview, false)
                    builder.setEnterAnim(R.anim.slide_in_right_bottom_nav)
                    builder.setExitAnim(R.anim.slide_out_left_bottom_nav) // to left
                    navMainController.navigate(destinationId, args = null, navOptions = builder.build())
                    return@OnItemSelectedListener true
                }
            }
        }
        // Returning false leaves the bottom bar's selection unchanged.
        return@OnItemSelectedListener false
    }

    /**
     * Fullscreen, toolbar height and padding are applied again for the new orientation, then the
     * main tab layout is reset.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLandscapeFullscreenMode(newConfig.orientation)
        // Hard lock toolbar height
        binding.topToolbar.layoutParams.height = resources.getDimensionPixelSize(R.dimen.action_bar_default_height)
        updateToolbarPaddingSynchronously(newConfig.orientation)
        resetMainTabViewLayout()
    }

    @Suppress("DEPRECATION")
    private fun setLandscapeFullscreenMode(orientation: Int) {
        // Fullscreen only applies in landscape and only while the view model has asked to hide the
        // status bar.
        window?.setFullscreenMode(orientation == Configuration.ORIENTATION_LANDSCAPE && shouldHideStatusbarLandscape)
    }

    /**
     * Cancel ongoing system related task(s) when application is sent to background
     */
    override fun onStop() {
        super.onStop()
        // Work is only cancelled when the window has no focus at stop time.
        if (false == hasWindowFocus())
            mainViewModel.cancelOngoingSystemTasks()
    }

    override fun onDestroy() {
        // The callback is removed before super.onDestroy, so the view model's observable no longer
        // holds this activity's callback.
        mainViewModel.toolbarVisibility.removeOnPropertyChangedCallback(toolbarVisibilityObserver)
        super.onDestroy()
    }

    /**
     * Results go to the main host's primary navigation fragment if it implements
     * PermissionCallbackHandler. Otherwise they are only logged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val navigationFragment = supportFragmentManager.findFragmentById(R.id.nav_main_fragment) as? NavHostFragment ?: return
        val fragment: Fragment? = navigationFragment.childFragmentManager.primaryNavigationFragment
        val callbackHandler = fragment as? PermissionCallbackHandler

        if (null != callbackHandler) {
            // Translate SDK permission results into GrantResult
            val allPlatformPermissions = SupportedRationalePermission.allForCurrentSdk()
            // Entries with no grant result, or whose permission is not among
            // SupportedRationalePermission.allForCurrentSdk(), are dropped. The rest become
            // GrantResult values, true when granted.
            val entitiesFromUserInput = permissions
                .mapIndexed { index, requestedPermission ->
                    grantResults.getOrNull(index)?.let { requestResult ->
                        allPlatformPermissions.firstOrNull { it.permissionId == requestedPermission }?.let {
                            GrantResult(it, requestResult == PackageManager.PERMISSION_GRANTED)
                        }
                    }
                }
                .filterNotNull()
            // Permission listeners are notified before the fragment handles the results.
            AppPermissionChangedFlow.notifyChanged()
            callbackHandler.handleCallback(entitiesFromUserInput)
        } else {
            AxisLog.w("The fragment ${fragment?.javaClass?.simpleName} is not a PermissionCallbackHandler (permissions requested: ${permissions.joinToString()})")
        }
    }

    /**
     * An open side panel is closed first, counted as a switch. Otherwise the first child fragment
     * of the main host may consume the press, and only then does the navigation controller go up.
     */
    private fun handleBackPressed() {
        if(sideNavigationState != SideNavigationState.IDLE) {
            closeSideViewObserver.onChanged(true) //close slide navigation
        } else {
            // Only a MultiviewFragment or a ManageSystemsFragment gets the first chance to handle
            // back.
            val baseFragment = when(navMain.childFragmentManager.fragments[0]) {
                is MultiviewFragment -> navMain.childFragmentManager.fragments[0] as? NavigationBaseFragment
                is ManageSystemsFragment -> navMain.childFragmentManager.fragments[0] as? NavigationBaseFragment
                else -> null
            }
            if(baseFragment?.onBackPressedHandled() == true) { //Allow Fragment to handle back pressed event first
                return
            }
            findNavController(R.id.nav_main_fragment).navigateUp() //let the navigation decide what to go back to
        }
    }

    companion object {
        const val SIGN_OUT_DIALOG_FRAGMENT = "sign_out_dialog"
        const val DIALOG_TAG = "dialog_tag"
        /**
         * Longest press, in milliseconds, that onCloseSideDrawerTouchListener still counts as a
         * tap.
         */
        const val CLICK_DURATION = 200

        /**
         * Clearing the stored system makes selectStartDestination open manage systems in the new
         * activity.
         */
        fun startManageSystems(context: Context) {
            SharedPrefsHelper.getInstance().currentSystem = -1
            context.startActivity(getStartIntent(context))
        }

        /**
         * Get starting Intent for this activity
         * @param context Context where this activity intent is called from
         */
        fun getStartIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK finishes the existing task, so this activity
            // starts as the only one in a fresh task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.setPackage(context.packageName)
            return intent
        }
    }

    /**
     * LEFT and RIGHT name the side whose panel is showing; IDLE means the main content fills the
     * screen.
     */
    enum class SideNavigationState{
        RIGHT,
        LEFT,
        IDLE
    }

    /**
     * Callback interface to pass [SystemData]
     */
    interface CurrentSystemObserver {
        fun onChanged(systemData: SystemData?)
    }
}
