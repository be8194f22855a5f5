package app.tasks.screen

/** One page of the tasks wizard: its text and its picture. */
data class WizardItem(val textRes: Int, val imageRes: Int)
