package com.batch.android.time;

import com.batch.android.timing.FixedTimeValue;
import com.batch.android.timing.TimeValue;

/**
 * Default time provider using Batch's internal clock.
 * It uses the system clock until a date is set on {@link ElapsedTimeDate}, then it
 * takes this custom date as a reference, and adds the elapsed time difference.
 */
public class ClockTimeProvider implements TimeProvider
{
    
    private ElapsedTimeDate clock;
    
    public ClockTimeProvider()
    {
        // This is the shared ElapsedTimeDate, so a date set through it shifts the current time of
        // every provider.
        clock = ElapsedTimeDate.getInstance();
    }
    
    @Override
    public TimeValue currentTime()
    {
        // Each call returns a new value computed at call time.
        return new FixedTimeValue(clock.getDate().getTime());
    }
    
}
