/*
 * Measures a nanosecond interval between start and stop and reports it in whole milliseconds.
 */
package com.norletia.camera.timing;

public class Stopwatch {

    public String tag;
    public long startTime;
    public long stopTime;

    public static long nowNanos() {
        return System.nanoTime();
    }

    public long elapsedMillis() {
        // Integer division truncates, so 1999999 ns reads as 1 ms; it reads 0 before stop, because
        // start sets both times equal.
        return (stopTime - startTime) / 1000000;
    }

    public void start() {
        startTime = nowNanos();
        stopTime = startTime;
    }

    public void stop() {
        stopTime = nowNanos();
    }

}
