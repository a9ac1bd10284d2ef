package com.vallerio.launchify;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.vallerio.util.AppUsageUtils;
import com.vallerio.util.PrefsHelper;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

/**
 * Sets the home or work address: typed text gives place suggestions, and a picked suggestion is
 * geocoded and registered as a geofence.
 */
public class SetAddressActivity extends Activity implements TextWatcher {

    Context context;
    PrefsHelper prefs = new PrefsHelper();
    GoogleApiClient googleApiClient;
    String selectedAddress;
    AddressSearchTask addressTask;
    boolean isSearching;
    ArrayAdapter<String> predictionAdapter;
    ListView predictionListView;
    /**
     * 1 for "home" and 2 for "work", from the "place_name" extra; see GeofenceResultCallback.
     */
    int addressType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_address);

        setActionBar((Toolbar) findViewById(R.id.tool_bar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        context = this;
        String placeName = getIntent().getStringExtra("place_name");
        addressType = "home".equals(placeName) ? 1 : "work".equals(placeName) ? 2 : 0;

        predictionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        predictionListView = (ListView) findViewById(R.id.lv_address_predictions);
        predictionListView.setAdapter(predictionAdapter);
        predictionListView.setOnItemClickListener(new AddressSuggestionClickListener(this));

        ((EditText) findViewById(R.id.edt_address)).addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            isSearching = false;
            predictionListView.setVisibility(View.GONE);
        } else if (AppUsageUtils.isNetworkConnected(context)) {
            isSearching = true;
            new PlaceAutocompleteTask(this).execute(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }
}
