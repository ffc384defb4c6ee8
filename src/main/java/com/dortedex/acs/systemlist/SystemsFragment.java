/*
 * Shows the stored systems in a RecyclerView, split into a remote section and a local section,
 * with description fragments placed in info containers around the list. While the fragment is
 * resumed, a content observer on the system content URI asks SystemListHelper to reload, and
 * resuming does the same. This fragment is passed to updateSystemList as its
 * SystemListChangeListener, and systemListUpdated regroups the systems into the systemLists list
 * that the adapter renders. The host activity must implement both listener interfaces: it receives
 * row clicks and the grouped lists. On first start a lone system with credentials is selected
 * automatically, though a remote one waits for setRemoteSystemSyncDone.
 */
package com.dortedex.acs.systemlist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.Contract;
import com.dortedex.acs.R;
import com.dortedex.acs.application.AccountPrefsHelper;
import com.dortedex.acs.database.SystemDatabaseReader;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

public class SystemsFragment extends Fragment implements SystemListHelper.SystemListChangeListener {

	public static final String FRAGMENT_TAG = "SYSTEM_LIST_FRAGMENT";
	public static final String ARGUMENTS_EXTRA_FIRST_START = "FirstStart";

	private static final String LOCAL_SYSTEM_DESCRIPTION_FRAGMENT_TAG = "LOCAL_SYSTEM_DESCRIPTION_FRAGMENT_TAG";
	private static final String REMOTE_SYSTEM_DESCRIPTION_FRAGMENT_TAG = "REMOTE_SYSTEM_DESCRIPTION_FRAGMENT_TAG";

	private SystemsFragmentInteractionListener fragmentInteractionListener;
	private SystemsFragmentDataListener fragmentDataListener;

	/**
	 * The adapter is built over this same list instance, so the list is changed in place (cleared,
	 * then refilled) and the adapter is notified afterwards instead of being given a new list.
	 */
	private final List<SystemListsAdapter.ListItem> systemLists = new ArrayList<>();
	private SystemListsAdapter systemListsAdapter;
	/**
	 * Set only by setRemoteSystemSyncDone; until it is set, a lone remote system is not
	 * auto-selected.
	 */
	private boolean isFirstRemoteSystemSyncDone;

	private SystemDatabaseReader systemDatabaseReader;
	private SystemDatabaseObserver systemDatabaseObserver;
	private ContentResolver contentResolver;

	public interface SystemsFragmentInteractionListener {
		void onSystemClicked(com.dortedex.acs.data.System system);

		void onSystemLongClicked(com.dortedex.acs.data.System system);

		void onSystemEditClicked(com.dortedex.acs.data.System system);

		void onSystemSelected(com.dortedex.acs.data.System system);
	}

	public interface SystemsFragmentDataListener {
		void onSystemListsLoaded(List<com.dortedex.acs.data.System> localSystems, List<com.dortedex.acs.data.System> remoteSystems);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps its adapter, reader and fields across activity recreation,
		// so this setup runs once, while onAttach re-binds both listeners to each new activity.
		setRetainInstance(true);

		// Row callbacks forward to fragmentInteractionListener, which onAttach assigns before any
		// row can be clicked.
		systemListsAdapter = new SystemListsAdapter(systemLists, new SystemListsAdapter.SystemListClickListener() {
			@Override
			public void onSystemRowClicked(View view, com.dortedex.acs.data.System system) {
				fragmentInteractionListener.onSystemClicked(system);
			}

			@Override
			public void onSystemRowLongClicked(View view, com.dortedex.acs.data.System system) {
				fragmentInteractionListener.onSystemLongClicked(system);
			}

			@Override
			public void onSystemEditClicked(View view, com.dortedex.acs.data.System system) {
				fragmentInteractionListener.onSystemEditClicked(system);
			}
		});

		systemDatabaseObserver = new SystemDatabaseObserver();
		// The application context's resolver is used, so this retained fragment's resolver is not
		// bound to one activity instance.
		contentResolver = getActivity().getApplicationContext().getContentResolver();
		systemDatabaseReader = new SystemDatabaseReader(contentResolver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_system_list, container, false);
		RecyclerView systemListView = view.findViewById(R.id.system_list_view);

		if (systemListView != null) {
			systemListView.setLayoutManager(new LinearLayoutManager(getContext()));
			systemListView.setNestedScrollingEnabled(false);
			systemListView.setAdapter(systemListsAdapter);
			// With no item animator, the full refreshes done through notifyDataSetChanged redraw
			// the rows without change animations.
			systemListView.setItemAnimator(null);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing true for descendants makes changes to any URI under CONTENT_URI trigger
		// onChange. Changes made while paused are not observed, so a reload is requested right
		// away on resume.
		contentResolver.registerContentObserver(Contract.SYSTEM.CONTENT_URI, true, systemDatabaseObserver);
		SystemListHelper.INSTANCE.updateSystemList(this, systemDatabaseReader);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so no reloads are triggered while the fragment
		// is paused.
		contentResolver.unregisterContentObserver(systemDatabaseObserver);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// Both interfaces are cast from the same context; if either cast fails, the exception
			// is rethrown with a message naming both.
			fragmentInteractionListener = (SystemsFragmentInteractionListener) context;
			fragmentDataListener = (SystemsFragmentDataListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context
					+ " must implement SystemsFragmentInteractionListener and SystemsFragmentDataListener");
		}
	}

	@Override
	public void systemListUpdated(List<com.dortedex.acs.data.System> systems) {
		// A reload can complete after the fragment is detached, and getString and
		// getFragmentManager in the regrouping need an attached fragment, so the update is
		// dropped.
		if (!isAdded()) {
			AxisLog.d("System fragment have been removed from activity.");
			return;
		}

		filterAndGroupSystems(systems);
		systemListsAdapter.notifyDataSetChanged();
		// Runs after the adapter list is rebuilt so getFirstSystemIfOnlyOne sees the new systems.
		handleOnlyOneSystemLogin();
	}

	/**
	 * A lone remote system with credentials is held back until this call, so readiness is checked
	 * again here.
	 */
	public void setRemoteSystemSyncDone() {
		isFirstRemoteSystemSyncDone = true;
		handleOnlyOneSystemLogin();
	}

	/**
	 * On first start, selects the only system automatically once it has credentials and,
	 * for a remote system, the first remote sync is done.
	 */
	private void handleOnlyOneSystemLogin() {
		if (isReadyForOnlyOneSystemLogin()) {
			Bundle args = getArguments();
			if (args != null && args.getBoolean(ARGUMENTS_EXTRA_FIRST_START)) {
				// Removing the flag from the arguments makes the auto-selection happen at most
				// once, even though both systemListUpdated and setRemoteSystemSyncDone reach this
				// point.
				args.remove(ARGUMENTS_EXTRA_FIRST_START);
				fragmentInteractionListener.onSystemSelected(systemListsAdapter.getFirstSystemIfOnlyOne());
			}
		}
	}

	/**
	 * Example: one system with credentials and remote access gives false until
	 * setRemoteSystemSyncDone, then true; a null from getFirstSystemIfOnlyOne or missing
	 * credentials gives false.
	 */
	private boolean isReadyForOnlyOneSystemLogin() {
		com.dortedex.acs.data.System onlySystem = systemListsAdapter.getFirstSystemIfOnlyOne();
		if (onlySystem != null && onlySystem.hasCredentials()) {
			if (onlySystem.hasRemoteAccess()) {
				return isFirstRemoteSystemSyncDone;
			} else {
				return true;
			}
		}
		return false;
	}

	private void filterAndGroupSystems(List<com.dortedex.acs.data.System> systems) {
		List<com.dortedex.acs.data.System> localSystems = new ArrayList<>();
		List<com.dortedex.acs.data.System> remoteSystems = new ArrayList<>();
		// Container for the add-systems description; it moves to the middle container only when
		// the user is not signed in and local systems exist.
		int systemFragmentContainerRes = R.id.systems_bottom_info_layout;

		for (com.dortedex.acs.data.System system : systems) {
			if (system.hasRemoteAccess()) {
				remoteSystems.add(system);
			} else {
				localSystems.add(system);
			}
		}

		systemLists.clear();

		// Remote rows are listed only when signed in. Signed in with no remote systems shows the
		// no-remote description at the top; not signed in shows the sign-in description at the top
		// if there are no local systems, otherwise at the bottom with the add-systems description
		// moved to the middle.
		if (!remoteSystems.isEmpty() && AccountPrefsHelper.getInstance().isSignedInToMyAxis()) {
			removeFragment(REMOTE_SYSTEM_DESCRIPTION_FRAGMENT_TAG);

			systemLists.add(new SystemListsAdapter.ListTitleItem(getString(R.string.systems_list_remote_title)));
			for (com.dortedex.acs.data.System system : remoteSystems) {
				systemLists.add(new SystemListsAdapter.SystemItem(system));
			}
		} else {
			if (AccountPrefsHelper.getInstance().isSignedInToMyAxis()) {
				showFragment(R.id.systems_top_info_layout, SystemDescriptionFragment.createNoRemoteSystemsFragment(), REMOTE_SYSTEM_DESCRIPTION_FRAGMENT_TAG);
			} else {
				int remoteFragmentContainerRes;
				if (localSystems.isEmpty()) {
					remoteFragmentContainerRes = R.id.systems_top_info_layout;
				} else {
					remoteFragmentContainerRes = R.id.systems_bottom_info_layout;
					systemFragmentContainerRes = R.id.systems_middle_info_layout;
				}

				showFragment(remoteFragmentContainerRes, SystemDescriptionFragment.createNotSignedInToMyAxisFragment(), REMOTE_SYSTEM_DESCRIPTION_FRAGMENT_TAG);
			}
		}
		// The local title and the add-systems description are added even when there are no local
		// systems.
		removeFragment(LOCAL_SYSTEM_DESCRIPTION_FRAGMENT_TAG);
		systemLists.add(new SystemListsAdapter.ListTitleItem(getString(R.string.systems_list_local_title)));
		for (com.dortedex.acs.data.System system : localSystems) {
			systemLists.add(new SystemListsAdapter.SystemItem(system));
		}
		showFragment(systemFragmentContainerRes, SystemDescriptionFragment.createAddSystemsFragment(), LOCAL_SYSTEM_DESCRIPTION_FRAGMENT_TAG);

		// The host receives the remote systems even when they were not listed because the user is
		// not signed in.
		fragmentDataListener.onSystemListsLoaded(localSystems, remoteSystems);
	}

	/**
	 * Skipped while there is no activity or it is finishing. Removing any fragment with the same
	 * tag first keeps at most one per tag, and the synchronous commit lets a later
	 * findFragmentByTag see the change; the state-loss variant does not throw after the state is
	 * saved.
	 */
	private void showFragment(int containerRes, SystemDescriptionFragment fragment, String tag) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			removeFragment(tag);
			getFragmentManager()
					.beginTransaction()
					.add(containerRes, fragment, tag)
					.commitNowAllowingStateLoss();
		}
	}

	private void removeFragment(String tag) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			Fragment currentFragment = getFragmentManager().findFragmentByTag(tag);
			if (currentFragment != null) {
				getFragmentManager()
						.beginTransaction()
						.remove(currentFragment)
						.commitNowAllowingStateLoss();
			}
		}
	}

	/**
	 * Created with no Handler, so onChange is not posted to the main thread; it only hands the
	 * reload to SystemListHelper.
	 */
	private class SystemDatabaseObserver extends ContentObserver {
		private SystemDatabaseObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			SystemListHelper.INSTANCE.updateSystemList(SystemsFragment.this, systemDatabaseReader);
		}
	}
}
