/*
 * Binds task, user and reward data into Android views through extension functions that set
 * drawables, text and visibility directly. setDescription chooses among four text formats by
 * reward type and hides the view when the chosen text is blank. bindOptionalText and setVisible
 * hide views with View.GONE, which also removes them from layout.
 */
package dalnolor.tasks

import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.data.ZentaZaUser
import app.data.NotificationType
import app.data.TaskRewards
import app.tasks.DrawableIds
import app.tasks.StringIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnolor.integrations.IntegrationsHolder
import com.dalnolor.integrations.KpIntegration
import com.dalnolor.zentaza.tasks.data.TaskType

/**
 * When enabled, both the enabled background and the enabled icon are shown; when disabled, the
 * background is swapped and the foreground drawable is cleared.
 */
fun ImageView.setIconState(enabled: Boolean) {
    if (enabled) {
        background = ContextCompat.getDrawable(context, DrawableIds.ENABLED_BACKGROUND)
        setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ENABLED_ICON))
    } else {
        background = ContextCompat.getDrawable(context, DrawableIds.DISABLED_BACKGROUND)
        setImageDrawable(null)
    }
}

/**
 * A null user and a user with no image both end in setImageResource(0), which leaves no drawable;
 * otherwise Glide loads the image, with DrawableIds.PLACEHOLDER passed to both Y and l.
 */
fun ImageView.loadImage(user: ZentaZaUser?) {
    val image = user?.image
    if (image == null) {
        setImageResource(0)
    } else {
        Glide.with(context)
            .load(image)
            .apply(RequestOptions.o0())
            .apply(
                RequestOptions()
                    .Y(DrawableIds.PLACEHOLDER)
                    .l(DrawableIds.PLACEHOLDER)
            )
            .into(this)
    }
}

fun TextView.setTextValue(user: ZentaZaUser?) {
    text = user?.name.orEmpty()
}

fun TextView.setDescription(rewards: TaskRewards?) {
    val description = rewards?.rewardDescription
    val textValue = when {
        // Branches are tried in order, and each timer type needs a non-blank description, so a
        // TimerNotification with a blank description falls through to rewardName.
        rewards?.rewardType == NotificationType.TimerNotification &&
                !description.isNullOrBlank() ->
            context.getString(StringIds.TIMER_NOTIFICATION_TEXT, description)

        rewards?.rewardType == NotificationType.TimerCategoryNotification &&
                !description.isNullOrBlank() -> {
            // rewardColor is read as the category id and matched against the first element of each
            // KP category pair; a null id or no match gives DEFAULT_CATEGORY.
            val categoryId = rewards.rewardColor
            val categoryName = categoryId?.let { id ->
                (IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP) as KpIntegration)
                    .getCategories(context)
                    .firstOrNull { it.first == id }
                    ?.second
            } ?: context.getString(StringIds.DEFAULT_CATEGORY)
            context.getString(
                StringIds.CATEGORY_NOTIFICATION_TEXT,
                description,
                categoryName
            )
        }

        rewards?.rewardType == NotificationType.TimerAppNotification &&
                !description.isNullOrBlank() -> {
            // rewardIcon is read as a package name; when it is null, DEFAULT_APP is used instead.
            val packageName = rewards.rewardIcon
            // Falls back to the package name when its app label can't be resolved
            val appName = packageName?.let {
                try {
                    val pm = context.packageManager
                    pm.getApplicationLabel(pm.getApplicationInfo(it, 0)).toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
            } ?: packageName ?: context.getString(StringIds.DEFAULT_APP)
            context.getString(
                StringIds.APP_NOTIFICATION_TEXT,
                description,
                appName
            )
        }

        else -> rewards?.rewardName.orEmpty()
    }

    text = textValue
    // A null rewards object gives an empty string here, so the view is hidden.
    visibility = if (textValue.isBlank()) View.GONE else View.VISIBLE
}

fun TextView.bindOptionalText(rewards: TaskRewards?) {
    val rewardType = rewards?.rewardType
    val optionalText = rewards?.rewardDescription

    // Ongoing reward types hide the view even when a description exists.
    if (rewardType?.isOngoing() == true || optionalText.isNullOrBlank()) {
        visibility = View.GONE
        return
    }

    text = optionalText
    visibility = View.VISIBLE
}

fun ImageView.setTaskIcon(taskType: String?) {
    setImageDrawable(ContextCompat.getDrawable(context, TaskType.iconFor(taskType)))
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
