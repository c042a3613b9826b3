package com.vallabex.vallabex;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the apps list shows it, and whether safe-drive mode blocks it.
 */
public class AppInfo
{
    public String name;
    public Drawable icon;
    public String packageName;
    /**
     * Boxed, so it can hold null; reading a null value as a plain boolean throws.
     */
    public Boolean blocked;

    public AppInfo(String appName, Drawable appIcon, String appPackageName, Boolean isBlocked)
    {
        name = appName;
        icon = appIcon;
        packageName = appPackageName;
        blocked = isBlocked;
    }
}
