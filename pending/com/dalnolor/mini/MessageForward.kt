package com.dalnolor.mini

import android.os.Message
import resources.Ids

internal class MessageForward(private val fragment: MiniBrowserWebViewFragment) : suspend (Message) -> Unit {
    override suspend fun invoke(message: Message) {
        // Each message builds a new fragment via fromMessage and places it in fragmentContainer.
        fragment.h0().o().b(Ids.fragmentContainer, MiniBrowserWebViewFragment.fromMessage(message)).h(null).i()
    }
}
