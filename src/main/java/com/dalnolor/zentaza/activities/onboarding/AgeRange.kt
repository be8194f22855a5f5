/*
 * Age brackets offered at onboarding; value is stored through Utility.setDeviceUserAgeRange, and
 * Undisclosed (-1) marks a skipped choice.
 */
package com.dalnolor.zentaza.activities.onboarding

import com.dalnolor.zentaza.R

enum class AgeRange(val value: Int, val title: Int) {
    ZeroToThree(1, R.string.age_range_zero_to_three),
    FourToEight(2, R.string.age_range_four_to_eight),
    NineToTwelve(3, R.string.age_range_nine_to_twelve),
    ThirteenOrOlder(4, R.string.age_range_thirteen_or_older),
    Undisclosed(-1, R.string.age_range_skip),
}
