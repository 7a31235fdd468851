package com.elvalio.itelmobiledialer.signalling.domain;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Reads a last-known device location at construction and registers itself for updates from the
 * network provider and, when that yields no fix, from the GPS provider. Both registrations use a
 * 60000 ms minimum interval and a 10 m minimum distance. The listener callbacks are empty, so
 * coordinates come only from the last-known fix taken in the constructor, which the getters
 * re-read. stopListening must be called to unregister this object from the LocationManager. It
 * extends Service but returns null from onBind and is created directly with a Context.
 */
public class GPSTracker extends Service implements LocationListener 
{
	/**
	 * Used only to obtain the LocationManager.
	 */
	private final Context context;
	
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Becomes true when either provider is enabled, even if no fix is found afterwards.
     */
    boolean locationAvailable = false;
    
    Location lastLocation;
    /**
     * Stay 0.0 when no last-known fix exists.
     */
    double latitude;
    double longitude;

    protected LocationManager locationManager;
     
    public GPSTracker(Context context) 
    {
        this.context = context;
        getLocation();
    }
     
    /**
     * Any exception, such as the SecurityException thrown without location permission, is caught
     * and printed, leaving fields as set up to that point.
     */
    private Location getLocation()
    {
        try 
        {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
 
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
 
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 
            // With both providers disabled nothing is registered and locationAvailable stays
            // false.
            if (!gpsEnabled && !networkEnabled)
            {
                
            } 
            else 
            {
                this.locationAvailable = true;
                
                if (networkEnabled)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    
                    Log.d("GPSTracker", "Network");
                    
                    if (locationManager != null)
                    {
                    	lastLocation = locationManager
                    			.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
     
                    	if (lastLocation != null)
                    	{
                    		latitude = lastLocation.getLatitude();
                        	longitude = lastLocation.getLongitude();
                        }
                    }
                    
                }
                
                // Fall back to GPS only when the network provider gave no location
                if (gpsEnabled && lastLocation == null)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            60000,
                            10, this);
                    
                    Log.d("GPSTracker", "GPS Enabled");
                    
                    if (locationManager != null)
                    {
                    	lastLocation = locationManager
                    			.getLastKnownLocation(LocationManager.GPS_PROVIDER);
     
                    	if (lastLocation != null)
                    	{
                    		latitude = lastLocation.getLatitude();
                        	longitude = lastLocation.getLongitude();
                        }
                    }
                } 
            }
 
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
 
        return lastLocation;
    }
     
    /**
     * Does nothing if the constructor failed before the LocationManager was obtained.
     */
    public final void stopListening()
    {
        if (locationManager != null)
        {
            locationManager.removeUpdates(GPSTracker.this);
        }       
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

	/**
	 * Empty, so delivered updates never change lastLocation or the coordinates.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	/**
	 * Returns 0.0 when neither provider supplied a last-known fix.
	 */
	public final double getLatitude()
	{
        if(lastLocation != null)
        {
            latitude = lastLocation.getLatitude();
        }
        
        return latitude;
    }
     
	public final double getLongitude()
	{
        if(lastLocation != null)
        {
            longitude = lastLocation.getLongitude();
        }
        
        return longitude;
    }

}
