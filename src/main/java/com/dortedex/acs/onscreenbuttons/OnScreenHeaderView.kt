/*
 * Builds the list header in code and binds it to the view model: the title text follows
 * headerTitle, and the back button is shown only while hasParent is true. Pressing back calls
 * onListBackPressed, which should move hasParent and headerTitle to the parent level. Both
 * observers are tied to the given lifecycle owner, so they stop once it is destroyed.
 */
package com.dortedex.acs.onscreenbuttons

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.dortedex.acs.R
import com.dortedex.acs.onscreenbuttons.onscrenviewmodels.OnScreenHeaderViewModel

/**
 * The header of the on-screen button list: a back button (shown below the root) and the title
 * of the current level.
 */
class OnScreenHeaderView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    viewModel: OnScreenHeaderViewModel
) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(context.getColor(R.color.on_screen_view_background))
        val backButton = ImageButton(context).apply {
            setImageResource(R.drawable.ic_osc_back)
            setBackgroundColor(context.getColor(android.R.color.transparent))
            contentDescription = context.getString(R.string.on_screen_button_back)
            // Hidden from the start, so the root level never shows a back button before hasParent
            // first emits.
            visibility = View.GONE
            setOnClickListener { viewModel.onListBackPressed() }
        }
        val titleView = TextView(context).apply {
            setTextColor(context.getColor(R.color.on_screen_view_text))
            setPadding(resources.getDimensionPixelSize(R.dimen.on_screen_header_padding), 0, 0, 0)
        }
        addView(backButton)
        addView(titleView)
        viewModel.headerTitle.observe(lifecycleOwner) { titleView.text = it }
        // A null value counts as false and hides the button.
        viewModel.hasParent.observe(lifecycleOwner) { hasParent ->
            backButton.visibility = if (hasParent == true) View.VISIBLE else View.GONE
        }
    }
}
