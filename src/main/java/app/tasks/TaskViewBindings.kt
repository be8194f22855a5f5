/*
 * Extension functions bind task and user data to Android views: visibility, user name and avatar,
 * reward texts, task icon and checked state. setTaskDescription formats the reward by its kind and
 * hides the view when nothing results, while setSecondaryText shows the raw description only for
 * non-timed kinds. A null user gives empty title text and a cleared avatar.
 */
package app.tasks

import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalnolor.zentaza.R
import app.tasks2.ZentaZaUser
import app.tasks2.RewardKind
import app.tasks2.TaskRewards
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnolor.integrations.AppLockIntegration
import com.dalnolor.integrations.IntegrationsHolder
import com.dalnolor.zentaza.tasks.data.TaskType

/**
 * GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
 */
fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun TextView.setTitleText(kidUser: ZentaZaUser?) {
    text = kidUser?.name ?: ""
}

/**
 * Composes the reward description string.
 *
 * Priority: timer reward with description -> timerRewardFormat, category reward with description ->
 * categoryRewardFormat, app reward with description -> appRewardFormat, otherwise the rewardTitle.
 */
fun TextView.setTaskDescription(taskRewards: TaskRewards?) {
    // Every formatted branch needs this to be non-blank, so a reward of any kind without a
    // description falls through to the title.
    val description = taskRewards?.getRewardDescription()
    val text =
        when {
            taskRewards?.getRewardType() == RewardKind.TimerKind &&
                !description.isNullOrBlank() -> {
                context.getString(R.string.tasks_timer_reward_format, description)
            }

            taskRewards?.getRewardType() == RewardKind.TimerCategoryKind &&
                !description.isNullOrBlank() -> {
                // For category rewards, the reward holds the category id that is matched
                // against the integration's categories.
                val categoryId = taskRewards?.getRewardCategoryId()
                // Categories are matched by comparing each id's string form with the stored id; a
                // null id, no match or a null name gives the default category name.
                val categoryName =
                    categoryId?.let { id ->
                        com.dalnolor.zentaza.KidsLauncher.getInstance()
                            .getCategories()
                            .firstOrNull { it.id.toString() == id }
                            ?.name
                    } ?: context.getString(R.string.tasks_default_category_name)
                context.getString(R.string.tasks_category_reward_format, description, categoryName)
            }

            taskRewards?.getRewardType() == RewardKind.TimerAppKind &&
                !description.isNullOrBlank() -> {
                // Falls back to the package name when the app label cannot be resolved
                val appName =
                    taskRewards?.getRewardAppPackage()?.let { packageName ->
                        (try {
                            // The fallback runs from the app label, to the package name when
                            // NameNotFoundException is thrown, to the default app name when the
                            // reward has no package.
                            val pm = context.packageManager
                            val info = pm.getApplicationInfo(packageName, 0)
                            pm.getApplicationLabel(info).toString()
                        } catch (e: PackageManager.NameNotFoundException) {
                            null
                        }) ?: packageName
                    } ?: context.getString(R.string.tasks_default_app_name)
                context.getString(R.string.tasks_app_reward_format, description, appName)
            }

            else -> taskRewards?.getRewardTitle()
        }
    // The else branch yields null for a null reward or title; that becomes empty text, and the
    // view is hidden.
    this.text = text ?: ""
    visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
}

fun TextView.setSecondaryText(taskRewards: TaskRewards?) {
    val rewardType = taskRewards?.getRewardType()
    val description = taskRewards?.getRewardDescription()
    // A null reward gives a null kind, so the blank-description check then hides the view.
    if (rewardType?.isTimed == true || description.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        text = description
        visibility = View.VISIBLE
    }
}

fun ImageView.setTaskIcon(taskType: String?) {
    setImageDrawable(ContextCompat.getDrawable(context, TaskType.getIconResForKey(taskType)))
}

fun ImageView.loadImage(kidUser: ZentaZaUser?) {
    // Without a user or URL, resource 0 clears the image so a reused view keeps no previous
    // avatar; the placeholder covers loading and errors.
    kidUser?.image?.let { url ->
        Glide.with(context)
            .load(url)
            .apply(RequestOptions.circleCropTransform())
            .apply(RequestOptions().placeholder(R.drawable.login_user_placeholder).error(R.drawable.login_user_placeholder))
            .into(this)
    } ?: setImageResource(0)
}

fun ImageView.setCheckedStyle(isChecked: Boolean) {
    // Both branches set background and image, so repeated toggling leaves no stale drawable.
    if (isChecked) {
        background = ContextCompat.getDrawable(context, R.drawable.tasks_checked_background)
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_check_white_36dp))
    } else {
        background = ContextCompat.getDrawable(context, R.drawable.tasks_unchecked_background)
        setImageDrawable(null)
    }
}
