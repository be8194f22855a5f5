/*
 * Turns a list of DayItem values into day cells. ListAdapter diffs each submitted list with
 * DayDiff, onCreateViewHolder inflates one ItemDayBinding per cell, and onBindViewHolder sets the
 * text, colors, state icon and click handling from the item. Taps are reported through
 * onDaySelected, and the adapter keeps no selection state of its own, so a changed selection only
 * shows once a new list is submitted.
 */
package app.tasks3

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter

import com.dalnolor.zentaza.R
import app.ui.binding.ItemDayBinding

import com.dalnolor.zentaza.tasks.kids.DayState

class DayAdapter(
    private val onDaySelected: (DayItem) -> Unit
) : ListAdapter<DayItem, DayViewHolder>(DayDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val binding = ItemDayBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return DayViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.binding
        val context = binding.root.context
        val textColorDefault = ContextCompat.getColor(context, R.color.tasks_day_text_disabled)
        val textColor = ContextCompat.getColor(context, R.color.tasks_in_progress_tint)

        binding.labelView.text = item.label
        binding.numberView.text = item.number

        // A selected day gets white text on the highlight background whatever its isSelectable
        // value is.
        if (item.isSelected) {
            binding.dayContainer.setBackgroundResource(R.drawable.tasks_selected_day_background)
            binding.labelView.setTextColor(Color.WHITE)
            binding.numberView.setTextColor(Color.WHITE)
        } else {
            // Resource id 0 clears any highlight left behind by a recycled holder that last showed
            // a selected day.
            binding.dayContainer.setBackgroundResource(0)
            val labelColor = ContextCompat.getColor(context, R.color.tasks_day_label)
            binding.labelView.setTextColor(labelColor)
            val numberColor = if (item.isSelectable) Color.BLACK else textColorDefault
            binding.numberView.setTextColor(numberColor)
        }

        // The tint is cleared on every bind so that an icon tinted for an in-progress day does not
        // carry over to other states on a recycled holder.
        binding.stateIcon.imageTintList = null
        when (item.state) {
            DayState.COMPLETE -> binding.stateIcon.setImageResource(R.drawable.tasks_state_complete)
            DayState.IN_PROGRESS -> {
                binding.stateIcon.setImageResource(R.drawable.tasks_state_in_progress)
                val tint = if (item.isSelected) Color.WHITE else textColor
                binding.stateIcon.imageTintList = ColorStateList.valueOf(tint)
            }
            DayState.MISSED -> binding.stateIcon.setImageResource(R.drawable.tasks_state_missed)
            DayState.FUTURE, DayState.EMPTY -> binding.stateIcon.setImageDrawable(null)
        }
        binding.stateIcon.isVisible = true

        // Days that can't be selected are disabled and get a null listener, so a recycled cell
        // can't report a stale item.
        binding.dayContainer.isEnabled = item.isSelectable
        binding.dayContainer.setOnClickListener(
            if (item.isSelectable) View.OnClickListener { onDaySelected(item) } else null
        )
    }
}
