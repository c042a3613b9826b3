/*
 * Builds the list of apps offered for blocking and the set of blocked package names, both held in
 * static fields. The constructor first loads the blocked set, seeding it with installed messaging
 * apps when nothing is saved, and then scans the installed apps. The scan keeps user apps plus any
 * system app that matches the messaging rules. It marks each one blocked or not from the set and
 * stores blocked apps ahead of the rest in appList.
 */
package com.vallabex.vallabex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppsManager {

    public static ArrayList<AppInfo> appList ;
    private Context context;
    public static ArrayList<String> blockedApps;

    public AppsManager(Context appContext)
    {
        context = appContext;

        // Must run before loadInstalledApps, which reads blockedApps to mark each app.
        loadBlockedApps();
        loadInstalledApps();
    }


    /**
     * While blockedApps is null, the messaging rules stand in for the saved set.
     */
    private Boolean isBlockedApp(String appPackageName)
    {
        if (blockedApps == null) {
            return isMessagingApp(appPackageName);
        }

        return blockedApps.contains(appPackageName);

    }

    private void loadInstalledApps()
    {

        PackageManager packageManager = context.getPackageManager();

        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA);

        ArrayList<AppInfo> blockedAppsList = new ArrayList<AppInfo>();
        ArrayList<AppInfo> allAppsList = new ArrayList<AppInfo>();

        ArrayList<Drawable> icons = new ArrayList<Drawable>();

        // Each app is handled inside its own try, so a package that throws is skipped and the rest
        // are still listed.
        for (ApplicationInfo appInfo : installedApps) {

            try {
                Log.d("APP_INFO", "App: " + appInfo.name + " Package: " + appInfo.packageName);

                String appPackage = appInfo.packageName;

                // Matching and the blocked lookup use the lowercased name, while AppInfo keeps the
                // package name as returned.
                appPackage = appPackage.toLowerCase();

                PackageInfo pi = packageManager.getPackageInfo(appInfo.packageName, 0);

                boolean userApp = !isSystemApp(pi);
                // A messaging app is kept even when it is a system app.
                userApp = isMessagingApp(appPackage) || userApp;


                if (userApp) {

                    Boolean blocked = isBlockedApp(appPackage);

                    Drawable icon = null;

                    try {
                        icon = packageManager.getApplicationIcon(appInfo.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();

                        // Falls back to the bundled default icon when the package cannot be found.
                        icon = androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_app, null);
                    }

                    // The package name is shown when the label cannot be read.
                    String appName = appInfo.packageName;
                    try {
                        appName = packageManager.getApplicationLabel(appInfo).toString();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    AppInfo info = new AppInfo(appName, icon, appInfo.packageName, blocked);


                    if (blocked) {
                        blockedAppsList.add(info);
                    } else {
                        allAppsList.add(info);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // Non-blocked apps follow the blocked ones, each group in the order the package manager
        // returned it.
        for (AppInfo appInfo : allAppsList) {
            blockedAppsList.add(appInfo);
        }

        // The scan fills local lists and replaces appList only here, at the end.
        appList = blockedAppsList;

    }


    private boolean isSystemApp(PackageInfo pkgInfo) {

        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    private void loadBlockedApps() {
        blockedApps = VallaBexManager.getInstance(context).getStringList("blocked_apps_list");

        // Seeds only when no list was saved at all; a saved empty list stays empty, so unblocking
        // every app is not undone on the next start.
        if (blockedApps == null) {
            blockedApps = new ArrayList<String>();


            PackageManager packageManager = context.getPackageManager();

            List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(
                    PackageManager.GET_META_DATA
            );

            for (ApplicationInfo appInfo : installedApps) {

                try {
                    Log.d("APP_INFO", "App: " + appInfo.name + " Package: " + appInfo.packageName);

                    String appPackage = appInfo.packageName;

                    appPackage = appPackage.toLowerCase();

                    if (isMessagingApp(appPackage)) {
                        blockedApps.add(appPackage);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Saving the seed means later starts load it instead of seeding again.
            VallaBexManager.getInstance(context).saveStringList(blockedApps, "blocked_apps_list");

        }
    }

    private boolean isMessagingApp(String appPackage)
    {
        // Exclusion words win over every match below. Both callers pass a lowercased name. For
        // example, "com.example.messenger" matches ".messenger" and returns true, while
        // "com.example.messenger.service" contains "service" and returns false.
        boolean excludePackage = (appPackage.contains("installer") ||
                                appPackage.contains("manager") ||
                                appPackage.contains("service") ||
                                appPackage.contains("system") ||
                appPackage.contains("vallabex"));


        if(excludePackage)
            return false;

        // known messaging and social app packages
        return (appPackage.contains(".whatsapp") ||
                appPackage.contains(".facebook") ||
                appPackage.contains(".messages") ||
                appPackage.contains(".messaging") ||
                appPackage.contains(".messenger") ||
                appPackage.contains(".instagram") ||
                appPackage.contains(".twitter") )||
                appPackage.equals("com.google.android.gm") ||
                appPackage.equals("com.calea.echo") ||
                appPackage.equals("org.telegram.messenger") ||
                appPackage.equals("com.textra") ||
                appPackage.equals("org.thunderdog.challegram") ||
                appPackage.contains(".mms");

    }


}
