package com.dalnolor.zentaza.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.agesignal.AgeSignalsManager;
import com.dalnolor.zentaza.agesignal.AgeSignalsState;
import com.dalnolor.zentaza.agesignal.AgeSignalsWorker;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.KidsApplication;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First-run set-up as LaunchActivity starts it: its first step, the payment step, the age check. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void freshViewModelFactory() {
        testutil.ViewModelFactories.reset();
    }

    private OnboardingActivity start() {
        return Robolectric.buildActivity(OnboardingActivity.class, new Intent(app, OnboardingActivity.class)).setup().get();
    }

    /** The set-up's NavController, moved straight to this step. */
    private static NavController showStep(OnboardingActivity onboarding, int step) {
        NavController nav = Navigation.findNavController(onboarding, R.id.nav_host_fragment);
        nav.navigate(step);
        shadowOf(Looper.getMainLooper()).idle();
        return nav;
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    @Test
    public void startsAtWelcomeAndGetStartedMovesToTheNextStep() {
        OnboardingActivity onboarding = start();
        NavController nav = Navigation.findNavController(onboarding, R.id.nav_host_fragment);
        assertEquals(R.id.onboarding_welcome, nav.getCurrentDestination().getId());

        onboarding.findViewById(R.id.get_started).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new device has not been set up yet, so the device set-up step comes next.
        assertTrue(Utility.isDeviceSetupPending(app));
        assertEquals(R.id.deviceSetupFragment, nav.getCurrentDestination().getId());
    }

    /** An app on the device with one launcher activity, as the system lists it. */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, main.name), launcher);
    }

    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name.getText().toString().startsWith(label)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    private boolean approved(String pkg) {
        for (KidsApplication a : ((KidsLauncher) app).getRepository().queryAppsForUser(Utility.getLastUserId(app))) {
            if (a.getPackageName().equals(pkg)) return a.isSelected();
        }
        return false;
    }

    /** The app step with Paint, Chess and Mail on the device, once its list shows them. */
    private OnboardingActivity appStep() throws InterruptedException {
        install("com.example.paint", "Paint");
        install("com.example.chess", "Chess");
        install("com.example.mail", "Mail");
        OnboardingActivity onboarding = start();
        onboarding.findViewById(R.id.get_started).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        onboarding.findViewById(R.id.managed_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ((RecyclerView) onboarding.findViewById(R.id.apps_recyclerview)).getChildCount() == 3);
        return onboarding;
    }

    @Test
    public void appStepListsTheDeviceAppsAndTickingTwoApprovesThem() throws Exception {
        OnboardingActivity onboarding = appStep();
        RecyclerView list = onboarding.findViewById(R.id.apps_recyclerview);
        TextView count = onboarding.findViewById(R.id.selectionCount);
        assertEquals("0/3", count.getText().toString());

        row(list, "Chess").performClick();
        row(list, "Paint").performClick();
        assertEquals("2/3", count.getText().toString());
        await(() -> approved("com.example.chess") && approved("com.example.paint"));
        assertTrue(approved("com.example.chess") && approved("com.example.paint"));
        assertFalse(approved("com.example.mail"));
    }

    @Test
    public void appStepShowsTheRowsOfTheLastOfTwoQuickSearches() throws Exception {
        OnboardingActivity onboarding = appStep();
        RecyclerView list = onboarding.findViewById(R.id.apps_recyclerview);
        android.widget.SearchView search = onboarding.findViewById(R.id.searchView2);
        search.setQuery("ai", true); // Paint and Mail
        Thread.sleep(300); // each search's rows are found off the main thread
        search.setQuery("Chess", true);
        Thread.sleep(300);
        await(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString().startsWith("Chess"));
        assertEquals(1, list.getChildCount());
        row(list, "Chess");
    }

    @Test
    public void skippingTheAccountStepGoesOnOnlyWithContinueWithoutAccount() {
        OnboardingActivity onboarding = start();
        NavController nav = showStep(onboarding, R.id.pitchAccountCreationFragment);

        onboarding.findViewById(R.id.skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheetButton(onboarding, R.string.account_link_skipped_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.pitchAccountCreationFragment, nav.getCurrentDestination().getId());

        onboarding.findViewById(R.id.skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheetButton(onboarding, R.string.account_link_skipped_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the set-up goes on without an account", R.id.setupCompleteFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void pinStepWithoutAnEmailWarnsOnceThatThePinCannotBeRecovered() {
        OnboardingActivity onboarding = start();
        NavController nav = showStep(onboarding, R.id.createPinFragment);

        ((TextView) onboarding.findViewById(R.id.pin)).setText("1234");
        onboarding.findViewById(R.id.launch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the warning stops the first tap", R.id.createPinFragment, nav.getCurrentDestination().getId());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        onboarding.findViewById(R.id.launch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the next tap goes on", nav.getCurrentDestination().getId() != R.id.createPinFragment);
    }

    @Test
    public void permissionStepShowsItsCountAgainWhenReturnedTo() {
        OnboardingActivity onboarding = start();
        NavController nav = showStep(onboarding, R.id.permissionsFragment_b);
        String count = ((TextView) onboarding.findViewById(R.id.permission_count)).getText().toString();
        assertFalse(count.isEmpty());

        nav.navigate(R.id.action_permissionsFragment_to_manageAppsFragment); // as its button does once all is given
        shadowOf(Looper.getMainLooper()).idle();
        nav.popBackStack(); // back from the next step: the step's view is made anew
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, ((TextView) onboarding.findViewById(R.id.permission_count)).getText().toString());
    }

    /** The skip sheet's button that shows this label. */
    private static Button sheetButton(OnboardingActivity onboarding, int label) {
        DialogFragment sheet = (DialogFragment) onboarding.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().findFragmentByTag("ALS");
        for (int id : new int[] {R.id.submit, R.id.submit_2}) {
            Button b = sheet.getDialog().findViewById(id);
            if (b.getText().toString().equals(onboarding.getString(label))) return b;
        }
        throw new AssertionError("no button " + onboarding.getString(label));
    }

    @Test
    public void paymentStepShowsThePurchaseScreenToAnUnpaidUserThenGoesOn() {
        Utility.setOnboardingV3EnabledIfUnset(app, false);
        OnboardingActivity onboarding = start();
        OnboardingActivity.Companion.setFlowActive(true);
        AtomicBoolean next = new AtomicBoolean();
        onboarding.ensurePaymentThen(() -> { next.set(true); return kotlin.Unit.INSTANCE; });

        Intent purchase = shadowOf(onboarding).getNextStartedActivityForResult().intent;
        assertEquals(InAppStartUpActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getBooleanExtra("IS_ONBOARDING_FLOW", false));
        assertFalse(next.get());
        shadowOf(onboarding).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        assertTrue("the flow goes on after the purchase screen", next.get());
        OnboardingActivity.Companion.setFlowActive(false);
    }

    @Test
    public void timeLimitStepGoesOnToTheNextStepAfterTheTrialEvenWithoutAnAccount() throws Exception {
        OnboardingActivity onboarding = start();
        OnboardingActivity.Companion.setFlowActive(true);
        NavController nav = showStep(onboarding, R.id.onboarding_time_limit);

        onboarding.findViewById(R.id.launch).performClick();
        await(() -> onboarding.isFinishing() || nav.getCurrentDestination().getId() != R.id.onboarding_time_limit);
        assertFalse("the set-up goes on to its next step", onboarding.isFinishing());
        assertTrue(String.valueOf(nav.getCurrentDestination().getLabel()), nav.getCurrentDestination().getId() != R.id.onboarding_time_limit);
        OnboardingActivity.Companion.setFlowActive(false);
    }

    @Test
    public void trialStepOfTheV3FlowGoesOnWithoutATrialWhenTheLicenceServerRefuses() throws Exception {
        licenseserver.RefusingLicenseServer server = new licenseserver.RefusingLicenseServer();
        System.setProperty("license.server.url", server.baseUrl());
        Utility.setUserId(app, "parent@example.com"); // the account step comes before the trial
        OnboardingActivity onboarding = start();
        shadowOf(app).clearNextStartedActivities();
        OnboardingActivity.Companion.setFlowActive(true);
        AtomicBoolean next = new AtomicBoolean();
        onboarding.ensurePaymentThen(() -> { next.set(true); return kotlin.Unit.INSTANCE; });
        await(next::get);

        assertTrue(next.get());
        assertEquals("no purchase screen in the V3 flow", null, shadowOf(app).getNextStartedActivity());
        assertFalse(Utility.isTrialActive(app));
        OnboardingActivity.Companion.setFlowActive(false);
        System.clearProperty("license.server.url");
        server.close();
    }

    @Test
    public void ageCheckStoresNoSignalWhenNotRequiredAndFailsWhenTheStoreCannotAnswer() throws Exception {
        testutil.RemoteConfigFlags.awaitStartFetch(app); // its flag would replace the one set below
        testutil.WorkManagers.initialize(app, Executors.newSingleThreadExecutor());
        AgeSignalsManager manager = new AgeSignalsManager(app);
        manager.scheduleCheck();
        await(() -> finished(WorkInfo.State.SUCCEEDED));
        assertTrue(finished(WorkInfo.State.SUCCEEDED));
        assertEquals(0, Utility.getAgeSignalStatus(app));

        Utility.setAgeSignalRequired(app, true);
        Utility.setAgeSignalStatus(app, 5);
        manager.scheduleCheck();
        await(() -> finished(WorkInfo.State.FAILED));
        assertTrue(finished(WorkInfo.State.FAILED));
        assertTrue(manager.getState().getValue() instanceof AgeSignalsState.Error);
        assertEquals(5, Utility.getAgeSignalStatus(app));
    }

    private boolean finished(WorkInfo.State state) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("age_signals_check").get();
            return !infos.isEmpty() && infos.get(0).getState() == state;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
