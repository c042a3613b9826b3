/*
 * Shows a driving score and a list of drive records for the current day, week or month, computed
 * from timestamped string lists read through VallaBexManager. Static state ties the pieces
 * together: loadSegments fills segments and score, the pager adapter hands them to the pages it
 * creates and records those fragments, and onClick reloads for the chosen period and pushes the
 * new values into the recorded fragments. Entries in "general_monitoring_list" put a
 * four-character prefix before a "yyyy-MM-dd HH:mm:ss" date, and entries in
 * "drive_monitoring_list" an eight-character one. A letter "s", "t" or "e" in an entry marks its
 * role.
 */
package com.vallabex.vallabex;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MonitoringActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * formatPeriodStart switches on the constant itself to choose where the range begins.
     */
    public enum Period {
        DAY(1),
        WEEK(7),
        MONTH(30);

        Period(int days) {
        }
    }

    /**
     * Pattern for every stored entry date and every range bound; SimpleDateFormat uses the default
     * locale and time zone.
     */
    private static final String DATE_FORMAT_SIMPLE = "yyyy-MM-dd HH:mm:ss";
    public static final long POLL_INTERVAL_MS = 3000;
    /**
     * Two entries farther apart than this count as a gap: 3.5 seconds when debugging, otherwise
     * 2,700,000 ms, which is 45 minutes.
     */
    private static final long GAP_THRESHOLD_MS = MainActivity.debugEnabled ? 3500 : 2700000;
    /**
     * Set in onCreate; getPageTitle and onClick read it, so both depend on onCreate having run.
     */
    private static Context appContext;
    /**
     * Latest loadSegments result, shared with the pager adapter and onClick; being static, it
     * outlives any single activity instance.
     */
    private static ArrayList<DriveRecord> segments;
    private static double score;
    private static VallaBexSummaryFragment scoreFragment;
    private static DrivesListFragment driveFragment;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Held in day, week, month order; onClick addresses the buttons by indexes 0, 1 and 2.
     */
    private List<Button> dateButtons = null;

    public static class MonitoringPagerAdapter extends FragmentPagerAdapter {

        /**
         * getItem and getPageTitle handle only positions 0 and 1, so this count must stay in step
         * with them.
         */
        private static int PAGE_COUNT = 2;

        public MonitoringPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // The static score is read when the page is created, so the page starts from the most
            // recent loadSegments result.
            if (position == 0){
                return VallaBexSummaryFragment.newInstance(score);
            } else if (position == 1){
                return DrivesListFragment.newInstance(segments);
            } else {
                return null;
            }
        }

        // The fields are set here, where every page passes, whether getItem made it or the
        // fragment manager restored it.
        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                scoreFragment = (VallaBexSummaryFragment) fragment;
            } else if (position == 1) {
                driveFragment = (DrivesListFragment) fragment;
            }
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0){
                return appContext.getResources().getString(R.string.total_safe_drive_score);
            } else if (position == 1){
                return appContext.getResources().getString(R.string.drive_activity);
            }
            return "";
        }

    }

    /**
     * Returns the percentage of [start, end] not lost to gaps longer than GAP_THRESHOLD_MS: before
     * the first entry when it lies after start, before each later entry marked "s", and after the
     * last entry when end is later. Example: 10:00 to 12:00 with one 60-minute gap gives
     * (7,200,000 − 3,600,000) / 7,200,000 × 100 = 50. Returns 0 for an empty list, for a range
     * starting at or after the last entry or ending at or before the first, and for any failure
     * such as an unparsable date; a missing list scores 100.
     */
    public static double computeScoreForRange(String start, String end, Context context) {
        int startingIndex;
        long gap;
        int endingIndex;
        long total;
        try {
            Date startDate = parseDateAt(start, 0);
            Date endDate = parseDateAt(end, 0);
            ArrayList<String> monitoringList = readMonitoringList("general_monitoring_list", context);
            if (monitoringList != null) {
                if (monitoringList.size() > 0) {
                    Date date = parseDateAt(monitoringList.get(0), 4);
                    // When the first entry is at or before start, the loop below must find the
                    // entry start falls after; otherwise the time from start to that first entry
                    // is a candidate gap.
                    if (!date.after(startDate)) {
                        startingIndex = -1;
                        gap = 0;
                    } else {
                        long difference = Math.abs(date.getTime() - startDate.getTime());
                        if (difference > GAP_THRESHOLD_MS) {
                            gap = difference;
                        } else {
                            gap = 0;
                        }
                        startingIndex = 0;
                    }
                    if (startingIndex == -1) {
                        int i = 0;
                        while (true) {
                            if (i >= monitoringList.size() - 1) {
                                break;
                            }
                            Date initialDate = parseDateAt(monitoringList.get(i), 4);
                            Date nextDate = parseDateAt(monitoringList.get(i + 1), 4);
                            // Finds the pair with entry i ≤ start < entry i+1 and rewrites entry i
                            // to carry start itself. With a single entry the loop never runs and
                            // the method returns 0.
                            if ((initialDate.before(startDate) || initialDate.equals(startDate)) && nextDate.after(startDate)) {
                                startingIndex = i;
                                monitoringList.set(startingIndex, "s : " + start);
                                break;
                            }
                            i++;
                        }
                    }
                    if (startingIndex == -1) {
                        return 0.0d;
                    }
                    Date firstDate = parseDateAt(monitoringList.get(0), 4);
                    if (firstDate.after(endDate) || firstDate.equals(endDate)) {
                        return 0.0d;
                    }
                    int j = 0;
                    while (true) {
                        if (j >= monitoringList.size() - 1) {
                            endingIndex = -1;
                            break;
                        }
                        Date initialDate = parseDateAt(monitoringList.get(j), 4);
                        j++;
                        Date nextDate = parseDateAt(monitoringList.get(j), 4);
                        // The ending index points at the first entry after the end date
                        if ((initialDate.before(endDate) || initialDate.equals(endDate)) && nextDate.after(endDate)) {
                            endingIndex = j;
                            break;
                        }
                    }
                    // No pair straddles end, so end is at or after the last entry, which becomes
                    // the ending index.
                    if (endingIndex == -1) {
                        endingIndex = monitoringList.size() - 1;
                    }
                    Date endingDate = parseDateAt(monitoringList.get(endingIndex), 4);
                    // Time between the last entry and a later range end counts as a gap; otherwise
                    // that entry is clipped to the end date, keeping its four-character prefix.
                    if (endDate.after(endingDate)) {
                        long difference = Math.abs(endDate.getTime() - endingDate.getTime());
                        if (difference > GAP_THRESHOLD_MS) {
                            gap += difference;
                        }
                    } else {
                        monitoringList.set(endingIndex, monitoringList.get(endingIndex).substring(0, 4) + end);
                    }
                    // Only the time leading into an "s" entry can count as a gap; time before
                    // other entries is treated as covered. With the 45-minute threshold, one hour
                    // before an "s" entry adds 3,600,000 ms, while 30 minutes adds nothing.
                    for (int i = startingIndex; i < endingIndex; i++) {
                        Date initialDate = parseDateAt(monitoringList.get(i), 4);
                        Date nextDate = parseDateAt(monitoringList.get(i + 1), 4);
                        if (monitoringList.get(i + 1).contains("s")) {
                            long difference = Math.abs(nextDate.getTime() - initialDate.getTime());
                            if (difference > GAP_THRESHOLD_MS) {
                                gap += difference;
                            }
                        }
                    }
                } else {
                    return 0.0d;
                }
            } else {
                gap = 0;
            }
            total = Math.abs(endDate.getTime() - startDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0d;
        }
        // A range whose start equals its end scores 100 rather than dividing by zero.
        if (total == 0) {
            return 100.0d;
        }
        return (double) (total - gap) / total * 100.0d;
    }


    /**
     * Returns 100 times the mean of the records' scores weighted by duration. Example: a 10-minute
     * record scoring 0.2 and a 30-minute record scoring 0 give 100 × (600,000 × 0.2) / 2,400,000 =
     * 5. A null list, or records whose total duration is zero, give 0.
     */
    public static double computeWeightedScore(String start, String end, ArrayList<DriveRecord> boundaries, Context context) {
        double total = 0.0d;
        if (boundaries != null) {
            double sumWeighted = 0.0d;
            long sumDur = 0;
            Iterator<DriveRecord> it = boundaries.iterator();
            while (it.hasNext()) {
                DriveRecord bound = it.next();
                long currentDuration = Math.abs(bound.end.getTime() - bound.start.getTime());
                sumDur += currentDuration;
                sumWeighted += currentDuration * bound.score;
            }
            if (sumDur != 0) {
                total = 100.0d * (sumWeighted / sumDur);
            }
        }
        return total;
    }


    /**
     * Reads one drive starting at index and returns where the caller should resume, never past
     * end. A later "s" entry before any "e" drops the drive; an "e" entry closes it as a
     * DriveRecord scored as the last interval beginning at a "t"-marked entry divided by the drive
     * length. Example: first entry 10:00, only the 10:20 entry marked "t", next entry 10:30, "e"
     * at 10:40 gives 600,000 / 2,400,000 = 0.25.
     */
    private static int collectSegments(ArrayList<String> monitoringList, int index, int end, ArrayList<DriveRecord> result) {
        String firstValue = monitoringList.get(index);
        String previousValue;
        long gap = 0;
        index++;
        previousValue = firstValue;
        while (index < end) {
            String currentValue = monitoringList.get(index);
            if (currentValue.contains("s")) {
                return index;
            }
            Date initialDate = parseDateAt(previousValue, 8);
            Date finalDate = parseDateAt(currentValue, 8);
            long diff = Math.abs(finalDate.getTime() - initialDate.getTime());
            if (previousValue.contains("t")) {
                gap = diff;
            }
            if (currentValue.contains("e")) {
                Date startDate = parseDateAt(firstValue, 8);
                long length = Math.abs(finalDate.getTime() - startDate.getTime());
                // A zero-length drive gets no record, but the walk still moves past its "e" entry.
                if (length > 0) {
                    result.add(new DriveRecord(startDate, finalDate, (double) gap / length));
                }
                return index + 1;
            }
            index++;
            previousValue = currentValue;
        }
        // Entries ran out before an "e", so the partial drive is dropped and end is returned,
        // stopping the caller's loop.
        return index;
    }


    /**
     * Returns midnight today, midnight on the first day of the current week for the default
     * locale, or midnight on the first of the month, formatted with DATE_FORMAT_SIMPLE. Returns
     * null if anything throws.
     */
    public static String formatPeriodStart(Period period) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_SIMPLE);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            cal.clear(Calendar.MILLISECOND);
            switch (period) {
                case WEEK:
                    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                    break;
                case MONTH:
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                default:
                    break;
            }
            return sdf.format(cal.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Formats the score from start to now with at most one decimal, rounding up: 66.63 becomes
     * "66.7" and 100.0 becomes "100". Returns "-1" when the general list is missing or anything
     * throws.
     */
    public static String formatScore(String start, Context context) {
        String result;
        try {
            if (readMonitoringList("general_monitoring_list", context) != null) {
                double score = computeScoreForRange(start, VallaBexManager.getDateTimeString(), context);
                DecimalFormat df = new DecimalFormat("#.#");
                df.setRoundingMode(RoundingMode.CEILING);
                result = df.format(score);
            }else {
                result = "-1";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "-1";
        }
        return result;
    }

    /**
     * Recomputes the static segments and score for the period ending now. If the drive list is
     * missing, or an exception is thrown, the stored values are returned unchanged, and before any
     * successful load that is null. A null or empty result becomes an empty list with a score of
     * 0.
     */
    public static ArrayList<DriveRecord> loadSegments(Period period, Context context) {
        try {
            if (readMonitoringList("drive_monitoring_list", context) != null) {
                String start = formatPeriodStart(period);
                String end = VallaBexManager.getDateTimeString();
                segments = buildSegments(start, end, context);
                if (segments != null && segments.size() > 0) {
                    score = computeWeightedScore(start, end, segments, context);
                } else {
                    segments = new ArrayList<>();
                    score = 0.0d;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return segments;
    }

    /**
     * Returns null instead of throwing when the text cannot be parsed; callers then fail on the
     * null and land in their own catch blocks.
     */
    private static Date parseDate(String stringDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_SIMPLE);
        try {
            return dateFormat.parse(stringDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Skips the entry's prefix before parsing: 0 for bare range bounds, 4 for general-list entries
     * and 8 for drive-list entries. A string shorter than index yields null.
     */
    private static Date parseDateAt(String time, int index) {
        try {
            return parseDate(time.substring(index));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static ArrayList<String> readMonitoringList(String prefsKey, Context context) {
        try {
            return VallaBexManager.getInstance(context).getStringList(prefsKey);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds records only for drives that lie wholly inside the range. The walk begins at the
     * first "s" entry strictly after start and stops at the last "e" entry strictly before end.
     * Returns null when the list is missing or empty, or when no such entry exists.
     */
    public static ArrayList<DriveRecord> buildSegments(String start, String end, Context context) {
        ArrayList<DriveRecord> segments = null;
        try {
            Date startDate = parseDateAt(start, 0);
            Date endDate = parseDateAt(end, 0);
            ArrayList<String> monitoringList = readMonitoringList("drive_monitoring_list", context);
            if (monitoringList == null) {
                return null;
            }
            if (monitoringList.size() <= 0) {
                return null;
            }
            Date firstDate = parseDateAt(monitoringList.get(0), 8);
            Date lastDate = parseDateAt(monitoringList.get(monitoringList.size() - 1), 8);
            if (firstDate.after(endDate) && lastDate.before(startDate)) {
                return null;
            }
            int firstStart;
            int i = 0;
            while (true) {
                if (i >= monitoringList.size()) {
                    firstStart = -1;
                    break;
                } else if (parseDateAt(monitoringList.get(i), 8).after(startDate)) {
                    if (monitoringList.get(i).contains("s")) {
                        firstStart = i;
                        break;
                    }
                }
                i++;
            }
            if (firstStart == -1) {
                return null;
            }
            int lastEnd = monitoringList.size() - 1;
            while (true) {
                if (lastEnd <= -1) {
                    lastEnd = -1;
                    break;
                } else if (parseDateAt(monitoringList.get(lastEnd), 8).before(endDate)) {
                    if (monitoringList.get(lastEnd).contains("e")) {
                        break;
                    }
                }
                lastEnd--;
            }
            if (lastEnd == -1) {
                return null;
            }
            segments = new ArrayList<>();
            i = firstStart;
            // Each call consumes one drive and returns the next index; the bound lastEnd + 1 keeps
            // the final "e" entry inside the walk.
            while (i < lastEnd + 1) {
                i = collectSegments(monitoringList, i, lastEnd + 1, segments);
            }
            return segments;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the segments collected so far are returned
        return segments;
    }

    /**
     * Must run before any click, since onClick indexes dateButtons in the order added here.
     */
    private void setupDateButtons() {
        dateButtons = new ArrayList<>();
        Button btn_day = findViewById(R.id.btn_day);
        Button btn_week = findViewById(R.id.btn_week);
        Button btn_month = findViewById(R.id.btn_month);
        btn_day.setOnClickListener(this);
        btn_week.setOnClickListener(this);
        btn_month.setOnClickListener(this);
        dateButtons.add(btn_day);
        dateButtons.add(btn_week);
        dateButtons.add(btn_month);
    }

    /**
     * Highlights the tapped button and grays the other two, then reloads the static data for that
     * period and pushes it into both pages.
     */
    @Override
    public void onClick(View v) {
        Period period = Period.DAY;
        switch (v.getId()) {
            case R.id.btn_week:
                dateButtons.get(0).setBackgroundResource(R.drawable.monitoring_btn_bg);
                dateButtons.get(1).setBackgroundResource(R.drawable.monitoring_btn_bg_selected);
                dateButtons.get(2).setBackgroundResource(R.drawable.monitoring_btn_bg);
                dateButtons.get(0).setTextColor(Color.GRAY);
                dateButtons.get(1).setTextColor(Color.WHITE);
                dateButtons.get(2).setTextColor(Color.GRAY);
                period = Period.WEEK;
                loadSegments(period, appContext);
                break;
            case R.id.btn_day:
                dateButtons.get(0).setBackgroundResource(R.drawable.monitoring_btn_bg_selected);
                dateButtons.get(1).setBackgroundResource(R.drawable.monitoring_btn_bg);
                dateButtons.get(2).setBackgroundResource(R.drawable.monitoring_btn_bg);
                dateButtons.get(0).setTextColor(Color.WHITE);
                dateButtons.get(1).setTextColor(Color.GRAY);
                dateButtons.get(2).setTextColor(Color.GRAY);
                period = Period.DAY;
                loadSegments(period, appContext);
                break;
            case R.id.btn_month:
                dateButtons.get(0).setBackgroundResource(R.drawable.monitoring_btn_bg);
                dateButtons.get(1).setBackgroundResource(R.drawable.monitoring_btn_bg);
                dateButtons.get(2).setBackgroundResource(R.drawable.monitoring_btn_bg_selected);
                dateButtons.get(0).setTextColor(Color.GRAY);
                dateButtons.get(1).setTextColor(Color.GRAY);
                dateButtons.get(2).setTextColor(Color.WHITE);
                period = Period.MONTH;
                loadSegments(period, appContext);
                break;
        }
        // The fragments are set by the pager adapter, so a click before both pages exist would
        // hit a null fragment.
        scoreFragment.setVallaBexPercentage(score);
        driveFragment.setDrives(segments);
    }

    /**
     * appContext is stored before the adapter can ask for page titles. The day's data is loaded
     * before the period buttons are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);
        appContext = getApplicationContext();
        Log.i("VallaBex", "MonitoringActivity - onCreate");
        ViewPager vpPager = findViewById(R.id.vpPager);
        this.pagerAdapter = new MonitoringPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(this.pagerAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadSegments(Period.DAY, appContext);

        setupDateButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
