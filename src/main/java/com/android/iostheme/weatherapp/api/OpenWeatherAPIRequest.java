/*
 * A Volley request whose URL is built once in the constructor from the stored base URL, the
 * coordinates and the unit. Volley's network thread calls parseNetworkResponse, which decodes the
 * body as UTF-8 JSON into an OpenWeatherModel. Volley then passes the result to deliverResponse on
 * the main thread, which hands it to the listener. Failures reach the error listener.
 */
package com.android.iostheme.weatherapp.api;

import com.android.iostheme.AppContextHolder;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.weatherapp.modelcustom.OpenWeatherModel;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * GET of the One Call forecast for one place in the given unit ("metric" or "imperial"), from the
 * weather server set in the preferences; the answer is read with Gson into an OpenWeatherModel.
 */
public class OpenWeatherAPIRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;

    public OpenWeatherAPIRequest(Response.Listener<T> listener, Response.ErrorListener errorListener,
                                 String unit, Double lat, Double lng) {
        // %s prints each Double through toString, so lat 51.5 and lng -0.12 give
        // lat=51.5&lon=-0.12; a null coordinate prints "null".
        super(Method.GET, String.format(Locale.ROOT, "%s/data/2.5/onecall?lat=%s&lon=%s&units=%s&exclude=minutely",
                LauncherUtils.getPrefs(AppContextHolder.getInstance().getContext()).getWeatherBaseUrl(),
                lat, lng, unit), errorListener);
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            // The cast is unchecked, so the request only works when T is OpenWeatherModel or one
            // of its supertypes.
            T model = (T) new Gson().fromJson(json, OpenWeatherModel.class);
            // Passing the parsed cache headers lets Volley's disk cache follow the server's
            // caching rules.
            return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
