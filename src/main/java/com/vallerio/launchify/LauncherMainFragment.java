/*
 * Main launcher screen. Each onResume builds a six-day date filter, loads the most used apps and,
 * when the contact row is enabled, recent contacts, then fills three grids and wires their tap
 * listeners. Apps past the first six are copied into a second row, shown only while
 * PREF_ANOTHER_ROW_CHECKED is true. Taps on the settings rows open address, hidden-app, custom-app
 * and contact screens, asking for runtime permissions first where needed. The second-row and
 * contact-row toggles require PREF_MANAGED_PRODUCT65 and otherwise offer an upgrade dialog.
 * Switching a toggle on writes its pref and calls onResume again to rebuild.
 */
package com.vallerio.launchify;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallerio.adapter.ContactGridAdapter;
import com.vallerio.adapter.WidgetListAdapter;
import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LauncherMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in onCreateView. Every pref, view and intent call below goes
     * through it.
     */
    Context context;
    CardView getInstantCard, contactCard, appCard, secondAppCard;
    RelativeLayout homeLayout, workLayout, hideAppsLayout, customAppLayout, inAppPurchaseLayout, contactLayout, hideContactLayout, customContactsLayout;
    TextView homeAddressText, workAddressText;
    AppCompatCheckBox inAppPurchaseCheckBox, contactCheckBox;
    View rootView;
    /**
     * Both adapters are recreated on every onResume, so neither outlives one rebuild.
     */
    private WidgetListAdapter mainAppAdapter, secondAppAdapter;
    GridView appGrid, secondAppGrid, contactGrid;
    ContactGridAdapter contactAdapter;
    ImageView placeBannerImage;
    /**
     * Reads and writes the same preference flags that the billing listeners set.
     */
    PrefsHelper prefs = new PrefsHelper();
    /**
     * apps is null until the first onResume fills it. overflowApps is cleared and refilled only
     * when there are more than six apps. contacts is replaced only while the contact row is
     * enabled, and otherwise keeps its earlier content.
     */
    List apps, overflowApps = new ArrayList(), contacts = new ArrayList();

    /**
     * The Flurry session runs from onStart to onStop and uses the FLURRY_API_KEY string resource.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), getResources().getString(R.string.FLURRY_API_KEY));
        FlurryAgent.onPageView();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    public LauncherMainFragment() {
        apps = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are not looked up here; onResume does that every time it runs.
        rootView = inflater.inflate(R.layout.fragment_launcher_main, container, false);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init views
        appGrid = (GridView) rootView.findViewById(R.id.gridViewMainFragment);
        secondAppGrid = (GridView) rootView.findViewById(R.id.gridViewSecond);
        contactGrid = (GridView) rootView.findViewById(R.id.grid_view_contact);

        // layouts
        appCard = (CardView) rootView.findViewById(R.id.cvLauncherApp);
        secondAppCard = (CardView) rootView.findViewById(R.id.cvLauncherAppSecond);
        contactCard = (CardView) rootView.findViewById(R.id.cv_launcher_contact);
        getInstantCard = (CardView) rootView.findViewById(R.id.cvgetInstant);
        homeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home);
        workLayout = (RelativeLayout) rootView.findViewById(R.id.rl_work);
        hideAppsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hide_apps);
        customAppLayout = (RelativeLayout) rootView.findViewById(R.id.rl_custom_app);
        inAppPurchaseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_inapp_purchase);
        contactLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact);
        hideContactLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hide_contact);
        customContactsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_custom_contacts);

        // text and image views
        homeAddressText = (TextView) rootView.findViewById(R.id.txt_home_address);
        workAddressText = (TextView) rootView.findViewById(R.id.txt_work_address);
        placeBannerImage = (ImageView) rootView.findViewById(R.id.img_place_banner);

        // checkboxes
        inAppPurchaseCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.cb_inapp_purchase);
        contactCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.cb_contact);

        // building a date filter over today and the five days before
        Calendar currentDate;
        // Starts empty and grows into six clauses joined by "or", one per day.
        String dateFilter = "";
        try {
            currentDate = Calendar.getInstance();
            // Stepping forward one day first lets the loop step back before each use, so iteration
            // 0 yields today and iteration 5 yields five days ago.
            currentDate.add(Calendar.DAY_OF_YEAR, 1);
            for (int i = 0; i <= 5; i++) {
                currentDate.add(Calendar.DAY_OF_YEAR, -1);
                // Formatting and then reparsing with MyApplication.dateFormat drops any time
                // fields its pattern leaves out, giving one timestamp per calendar day.
                long timestamp = MyApplication.dateFormat.parse(MyApplication.dateFormat.format(currentDate.getTime())).getTime();
                // Resulting shape: date like 'T0' or date like 'T1' … or date like 'T5', with T0
                // for today. The closing quote is appended after the loop.
                dateFilter = i == 0 ? dateFilter + "date like '" + timestamp : dateFilter + "' or date like '" + timestamp;
            }
            dateFilter = dateFilter + "'";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The same filter goes to the contacts query, so apps and contacts cover the same six
        // days.
        apps = AppUsageUtils.getMostUsedApps(context, dateFilter);

        if (prefs.getBooleanPref(context, "PREF_CONTACT_ROW_CHECKED", false)) {
            contacts = AppUsageUtils.getRecentContacts(context, dateFilter);
        }

        // Example: 9 apps set the main grid to 6 columns and copy items 6, 7 and 8 into
        // overflowApps, giving the second grid 3 columns. The main adapter still receives the full
        // list.
        if (apps.size() > 6) {
            overflowApps.clear();
            appGrid.setNumColumns(6);

            for (int i = 6; i < apps.size(); i++) {
                overflowApps.add(apps.get(i));
            }

            secondAppGrid.setNumColumns(overflowApps.size());
            // The overflow row is visible only while the user has switched it on.
            secondAppCard.setVisibility(prefs.getBooleanPref(context, "PREF_ANOTHER_ROW_CHECKED", false) ? View.VISIBLE : View.GONE);
        } else {
            // With six or fewer apps, the grid gets one column per app and the overflow row is
            // hidden whatever the pref says. overflowApps is not cleared in this branch.
            appGrid.setNumColumns(apps.size());
            secondAppCard.setVisibility(View.GONE);
        }

        // checking a switch row checkbox status
        if (prefs.getBooleanPref(context, "PREF_ANOTHER_ROW_CHECKED", false)) {
            // The checkbox only mirrors the pref. Taps land on the surrounding layout and are
            // handled in onClick.
            inAppPurchaseCheckBox.setChecked(true);
        } else {
            inAppPurchaseCheckBox.setChecked(false);
        }

        if (prefs.getBooleanPref(context, "PREF_CONTACT_ROW_CHECKED", false)) {
            contactCheckBox.setChecked(true);
            // An enabled contact row with no recent contacts stays hidden.
            if (contacts.size() > 0) {
                contactCard.setVisibility(View.VISIBLE);
            } else {
                contactCard.setVisibility(View.GONE);
            }
        } else {
            contactCard.setVisibility(View.GONE);
            contactCheckBox.setChecked(false);
        }

        // New adapters are built over the lists just computed, so every resume shows fresh data.
        mainAppAdapter = new WidgetListAdapter(context, apps);
        secondAppAdapter = new WidgetListAdapter(context, overflowApps);
        contactAdapter = new ContactGridAdapter(context, contacts);

        appGrid.setAdapter(mainAppAdapter);
        secondAppGrid.setAdapter(secondAppAdapter);
        contactGrid.setAdapter(contactAdapter);

        // click listeners
        homeLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        hideAppsLayout.setOnClickListener(this);
        customAppLayout.setOnClickListener(this);
        hideContactLayout.setOnClickListener(this);
        customContactsLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        getInstantCard.setOnClickListener(this);
        inAppPurchaseLayout.setOnClickListener(this);

        // When there are no apps at all, both app rows are hidden, overriding the visibility
        // chosen above.
        if (apps.size() == 0) {
            appCard.setVisibility(View.GONE);
            secondAppCard.setVisibility(View.GONE);
        }

        // Once addresses are stored in prefs, they replace the prompt strings.
        homeAddressText.setText(prefs.getStringPref(context, "PREF_HOME_ADDRESS", context.getString(R.string.set_home_address)));
        workAddressText.setText(prefs.getStringPref(context, "PREF_WORK_ADDRESS", context.getString(R.string.set_work_address)));


        // Listeners are recreated on every resume. They hold this fragment to reach context and
        // the host activity.
        appGrid.setOnItemClickListener(new AppItemClickListener(this));

        secondAppGrid.setOnItemClickListener(new SecondAppItemClickListener(this));

        contactGrid.setOnItemClickListener(new ContactCallClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Built on every click, but only the home and work rows start it.
        Intent intent = new Intent(context, SetAddressActivity.class);
        switch (v.getId()) {
            case R.id.rl_home:
                // When isMarshmallowOrLater() is true, fine-location permission is required before
                // an address can be set. The request uses code 101, and nothing else happens in
                // this call.
                if (AppUsageUtils.isMarshmallowOrLater() && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                } else {
                    // The place_name extra is "home" here and "work" for the work row.
                    intent.putExtra("place_name", "home");
                    context.startActivity(intent);
                }
                break;
            case R.id.rl_work:
                if (AppUsageUtils.isMarshmallowOrLater() && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                } else {
                    intent.putExtra("place_name", "work");
                    context.startActivity(intent);
                }
                break;
            case R.id.rl_hide_apps:
                Intent i = new Intent(context, HiddenAppActivity.class);
                context.startActivity(i);
                break;
            case R.id.rl_custom_app:
                Intent customAppIntent = new Intent(context, CustomAppActivity.class);
                context.startActivity(customAppIntent);
                break;
            case R.id.rl_inapp_purchase:
                // The second row can be toggled only once PREF_MANAGED_PRODUCT65 is true, which
                // the billing listeners set.
                if (prefs.getBooleanPref(context, "PREF_MANAGED_PRODUCT65", false)) {
                    if (prefs.getBooleanPref(context, "PREF_ANOTHER_ROW_CHECKED", false)) {
                        // Turning the row off hides it, stores false, unticks the box and cancels
                        // the notification with id 1234.
                        secondAppCard.setVisibility(View.GONE);
                        prefs.putBooleanPref(context, "PREF_ANOTHER_ROW_CHECKED", false);
                        inAppPurchaseCheckBox.setChecked(false);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(1234);
                    } else {
                        prefs.putBooleanPref(context, "PREF_ANOTHER_ROW_CHECKED", true);
                        // Turning the row on stores true first, then reruns onResume so the grids
                        // rebuild with the second row visible, and then shows the apps
                        // notification.
                        onResume();
                        AppUsageUtils.showAppsNotification(context, prefs.getBooleanPref(context, "PREF_SWITCH_NOTIFICATION_POSITION", true));
                    }
                } else {
                    showUpgradeDialog(1);
                }

                break;
            case R.id.rl_hide_contact:
                // The hidden-contact and custom-contact screens both need the contacts and
                // phone-state permissions first, requested with code 101.
                if (AppUsageUtils.isMarshmallowOrLater() && (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 101);
                } else {
                    Intent hiddenContactIntent = new Intent(context, HiddenContactActivity.class);
                    context.startActivity(hiddenContactIntent);
                }
                break;
            case R.id.rl_custom_contacts:
                if (AppUsageUtils.isMarshmallowOrLater() && (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 101);
                } else {
                    Intent customContactsIntent = new Intent(context, CustomContactActivity.class);
                    context.startActivity(customContactsIntent);
                }
                break;
            case R.id.rl_contact:
                // The contact row is gated on the same flag as the second row, and then also needs
                // the permissions.
                if (prefs.getBooleanPref(context, "PREF_MANAGED_PRODUCT65", false)) {
                    if (AppUsageUtils.isMarshmallowOrLater() && (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 101);
                    } else {
                        // While PREF_FIRST_SAVE_CONTACT_INFO reads true, which is its default,
                        // every toggle also starts CommonIntentService with "caller_info".
                        if (prefs.getBooleanPref(context, "PREF_FIRST_SAVE_CONTACT_INFO", true)) {
                            Intent contactIntent = new Intent(context, CommonIntentService.class);
                            contactIntent.putExtra("comman_intent_service", "caller_info");
                            context.startService(contactIntent);
                        }
                        if (prefs.getBooleanPref(context, "PREF_CONTACT_ROW_CHECKED", false)) {
                            // Turning the contact row off mirrors the second-row case, cancelling
                            // notification id 1235 instead.
                            contactCard.setVisibility(View.GONE);
                            prefs.putBooleanPref(context, "PREF_CONTACT_ROW_CHECKED", false);
                            contactCheckBox.setChecked(false);
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(1235);
                        } else {
                            prefs.putBooleanPref(context, "PREF_CONTACT_ROW_CHECKED", true);
                            // Turning it on reruns onResume so contacts get loaded and shown, then
                            // asks CommonIntentService to "send_notification".
                            onResume();
                            Intent intent1 = new Intent(context, CommonIntentService.class);
                            intent1.putExtra("comman_intent_service", "send_notification");
                            context.startService(intent1);
                        }
                    }
                } else {
                    showUpgradeDialog(1);
                }

                break;
            case R.id.cvgetInstant:
                try {
                    // Opens MyApplication.instantUrl. If no app can handle the link, the exception
                    // is only printed.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.instantUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Cancel closes the dialog with no action. Upgrade hands over to UpgradeDialogClickListener,
     * which starts the flow through the host MainActivity.
     */
    private void showUpgradeDialog(int w) {
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        b.setMessage(getString(R.string.dialog_inapp_purchase));
        b.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
        b.setPositiveButton(getResources().getString(R.string.UPGRADE), new UpgradeDialogClickListener(this));
        b.show();
    }
}
