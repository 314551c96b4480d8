/*
 * Keeps the countdown as an end time on the elapsed-realtime clock while running and as an amount
 * left while paused. pause() turns the end time into time left, and resume() turns it back into a
 * new end time. One Runnable on the main-looper Handler recomputes the time left on each run and
 * reposts itself until zero. create() must come first, since resume() does nothing while
 * pausedTimeLeft is 0.
 */
package com.tordator.overtime

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main looper that can be paused and resumed; time spent paused does not count.
 * onTick gets the time left about every countDownInterval, and onFinish runs at zero.
 */
abstract class CountDownTimerWithPause(
    private val millisInFuture: Long,
    private val countDownInterval: Long,
    private val runAtStart: Boolean
) {
    private val handler = Handler(Looper.getMainLooper())
    private var stopTimeInFuture = 0L
    private var pausedTimeLeft = 0L

    var isRunning = false
        private set

    val isPaused: Boolean
        get() = !isRunning && pausedTimeLeft > 0

    private val tick = object : Runnable {
        override fun run() {
            // elapsedRealtime does not move with wall-clock changes, so the end time stays valid
            // across them.
            val timeLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
            if (timeLeft <= 0) {
                isRunning = false
                // Zeroing this makes isPaused false, so resume() does nothing until create() is
                // called again.
                pausedTimeLeft = 0
                onFinish()
            } else {
                onTick(timeLeft)
                // With 300 ms left and a 1,000 ms interval, the next run comes after 300 ms, so
                // onFinish is not a whole interval late.
                handler.postDelayed(this, minOf(timeLeft, countDownInterval))
            }
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    /**
     * Counts from now when runAtStart is true, else waits paused with the whole time left.
     */
    fun create() {
        pausedTimeLeft = millisInFuture
        if (runAtStart) {
            resume()
        }
    }

    fun pause() {
        if (isRunning) {
            // Drops the pending tick so no onTick fires while paused.
            handler.removeCallbacks(tick)
            pausedTimeLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
            isRunning = false
        }
    }

    fun resume() {
        if (isPaused) {
            stopTimeInFuture = SystemClock.elapsedRealtime() + pausedTimeLeft
            isRunning = true
            handler.post(tick)
        }
    }
}
