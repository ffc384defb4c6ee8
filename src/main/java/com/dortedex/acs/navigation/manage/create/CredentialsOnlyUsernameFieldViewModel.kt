package com.dortedex.acs.navigation.manage.create

import android.app.Application
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.ui.UsernameFieldViewModel

/**
 * A view model for handling the username field on a credentials-only system creator.
 *
 * @param application The application.
 * @param system The system associated to this view model.
 */
class CredentialsOnlyUsernameFieldViewModel(
        application: Application,
        system: SystemInfo?
) : UsernameFieldViewModel(application, system?.username ?: "")
