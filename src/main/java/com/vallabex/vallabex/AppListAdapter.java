/*
 * Binds each AppInfo to a row with its icon, name and a toggle, and turns toggle changes into
 * blocked-state updates. A toggle change finds the app by package name in the shared
 * AppsManager.appList and sets its blocked field. It then adds or removes the package in
 * AppsManager.blockedApps and saves that list under "blocked_apps_list". Rows are read from the
 * list the adapter was built with, while updates go to the static lists held by AppsManager.
 */
package com.vallabex.vallabex;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

class AppListAdapter extends ArrayAdapter<AppInfo>
{
    private Context context;
    /**
     * Replaced in the constructor by the same list given to the superclass, so rows added or
     * removed through ArrayAdapter are the ones getView reads.
     */
    private List<AppInfo> apps = new ArrayList<>();

    public AppListAdapter(Context context, ArrayList<AppInfo> list)
    {
        super(context, 0, list);
        this.context = context;
        apps = list;
    }

    /**
     * Only the first entry with a matching package name is changed; if none matches, nothing is
     * changed or saved.
     */
    private void setAppBlocked(String packageName, Boolean isBlocked)
    {

        for (AppInfo app : AppsManager.appList)
        {
            if (app.packageName.equals(packageName) )
            {
                app.blocked = isBlocked;

                updateBlockedAppsList(packageName, isBlocked);
                break;
            }
        }

    }


    /**
     * Saves only when the list actually changes: blocking a package already listed, or unblocking
     * one not listed, skips the write. A null list is replaced by an empty one first.
     */
    private void updateBlockedAppsList(String packageName, Boolean isBlocked)
    {
        if (AppsManager.blockedApps == null)
        {
            AppsManager.blockedApps = new ArrayList<String>();
        }

        if (isBlocked)
        {
            if (!AppsManager.blockedApps.contains(packageName))
            {
                AppsManager.blockedApps.add(packageName);
                VallaBexManager.getInstance(getContext()).saveStringList(AppsManager.blockedApps, "blocked_apps_list");
            }
        }
        else
        {
            if(AppsManager.blockedApps.contains(packageName))
            {
                AppsManager.blockedApps.remove(packageName);
                VallaBexManager.getInstance(getContext()).saveStringList(AppsManager.blockedApps, "blocked_apps_list");
            }

        }

        Log.i("vallabex", "AppsManager - updateBlockedAppsList:  " + packageName + " : " + isBlocked.toString());
    }

    /**
     * Rows are kept out of the recycler, so a row is never recycled into another position. This
     * holds for an empty list and for items added after the adapter is attached.
     */
    public int getItemViewType(int position) {

        return IGNORE_ITEM_VIEW_TYPE;
    }

    public int getViewTypeCount() {

        return 1;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_item, parent, false);
        }


        // The listener below captures this item, so a tap on this row's toggle updates the app
        // shown in it.
        final AppInfo appInfo = apps.get(position);

        ImageView icon = convertView.findViewById(R.id.imageView_poster);
        icon.setImageDrawable(appInfo.icon);

        final TextView title = convertView.findViewById(R.id.textView_name);
        title.setText(appInfo.name);


        ToggleButton checkBox = convertView.findViewById(R.id.list_view_item_checkbox);
        // The state is set before this row's listener is attached, so filling a freshly inflated
        // row does not write to the blocked list.
        checkBox.setChecked(appInfo.blocked);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAppBlocked(appInfo.packageName, b);
            }
        });

        return convertView;
    }

}
