/*
 * Robolectric tests of MonitoringActivity's screen and of the static helpers that turn the saved
 * lists into scores. Drive entries in "drive_monitoring_list" are paired into DriveRecord
 * segments, which these tests expect to score 1 for "s - t" drives and 0 for "s - f" drives,
 * weighted by length. Entries in "general_monitoring_list" give the share of a range that
 * monitoring covered, with only long gaps counted against it; DAY fixes the date so range tests
 * use exact clock times.
 */
package com.vallabex.vallabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import az.plainpie.PieView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MonitoringActivityTest extends VallaBexTestBase {

    private static final String DAY = "2026-01-01 ";
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void save(String key, String... entries) {
        manager().saveStringList(new ArrayList<>(Arrays.asList(entries)), key);
    }

    private double score(String from, String to) {
        return MonitoringActivity.computeScoreForRange(DAY + from, DAY + to, app);
    }

    private ArrayList<DriveRecord> segments(String from, String to) {
        return MonitoringActivity.buildSegments(DAY + from, DAY + to, app);
    }

    private MonitoringActivity startScreen() {
        MonitoringActivity activity = Robolectric.buildActivity(MonitoringActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    @Test
    public void screenShowsTheDrivesOfEachPeriodAndTheirScore() throws Exception {
        // The drive covers the middle third of the time since today's midnight, so it lies inside
        // the day, the week and the month alike.
        long midnight = format.parse(MonitoringActivity.formatPeriodStart(MonitoringActivity.Period.DAY)).getTime();
        long third = (System.currentTimeMillis() - midnight) / 3;
        // The 2020 drive falls outside every period, so each button lists only today's drive.
        save("drive_monitoring_list", "s - f : 2020-01-01 10:00:00", "e - f : 2020-01-01 11:00:00",
                "s - t : " + format.format(new Date(midnight + third)), "e - t : " + format.format(new Date(midnight + 2 * third)));
        MonitoringActivity activity = startScreen();

        for (int id : new int[] {R.id.btn_day, R.id.btn_week, R.id.btn_month}) {
            Button button = activity.findViewById(id);
            button.performClick();
            assertEquals(Color.WHITE, button.getCurrentTextColor());
            assertEquals(100f, ((PieView) activity.findViewById(R.id.pieView)).getPercentage(), 0.001);
            ListView drives = activity.findViewById(R.id.drives_list);
            assertEquals(1, drives.getAdapter().getCount());
            View row = drives.getAdapter().getView(0, null, drives);
            assertEquals("100% SAFE DRIVE SCORE", ((TextView) row.findViewById(R.id.score_textView)).getText().toString());
        }
        // After the month click, the day button is gray again.
        assertEquals(Color.GRAY, ((Button) activity.findViewById(R.id.btn_day)).getCurrentTextColor());
    }

    @Test
    public void screenRestoredAfterTheProcessDiedStillSwitchesPeriods() throws Exception {
        save("drive_monitoring_list", "s - t : 2020-01-01 10:00:00", "e - t : 2020-01-01 11:00:00");
        Bundle state = new Bundle();
        // Saves the screen's state and destroys it, as the system does before the process dies.
        Robolectric.buildActivity(MonitoringActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
        // a new process starts with the static fields unset
        for (String name : new String[] {"scoreFragment", "driveFragment"}) {
            Field field = MonitoringActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Restored from the bundle with the static fragments unset, the month button must still
        // switch periods, and the 2020 drive is not listed.
        MonitoringActivity activity = Robolectric.buildActivity(MonitoringActivity.class).setup(state).get();
        idleMainLooper();
        activity.findViewById(R.id.btn_month).performClick();
        assertEquals(0, ((ListView) activity.findViewById(R.id.drives_list)).getAdapter().getCount());
    }

    @Test
    public void screenShowsTheEmptyViewWithoutDrivesInThePeriod() {
        save("drive_monitoring_list", "s - t : 2020-01-01 10:00:00", "e - t : 2020-01-01 11:00:00");
        MonitoringActivity activity = startScreen();
        // A 2020 drive is outside the month, so the list is empty, the empty view shows and the
        // pie reads 0.
        activity.findViewById(R.id.btn_month).performClick();
        ListView drives = activity.findViewById(R.id.drives_list);
        assertEquals(0, drives.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
        assertEquals(0f, ((PieView) activity.findViewById(R.id.pieView)).getPercentage(), 0.001);
    }

    @Test
    public void scoreForRangeCountsLongGapsOnly() {
        // With no monitoring list saved the score is 100, even for a zero-length range.
        assertEquals(100.0, score("00:00:00", "10:00:00"), 0.001);
        assertEquals(100.0, score("05:00:00", "05:00:00"), 0.001);
        assertEquals("-1", MonitoringActivity.formatScore(DAY + "00:00:00", app));

        save("general_monitoring_list");
        // An empty saved list differs from none and scores 0.
        assertEquals(0.0, score("00:00:00", "10:00:00"), 0.001);

        // a long gap between the range start and the first entry
        save("general_monitoring_list", "s : " + DAY + "01:00:00", "e : " + DAY + "10:00:00");
        // Only 00:00 to 01:00 is uncovered, so 9 of 10 hours give 90.
        assertEquals(90.0, score("00:00:00", "10:00:00"), 0.001);
        // A range with no entries in it scores 0.
        assertEquals(0.0, MonitoringActivity.computeScoreForRange("2025-12-31 00:00:00", "2025-12-31 01:00:00", app), 0.001);

        // a pause counts only when a start entry ends it, and only past the threshold
        save("general_monitoring_list", "s : " + DAY + "00:00:00", "p : " + DAY + "01:00:00", "s : " + DAY + "02:00:00",
                "p : " + DAY + "02:30:00", "s : " + DAY + "03:00:00", "e : " + DAY + "10:00:00");
        // The one-hour pause from 01:00 counts and the half-hour pause from 02:30 does not, so
        // again 9 of 10 hours give 90; the threshold lies between thirty minutes and an hour.
        assertEquals(90.0, score("00:00:00", "10:00:00"), 0.001);

        // a start entry past the range end is clipped to it
        save("general_monitoring_list", "s : " + DAY + "00:00:00", "e : " + DAY + "01:00:00",
                "s : " + DAY + "03:00:00", "e : " + DAY + "05:00:00");
        // The gap from 01:00 would run to the 03:00 start but is clipped to the 02:00 range end,
        // so 1 of 2 hours is lost and the score is 50.
        assertEquals(50.0, score("00:00:00", "02:00:00"), 0.001);
    }

    @Test
    public void segmentsPairStartsWithEndsAndWeighTheirScores() {
        // With no drive list saved, buildSegments returns null.
        assertNull(segments("07:00:00", "14:00:00"));
        save("drive_monitoring_list", "s - t : " + DAY + "08:00:00", "e - t : " + DAY + "09:00:00",
                "s - f : " + DAY + "10:00:00", "e - f : " + DAY + "11:00:00",
                "s - t : " + DAY + "12:00:00", "s - t : " + DAY + "12:30:00", "e - t : " + DAY + "13:00:00",
                "s - t : " + DAY + "13:30:00", "e - t : " + DAY + "13:30:00");

        ArrayList<DriveRecord> all = segments("07:00:00", "14:00:00");
        // Three segments: 08:00 to 09:00, 10:00 to 11:00 and 12:30 to 13:00; the later start at
        // 12:30 wins over the one at 12:00, and the zero-length drive at 13:30 is dropped.
        assertEquals(3, all.size());
        assertEquals(1.0, all.get(0).score, 0.001);
        assertEquals(0.0, all.get(1).score, 0.001);
        assertEquals(DAY + "12:30:00", format.format(all.get(2).start));
        // Weighted by length: (1 h × 1 + 1 h × 0 + 0.5 h × 1) / 2.5 h = 60 percent.
        assertEquals(60.0, MonitoringActivity.computeWeightedScore(null, null, all, app), 0.001);

        // A segment counts only when it lies wholly inside the range: from 08:30 the 08:00 drive
        // drops out, and up to 10:30 the drive ending at 11:00 does.
        assertEquals(2, segments("08:30:00", "14:00:00").size());
        assertEquals(1, segments("07:00:00", "10:30:00").size());
        // A range holding no drive also gives null.
        assertNull(segments("14:00:00", "15:00:00"));
    }

    @Test
    public void periodStartIsMidnightOfTheWeeksFirstDayOrTheMonthsFirst() throws Exception {
        Calendar week = Calendar.getInstance();
        week.setTime(format.parse(MonitoringActivity.formatPeriodStart(MonitoringActivity.Period.WEEK)));
        // The week starts at midnight on the locale's first day of the week, fewer than seven days
        // back.
        assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, week.get(Calendar.HOUR_OF_DAY) + week.get(Calendar.MINUTE) + week.get(Calendar.SECOND));
        long days = (System.currentTimeMillis() - week.getTimeInMillis()) / 86400000L;
        assertEquals(true, days >= 0 && days < 7);

        String month = MonitoringActivity.formatPeriodStart(MonitoringActivity.Period.MONTH);
        // The month starts at 00:00:00 on the first of the current month.
        assertEquals(new SimpleDateFormat("yyyy-MM-01 00:00:00").format(new Date()), month);
    }
}
