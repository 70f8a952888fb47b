/*
 * IntentService handles each intent in turn on its worker thread and stops itself once the queue
 * is empty. The caller puts a ResultReceiver and a Location in the extras. The service asks
 * Geocoder for at most one address, then always replies with result code 0 and the coordinates.
 * The address entry is null when the lookup found nothing or failed.
 */
package com.android.iostheme.weatherapp.locationaddress;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.launcherapp.iostheme.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the location in the intent off the main thread and hands the address (or null)
 * and the coordinates to the intent's ResultReceiver, as WeatherManager's local path does.
 */
public class FetchAddressIntentService extends IntentService {
    private static final String TAG = FetchAddressIntentService.class.getSimpleName();

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent can arrive when the system restarts the service; there is nothing to
        // handle.
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        // Without a receiver there is nobody to answer, and without a location there is nothing to
        // look up, so the intent is dropped after logging.
        if (receiver == null || location == null) {
            Log.e(TAG, getString(R.string.no_location_data_provided));
            return;
        }
        Address address = null;
        try {
            // getFromLocation blocks on I/O, which is why it runs here on the worker thread.
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                Log.e(TAG, getString(R.string.no_address_found));
            } else {
                address = addresses.get(0);
            }
        } catch (IOException e) {
            Log.e(TAG, getString(R.string.service_not_available), e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, getString(R.string.invalid_lat_long_used), e);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.RESULT_DATA_KEY, address);
        bundle.putDouble(Constants.LATITUDE, location.getLatitude());
        bundle.putDouble(Constants.LONGITUDE, location.getLongitude());
        receiver.send(0, bundle);
    }
}
