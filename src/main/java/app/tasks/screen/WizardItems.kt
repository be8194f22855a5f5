/*
 * Lists the five wizard steps, each a string and a drawable resource; list order is the order
 * WizardAdapter shows them.
 */
package app.tasks.screen

import com.dalnolor.zentaza.R

object WizardItems {
    val wizardItems = listOf(
        WizardItem(R.string.tasks_wizard_step_one, R.drawable.tasks_wizard_one),
        WizardItem(R.string.tasks_wizard_step_two, R.drawable.tasks_wizard_two),
        WizardItem(R.string.tasks_wizard_step_three, R.drawable.tasks_wizard_three),
        WizardItem(R.string.tasks_wizard_step_four, R.drawable.tasks_wizard_four),
        WizardItem(R.string.tasks_wizard_step_five, R.drawable.tasks_wizard_five))
}
