/*
 * Robolectric tests of the About Us screen opened from the main activity. They cover the styled
 * about text and its analytics log, the two logo links, the rate dialog's two buttons, and the
 * redirect dialog. That dialog must open its link only on Yes, and only while a network is up. The
 * screen is reached through AppTest's start and open helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.ultra.sunderkand.R;
import com.winjit.rateus.RateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AboutUsTest extends AppTest {

    private AboutUsFragment openAboutUs() {
        start();
        open(R.id.btnAboutUs);
        return (AboutUsFragment) fragment();
    }

    /**
     * Takes the next recorded started activity, so each call moves on one. A null result proves
     * that nothing else was launched.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheAboutTextStyledAndReportsTheScreen() {
        openAboutUs();
        TextView about = activity.findViewById(R.id.xtxtAboutText);
        // With no "<" left, the markup was rendered rather than shown raw; the StyleSpan check
        // shows the bold or italic styling survived.
        assertFalse(about.getText().toString().contains("<"));
        assertTrue(((Spanned) about.getText()).getSpans(0, about.length(), StyleSpan.class).length > 0);
        // Expects the screen to log, under the tag AnalyticsHelper, a message naming the About Us
        // screen.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsHelper").stream().anyMatch(log -> log.msg.contains("About Us Screen Started")));
    }

    @Test
    public void logosOpenTheirLinksInAViewer() {
        openAboutUs();
        activity.findViewById(R.id.ximgvwBrandLogo).performClick();
        Intent brand = started();
        assertEquals(Intent.ACTION_VIEW, brand.getAction());
        assertEquals("http://www.winjit.com", brand.getDataString());
        activity.findViewById(R.id.ximgvwClientLogo).performClick();
        assertEquals("http://www.ultraindia.com", started().getDataString());
    }

    @Test
    public void rateUsOpensTheStorePageOrClosesLater() {
        openAboutUs();
        activity.findViewById(R.id.xtxtvwRateus).performClick();
        Intent rate = started();
        assertEquals(RateDialog.class.getName(), rate.getComponent().getClassName());
        // The dialog is built from the captured intent, because Robolectric only records a started
        // activity and does not create it.
        RateDialog dialog = Robolectric.buildActivity(RateDialog.class, rate).setup().get();
        dialog.findViewById(R.id.btnRateNow).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ultra.sunderkand", store.getDataString());
        // A second dialog is built, since Rate now has already finished the first one.
        dialog = Robolectric.buildActivity(RateDialog.class, rate).setup().get();
        dialog.findViewById(R.id.btnRateLater).performClick();
        assertTrue(dialog.isFinishing());
        // Later must close the dialog and start nothing.
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    /**
     * Shows the redirect dialog for a fixed link and clicks the given button. It then runs the
     * main looper, so the click's effects have landed before the caller checks them.
     */
    private AlertDialog redirect(AboutUsFragment fragment, int button) {
        fragment.showRedirectDialog("http://www.winjit.com/x");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void redirectDialogOpensTheLinkOnYesOnlyWithTheNetworkUp() {
        AboutUsFragment fragment = openAboutUs();
        AlertDialog dialog = redirect(fragment, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Redirecting to winjit.com. Do you want to continue?", shadowOf(dialog).getMessage().toString());
        assertEquals("http://www.winjit.com/x", started().getDataString());
        // No dismisses the dialog and opens no link.
        assertFalse(redirect(fragment, AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertNull(started());
        // With no active network the connectivity check reports offline, so Yes shows the
        // no-network toast and opens no link.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        redirect(fragment, AlertDialog.BUTTON_POSITIVE);
        assertNull(started());
        assertEquals(AppLabels.NO_NETWORK_MESSAGE, ShadowToast.getTextOfLatestToast());
    }
}
