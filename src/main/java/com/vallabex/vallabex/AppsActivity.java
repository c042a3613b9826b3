/*
 * Shows the shared app list held in AppsManager.appList in a ListView, under a toolbar whose up
 * arrow closes the screen.
 */
package com.vallabex.vallabex;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AppsActivity extends AppCompatActivity {
    private ListView listView;
    private AppListAdapter appsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        listView = findViewById(R.id.apps_list);
        // The adapter gets whatever the static field holds at this moment, so the list reflects
        // what AppsManager has loaded before this screen opens.
        appsAdapter = new AppListAdapter(this, AppsManager.appList);
        listView.setAdapter(appsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // finish() closes this screen, but the event still goes to the superclass, and its
            // return value is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
