package com.dortedex.acs.navigation.manage.create

import android.app.Application
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.ui.PasswordFieldViewModel

/**
 * A view model for handling the password field on a credentials-only system creator.
 *
 * @param application The application.
 * @param system The system associated to this view model.
 * @param creatorMode The provided creator mode.
 */
class CredentialsOnlyPasswordFieldViewModel(
        application: Application,
        system: SystemInfo?,
        creatorMode: CreatorMode
) : PasswordFieldViewModel(application, creatorMode != CreatorMode.EDIT, system?.password ?: "")
