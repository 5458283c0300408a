/*
 * Robolectric tests for the promo panel, the consent dialog and the remove-ads purchase, driven
 * through the helpers inherited from AppTest. Each test calls start() to launch Main and then
 * reads the ads and billing state that app exposes. assertPurchaseAskedFor checks the
 * intent-sender request the activity made and sends it, so that a test can then feed a purchase
 * result back through onActivityResult. The remove-ads test starts a second time and expects the
 * choice written to the settings preferences by the first start to hold.
 */
package com.garnobex.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AdsTest extends AppTest {

    /**
     * Reads the last intent-sender request, checks its request code is 1001, sends it and expects
     * the started activity to carry the given sku extra. purchasePending must then be set, so call
     * this only after a purchase button was clicked.
     */
    void assertPurchaseAskedFor(String sku) {
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        request.send();
        assertEquals(sku, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sku"));
        assertTrue(app.billing.purchasePending);
    }

    /** Each button shows whole: as high as it measures at its width with no limit on its height. */
    static void assertWhole(List<Button> buttons) {
        for (Button button : buttons) {
            int height = button.getHeight();
            // Fixing the width and leaving the height unspecified yields the height the button
            // needs; a laid-out height that differs means the button is cut off or stretched.
            button.measure(View.MeasureSpec.makeMeasureSpec(button.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertEquals(button.getMeasuredHeight(), height);
        }
    }

    @Test
    public void promoPanelRotatesWhenDueAndATapOpensTheEntrysPage() {
        start();
        // At start exactly one dialog is shown and the banner is already attached to its
        // container.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertSame(app.ads.container, app.ads.bannerView.getParent());
        int shown = app.ads.index;
        // A toolbar tap before a refresh is due leaves the index unchanged.
        tap(app.toolBar, 10, 10);
        assertEquals(shown, app.ads.index);
        // Moving lastRefresh 50 seconds back makes a refresh due, so the next canvas touch rotates
        // the index over two entries: 0 becomes 1 and 1 becomes 0.
        app.ads.lastRefresh -= 50 * 1000;
        touch(view, MotionEvent.ACTION_DOWN, 400, 300);
        assertEquals((shown + 1) % 2, app.ads.index);
        assertEquals(app.ads.moreGames.apps.getEntry(app.ads.index).url, app.ads.url);

        app.ads.innerLayout.performClick();
        assertEquals(app.ads.url, shadowOf(main).getNextStartedActivity().getDataString());
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same click shows a Network Error dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        app.ads.innerLayout.performClick();
        assertEquals("Network Error", title(dialog()).toString());
    }

    @Test
    @Config(qualifiers = "de-rDE-w800dp-h480dp-land")
    public void europeanUsersAreAskedForConsentFirst() {
        start();
        // Dismisses the latest dialog; the consent dialog is the first one shown and is read from
        // the shown list.
        dialog().dismiss();
        AlertDialog consent = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.app_name), title(consent).toString());
        // No banner view exists while consent is pending.
        assertNull(app.ads.bannerView);
        List<Button> buttons = find(consent, Button.class);
        assertEquals(3, buttons.size());
        assertWhole(buttons);

        // The second button opens the opt-out dialog; idle(0) lets the posted work run.
        buttons.get(1).performClick();
        idle(0);
        AlertDialog optOut = dialog();
        assertEquals(main.getString(R.string.gdpr_how_to_disable), title(optOut).toString());
        assertWhole(find(optOut, Button.class));
        // The opt-out dialog's third button leads back to the consent dialog, titled with the app
        // name.
        find(optOut, Button.class).get(2).performClick();
        idle(0);
        assertEquals(main.getString(R.string.app_name), title(dialog()).toString());

        find(dialog(), Button.class).get(2).performClick();
        assertPurchaseAskedFor("remove_ads");

        // The first button closes the dialog, stores 10 under "gdpr" and only then attaches the
        // banner.
        find(dialog(), Button.class).get(0).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(10, main.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("gdpr", 0));
        assertSame(app.ads.container, app.ads.bannerView.getParent());
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseOfRemoveAdsIsDelivered() {
        start();
        int narrow = app.paletteBar.visibleCount;
        for (int i = 0; i < 60; i++) drawn(app.paletteBar);
        // Column 0, row 5 opens Remove Ads while ads are on; once they are off, the same cell
        // opens Recommended apps.
        menu(0, 5);
        assertEquals("Remove Ads", title(dialog()).toString());
        // The second TextView in the dialog is the status line that changes after the click.
        TextView status = find(dialog(), TextView.class).get(1);
        assertEquals("Disabling Ads frees up more space for the palette", status.getText().toString());
        find(dialog(), Button.class).get(0).performClick();
        idle(0);
        assertPurchaseAskedFor("remove_ads");
        assertEquals("Expecting server response...", status.getText().toString());
        // Ads stay enabled while no purchase has been delivered.
        assertTrue(app.ads.enabled);

        // A RESULT_OK result with request code 1001 whose purchase data names remove_ads turns ads
        // off, stores false under "ads" and lets the palette show more cells.
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}");
        main.onActivityResult(1001, Activity.RESULT_OK, bought);
        idle(0);
        assertFalse(app.ads.enabled);
        assertFalse(main.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("ads", true));
        assertTrue(app.paletteBar.visibleCount > narrow);
        menu(0, 5);
        assertEquals("Recommended apps", title(dialog()).toString());

        // For good: the next start has no ads, and its row is as wide as the widened one.
        int widened = app.paletteBar.visibleCount;
        start();
        assertFalse(app.ads.enabled);
        assertEquals(app.paletteBar.visibleCount, widened);
    }

    @Test
    public void aRemoveAdsPurchaseTheStoreReportsTurnsAdsOffAtStart() {
        // A store that already owns remove_ads, passed to the launch, turns ads off with no
        // purchase flow.
        InAppBillingStore store = new InAppBillingStore(RuntimeEnvironment.getApplication());
        store.own("remove_ads");
        start(StartExample.launch(store));
        assertFalse(app.ads.enabled);
    }
}
