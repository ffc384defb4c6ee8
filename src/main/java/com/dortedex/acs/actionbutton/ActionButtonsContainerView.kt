/*
 * Scrollable view that inflates the container layout, keeps its view model and asks it to fill the
 * inner LinearLayout with buttons. It also binds the view model and lifecycle owner, and it calls
 * cleanup on the view model when detached from the window.
 */
package com.dortedex.acs.actionbutton

import android.content.Context
import android.view.LayoutInflater
import android.widget.ScrollView
import androidx.lifecycle.LifecycleOwner
import com.dortedex.acs.databinding.ActionbuttonContainerViewBinding

class ActionButtonsContainerView : ScrollView {

  /**
   * Stays null when built with the one-argument constructor, in which case detaching skips
   * cleanup.
   */
  private var actionButtonContainerViewModel: ActionButtonsContainerViewModel? = null

  @Suppress("unused")
  constructor(context: Context) : super(context)

  constructor(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    actionButtonsContainerViewModel: ActionButtonsContainerViewModel,
  ) : this(context) {
    ActionbuttonContainerViewBinding.inflate(
      LayoutInflater.from(context),
      this,
      true,
    ).apply {
      actionButtonsContainerViewModel.also { this@ActionButtonsContainerView.actionButtonContainerViewModel = it }
      actionButtonContainer.also { actionButtonsContainerViewModel.setupActionButtonsForCamera(it) }
      this@apply.actionButtonContainerViewModel = this@ActionButtonsContainerView.actionButtonContainerViewModel
      this@apply.lifecycleOwner = lifecycleOwner
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    actionButtonContainerViewModel?.cleanup()
  }
}
