/*
 * Robolectric tests that drive HauptActivity through its buttons, currency radio group and count
 * field, and check the screens it starts, the toasts it shows, the preferences it saves and the
 * lines it logs. Most tests go through start, which can first store a currency under "Currency" in
 * the "MyPrefs" preferences so the activity sees it when created. HauptActivity.database is static
 * and shared between tests, and one test clears it before starting. The price-table tests hand the
 * captured intent to a fresh payGemsActivity and read its rows through rows.
 */
package org.soltaria.gems_cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HauptActivityTest {

    /**
     * Must name the same preferences file the activity reads, or saved and restored currencies
     * would not meet.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Null leaves whatever is already stored; setup() runs create, start and resume, so the
     * returned activity has its views and listeners live.
     */
    private static HauptActivity start(String savedCurrency) {
        if (savedCurrency != null) {
            // commit writes synchronously, so the value is in place before the activity is built
            // on the next line.
            prefs().edit().putString("Currency", savedCurrency).commit();
        }
        return Robolectric.buildActivity(HauptActivity.class).setup().get();
    }

    /**
     * Matches only a whole message under HauptActivity.TAG; a log line that merely contains the
     * text does not count.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HauptActivity.TAG)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects every child to be a TableRow holding col1, col2 and col3 TextViews; header cells
     * PACKET, Price_EUR and GEMS become "PACKET | Price_EUR | GEMS".
     */
    private static List<String> rows(Activity activity, int tableId) {
        List<String> rows = new ArrayList<>();
        TableLayout table = activity.findViewById(tableId);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.col1)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.col2)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.col3)).getText());
        }
        return rows;
    }

    @Test
    public void launcherStartsMainScreenOnCopiedDatabase() throws Exception {
        prefs().edit().putString("Currency", "EUR").commit();
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher entry from the manifest instead of naming the class, so the test
        // follows whatever activity the launcher intent points at.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launched = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launched, launch).setup().get();

        assertTrue(activity instanceof HauptActivity);
        assertNotNull(activity.findViewById(R.id.button_buy_some));
        // The database must be copied into the files directory and the static
        // HauptActivity.database opened on that copy's path.
        File copy = new File(activity.getFilesDir(), "gems_cc.db");
        assertTrue(copy.exists());
        assertEquals(copy.getAbsolutePath(), HauptActivity.database.getPath());
        // The logged list holds a "Please select one" entry followed by the four offers in
        // ascending gem count and price.
        assertTrue(logged("::: [Please select one, Offer: Bag of gems gemsCount: 500 @ 549, "
                + "Offer: Sack of gems gemsCount: 1200 @ 1099, Offer: Box of gems gemsCount: 2500 @ 2199, "
                + "Offer: Chest of gems gemsCount: 6500 @ 5499]"));
    }

    @Test
    public void checkedCurrencyIsSavedAndCheckedAgainOnNextStart() {
        start(null).findViewById(R.id.radioButtonEUR).performClick();
        assertEquals("EUR", prefs().getString("Currency", null));

        // start(null) writes nothing, so the second activity can only check EUR because of what
        // the first click saved.
        RadioGroup restored = start(null).findViewById(R.id.radioCurrency);
        assertEquals(R.id.radioButtonEUR, restored.getCheckedRadioButtonId());
    }

    @Test
    public void buyButtonFollowsCountOnceCurrencyIsChosen() {
        HauptActivity activity = start(null);
        EditText count = activity.findViewById(R.id.editTextNumber_money);
        Button buy = activity.findViewById(R.id.button_buy_some);

        // The button needs both a non-empty count and a checked currency: a count alone leaves it
        // disabled, and the first currency click enables it once text is present.
        count.setText("");
        assertFalse(buy.isEnabled());
        count.setText("12");
        assertFalse(buy.isEnabled());
        activity.findViewById(R.id.radioButtonUSD).performClick();
        assertTrue(buy.isEnabled());
        count.setText("");
        assertFalse(buy.isEnabled());
        count.setText("3");
        assertTrue(buy.isEnabled());
    }

    @Test
    public void buyWithoutCurrencyAsksForOneAndOpensNothing() {
        HauptActivity activity = start(null);
        activity.findViewById(R.id.button_buy_some).performClick();
        // Without a currency the click yields only this toast and starts no activity.
        assertEquals("Select currency first!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buyShowsAdThenPriceTableOfOffersOfAtLeastThatManyGems() {
        HauptActivity activity = start("EUR");
        ((EditText) activity.findViewById(R.id.editTextNumber_money)).setText("500");
        // With EUR saved and a count of 500, the click must both log the ad as shown and start the
        // price screen.
        activity.findViewById(R.id.button_buy_some).performClick();

        assertTrue(logged("The ad was shown."));
        Intent table = shadowOf(activity).getNextStartedActivity();
        assertEquals(payGemsActivity.class.getName(), table.getComponent().getClassName());
        payGemsActivity prices = Robolectric.buildActivity(payGemsActivity.class, table).setup().get();
        // The middle header column carries the chosen currency, and all four offers appear because
        // each has at least 500 gems.
        assertEquals(Arrays.asList("PACKET | Price_EUR | GEMS"), rows(prices, R.id.table_header_buy));
        assertEquals(Arrays.asList("Bag of gems | 549 | 500", "Sack of gems | 1099 | 1200",
                "Box of gems | 2199 | 2500", "Chest of gems | 5499 | 6500"), rows(prices, R.id.table_body_buy));
    }

    @Test
    public void unopenableDatabaseCrashesNeitherStartNorPriceTable() throws Exception {
        // The copy can't be written (its target and its temporary file lead nowhere), so it fails.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A symlink into a missing directory blocks the target file, and a directory at the .tmp
        // name blocks the temporary file.
        Files.createSymbolicLink(new File(files, "gems_cc.db").toPath(), new File(files, "missing/gems_cc.db").toPath());
        new File(files, "gems_cc.db.tmp").mkdir();
        // Cleared because the static may still hold a database from an earlier test; the assertion
        // after start then shows the failed copy left it unset.
        HauptActivity.database = null;
        HauptActivity activity = start("EUR");
        assertNull(HauptActivity.database);

        activity.findViewById(R.id.button_buy_some).performClick();
        Intent table = shadowOf(activity).getNextStartedActivity();
        payGemsActivity prices = Robolectric.buildActivity(payGemsActivity.class, table).setup().get();
        // With no database open, the price screen is expected to finish at once and toast instead
        // of throwing.
        assertTrue(prices.isFinishing());
        assertEquals("Prices not available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returnFromInfoScreenShowsAdAndOpensNothing() {
        HauptActivity activity = start("USD");
        activity.findViewById(R.id.button_win_gold).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();

        // Hands a RESULT_OK back as if the gold screen had finished; that return must show an ad
        // and open no further screen.
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, null);

        assertTrue(logged("The ad was shown."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoButtonsOpenTheirScreensWithBanner() {
        HauptActivity activity = start(null);
        // buttons[i] must open screens.get(i), so both lists keep the same order.
        int[] buttons = {R.id.button_win_gold, R.id.button_get_tokens, R.id.button_get_elixir};
        List<Class<? extends Activity>> screens = Arrays.asList(getGoldActivity.class, getTokensActivity.class, getElixirActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens.get(i), intent).setup().get();
            // The banner's loadAd gives the view a background colour, so a non-null background
            // shows each screen requested its ad.
            assertNotNull(screen.findViewById(R.id.adViewWin).getBackground());
        }
    }

    @Test
    public void aboutButtonShowsAboutDialog() {
        HauptActivity activity = start(null);
        activity.findViewById(R.id.button_about).performClick();
        // Idling the main looper lets the fragment transaction commit and the dialog show before
        // it is looked up by the "eTAG" tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eTAG");
        assertTrue(about instanceof AboutScrollingFragment);
        assertTrue(about.getDialog().isShowing());
        TextView text = about.getDialog().findViewById(R.id.about_text);
        // This check depends on the build's version name, which the dialog text includes.
        assertTrue(text.getText().toString().contains("version 1.0"));
    }

    @Test
    public void shareOpensChooserForTheText() {
        HauptActivity activity = start(null);
        activity.findViewById(R.id.button_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must carry the store id parameter for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=org.soltaria.gems_cq"));
    }

    @Test
    public void hintColourPulsesOnlyWhileResumed() {
        // Built directly instead of through start, so no currency is written to preferences first.
        ActivityController<HauptActivity> controller = Robolectric.buildActivity(HauptActivity.class).setup();
        EditText count = controller.get().findViewById(R.id.editTextNumber_money);
        int before = count.getCurrentHintTextColor();
        // After 100 ms of main-looper time the hint colour must have changed, while resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(before, count.getCurrentHintTextColor());

        controller.pause();
        int paused = count.getCurrentHintTextColor();
        // After pause, another 500 ms must leave the colour unchanged, so the pulse stops when the
        // activity leaves the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(paused, count.getCurrentHintTextColor());
    }
}
