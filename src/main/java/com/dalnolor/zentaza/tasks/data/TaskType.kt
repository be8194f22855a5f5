package com.dalnolor.zentaza.tasks.data

import com.dalnolor.zentaza.R

/**
 * Enum representing all possible task types.
 * Each task type has a unique key and an associated drawable resource ID for its icon.
 *
 * @property key A unique string identifier for the task type.
 * @property iconRes The drawable resource ID associated with the icon for this task type.
 */
enum class TaskType(
    val key: String,
    val iconRes: Int,
) {
    // Personal Care
    BrushTeeth("brush-teeth", R.drawable.task_brush_teeth),
    WashHands("wash-hands", R.drawable.task_wash_hands),

    // Bedroom & Room
    MakeBed("make-bed", R.drawable.task_make_bed),
    PutAwayToys("put-away-toys", R.drawable.task_put_away_toys),
    CleanRoom("clean-room", R.drawable.task_clean_room),
    TidyDesk("tidy-desk", R.drawable.task_tidy_desk),

    // Pets & Plants
    FeedPet("feed-pet", R.drawable.task_feed_pet),
    WaterPlants("water-plants", R.drawable.task_water_plants),

    // Kitchen & Dining
    SetTable("set-table", R.drawable.task_set_table),
    Groceries("groceries", R.drawable.task_groceries),

    // Study
    Homework("homework", R.drawable.task_homework),
    ReadBook("read-book", R.drawable.task_read_book),
    SchoolBag("school-bag", R.drawable.task_school_bag),

    // Chores
    FoldLaundry("fold-laundry", R.drawable.task_fold_laundry),
    WashDishes("wash-dishes", R.drawable.task_wash_dishes),
    Vacuum("vacuum", R.drawable.task_vacuum),
    TakeOutTrash("take-out-trash", R.drawable.task_take_out_trash),

    // Exercise
    WalkDog("walk-dog", R.drawable.task_walk_dog),
    /**
     * Append new types just above this line so existing ordinals keep their meaning.
     */
    ;

    companion object {
        /** Icon resource used when no specific task type icon is found. */
        val DEFAULT_ICON_RES = R.drawable.task_generic

        /**
         * Retrieves the TaskType corresponding to the given ordinal value.
         *
         * @param ordinal The ordinal value of the desired TaskType.
         * @return The TaskType corresponding to the given ordinal value, or null if the ordinal is out of range.
         */
        fun getByOrdinal(ordinal: Int): TaskType? {
            // Ordinals follow declaration order, so reordering entries changes what a stored
            // number resolves to; negative or too-large values give null.
            return values().getOrNull(ordinal)
        }

        /**
         * Retrieves the drawable resource ID for the icon associated with the given task type key.
         *
         * @param key The unique string identifier for the task type.
         * @return The drawable resource ID for the icon associated with the specified task type key,
         * or [DEFAULT_ICON_RES] if no task type has that key.
         */
        fun getIconResForKey(key: String?): Int {
            // Keys match exactly; a null, unknown or differently cased key falls back to the
            // generic icon.
            return values().firstOrNull { it.key == key }?.iconRes ?: DEFAULT_ICON_RES
        }
    }
}
