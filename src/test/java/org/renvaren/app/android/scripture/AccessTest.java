/*
 * Drives the main activity's startup checks: device access modes (a restricted device list, or a
 * code required), expiry with and without exit, and the settings screen's effect on the reader.
 * Each test changes settings on `config()` before `start()`, which builds the activity and idles
 * the looper so dialogs posted at startup are showing. `alertMessage()` and `pressOk()` read and
 * dismiss the latest alert. A null pager from `Screen.pager` is the sign that the reader was never
 * built, which separates a blocked start from an open one.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.branonix.iiztox.AppApplication;
import org.branonix.iiztox.AppMainActivity;
import org.branonix.iiztox.AppSettingsActivity;
import org.branonix.iiztox.Screen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.renvaren.app.lib.common.model.DeviceMode;
import org.renvaren.app.lib.common.model.Expiration;
import org.renvaren.app.lib.scripture.config.ReaderConfig;

/**
 * Access and expiry checks at the start, and the settings screen. Each test sets the case in its
 * own application's copy of the project before the activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    /**
     * The config of the project the application holds; settings changed here before `start()` only
     * count because the activity reads this same project.
     */
    private static ReaderConfig config() {
        return ((AppApplication) RuntimeEnvironment.getApplication()).getProject().getConfig();
    }

    private static AppMainActivity start() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Startup dialogs are posted rather than shown inside `setup()`, so the looper is idled
        // before any test reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was made or the latest one is already dismissed, so a dialog closed
        // earlier reads as no message.
        return alert != null && alert.isShowing() ? Shadows.shadowOf(alert).getMessage().toString() : null;
    }

    private static void pressOk() {
        // Needs an alert to exist. Clicking the positive button runs its listener, and idling lets
        // any finish or follow-up it posts take effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DialogFragment codeDialog(AppMainActivity activity) {
        // The access-code dialog is found by its fragment tag "code"; null if the activity never
        // showed it.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("code");
    }

    @Test
    public void restrictedModeRefusesADeviceNotInTheListAndCloses() {
        // The mode is set before the activity exists, so the check runs during startup.
        config().getAppSettings().setDeviceMode(DeviceMode.RESTRICTED_DEVICES);
        AppMainActivity activity = start();
        assertEquals("Permission denied", alertMessage());
        // No pager means the reader content was never created behind the refusal.
        assertNull(Screen.pager(activity, 0));
        pressOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeModeShowsTheDeviceIdRefusesAWrongCodeAndClosesWhenCancelled() {
        // The device id is set on the telephony shadow before startup; the page shows it in groups
        // of two digits, the odd last digit alone.
        Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        config().getAppSettings().setDeviceMode(DeviceMode.CODE_REQUIRED);
        AppMainActivity activity = start();
        assertNull(Screen.pager(activity, 0));
        DialogFragment dialog = codeDialog(activity);
        WebView web = Screen.webView(dialog.getView());
        String html = Screen.html(web);
        assertTrue(html, html.contains("<span class=\"device-id\">35 69 38 03 56 43 80 9</span>"));
        assertTrue(html, html.contains("<input type=\"number\" name=\"code\""));

        // The form is submitted with a code that is too short to be any device's code.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/?code=1234");
        ShadowLooper.idleMainLooper();
        assertEquals("Code incorrect", alertMessage());
        pressOk();
        // After a wrong code the dialog stays up for another try and the activity keeps running.
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(activity.isFinishing());

        // Back on the dialog cancels it, and cancelling finishes the activity without ever
        // building the reader.
        dialog.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(Screen.pager(activity, 0));
    }

    @Test
    public void aSavedWrongCodeStillAsksAndTheCodeGeneratorIsOnlyOfferedWhereAllowed() {
        // Default mode: the menu has no code generator, and its id does nothing.
        AppMainActivity activity = start();
        // A fresh menu filled by `onCreateOptionsMenu` shows which items the current mode offers.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(ScriptureActivity.MENU_SETTINGS));
        assertNull(menu.findItem(ScriptureActivity.MENU_GENERATE_CODE));
        // Selecting the generator id directly, not through the menu, still opens no "generate"
        // fragment in the default mode.
        activity.onOptionsItemSelected(new RoboMenuItem(ScriptureActivity.MENU_GENERATE_CODE));
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("generate"));

        // Code mode, this device not in the list, a wrong code saved: the code is asked for again,
        // and the generator stays closed.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString("access-code", "1234").commit();
        // A saved code does not skip the dialog when it is wrong. This second activity runs in the
        // same application as the first.
        config().getAppSettings().setDeviceMode(DeviceMode.CODE_REQUIRED);
        activity = start();
        assertNotNull(codeDialog(activity));
        assertNull(Screen.pager(activity, 0));
        activity.onOptionsItemSelected(new RoboMenuItem(ScriptureActivity.MENU_GENERATE_CODE));
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("generate"));
    }

    @Test
    public void anExpiredAppShowsItsMessageOnceAndClosesWhereItSaysSo() {
        Expiration expiration = config().getExpiration();
        expiration.setEnabled(true);
        // A date long past, so expiry applies; with exit required, OK closes the activity.
        expiration.setDate("2000-01-01");
        expiration.setExitRequired(true);
        expiration.setMessage("This app has expired.");
        AppMainActivity activity = start();
        assertEquals("This app has expired.", alertMessage());
        pressOk();
        assertTrue(activity.isFinishing());

        // The next start closes without the message.
        AppMainActivity again = start();
        assertNull(alertMessage());
        assertTrue(again.isFinishing());
    }

    @Test
    public void anExpiryWithoutExitLeavesTheAppOpen() {
        // `setExitRequired` is not called here. Closing after OK, as in the test above, needs that
        // flag set.
        Expiration expiration = config().getExpiration();
        expiration.setEnabled(true);
        expiration.setDate("2000-01-01");
        expiration.setMessage("This app has expired.");
        AppMainActivity activity = start();
        assertEquals("This app has expired.", alertMessage());
        pressOk();
        assertFalse(activity.isFinishing());
        // The reader page exists, so startup went on past the expiry message.
        assertNotNull(Screen.currentPage(activity));
    }

    @Test
    public void theSettingsScreenChangesTheThemeAndTextSizeOfTheReader() {
        // The controller is kept so the main activity can be brought back after the settings
        // screen closes.
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity activity = controller.get();
        WebView web = Screen.webView(Screen.currentPage(activity).getView());
        // The colour is read before the change so the test can show the theme was applied to this
        // same web view.
        int background = Shadows.shadowOf(web).getBackgroundColor();

        Shadows.shadowOf(activity).clickMenuItem(ScriptureActivity.MENU_SETTINGS);
        // Robolectric records the started intent instead of launching it, so the test builds the
        // settings activity itself from that intent.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped as if the settings screen covered it.
        controller.pause().stop();
        ActivityController<AppSettingsActivity> settings = Robolectric.buildActivity(AppSettingsActivity.class, intent).setup();
        ((ListPreference) settings.get().findPreference("color-theme")).setValue("Dark");
        ((ListPreference) settings.get().findPreference("font-size")).setValue("30");
        settings.pause().stop().destroy();
        // Returning through restart and resume must apply the new theme and size to the reader
        // already on screen.
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals("Dark", config().getThemeName());
        assertEquals(30, config().getFontSize());
        assertNotEquals(background, Shadows.shadowOf(web).getBackgroundColor());
    }
}
