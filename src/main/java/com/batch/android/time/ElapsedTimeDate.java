package com.batch.android.time;

import android.os.SystemClock;

import java.util.Date;

/**
 * Date for elapsed time, based on other sources than the system clock
 */
public class ElapsedTimeDate
{
    private static final ElapsedTimeDate INSTANCE = new ElapsedTimeDate();

    private Date date;
    private long elapsedAtSet;

    /**
     * Retrieve the date. If no date was set, this is the System clock's date.
     * If you set the date, this will compute the elapsed difference between the moment it was set and now.
     * @return Computed Date for this elapsed time.
     */
    public Date getDate()
    {
        if (date == null)
        {
            return new Date();
        }
        else
        {
            // elapsedRealtime does not follow changes to the system clock. For example, if the
            // date was set to T, reading it 30000 ms later returns T + 30000 ms.
            long difference = SystemClock.elapsedRealtime() - elapsedAtSet;
            return new Date(date.getTime() + difference);
        }
    }

    /**
     * Check if there is a date set in memory
     * @return true if there is a date set
     */
    public boolean hasDate()
    {
        return date != null;
    }

    /**
     * Set the clock's date, and start counting the elapsed time difference from NOW.
     * @param d The date to set
     */
    public void setDate(Date d)
    {
        // The reference point is captured at set time. Passing null returns to the system clock
        // and makes hasDate false.
        elapsedAtSet = SystemClock.elapsedRealtime();
        date = d;
    }

    /**
     * Retrieve the instance for this time.
     * @return the shared instance
     */
    public static ElapsedTimeDate getInstance()
    {
        return INSTANCE;
    }
}
