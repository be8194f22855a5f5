package wizard

import com.dalnolor.zentaza.R

/**
 * The remote-control wizard's steps in order (navigation destination ids) and the progress each
 * shows.
 */
object WizardSteps {
    fun destinations(): List<Int> = listOf(R.id.get_started, R.id.disclosure, R.id.final_step)

    fun progressByDestination(): Map<Int, Int> =
        mapOf(R.id.get_started to 1, R.id.disclosure to 2, R.id.final_step to 3)
}
