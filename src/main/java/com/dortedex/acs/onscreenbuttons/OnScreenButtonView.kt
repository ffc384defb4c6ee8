/*
 * Row view for one on-screen button, inflated through data binding and driven by an
 * OnScreenButtonViewModel. The lifecycle constructor inflates the layout and ties the binding to
 * that lifecycle. setBinding then attaches the view model and button, and after that attach and
 * cleanup are forwarded to the view model.
 */
package com.dortedex.acs.onscreenbuttons

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner

import com.dortedex.acs.data.Camera
import com.dortedex.acs.databinding.OnScreenButtonViewBinding

class OnScreenButtonView : LinearLayout {
    var binding: OnScreenButtonViewBinding? = null
    var onScreenButton: OnScreenButton? = null

    /**
     * The lifecycle owner lets the binding observe the view model's LiveData fields.
     */
    constructor(context: Context, lifecycleOwner: LifecycleOwner) : this(context) {
        binding = OnScreenButtonViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        (binding as OnScreenButtonViewBinding).lifecycleOwner = lifecycleOwner
    }

    constructor(context: Context) : super(context)


    /**
     * Requires the lifecycle constructor, because the cast fails while binding is null.
     */
    fun setBinding(
        onScreenButtonViewModel: OnScreenButtonViewModel, onScreenButton: OnScreenButton,
    ) {
        (binding as OnScreenButtonViewBinding).onScreenButtonViewModel = onScreenButtonViewModel
        this.onScreenButton = onScreenButton
    }

    fun cleanup() {
        // Null-checked calls make cleanup and attach do nothing before setBinding has run.
        binding?.onScreenButtonViewModel?.apply { cleanup() }
    }

    fun attach(camera: Camera, onScreenListListener: OnScreenListListener) {
        binding?.onScreenButtonViewModel?.apply { attach(onScreenListListener, camera) }
    }

}
