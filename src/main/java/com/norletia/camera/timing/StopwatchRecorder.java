/*
 * Creates tagged stopwatches that start at creation, and keeps each one passed to record after
 * stamping its stop time.
 */
package com.norletia.camera.timing;

import java.util.ArrayList;
import java.util.List;

public class StopwatchRecorder {
    private List<Stopwatch> records = new ArrayList<Stopwatch>();

    public Stopwatch record(Stopwatch stopwatch) {
        if (stopwatch == null) {
            throw new IllegalArgumentException("performance must not be null");
        }

        // Overwrites any stop time already set; the same stopwatch can be recorded more than once.
        stopwatch.stopTime = Stopwatch.nowNanos();
        records.add(stopwatch);

        return stopwatch;
    }

    public Stopwatch createStopwatch(String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("tag must not be null");
        }

        Stopwatch stopwatch = new Stopwatch();
        stopwatch.tag = tag;
        stopwatch.startTime = Stopwatch.nowNanos();
        // Unlike Stopwatch.start, stopTime is 0 rather than startTime, so elapsedMillis only makes
        // sense after record.
        stopwatch.stopTime = 0;

        return stopwatch;
    }
}
