package com.evdevia.pvpclient.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.evdevia.pvpclient.models.SharedPreferences_;

import java.util.Arrays;
import java.util.List;

/**
 * Where the device is: the country of its mobile network (the currentCountry preference, stored
 * when the helper starts) and of its last known location (currentCountryGps). PvpHelper's country
 * checks read both.
 */
public class PvpLocationHelper {

    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    Context context;
    SharedPreferences_ sharedPreferences;

    /**
     * Stores the network country, upper case ("" when there is no mobile network).
     */
    void init() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager != null ? manager.getNetworkCountryIso() : null;
        sharedPreferences.currentCountry().put(country != null ? country.toUpperCase() : "");
    }

    /**
     * The most recent last-known location of any provider; null without a location permission or
     * a fix. With storeCountry, the location's country is stored as currentCountryGps.
     */
    public Location getCurrentLocation(Context context, boolean storeCountry) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            if (best != null && storeCountry && Geocoder.isPresent()) {
                List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                    sharedPreferences.currentCountryGps().put(addresses.get(0).getCountryCode().toUpperCase());
                }
            }
        } catch (Exception e) {
        }
        return best;
    }

    /**
     * Whether the device is in the EU (GDPR applies): by its location's country, else its network
     * country, else the SIM's.
     */
    public boolean isEuUser(Context context) {
        String country = sharedPreferences.currentCountryGps().get();
        if (country == null || country.isEmpty()) country = sharedPreferences.currentCountry().get();
        if (country == null || country.isEmpty()) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = manager != null && manager.getSimCountryIso() != null ? manager.getSimCountryIso() : "";
        }
        return EU_COUNTRIES.contains(country.toUpperCase());
    }
}
