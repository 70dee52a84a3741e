/*
 * Wraps the SmartLocation library to pass device positions to the LocationListener given at
 * construction. Every start method first checks the fine location permission and does nothing,
 * with no callback, when it is missing. Continuous and single-fix requests report through this
 * class's onLocationUpdated, which logs the coordinates and forwards the fix. The distance variant
 * uses its own listener that reports the distance to a reference point and whether it is within
 * range. The permission helpers cast the stored context to Activity, so those calls need an
 * Activity context.
 */
package com.norrevex.simplechurch.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.Locale;

public class LocationService implements OnLocationUpdatedListener
{
    LocationListener locationListener;
    private Context mContext;
    /**
     * Request code sent with the permission prompt; the activity's permission result callback
     * receives it as 2.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 2;

    public LocationService(Context context, LocationListener locationListener)
    {
        mContext = context;
        this.locationListener = locationListener;
    }

    @Override
    public void onLocationUpdated(Location location)
    {
        // Locale.US keeps a dot as the decimal separator in the log whatever the device locale.
        Log.d("LOCATION", String.format(Locale.US, "Lat %f, Long %f", location.getLatitude(), location.getLongitude()));
        locationListener.onLocationUpdated(location);
    }

    public void GetLocationUpdates()
    {
        // Callers should check or request permission first, because a missing permission ends this
        // call quietly.
        if (HasPermissionsFineLocation())
        {
            SmartLocation.with(mContext).location()
                    .continuous()
                    .start(this);
        }
    }

    public void GetLocationOnce()
    {
        if (HasPermissionsFineLocation())
        {
            SmartLocation.with(mContext).location()
                    .oneFix()
                    .start(this);
        }
    }

    public void GetLocationUpdatesWithinDistance(final Location referenceLocation, float minimumDistanceToCheckin)
    {
        if (HasPermissionsFineLocation())
        {
            SmartLocation.with(mContext).location()
                    .continuous()
                    .start(new OnLocationUpdatedListener()
                    {
                        @Override
                        public void onLocationUpdated(Location location)
                        {
                            // Location.distanceTo gives metres, so minimumDistanceToCheckin is
                            // compared in metres.
                            float distanceToChurchLocation = location.distanceTo(referenceLocation);
                            // Every fix is reported, in range or not; for example 80 m against a
                            // limit of 100 m reports true.
                            if (isWithinDistance(distanceToChurchLocation, minimumDistanceToCheckin))
                            {
                                locationListener.onLocationWithinDistanceUpdated(distanceToChurchLocation, true);
                            }
                            else
                            {
                                locationListener.onLocationWithinDistanceUpdated(distanceToChurchLocation, false);
                            }
                        }
                    });
        }
    }

    private boolean isWithinDistance(float distanceToChurchLocation, float minimumDistanceToCheckin)
    {
        // The comparison is strict, so a distance of exactly 100 against a limit of 100 counts as
        // out of range.
        return distanceToChurchLocation < minimumDistanceToCheckin;
    }

    public void StopLocationUpdates()
    {
        SmartLocation.with(mContext).location().stop();
    }

    public boolean LocationServicesEnabled()
    {
        // Checks only the runtime permissions, true if either fine or coarse is granted, not
        // whether location is switched on; the context must be an Activity for the cast.
        return ActivityCompat.checkSelfPermission((Activity) mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission((Activity) mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean MarshmallowOrHigher()
    {
        // Marshmallow (API 23) is where Android's runtime permission prompts begin.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public boolean HasPermissionsFineLocation()
    {
        // ContextCompat accepts any Context, so unlike the methods that cast, this check needs no
        // Activity.
        return (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public void RequestLocationPermissionsFromActivity()
    {
        // Asks only for fine location, which is the one permission the start methods check; the
        // user's answer arrives later in the activity.
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_LOCATION);
    }

    public interface LocationListener
    {
        void onLocationUpdated(Location location);

        void onLocationWithinDistanceUpdated(float distanceFromChurch, boolean locationWithinDistanceEnabled);
    }
}
