/*
 * Displays one story scene as a pager page. bind stores the scene, shows its current text line in
 * a fading TextSwitcher and loads the scene image. The palette extracted from that image then
 * colors the backgrounds, the text and a gradient fade, and is reported back through a callback.
 * stepText moves the line forward or back using the scene and index that bind stored, so bind must
 * run first.
 */
package com.zentaza.stories.story

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.zentaza.stories.R
import app.media.ImageColor
import app.media.loadColors

internal class StorySceneVH(private val container: View): RecyclerView.ViewHolder(container) {
    private val textSwitcher by lazy { container.findViewById<TextSwitcher>(R.id.switcher) }
    private val storyImage by lazy { container.findViewById<ImageView>(R.id.image_view) }
    private val contentRoot by lazy { container.findViewById<View>(R.id.root) }
    private val imageFade by lazy { container.findViewById<View>(R.id.image_fade_view) }
    private val background by lazy { container.findViewById<View>(R.id.background_view) }
    /**
     * Index into scene.text of the line now shown; bind sets it and stepText moves it.
     */
    private var currentIndex = 0
    private var scene: Scene? = null
    private var palette: ImageColor? = null

    private val inAnimation by lazy {
        AnimationUtils.loadAnimation(container.context, android.R.anim.fade_in)
    }

    private val outAnimation by lazy {
        AnimationUtils.loadAnimation(container.context, android.R.anim.fade_out)
    }

    fun bind(scene: Scene, insets: Insets?, textIndex: Int, onImageColorsReady: (ImageColor) -> Unit) {
        this.scene = scene

        textSwitcher.inAnimation = inAnimation
        textSwitcher.outAnimation = outAnimation

        insets?.let {
            contentRoot.setPadding(it.left, it.top, it.right, it.bottom)
        }

        // setFactory adds two new child views, and a ViewSwitcher rejects more than two children,
        // so a rebound holder must drop the old ones first.
        textSwitcher.removeAllViews()

        textSwitcher.setFactory {
            val view = LayoutInflater.from(container.context).inflate(R.layout.story_scene_text, null, false) as TextView
            view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            palette?.let {
                view.setTextColor(it.textColor)
            }
            view
        }

        // Shows the line without animating; textIndex must lie within scene.text or the lookup
        // throws.
        textSwitcher.setCurrentText(scene.text[textIndex])

        currentIndex = textIndex

        storyImage.loadColors(scene.image.src, false) {
            storyImage.setBackgroundColor(it.vibrantColor)
            container.setBackgroundColor(it.vibrantColor)
            background.setBackgroundColor(it.vibrantColor)
            // Both switcher children are recolored so the line shown after the next switch also
            // uses the palette's text color.
            textSwitcher.children.map { it as TextView }.forEach { view ->
                view.setTextColor(it.textColor)
            }
            // The gradient spans the fade view's current height, which is 0 if the view has not
            // been laid out yet.
            imageFade.background = createGradientBackground(it.vibrantColor, imageFade.height.toFloat())
            onImageColorsReady(it)
        }
    }

    // Returns the new text index, -1 when there is no further text in that direction, or 0 before a scene is bound.
    fun stepText(step: Int): Int {
        val scene = this.scene ?: return 0

        // Only the sign of step counts: at index 1 of five lines, step 3 still moves to index 2,
        // and step 0 falls through to -1.
        if (step > 0) {
            if (currentIndex + 1 < scene.text.size) {
                textSwitcher.setText(scene.text[++currentIndex])
                return currentIndex
            }
        } else if (step < 0) {
            if (currentIndex - 1 >= 0) {
                textSwitcher.setText(scene.text[--currentIndex])
                return currentIndex
            }
        }

        return -1
    }
}
