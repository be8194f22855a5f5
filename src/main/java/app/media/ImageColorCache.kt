package app.media

    /**
     * Extracted colors of images, keyed by image URL.
     */
    val colorCache: MutableMap<String, ImageColor> = mutableMapOf()
