/*
 * Shows the about screen: HTML text plus two logo images and a rate-us label, each tap opening its
 * link or screen. Logo taps turn a string resource into an ACTION_VIEW intent, and rate-us starts
 * RateDialog as an activity. showRedirectDialog wraps the same kind of intent in a Yes/No
 * confirmation that first checks the network through AppHelper. onStart and onStop report screen
 * visibility to AnalyticsHelper, and onResume reads the default shared preferences to hide the
 * register icon for a registered user.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ultra.sunderkand.R;
import com.ultra.sunderkand.activities.MainActivity;
import com.winjit.rateus.AnalyticsHelper;
import com.winjit.rateus.RateDialog;

public class AboutUsFragment extends Fragment{

    public static final String TAG = "AboutUsFragment";
    SharedPreferences preferences;
    private ImageView registerIcon;
    private TextView aboutText;
    private ImageView brandLogo;
    private ImageView clientLogo;

    /**
     * Host activity captured in onAttach; onCreate, the rate-us tap and the analytics calls all
     * depend on it.
     */
    MainActivity activity;
    private AppHelper helper;

    public AboutUsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is not MainActivity, so this fragment
        // only works inside MainActivity.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle runs onAttach before onCreate, so activity is already set when
        // AppHelper is built here.
        helper = new AppHelper(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aboutus_screen,container,false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View myFragmentView) {

        aboutText = myFragmentView.findViewById(R.id.xtxtAboutText);
        // The resource is parsed as HTML so its markup shows as styled text instead of raw tags.
        aboutText.setText(Html.fromHtml(getString(R.string.about_us_content)));

        brandLogo = myFragmentView.findViewById(R.id.ximgvwBrandLogo);
        brandLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.web_link_winjit);
                // A blank link resource skips the launch, so emptying the string turns a logo tap
                // into a no-op rather than an intent with an empty URI.
                if (url != null && !url.equalsIgnoreCase("")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        clientLogo = myFragmentView.findViewById(R.id.ximgvwClientLogo);
        clientLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.web_link_client);
                // Same rule as the brand logo: the client link opens only when its resource string
                // is non-empty.
                if (url != null && !url.equalsIgnoreCase("")) {


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

            }
        });

        final TextView rateUs = myFragmentView.findViewById(R.id.xtxtvwRateus);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RateDialog is launched as an activity on the host, not shown as a dialog in this
                // fragment.
                Intent intent = new Intent(activity, RateDialog.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Asks before opening url in an external viewer and shows only the domain in the message. A
     * Yes opens the link if AppHelper reports a network, otherwise it shows the no-network
     * message.
     */
    protected void showRedirectDialog(final String url){

        Context themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault);
        AlertDialog alertDialog = new AlertDialog.Builder(themedContext).create();

        String address = url.replace("http://www.", "");
        String domain = address.substring(0,address.indexOf(".com") + 4);

        alertDialog.setMessage("Redirecting to "+ domain + ". Do you want to continue?");
        alertDialog.setTitle(AppLabels.ALERT_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        // With both flags off, back presses and outside taps are ignored, so the dialog closes
        // only through Yes or No.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        // The network is checked when Yes is tapped, not when the dialog opens.
                        if (helper.isNetworkAvailable()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            helper.showMessage(AppLabels.NO_NETWORK_MESSAGE);
                        }
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

        alertDialog.show();

    }
    @Override
    public void onStart() {
        super.onStart();
        // Start and stop both go through TrackScreenStarted; only the event text tells them apart.
        AnalyticsHelper.getInstance(activity).TrackScreenStarted("About Us Screen Started");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.getInstance(activity).TrackScreenStarted("About Us Screen Stopped");
    }
    @Override
    public void onResume() {
        super.onResume();
        preferences = PreferenceManager.getDefaultSharedPreferences (activity);

        // The key defaults to false, so the icon stays shown until the preference is set, and
        // hiding also needs registerIcon to be non-null.
        boolean bIsUserRegistered = preferences.getBoolean("UserRegistration", false);
        if (bIsUserRegistered && registerIcon != null) {
            registerIcon.setVisibility(View.GONE);
        }


    }

}
