/*
 * Throttles toasts through static state that every caller shares. The same message again within 3
 * seconds is dropped. Once more than 5 toasts are counted in a 15-second window, further toasts
 * are dropped until the window ends. makeText mimics Toast.makeText but shows the toast at once,
 * so the returned object's show does nothing.
 */
package com.calrozo.myutillibrary.otherUtils;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

public class ToastFactory {

    private static String mLastToastMessage = "";
    private static long mLastShowTime = 0;
    private static long mLastQueueTime = 0;
    private static int mToastsInQueue = 0;

    /**
     * Clears all throttle state, so the next toast passes both checks.
     */
    public static void initToastFactory() {
        mLastToastMessage = "";
        mLastShowTime = 0;
        mLastQueueTime = 0;
        mToastsInQueue = 0;
    }

    public static void showToastParams(Context context, String msg, boolean isLong, boolean doubleCheck) {
        //Same message not more than once in 3 secs
        if (SystemClock.elapsedRealtime() - mLastShowTime < 3000 && msg.equals(mLastToastMessage))
            return;

        //Limit the number of toasts within a 15 sec window
        if (SystemClock.elapsedRealtime() - mLastQueueTime < 15000) {
            // A toast is dropped only when more than 5 are already counted. For example, with 5
            // counted the call still shows and raises the count to 6, or to 7 with doubleCheck.
            if (mToastsInQueue > 5)
                return;
        } else {
            // A new window starts at the first toast after the last one expired, not on a fixed
            // clock.
            mToastsInQueue = 0;
            mLastQueueTime = SystemClock.elapsedRealtime();
        }

        mLastToastMessage = msg;
        mLastShowTime = SystemClock.elapsedRealtime();
        mToastsInQueue++;
        // doubleCheck shows the message twice and counts both toasts.
        if (doubleCheck)
            mToastsInQueue++;

        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        if (doubleCheck)
            Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static ToastFactory makeText(Context context, String msg, int duration) {
        // Any duration other than LENGTH_SHORT gives a long toast.
        showToastParams(context, msg, duration != Toast.LENGTH_SHORT, false);
        return new ToastFactory();
    }

    public void show() {
        //do nothing
    }
}
