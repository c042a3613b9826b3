/*
 * Turns each DriveRecord into a row showing the start date, the start and end times, and the score
 * as a percentage.
 */
package com.vallabex.vallabex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class DrivesListAdapter extends ArrayAdapter<DriveRecord> {
    private Context context;
    private List<DriveRecord> drives = new ArrayList<DriveRecord>();

    public DrivesListAdapter(Context context, ArrayList<DriveRecord> list) {
        super(context, 0, list);
        this.context = context;
        drives = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.drives_list_item, parent, false);
        }

        final DriveRecord drive = drives.get(position);

        // Uses the default locale and time zone. Only the start's date is shown, so a drive past
        // midnight is listed under the day it began.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(drive.start);

        TextView title = convertView.findViewById(R.id.date_textView);
        title.setText(date);

        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        String times = timeFormat.format(drive.start) + " - " + timeFormat.format(drive.end);

        title = convertView.findViewById(R.id.times_textView);
        title.setText(times);


        // The score is a fraction: 0.8734 becomes 87.34, and rounding up to one decimal gives
        // "87.4". A score of 1.0 gives "100", since "#.#" drops a zero decimal.
        double percentage = drive.score * 100.0;
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);
        String score = df.format(percentage) + "% SAFE DRIVE SCORE" ;

        title = convertView.findViewById(R.id.score_textView);
        title.setText(score);

        return convertView;
    }

}
