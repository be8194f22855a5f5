/*
 * Holds one WizardItemBinding so WizardAdapter can set each step.
 */
package app.tasks.screen

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.WizardItemBinding

class WizardItemViewHolder(val binding: WizardItemBinding) : RecyclerView.ViewHolder(binding.root)
