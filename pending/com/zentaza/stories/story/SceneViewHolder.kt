/*
 * Shows one story scene as an image under a block of text that cross-fades as it steps through the
 * scene's text lines one at a time. bind must run before moveScene has anything to step through.
 * bind resets the text views, shows the starting line without animation and starts loading the
 * image. When the image's colors arrive, they tint the backgrounds, the text and a radial
 * gradient, and then the caller's callback runs.
 */
package com.zentaza.stories.story

import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.media.ImageColor
import media.loadColors
import res.R

class SceneViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val textSwitcher by lazy { rootView.findViewById<TextSwitcher>(R.id.textSwitcher) }
    private val imageView by lazy { rootView.findViewById<ImageView>(R.id.imageView) }
    private val overlayView by lazy { rootView.findViewById<View>(R.id.overlayView) }
    private val gradientView by lazy { rootView.findViewById<View>(R.id.gradientView) }
    private val backgroundView by lazy { rootView.findViewById<View>(R.id.backgroundView) }
    private val fadeInAnimation by lazy { AnimationUtils.loadAnimation(rootView.context, android.R.anim.fade_in) }
    private val fadeOutAnimation by lazy { AnimationUtils.loadAnimation(rootView.context, android.R.anim.fade_out) }

    private var sceneIndex = 0
    private var scene: Scene? = null
    private var imageColors: ImageColor? = null

    // Returns the new text index, -1 if it cannot move further, or 0 when nothing is bound.
    fun moveScene(moveForward: Int): Int {
        val scene = scene ?: return 0
        // Moves only within the bounds of scene.text and leaves sceneIndex unchanged otherwise.
        // For example, with 3 lines at index 2, a forward move returns -1. A moveForward of 0 also
        // returns -1.
        if(moveForward > 0 && sceneIndex + 1 < scene.text.size) {
            textSwitcher.setText(scene.text[++this.sceneIndex])
        } else if(moveForward < 0 && sceneIndex - 1 >= 0) {
            textSwitcher.setText(scene.text[--this.sceneIndex])
        } else {
            return -1
        }
        return sceneIndex
    }

    fun bind(scene: Scene, insets: Insets?, sceneIndex: Int, onImageColorsReady: (ImageColor) -> Unit) {
        this.scene = scene
        textSwitcher.inAnimation = fadeInAnimation
        textSwitcher.outAnimation = fadeOutAnimation
        insets?.let {
            overlayView.setPadding(it.left, it.top, it.right, it.bottom)
        }
        // Clearing first matters when a holder is rebound. setFactory adds two new views, and a
        // ViewSwitcher will not accept a third child.
        textSwitcher.removeAllViews()
        textSwitcher.setFactory { createTextView() }
        // sceneIndex must be a valid index into scene.text, so a scene with no text lines fails
        // here.
        textSwitcher.setCurrentText(scene.text[sceneIndex])
        this.sceneIndex = sceneIndex
        imageView.loadColors(scene.image.src, placeholder = null) { colors ->
            applyColors(colors) { onImageColorsReady(colors) }
        }
    }

    private fun asTextView(v: View): TextView {
        return v as TextView
    }

    private fun createTextView(): TextView {
        val textView = LayoutInflater.from(rootView.context).inflate(R.layout.scene_text, null, false) as TextView
        textView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        imageColors?.let { textView.setTextColor(it.textColor) }
        return textView
    }

    private fun applyColors(colors: ImageColor, onImageColorsReady: (ImageColor) -> Unit) {
        imageView.setBackgroundColor(colors.vibrantColor)
        rootView.setBackgroundColor(colors.vibrantColor)
        backgroundView.setBackgroundColor(colors.vibrantColor)
        // Both children come from createTextView, so the cast holds. The hidden child is recolored
        // too, so the next line matches.
        for (textView in textSwitcher.children.map(this::asTextView)) {
            textView.setTextColor(colors.textColor)
        }
        // The radius follows the gradient view's height at the moment the colors arrive.
        gradientView.background =
            createGradientBackground(colors.vibrantColor, gradientView.height.toFloat())
        onImageColorsReady(colors)
    }
}
