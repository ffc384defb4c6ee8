/*
 * A switch preference that stores its own boolean in the preference's SharedPreferences when the
 * switch is tapped, and passes taps to an optional ClickListener. On every bind, onBindViewHolder
 * finds the switch and summary views, fills them from storage and installs the click handlers. The
 * listener given to setClickListener is read only when a click happens, so it may be set before or
 * after binding.
 */
package com.dortedex.acs.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.acs.R

class ClickableSwitchPreference : SwitchPreferenceCompat
{
	private var clickListener: ClickListener? = null

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStylesRes: Int   ): super(context,
                                                                                                         attrs,
                                                                                                         defStyleAttr,
                                                                                                         defStylesRes)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
                                                                                    attrs,
                                                                                    defStyleAttr)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	constructor( context: Context ) : super( context )

	override fun onBindViewHolder( holder: PreferenceViewHolder )
	{
		super.onBindViewHolder( holder )

		// Without SharedPreferences, binding stops here and the switch and row get none of the
		// custom handlers.
		val sharedPreferences = sharedPreferences ?: return // No shared preferences to read or store the value

		val switch = when (val view = holder.findViewById(android.R.id.switch_widget))
		{
			is SwitchCompat -> view
			else -> return // Missing android.R.id.switch_widget view.
		}

		val textView = when (val view = holder.findViewById(android.R.id.summary))
		{
			is TextView -> view
			else -> return
		}

		// Reads false when the key has never been stored.
		switch.isChecked = sharedPreferences.getBoolean( key, false )
		textView.text = if( switch.isChecked ) summaryOn else summaryOff

		switch.isFocusable = true
		textView.setTextColor( ContextCompat.getColor( context, R.color.app_accent ))

		// Setting isChecked above does not fire this click handler, so binding never writes back
		// to storage; only a user tap does.
		switch.setOnClickListener {
			// The switch has already toggled when the click handler runs, so isChecked holds the
			// new value.
			sharedPreferences.edit().putBoolean(key, switch.isChecked).apply()
			textView.text = if( switch.isChecked ) summaryOn else summaryOff
			clickListener?.onCheckedChanged(switch, switch.isChecked)
		}

		holder.itemView.setOnClickListener {
			// The Boolean returned by onClick is ignored.
			clickListener?.onClick(it!!)
		}
	}

	fun setClickListener( listener: ClickListener? )
	{
		this.clickListener = listener
	}

	// Both methods have default bodies, so implementers override only the one they need.
	interface ClickListener
	{
		fun onClick( view: View ) = false

		fun onCheckedChanged( view: SwitchCompat, newValue: Boolean ) = Unit
	}
}
