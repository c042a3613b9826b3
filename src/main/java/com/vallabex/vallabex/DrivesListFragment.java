/*
 * Shows drive records in a list, with an empty-state view when there are none. Records are kept in
 * a static field shared by every instance and attached to the list in onCreateView.
 */
package com.vallabex.vallabex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class DrivesListFragment extends androidx.fragment.app.Fragment {

    private View rootView;
    private DrivesListAdapter adapter;
    private static ArrayList<DriveRecord> drives;
    private ListView drivesListView ;



    public static DrivesListFragment newInstance(ArrayList<DriveRecord> records) {
        DrivesListFragment fragment = new DrivesListFragment();
        Bundle args = new Bundle();
        args.putString("TEMP", "TEMP");

        // Kept statically rather than in the arguments, so onCreateView reads whichever list was
        // set last by any instance.
        drives = records;

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.monitoring_drives_list_fragment, container, false);

        drivesListView = rootView.findViewById(R.id.drives_list);
        setDrives(drives);

        return rootView;
    }


    /**
     * Needs onCreateView to have run, since it uses drivesListView and rootView. A null list
     * leaves any existing adapter in place but still sets the empty view.
     */
    public void setDrives(ArrayList<DriveRecord> records)
    {
        drives = records;
        if (records != null)
        {
            adapter = new DrivesListAdapter(getContext(), records);
            drivesListView.setAdapter(adapter);
        }

        drivesListView.setEmptyView(rootView.findViewById(R.id.emptyElement));

    }


}
