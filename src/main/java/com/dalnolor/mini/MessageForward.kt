package com.dalnolor.mini

import android.os.Message

internal class MessageForward(private val fragment: MiniBrowserWebViewFragment) : suspend (Message) -> Unit {
    override suspend fun invoke(message: Message) {
        // Each message builds a new fragment via newInstance and places it in fragment_container.
        fragment.parentFragmentManager.beginTransaction().add(R.id.fragment_container, MiniBrowserWebViewFragment.newInstance(message)).addToBackStack(null).commit()
    }
}
