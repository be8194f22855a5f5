package com.dalnolor.zentaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.activities.AccountSetupActivity;
import com.dalnolor.zentaza.activities.LoginActivity;
import com.dalnolor.zentaza.activities.SettingsActivity;
import com.dalnolor.zentaza.activities.WhiteListActivity;
import com.dalnolor.zentaza.model.User;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.base.NavigatorFragment;
import settings.ZentaZaPrefsActivity;

/** The settings hub behind the PIN, its preferences with their premium gate, and the PIN change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsHubListsItsEntriesAndAsksTheWatchdogToStop() {
        ZentaZaService.setStopping(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment content = settings.getSupportFragmentManager().findFragmentById(R.id.settings_v2_content);
        assertTrue(content instanceof NavigatorFragment);
        RecyclerView grid = content.requireView().findViewById(R.id.settings_grid);
        assertTrue(grid.getAdapter().getItemCount() > 0);
        assertTrue(ZentaZaService.isStopping());
    }

    private Preference openPreferences(SettingsActivity host) {
        ZentaZaPrefsActivity prefs = new ZentaZaPrefsActivity();
        Bundle args = new Bundle();
        args.putInt("extra_prefernce_resource", R.xml.zentaza_preferences);
        prefs.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.settings_v2_content, prefs).commitNow();
        return prefs.findPreference("permanentTimerLockStatus");
    }

    @Test
    public void premiumPreferenceIsRefusedUnpaidAndOpensThePurchaseFlow() {
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        Preference timer = openPreferences(host);

        assertFalse(timer.callChangeListener(true));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppStartUpActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("permanentTimerLockStatus", false));
    }

    @Test
    public void premiumPreferenceIsTakenOnceAPurchaseIsRecorded() {
        Utility.setPremiumVersion(app, true);
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        Preference timer = openPreferences(host);

        assertTrue(timer.callChangeListener(true));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("permanentTimerLockStatus", false));
    }

    private ChangePinActivity changePin(String pin, String repeat) {
        SecuritySettingsActivity security = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        security.findViewById(R.id.change_pin_button).performClick();
        Intent toChange = shadowOf(app).getNextStartedActivity();
        assertNotNull(toChange);
        ChangePinActivity change = Robolectric.buildActivity(ChangePinActivity.class, toChange).setup().get();
        ((EditText) change.findViewById(R.id.pin)).setText(pin);
        ((EditText) change.findViewById(R.id.repeat_pin)).setText(repeat);
        change.findViewById(R.id.setPin).performClick();
        return change;
    }

    @Test
    public void changedPinIsTheOneThePinCheckThenAccepts() {
        Utility.setPinValue(app, "1111");

        ChangePinActivity change = changePin("2468", "2468");

        assertTrue(change.isFinishing());
        assertTrue(Utility.validatePin("2468", app, false, false, false));
        assertFalse(Utility.validatePin("1111", app, false, false, false));
    }

    @Test
    public void mismatchedOrNonNumericPinLeavesTheOldPin() {
        Utility.setPinValue(app, "1111");

        assertFalse(changePin("2468", "2469").isFinishing());
        assertFalse(changePin("ab12", "ab12").isFinishing());

        assertTrue(Utility.validatePin("1111", app, false, false, false));
        assertFalse(Utility.validatePin("2468", app, false, false, false));
    }

    @Test
    public void decimalPinLeavesTheOldPin() {
        Utility.setPinValue(app, "1111");

        assertFalse(changePin("12.5", "12.5").isFinishing());
        assertTrue(Utility.validatePin("1111", app, false, false, false));
    }

    /** Opens the profile chooser as the launcher does, taps the child's profile and answers the PIN prompt. */
    private LoginActivity chooseProfile(User child, String pin) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        RecyclerView users = login.findViewById(R.id.login_recylerview);
        for (int i = 0; i < 300 && (users.getAdapter().getItemCount() == 0 || users.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            users.measure(0, 0);
            users.layout(0, 0, 1080, 1920);
            Thread.sleep(10);
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < users.getChildCount(); i++) {
            android.widget.TextView name = users.getChildAt(i).findViewById(android.R.id.text1);
            shown.append(name.getText()).append(',');
            if (child.getName().contentEquals(name.getText())) users.getChildAt(i).performClick();
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("profiles shown: " + shown + " count " + users.getAdapter().getItemCount(), prompt);
        ((EditText) prompt.findViewById(R.id.pin)).setText(pin);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void childProfileIsChosenWithItsPinAndNotWithAWrongOne() throws Exception {
        KidsLauncher launcher = (KidsLauncher) app;
        Utility.setPinValue(app, "1111");
        // As the chooser's add-user sheet saves a new profile: id -1 until inserted.
        User child = new User("Sam", "");
        child.setId(-1);
        child.setPin("5555");
        child.insert(launcher.getDatabase());

        LoginActivity refused = chooseProfile(child, "0000");
        assertFalse(refused.isFinishing());
        assertEquals(1, Utility.getPinFailedCounter(app));

        LoginActivity chosen = chooseProfile(child, "5555");
        assertTrue(chosen.isFinishing());
        assertEquals(child.getId(), launcher.getCurrentUser().getId());
        assertEquals(0, Utility.getPinFailedCounter(app));
    }

    @Test
    public void aProfileAddedAfterTheScreenTurnsIsSavedAndShownInTheGrid() throws Exception {
        // as the home menu opens the chooser to manage profiles
        org.robolectric.android.controller.ActivityController<LoginActivity> chooser = Robolectric.buildActivity(
                LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("extra_manage_users", true)).setup();
        chooser.get().findViewById(R.id.login_add_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        chooser.recreate(); // the device is turned with the add-user sheet open
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity login = chooser.get();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) login.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof LoginActivity.NewUserDialog).findFirst().orElse(null);
        ((EditText) sheet.getDialog().findViewById(R.id.login_et_username)).setText("Robin");
        sheet.getDialog().findViewById(R.id.login_btn_ok).performClick();

        RecyclerView users = login.findViewById(R.id.login_recylerview);
        boolean shown = false;
        for (int i = 0; i < 300 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Object user : ((androidx.recyclerview.widget.ListAdapter<?, ?>) users.getAdapter()).getCurrentList()) {
                shown |= "Robin".equals(((User) user).getName());
            }
        }
        assertTrue("the new profile is in the turned screen's grid", shown);
    }

    @Test
    public void changedPinOfAnAccountIsMailedThroughTheAppsServer() throws Exception {
        try (testutil.AppsServer server = new testutil.AppsServer(app)) {
            Utility.setUserEmail(app, "parent@example.com");
            Utility.setPinValue(app, "1111");

            changePin("2468", "2468");

            String request = server.received.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            assertNotNull("the PIN mail request reached the server", request);
            assertTrue(request, request.startsWith("/addPin "));
            assertTrue(request, request.contains("\"pin\":\"2468\"") && request.contains("parent@example.com"));
            for (int i = 0; i < 300 && !Utility.isPinSaved(app); i++) Thread.sleep(20);
            assertTrue("a delivered PIN is recorded as sent", Utility.isPinSaved(app));
        }
    }

    private long storedWhitelistRows(String packageName) {
        return android.database.DatabaseUtils.queryNumEntries(((KidsLauncher) app).getDatabase(),
                "WhitelistPacakges", "package_name=?", new String[] {packageName});
    }

    @Test
    public void whitelistStoresATypedPackageOnceAndRefusesTheSystemUi() throws Exception {
        WhiteListActivity whitelist = Robolectric.buildActivity(WhiteListActivity.class,
                new Intent(app, WhiteListActivity.class)).setup().get();
        android.view.View add = whitelist.findViewById(R.id.white_list_add);
        for (int i = 0; i < 600 && !add.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        EditText input = whitelist.findViewById(R.id.white_list_et_new_package);

        for (String typed : new String[] {"org.example.reader", "org.example.reader", "com.android.systemui"}) {
            input.setText(typed);
            add.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.ListView list = whitelist.findViewById(android.R.id.list);
        android.view.View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("org.example.reader", ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(1, storedWhitelistRows("org.example.reader"));
        assertTrue(ZentaZaService.whiteList.contains("org.example.reader"));
        assertEquals(0, storedWhitelistRows("com.android.systemui"));
    }

    @Test
    public void accountSetupSignsInThroughSingleSignOnAndKeepsTheAccount() {
        AccountSetupActivity setup = signInThroughAccountSetup();

        assertTrue(setup.isFinishing());
        assertTrue(Utility.isFirebaseUser(app));
        assertEquals("parent@example.com", Utility.getUserEmail(app));
    }

    @Test
    public void unlinkingTheLinkedAccountSignsOut() {
        signInThroughAccountSetup();
        AccountSetupActivity manage = Robolectric.buildActivity(AccountSetupActivity.class,
                new Intent(app, AccountSetupActivity.class)).setup().get();
        String linked = ((android.widget.TextView) manage.findViewById(R.id.tagline2)).getText().toString();
        assertTrue(linked, linked.contains("parent@example.com"));

        manage.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Utility.isFirebaseUser(app));
        AccountSetupActivity again = Robolectric.buildActivity(AccountSetupActivity.class,
                new Intent(app, AccountSetupActivity.class)).setup().get();
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(9961, shadowOf(again).getNextStartedActivityForResult().requestCode);
    }

    /** Signs the parent in as the account setup screen does: single sign-on with e-mail and password. */
    private AccountSetupActivity signInThroughAccountSetup() {
        return testutil.ParentSignIn.signUp(app, "parent@example.com");
    }

    @Test
    public void contactFormHandsTheMessageToAnEmailApp() {
        // as the settings hub's and the home menu's "Contact us" open it
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
                new Intent(app, ContactActivity.class)).setup().get();
        ((android.widget.EditText) contact.findViewById(R.id.contact_message)).setText("The timer stops early");
        contact.findViewById(R.id.contact_send).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("The timer stops early", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(contact.isFinishing());
    }
}
