/*
 * A layout that inflates the password field binding and adds its root as its child in each
 * constructor, so the binding exists before any setter runs. The view model is passed to the
 * binding, and enable state is passed on to the inner input field.
 */
package com.dortedex.acs.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dortedex.acs.databinding.PasswordFieldViewBinding

class PasswordFieldView : ConstraintLayout
{
    val binding: PasswordFieldViewBinding

    constructor(context: Context) : super(context)
    {
        binding = PasswordFieldViewBinding.inflate(LayoutInflater.from(getContext()))
        addView(binding.root)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        binding = PasswordFieldViewBinding.inflate(LayoutInflater.from(getContext()))
        addView(binding.root)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        binding = PasswordFieldViewBinding.inflate(LayoutInflater.from(getContext()))
        addView(binding.root)
    }

    fun setPasswordViewModel(viewModel: PasswordFieldViewModel?)
    {
        binding.viewModel = viewModel
    }

    // The inner field is set explicitly because a ViewGroup's setEnabled does not reach its
    // children.
    override fun setEnabled(enabled: Boolean) {
        binding.passwordInputField.isEnabled = enabled
        super.setEnabled(enabled)
    }
}
