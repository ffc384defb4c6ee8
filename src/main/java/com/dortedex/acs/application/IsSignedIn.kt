/*
 * Publishes whether the user is signed in to MyAxis as a StateFlow. The value is seeded from
 * AccountPrefsHelper when the object is first used and refreshed by a preference listener when the
 * OAuth token key changes. flowV2 is a separate flow mapped from AxisAuthenticator's auth state.
 */
package com.dortedex.acs.application

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import com.dortedex.acs.application.AccountPrefsHelper.Companion.AUTH_PREFS_NAME
import com.dortedex.acs.application.AccountPrefsHelper.Companion.KEY_MY_AXIS_OAUTH_TOKEN
import com.dortedex.auth.AxisAuthenticator
import com.dortedex.auth.domain.AuthState
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

object IsSignedIn {

    private val flowPrivate = MutableStateFlow(AccountPrefsHelper.getInstance().isSignedInToMyAxis)
    val flow: StateFlow<Boolean> = flowPrivate.asStateFlow()

    /**
     * Signed in through the newer cloud sign-in (AxisAuthenticator, configured at app start).
     * False until the authenticator reports a signed-in state. Built on first use.
     */
    val flowV2: StateFlow<Boolean> by lazy {
        // SharingStarted.Eagerly starts collecting as soon as this lazy block runs, in a scope
        // created here. The value stays false until the first state is mapped.
        AxisAuthenticator.instance.authState
            .map { it is AuthState.SignedIn }
            .stateIn(CoroutineScope(Dispatchers.Default), SharingStarted.Eagerly, false)
    }

    /**
     * The listener is kept in a field because SharedPreferences holds registered listeners only
     * weakly. Only the OAuth token key triggers a re-read, which checks both token parts.
     */
    private val listener = OnSharedPreferenceChangeListener { _, key ->
        if (key == KEY_MY_AXIS_OAUTH_TOKEN) {
            val isSignedIn = AccountPrefsHelper.getInstance().isSignedInToMyAxis
            AxisLog.d("Signed ${if (isSignedIn) "in to" else "out of"} MyAxis")
            flowPrivate.value = isSignedIn
        }
    }
    private val prefs get() = AcsApplication.getContext().getSharedPreferences(AUTH_PREFS_NAME ,MODE_PRIVATE)

    init {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

}
