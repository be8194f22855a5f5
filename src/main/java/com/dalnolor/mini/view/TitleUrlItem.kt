/*
 * Draws one clickable list row that shows a site's favicon beside its title and URL. The whole
 * padded row, including its white background in the given shape, reacts to taps with a bounded
 * ripple and calls onClick. The favicon URI comes from favIconProvider and is loaded by Glide at
 * 32 by 32 dp. The same placeholder drawable is shown while the image loads and when it fails. The
 * title and URL each stay on a single line and end in an ellipsis when they are too long.
 */
package com.dalnolor.mini.view

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.dalnolor.mini.R

/**
 * The opt-in is required because GlideImage and placeholder belong to Glide's experimental Compose
 * API.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun TitleUrlItem(
    title: String,
    url: String,
    onClick: () -> Unit,
    favIconProvider: (Context, String) -> Uri,
    shape: Shape = ItemDefaults.shape()
) {
    // Remembered so the same interaction source, and any ripple in progress, survives
    // recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Padding comes after clickable and background, so the 16 dp inset is part of both the tap
    // target and the coloured area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true),
                onClick = { onClick() }
            )
            .background(Color.White, shape)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Called again on every recomposition with the current context and url; its result is not
        // cached here.
        val iconUri = favIconProvider(LocalContext.current, url)
        // contentDescription is null, so accessibility services treat the icon as decorative.
        GlideImage(
            model = iconUri,
            contentDescription = null,
            modifier = Modifier.width(32.dp).height(32.dp),
            loading = placeholder(R.drawable.ic_favicon_placeholder),
            failure = placeholder(R.drawable.ic_favicon_placeholder)
        )
        Spacer(Modifier.width(8.dp))
        // The Column takes the width left after the padding, icon and spacer. For example, a 360
        // dp row leaves 360 − 32 − 32 − 8 = 288 dp for the texts.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = url,
                modifier = Modifier
                    .fillMaxWidth(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }

    }
}
