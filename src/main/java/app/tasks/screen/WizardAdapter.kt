/*
 * Shows the fixed WizardItems steps in order; the list never changes, so no diffing or notify
 * calls are needed.
 */
package app.tasks.screen

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.WizardItemBinding

class WizardAdapter : RecyclerView.Adapter<WizardItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WizardItemViewHolder {
        val binding = WizardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WizardItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WizardItemViewHolder, position: Int) {
        // position is always below wizardItems.size because getItemCount returns that size.
        holder.binding.item = WizardItems.wizardItems[position]
    }

    override fun getItemCount(): Int = WizardItems.wizardItems.size
}
