/*
 * Shows a searchable list of apps in a RecyclerView, with a per-row Wi-Fi toggle and click
 * callback. Both submitList and a SearchView query lead to one path: a DiffUtil diff is computed
 * on a background dispatcher against a copy of the shown rows, then applied on the main thread.
 * That step replaces visibleItems and dispatches the updates. The shared diffGeneration counter
 * lets only the newest of overlapping diffs land. Rows check packageNames when they are bound, and
 * setPackageNames alone rebinds nothing.
 */
package com.dalnolor.zentaza.activities.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.SearchView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalnolor.zentaza.model.KidsApplication
import databinding.OnboardingAppItemBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManageAppsOnboardingAdapter(
    private val onClickListener: (KidsApplication) -> Unit,
    private val onWifiClick: (KidsApplication, Boolean) -> Unit
) : RecyclerView.Adapter<AppViewHolder>(), SearchView.OnQueryTextListener {

    /**
     * Volatile because the Filter reads allItems in performFiltering on its worker thread, while
     * submitList replaces it from the caller's thread.
     */
    @Volatile
    private var allItems = listOf<KidsApplicationWithUsageTime>()
    /**
     * The rows the RecyclerView currently shows. They are changed only inside the main-thread
     * blocks, so getItemCount and the binds stay in step with dispatched diffs.
     */
    private val visibleItems = mutableListOf<KidsApplicationWithUsageTime>()
    private var packageNames = emptySet<String>()
    private var showWifiIcons = true
    // Only the latest diff is applied; each is computed against the rows shown when it started.
    private var diffGeneration = 0

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null query returns results with null values, so publishResults returns early and
            // the list is left unchanged. An empty query shows every item.
            if (constraint == null) return FilterResults()
            val filtered = mutableListOf<KidsApplicationWithUsageTime>()
            if (constraint.isNotEmpty()) {
                for (item in allItems) {
                    // Case-insensitive substring match, so "cal" matches "Calculator". Items with
                    // a null kidsApplication or displayLabel never match.
                    if (item.kidsApplication?.displayLabel?.contains(constraint, ignoreCase = true) == true) {
                        filtered.add(item)
                    }
                }
            } else {
                filtered.addAll(allItems)
            }
            return FilterResults().apply { values = filtered }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Results that are missing or not a list are dropped without changing the rows.
            val newItems = results?.values as? List<KidsApplicationWithUsageTime> ?: return
            val oldSnapshot = visibleItems.toList()
            // If two queries are typed quickly they get generations 3 and 4. When diff 3 finishes,
            // diffGeneration is already 4, so it is discarded.
            val generation = ++diffGeneration
            // Diff is computed off the main thread, the list swap happens on the main thread
            CoroutineScope(Dispatchers.Default).launch {
                val diffResult = DiffUtil.calculateDiff(AppListDiffCallback(oldSnapshot, newItems))
                withContext(Dispatchers.Main) {
                    if (generation != diffGeneration) return@withContext
                    visibleItems.clear()
                    visibleItems.addAll(newItems)
                    diffResult.dispatchUpdatesTo(this@ManageAppsOnboardingAdapter)
                }
            }
        }
    }

    fun setPackageNames(packageNames: Set<String>) {
        this.packageNames = packageNames
    }

    fun submitList(newItems: List<KidsApplicationWithUsageTime>, showWifi: Boolean) {
        // Takes effect at once, so rows bound before the diff lands already use the new flag.
        showWifiIcons = showWifi
        allItems = newItems.toList()
        // The shown rows are copied, and allItems is only ever replaced, never changed, so the
        // background diff is unaffected by later calls that replace allItems or clear visibleItems.
        val snapshot = visibleItems.toList()
        val target = allItems
        val generation = ++diffGeneration
        CoroutineScope(Dispatchers.Default).launch {
            val diffResult = DiffUtil.calculateDiff(AppListDiffCallback(snapshot, target))
            withContext(Dispatchers.Main) {
                if (generation != diffGeneration) return@withContext
                visibleItems.clear()
                visibleItems.addAll(target)
                diffResult.dispatchUpdatesTo(this@ManageAppsOnboardingAdapter)
            }
        }
    }

    fun notifyPackageChanged(packageName: String) {
        // Only the first visible row with that package is refreshed. Nothing happens if the app is
        // filtered out or not yet shown.
        val index = visibleItems.indexOfFirst { it.kidsApplication?.packageName == packageName }
        if (index >= 0) notifyItemChanged(index)
    }

    override fun getItemCount(): Int = visibleItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = OnboardingAppItemBinding.inflate(inflater, parent, false)
        // The lambda reads the packageNames field each time it runs, so a set replaced later is
        // seen on the next bind.
        return AppViewHolder(binding, onClickListener, onWifiClick) { pkg -> packageNames.contains(pkg) }
    }

    override fun onBindViewHolder(holder: AppViewHolder, pos: Int) {
        holder.bind(visibleItems[pos], showWifiIcons)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Both submit and every text change re-run the filter. Returning true marks the event as
        // handled.
        filter.filter(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        filter.filter(newText)
        return true
    }
}
