/*
 * Inflates the action button layout into this LinearLayout and gives the data binding its view
 * model and lifecycle owner.
 */
package com.dortedex.acs.actionbutton

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.dortedex.acs.databinding.ActionbuttonViewBinding

class ActionButtonView : LinearLayout {

  @Suppress("unused")
  constructor(context: Context) : super(context)

  constructor(
    context: Context,
    actionButtonViewModel: ActionButtonViewModel,
    lifecycleOwner: LifecycleOwner,
  ) : this(context) {
    ActionbuttonViewBinding.inflate(
      LayoutInflater.from(context),
      this,
      true,
    ).apply {
      this.actionButtonViewModel = actionButtonViewModel
      // The lifecycle owner lets the binding observe the view model's LiveData and refresh the
      // views when values change.
      this.lifecycleOwner = lifecycleOwner
    }
  }
}
