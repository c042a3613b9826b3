/*
 * Holds one drive's start and end times with a score that DrivesListAdapter multiplies by 100 for
 * display.
 */
package com.vallabex.vallabex;

import java.util.Date;

public class DriveRecord
{
    public Date start;
    public Date end;

    public double score = 0.0;

    public DriveRecord(Date startDate, Date endDate, double driveScore)
    {
        start = startDate;
        end = endDate;
        score = driveScore;
    }
}
