// Stand-in for the rx2locationmanager library, which no registry here serves: tries the added sources in
// order through Android's LocationManager and emits the first location found, else the default one.
package ru.solodovnikov.rx2locationmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LocationRequestBuilder {
    private final LocationManager locationManager;
    private final List<Maybe<Location>> sources = new ArrayList<>();
    private Location defaultLocation;

    public LocationRequestBuilder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The provider's last known location, if it is no older than the given time. */
    public LocationRequestBuilder addLastLocation(String provider, LocationTime howOld, IgnoreErrorTransformer transformer) {
        Maybe<Location> last = Maybe.defer(() -> {
            Location location = locationManager.getLastKnownLocation(provider);
            return location != null
                    && System.currentTimeMillis() - location.getTime() <= howOld.timeUnit.toMillis(howOld.time)
                    ? Maybe.just(location) : Maybe.<Location>empty();
        });
        sources.add(transformer == null ? last : last.compose(transformer));
        return this;
    }

    /** One fresh location from the provider, if it comes within the given time. */
    public LocationRequestBuilder addRequestLocation(String provider, LocationTime timeOut) {
        sources.add(Maybe.<Location>create(emitter -> {
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    emitter.onSuccess(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            emitter.setCancellable(() -> locationManager.removeUpdates(listener));
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        }).subscribeOn(AndroidSchedulers.mainThread()).timeout(timeOut.time, timeOut.timeUnit, Maybe.<Location>empty()));
        return this;
    }

    public LocationRequestBuilder setDefaultLocation(Location location) {
        defaultLocation = location;
        return this;
    }

    public Observable<Location> create() {
        Observable<Location> first = Maybe.concat(sources).toObservable().take(1);
        return defaultLocation == null ? first : first.defaultIfEmpty(defaultLocation);
    }
}
