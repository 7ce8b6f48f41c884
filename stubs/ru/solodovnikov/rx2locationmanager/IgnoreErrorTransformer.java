// Stand-in for the rx2locationmanager library, which no registry here serves: a source's error (all of
// them, or only those of the given classes) becomes "no location", so the next source is tried.
package ru.solodovnikov.rx2locationmanager;

import android.location.Location;

import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;

public class IgnoreErrorTransformer implements MaybeTransformer<Location, Location> {
    private final List<Class<? extends Throwable>> errors;

    public IgnoreErrorTransformer(List<Class<? extends Throwable>> errors) {
        this.errors = errors;
    }

    @Override
    public MaybeSource<Location> apply(Maybe<Location> upstream) {
        return upstream.onErrorComplete(e -> errors == null || errors.contains(e.getClass()));
    }
}
