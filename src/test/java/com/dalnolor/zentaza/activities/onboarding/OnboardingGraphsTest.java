package com.dalnolor.zentaza.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.Robolectric;
import com.dalnolor.zentaza.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both onboarding graphs hold every step the navigator and the step screens move to. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingGraphsTest {

    @Test
    public void bothGraphsStartAtWelcomeAndHoldEveryStepAndAction() {
        FragmentActivity context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavigatorProvider provider = new NavigatorProvider();
        provider.addNavigator(new NavGraphNavigator(provider));
        provider.addNavigator(new ActivityNavigator(context));
        provider.addNavigator(new FragmentNavigator(context, context.getSupportFragmentManager(), 0));
        int[] steps = {R.id.deviceSetupFragment, R.id.manageAppsFragmentv2, R.id.onboarding_time_limit,
                R.id.permissionsFragment_b, R.id.createPinFragment, R.id.pitchAccountCreationFragment,
                R.id.ageCheckLoadingFragment, R.id.setupCompleteFragment, R.id.remoteControlFragment};
        for (int graphId : new int[] {R.navigation.onboarding, R.navigation.onboarding_v3}) {
            NavGraph graph = new NavInflater(context, provider).inflate(graphId);
            assertEquals(R.id.onboarding_welcome, graph.getStartDestinationId());
            for (int step : steps) assertNotNull(graph.findNode(step));
            assertEquals(R.id.ageSelectionFragment, graph.findNode(R.id.onboarding_welcome)
                    .getAction(R.id.action_onboarding_welcome_to_ageSelectionFragment).getDestinationId());
            assertEquals(R.id.createPinFragment, graph.findNode(R.id.ageSelectionFragment)
                    .getAction(R.id.action_ageSelectionFragment_to_pin_fragment).getDestinationId());
            // The permissions screen moves on to app setup in the first graph, to the PIN step in V3.
            assertEquals(graphId == R.navigation.onboarding_v3 ? R.id.createPinFragment : R.id.manageAppsFragment,
                    graph.findNode(R.id.permissionsFragment_b)
                            .getAction(R.id.action_permissionsFragment_to_manageAppsFragment).getDestinationId());
        }
    }
}
