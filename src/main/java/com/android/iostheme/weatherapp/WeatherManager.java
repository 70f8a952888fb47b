/*
 * Finds the device's location, turns it into an address and fetches weather for it. The result
 * goes to a listener and to both home-screen weather widgets, and is cached as JSON in
 * preferences. checkGPS is the entry point: a cached result under 30 minutes old ends the flow
 * there. Otherwise a location comes from the last known fix, or from periodic updates after a
 * location-settings check. Each location is geocoded either in a background task or by
 * FetchAddressIntentService, and both paths return through AddressResultReceiver, which starts
 * loadWeather. The constructor takes an Activity because settings resolution and task listeners
 * are tied to one.
 */
package com.android.iostheme.weatherapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.android.iostheme.LauncherUtils;
import com.android.iostheme.util.BackgroundTask;
import com.android.iostheme.weatherapp.api.OpenWeatherAPIRequest;
import com.android.iostheme.weatherapp.api.RequestManager;
import com.android.iostheme.weatherapp.locationaddress.Constants;
import com.android.iostheme.weatherapp.locationaddress.FetchAddressIntentService;
import com.android.iostheme.weatherapp.modelcustom.LastWeatherData;
import com.android.iostheme.weatherapp.modelcustom.OpenWeatherModel;
import com.android.iostheme.widget.WeatherWidget2x2Provider;
import com.android.iostheme.widget.WeatherWidget4x2Provider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.gson.Gson;
import com.launcherapp.iostheme.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class WeatherManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = WeatherManager.class.getSimpleName();
    private final Context mContext;
    private final FusedLocationProviderClient mFusedLocationClient;
    private final LocationManager mLocationManager;
    /**
     * Static, so it is shared by every instance. It counts weather retries for the current
     * location and is reset to 0 when a new address arrives, when a response is null or not a
     * model, and when retries run out.
     */
    private static int ACCESS_LOCATION_ATTEMPTS = 0;
    private final IWeatherRequest mListener;

    public WeatherManager(Activity context, IWeatherRequest listener) {
        this.mContext = context;
        this.mListener = listener;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Uses a handler on the main looper, so address results from either the background task or
        // the service reach onReceiveResult on the main thread.
        mResultReceiver = new AddressResultReceiver(new Handler(Looper.getMainLooper()));
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private Location mLastLocation;

    private AddressResultReceiver mResultReceiver;

    /**
     * Packs the geocoded address, which may be null, together with the raw coordinates under the
     * keys that AddressResultReceiver reads back.
     */
    private Bundle buildResultBundle(int resultCode, Address address, Double lat, Double lng) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.RESULT_DATA_KEY, address);
        bundle.putDouble(Constants.LATITUDE, lat);
        bundle.putDouble(Constants.LONGITUDE, lng);
        return bundle;
    }

    /**
     * Reverse-geocodes the location carried in the intent, on the calling thread. It returns null
     * only when the intent has no location. A geocoder failure or an empty result still returns a
     * bundle with a null address, so weather is then loaded by coordinates alone. The error
     * message is only logged.
     */
    private Bundle handleIntent(Intent intent) {
        String errorMessage = "";
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        if (location == null) {
            errorMessage = mContext.getResources().getString(R.string.no_location_data_provided);
            Log.e(TAG, errorMessage);
            return null;
        }

        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

        List<Address> addresses = null;

        try {
            // Asks for at most one match. IOException means the geocoding service could not be
            // reached; IllegalArgumentException means the latitude or longitude is out of range.
            addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (IOException ioException) {
            errorMessage = mContext.getResources().getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = mContext.getResources().getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }

        Address address = null;

        if (addresses == null || addresses.size() == 0) {
            // Keeps the more specific message from a caught exception when one was already set.
            if (errorMessage.isEmpty()) {
                errorMessage = mContext.getResources().getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
            }
        } else {
            address = addresses.get(0);
            Log.i(TAG, "Address Found: " + address.toString());
            Log.i(TAG, "Latitude = " + location.getLatitude() + " - " + "Longitude = " + location.getLongitude());
        }
        return buildResultBundle(0, address, location.getLatitude(), location.getLongitude());
    }

    /**
     * Show last weather if not invalid
     *
     * @return true if show
     */
    private boolean isShowLastWeather() {
        LastWeatherData lastWeatherData = null;
        try {
            String json = LauncherUtils.getPrefs(mContext).getLastWeatherJson();
            lastWeatherData = new Gson().fromJson(json, LastWeatherData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Fresh means saved less than 30 minutes ago (1000 * 60 * 30 = 1,800,000 ms). An entry
        // saved 10 minutes ago is shown to the listener and widgets and stops the location lookup;
        // one saved 40 minutes ago returns false. A missing entry parses to null and an unreadable
        // one throws, and both return false.
        if (lastWeatherData != null && (System.currentTimeMillis() - lastWeatherData.getTime()) < 1000 * 60 * 30) {
            Log.i(TAG, "Show Last Weather");
            if (mListener != null)
                mListener.onResponseWeatherData(lastWeatherData);
            updateWeatherWidget(lastWeatherData);
            return true;
        }
        return false;
    }

    /**
     * Queues one weather request for the coordinates; the address only shapes the place names
     * stored with the result. Errors and parse exceptions re-queue the same request while the
     * shared counter is below 7. A location therefore gets at most 7 retries, 8 requests in all,
     * before falling back to the cache.
     */
    private void loadWeather(Address address, Double lat, Double lng) {
        RequestManager.getInstance(mContext).addToRequestQueue(new OpenWeatherAPIRequest<>(
                response -> {
                    try {
                        // A null or non-model response ends the attempt without notifying the
                        // listener, and resets the counter.
                        if (response == null) {
                            ACCESS_LOCATION_ATTEMPTS = 0;
                            return;
                        }
                        if (response instanceof OpenWeatherModel) {

                            OpenWeatherModel openWeatherModel = (OpenWeatherModel) response;
                            LastWeatherData lastWeatherData = new LastWeatherData();
                            lastWeatherData.setOpenWeatherModel(openWeatherModel);

                            // isShowLastWeather compares against this timestamp for its 30-minute
                            // window.
                            lastWeatherData.setTime(System.currentTimeMillis());
                            String subLocation;
                            if (address != null) {
                                lastWeatherData.setCity(address.getAdminArea());
                                subLocation = address.getAdminArea();
                                // The sub-location takes the most detailed text available.
                                // Thoroughfare "Main St" and sub-admin area "North County" give
                                // "Main St - North County". When only one of them is set, that one
                                // is used; when neither is set, the admin area stays.
                                if (TextUtils.isEmpty(address.getThoroughfare()) || TextUtils.isEmpty(address.getSubAdminArea())) {

                                    if (!TextUtils.isEmpty(address.getSubAdminArea())) {
                                        subLocation = address.getSubAdminArea();
                                    } else if (!TextUtils.isEmpty(address.getThoroughfare()))
                                        subLocation = address.getThoroughfare();
                                } else
                                    subLocation = address.getThoroughfare() + " - " + address.getSubAdminArea();
                            } else {
                                // Without an address, both the city and the sub-location fall back
                                // to the timezone string from the weather response.
                                lastWeatherData.setCity(openWeatherModel.getTimezone());
                                subLocation = openWeatherModel.getTimezone();
                            }
                            lastWeatherData.setSubLocation(subLocation);
                            // Saving comes before notifying, so the cache already holds this
                            // result when the listener and widgets run.
                            LauncherUtils.getPrefs(mContext).setLastWeatherJson(new Gson().toJson(lastWeatherData));
                            Log.d(TAG, "onResponse: update WeatherData");

                            if (mListener != null)
                                mListener.onResponseWeatherData(lastWeatherData);
                            updateWeatherWidget(lastWeatherData);
                        } else ACCESS_LOCATION_ATTEMPTS = 0;
                    } catch (Exception e) {
                        Log.e(TAG, "No Weather Data: " + e.getMessage());
                        // Parse exceptions share the same counter and limit as network errors
                        // below.
                        if (ACCESS_LOCATION_ATTEMPTS < 7) {
                            loadWeather(address, lat, lng);
                            ACCESS_LOCATION_ATTEMPTS++;
                        } else ACCESS_LOCATION_ATTEMPTS = 0;
                    }
                },
                error -> {
                    if (ACCESS_LOCATION_ATTEMPTS < 7) {
                        loadWeather(address, lat, lng);
                        ACCESS_LOCATION_ATTEMPTS++;
                    } else {
                        // Once retries are spent, the cached weather is shown whatever its age. If
                        // nothing is cached, the listener gets null and the widgets are left
                        // unchanged.
                        Log.e(TAG, error.toString());
                        ACCESS_LOCATION_ATTEMPTS = 0;
                        LastWeatherData lastWeatherData = null;
                        try {
                            String json = LauncherUtils.getPrefs(mContext).getLastWeatherJson();
                            lastWeatherData = new Gson().fromJson(json, LastWeatherData.class);
                            if (lastWeatherData != null) {
                                Log.i(TAG, "Show Last Weather");
                                if (mListener != null)
                                    mListener.onResponseWeatherData(lastWeatherData);
                                updateWeatherWidget(lastWeatherData);
                            } else {
                                if (mListener != null)
                                    mListener.onResponseWeatherData(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                LauncherUtils.getPrefs(mContext).getWeatherUnit(), lat, lng));
    }

    /** The client of the last settings check; the next check and removeLocationUpdates disconnect it. */
    private GoogleApiClient googleApiClient;

    /**
     * Runs when GPS is off, to prompt for location settings. It replaces any previous client, then
     * checks settings against a high-accuracy request. The request's interval is the preferred
     * update hours in milliseconds: "3" gives 3 * 3,600,000 = 10,800,000 ms, and an unparseable
     * value falls back to one hour. Updates may still come as often as every 5 seconds.
     */
    private void settingRequest() {
        if (googleApiClient != null) googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        long timeDelay;
        try {
            timeDelay = 1000 * 60 * 60 * Integer.parseInt(LauncherUtils.getPrefs(mContext).getWeatherUpdateHours());
        } catch (Exception ignored) {
            timeDelay = 1000 * 60 * 60;
        }
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(timeDelay);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Marks location as required for continuing, which shapes the settings dialog shown on
        // resolution.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                    // The settings already satisfy the request. This starts periodic updates and
                    // also reads the last known fix, which can start a weather load before the
                    // first update arrives. Without location permission, nothing starts.
                    case LocationSettingsStatusCodes.SUCCESS:
                        if (!LauncherUtils.hasLocationPermission(mContext)) {
                            return;
                        }
                        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
                        getAddress();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Shows the system dialog to turn location on. Its outcome returns to
                            // the activity's onActivityResult with request code 16.
                            status.startResolutionForResult((Activity) mContext, 16);
                        } catch (IntentSender.SendIntentException exception) {

                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends mLastLocation off for reverse geocoding. With LauncherUtils.useLocalGeocoder set,
     * handleIntent runs in a background task and its bundle goes straight to mResultReceiver.
     * Otherwise FetchAddressIntentService gets the same intent, receiver included. Either way, the
     * result arrives at onReceiveResult.
     */
    private void startIntentService() {
        Intent intent = new Intent(mContext, FetchAddressIntentService.class);
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, mLastLocation);
        // Either resolve the address here in the background or hand it to the service
        if (LauncherUtils.useLocalGeocoder) {
            new BackgroundTask<Intent, Bundle>() {
                @Override
                public Bundle doInBackground(Intent... intents) {
                    return handleIntent(intents[0]);
                }

                @Override
                public void onPostExecute(Bundle bundle) {
                    // The intent held no location, so nothing is sent and no weather is loaded.
                    if (bundle == null) {
                        return;
                    }
                    if (mResultReceiver != null)
                        mResultReceiver.send(0, bundle);
                }
            }.execute(intent);
        } else
            mContext.startService(intent);
    }

    /**
     * Sends the same action and extras as explicit broadcasts to each of the two widget providers.
     * The label is the city, or the sub-location when the city is empty.
     */
    private void updateWeatherWidget(LastWeatherData lastWeatherData) {
        Intent updateIntent = new Intent(mContext, WeatherWidget2x2Provider.class);
        updateIntent.setAction("com.android.iostheme.UPDATE_WEATHER_WIDGET_ACTION");
        Bundle bundleData = new Bundle();
        bundleData.putSerializable("data", lastWeatherData.getOpenWeatherModel());
        String city = !TextUtils.isEmpty(lastWeatherData.getCity()) ? lastWeatherData.getCity() : lastWeatherData.getSubLocation();
        bundleData.putString("city", city);
        updateIntent.putExtra("WEATHER_DATA", bundleData);
        mContext.sendBroadcast(updateIntent);

        updateIntent = new Intent(mContext, WeatherWidget4x2Provider.class);
        updateIntent.setAction("com.android.iostheme.UPDATE_WEATHER_WIDGET_ACTION");
        bundleData = new Bundle();
        bundleData.putSerializable("data", lastWeatherData.getOpenWeatherModel());
        bundleData.putString("city", city);
        updateIntent.putExtra("WEATHER_DATA", bundleData);
        mContext.sendBroadcast(updateIntent);
    }

    /**
     * Fresh cached weather ends the flow here. Otherwise, if the GPS provider is enabled, the last
     * known fix is read at once; if it is disabled, the settings check runs and may prompt the
     * user.
     */
    public void checkGPS() {
        if (!isShowLastWeather())
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                getAddress();
            else settingRequest();

    }

    private LocationRequest locationRequest;

    /**
     * Each location update stores the fix and starts a new geocode, so every update leads to
     * another weather request.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            mLastLocation = locationResult.getLastLocation();
            startIntentService();
        }

    };

    @SuppressLint("MissingPermission")
    public void getAddress() {
        // Reads the last known fix once, and a null fix ends the flow with only a log line. Both
        // listeners are tied to the activity and are dropped when it stops.
        mFusedLocationClient.getLastLocation().addOnSuccessListener((Activity) mContext, location -> {
            if (location == null) {
                Log.d(TAG, "onSuccess: null");
                return;
            }
            mLastLocation = location;
            startIntentService();
        }).addOnFailureListener((Activity) mContext, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "getLastLocation: onFailure", e);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        // Runs when the settings client connects. It repeats the request setup from
        // settingRequest, then starts the same periodic updates. Registering the same callback
        // again replaces its earlier request rather than adding a second one.
        long timeDelay;
        try {
            timeDelay = 1000 * 60 * 60 * Integer.parseInt(LauncherUtils.getPrefs(mContext).getWeatherUpdateHours());
        } catch (Exception ignored) {
            timeDelay = 1000 * 60 * 60;
        }
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(timeDelay);
        locationRequest.setFastestInterval(5 * 1000);
        if (!LauncherUtils.hasLocationPermission(mContext))
            return;

        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
    }

    /** Stops the location updates and the settings client, for the activity's onDestroy. */
    public void removeLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Receives geocode results on the main thread from either path and starts the weather load.
     * The counter is reset first, so each new location gets the full set of retries. Missing
     * coordinates read as 0.0.
     */
    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Address address = resultData.getParcelable(Constants.RESULT_DATA_KEY);
            Double lat = resultData.getDouble(Constants.LATITUDE);
            Double lng = resultData.getDouble(Constants.LONGITUDE);
            ACCESS_LOCATION_ATTEMPTS = 0;
            loadWeather(address, lat, lng);
        }
    }


    /**
     * Receives each weather result, cached or fresh. The value is null only when every retry
     * failed and nothing was cached.
     */
    public interface IWeatherRequest {
        void onResponseWeatherData(LastWeatherData lastWeatherData);
    }
}
