/*
 * Opens each dialog fragment through its static showDialog on a FragmentActivity's fragment
 * manager. shown() idles the main looper so the fragment transaction runs, then takes
 * Robolectric's latest dialog. Each test checks the title, message and button labels, and presses
 * buttons or the checkbox to see which callback runs and whether the dialog closes. The tests
 * cover the two-button, checkbox and input-field dialogs, a positive button that does not dismiss,
 * and a dialog that keeps its texts, custom view and callback across recreating the activity.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dortedex.lib.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The dialog kit as the app's screens use it: what a dialog shows and what its buttons do. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogFragmentsTest {

    /**
     * A resumed FragmentActivity. JUnit makes a new test instance for each test, so each test gets
     * its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Idles first because the dialog appears only after the fragment transaction runs on the main
     * looper. The cast fails if the latest dialog is not an AlertDialog.
     */
    private fun shown(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun twoButtonDialogShowsItsTextsAndRunsThePositiveAction() {
        var clicked = -1
        assertTrue(TwoButtonsDialogSupportFragment.showDialog("Sign out", "Sign out of your account?", "Yes", "No",
            "SIGN_OUT", activity.supportFragmentManager,
            positiveBtnListener = DialogInterface.OnClickListener { _, which -> clicked = which }))

        val dialog = shown()
        assertEquals("Sign out", shadowOf(dialog).title)
        assertEquals("Sign out of your account?", dialog.findViewById<TextView>(android.R.id.message).text)
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)

        // The positive button should call the listener with BUTTON_POSITIVE as "which" and close
        // the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun checkboxDialogReportsTheCheckbox() {
        val checks = mutableListOf<Boolean>()
        OkDialogWithCheckboxSupportFragment.showDialog("Update the server", "Recordings may be missing.", "OK",
            "Don't show again", "UPDATE", activity.supportFragmentManager,
            checkListener = { _, isChecked -> checks.add(isChecked) })

        val dialog = shown()
        // The checkbox has no id to look up here, so the helper at the end of the file finds it by
        // its text.
        val checkbox = dialog.window!!.decorView.findViewsWithTextCompat("Don't show again")
        checkbox.performClick()

        // One click on an unchecked box reports true once.
        assertEquals(listOf(true), checks)
    }

    @Test
    fun inputFieldDialogHandsOverTheTypedText() {
        val typed = mutableListOf<String>()
        // defaultText "12" is put in the input field when the dialog opens.
        TwoButtonsDialogWithInputFieldSupportFragment.showDialog("PIN", "Enter the PIN code", "OK", "Cancel",
            "PIN", activity.supportFragmentManager, inputTextPositiveCallback = { typed.add(it) },
            negativeCallback = null, defaultText = "12")

        val dialog = shown()
        val input = dialog.findViewById<EditText>(R.id.text_input)
        assertEquals("12", input.text.toString())
        // The text is replaced before the click. The callback must get the field's text at click
        // time, not the default.
        input.setText("1234")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("1234"), typed)
    }

    @Test
    fun dialogWithoutDismissOnPositiveClickStaysOpen() {
        var clicks = 0
        // dismissOnPositiveClick = false keeps the dialog open after the positive button.
        DialogSupportFragment.showDialog("Certificate", "The certificate changed.", positiveButtonLabel = "Trust",
            tag = "CERT", fragmentManager = activity.supportFragmentManager,
            positiveCallback = DialogInterface.OnClickListener { _, _ -> clicks++ }, dismissOnPositiveClick = false)

        val dialog = shown()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A second click can only reach the callback if the first did not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, clicks)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun dialogKeepsItsTextsViewAndButtonsWhenTheScreenRotates() {
        // Kept as a controller so it can be recreated further down.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var clicks = 0
        // Built on the first activity. After recreate it must sit in the new dialog's window.
        val certificateId = TextView(screen.get()).apply { text = "AB:CD:EF" }
        DialogSupportFragment.showDialog("Certificate", "The certificate changed.", positiveButtonLabel = "Connect",
            tag = "CERT", fragmentManager = screen.get().supportFragmentManager,
            cancelOnTouchOutside = false, cancelOnBack = false,
            positiveCallback = DialogInterface.OnClickListener { _, _ -> clicks++ }, customView = certificateId)
        shown()

        // Destroys and rebuilds the activity. The dialog seen afterwards comes from the fragment
        // restored with it.
        screen.recreate()
        val dialog = shown()
        assertEquals("Certificate", shadowOf(dialog).title)
        assertEquals("The certificate changed.", dialog.findViewById<TextView>(android.R.id.message).text)
        // The same view instance now has the new dialog's decor view as its root.
        assertSame(dialog.window!!.decorView, certificateId.rootView)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The callback given before the rotation still runs, once, and the press closes the
        // dialog.
        assertEquals(1, clicks)
        assertFalse(dialog.isShowing)
    }

    /**
     * Collects every view whose text matches and returns the first CheckBox among them. first()
     * throws NoSuchElementException when there is none.
     */
    private fun android.view.View.findViewsWithTextCompat(text: String): CheckBox {
        val found = ArrayList<android.view.View>()
        findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        return found.filterIsInstance<CheckBox>().first()
    }
}
