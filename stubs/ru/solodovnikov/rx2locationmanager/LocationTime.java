// Stand-in for the rx2locationmanager library, which no registry here serves: a span of time.
package ru.solodovnikov.rx2locationmanager;

import java.util.concurrent.TimeUnit;

public class LocationTime {
    final long time;
    final TimeUnit timeUnit;

    public LocationTime(long time, TimeUnit timeUnit) {
        this.time = time;
        this.timeUnit = timeUnit;
    }
}
