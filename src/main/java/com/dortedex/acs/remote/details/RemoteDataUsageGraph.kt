/*
 * A RelativeLayout that inflates a data-binding layout and adds its root as its only child. Each
 * of the three constructors does the same inflate-and-add step. Nothing is bound until
 * setViewModel hands the binding a view model and a lifecycle owner, after which the layout's
 * expressions can follow the view model's LiveData.
 */
package com.dortedex.acs.remote.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import com.dortedex.acs.databinding.RemoteDataUsageViewBinding

class RemoteDataUsageGraph : RelativeLayout {

    private val binding: RemoteDataUsageViewBinding

    constructor(context: Context) : super(context) {
        binding = RemoteDataUsageViewBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = RemoteDataUsageViewBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        // Reads the view's own context rather than the parameter, because this constructor accepts
        // a nullable context.
        binding = RemoteDataUsageViewBinding.inflate(LayoutInflater.from(this.context))
        addView(binding.root)
    }

    fun setViewModel(
        dataUsageViewModel: RemoteDataUsageViewModel?,
        lifecycleOwner: LifecycleOwner
    ) {
        // Data binding only observes LiveData fields when a lifecycle owner is set, so without
        // this line the bound text and progress would not update after posts.
        binding.lifecycleOwner = lifecycleOwner
        binding.viewModel = dataUsageViewModel
    }
}
