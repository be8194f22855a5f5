package app.tasks.screen

import app.resources.DrawableRes
import app.resources.StringResIds

object WizardItems {
    /**
     * The list order is the order the five steps are shown. Each text is paired with the image at
     * the same index.
     */
    val wizardItems = listOf(
        WizardItem(StringResIds.wizard_step_one, DrawableRes.wizard_image_one),
        WizardItem(StringResIds.wizard_step_two, DrawableRes.wizard_image_two),
        WizardItem(StringResIds.wizard_step_three, DrawableRes.wizard_image_three),
        WizardItem(StringResIds.wizard_step_four, DrawableRes.wizard_image_four),
        WizardItem(StringResIds.wizard_step_five, DrawableRes.wizard_image_five))
}
