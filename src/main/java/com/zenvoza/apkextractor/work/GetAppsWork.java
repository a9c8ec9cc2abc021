/*
 * Background WorkManager job that turns each entry from AppUtils.queryLaunchers into an AppInfo,
 * skipping packages whose name contains com.zenvoza. It sorts the entries by label and publishes
 * them into the shared AppStore.apps list, which MainActivity copies once the job reports success.
 */
package com.zenvoza.apkextractor.work;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import model.AppInfo;

import util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import data.AppStore;

public class GetAppsWork extends Worker {
    public GetAppsWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> launchers = AppUtils.queryLaunchers(context);

        ArrayList<AppInfo> installedApps = new ArrayList<>();

        if (launchers != null) {
            for (ResolveInfo resolveInfo : launchers) {
                Drawable icon = resolveInfo.loadIcon(packageManager);
                String name = resolveInfo.loadLabel(packageManager).toString();
                String packageName = resolveInfo.activityInfo.packageName;
                // publicSourceDir is the APK path that MainActivity.extractApk later copies.
                File apk = new File(resolveInfo.activityInfo.applicationInfo.publicSourceDir);
                // This is a substring test, so any package with com.zenvoza anywhere in its name
                // is skipped.
                if (!packageName.contains("com.zenvoza")) {
                    installedApps.add(new AppInfo(icon, name, packageName, apk));
                }
            }
            Collections.sort(installedApps, new Comparator<AppInfo>() {
                public int compare(AppInfo app1, AppInfo app2) {
                    // Plain String.compareTo is case-sensitive, so uppercase labels sort before
                    // lowercase ones; for example, Zoom comes before alarm.
                    return app1.label.compareTo(app2.label);
                }
            });
        }

        // Update the app store
        ArrayList<AppInfo> apps = AppStore.apps;
        // The shared list is cleared and refilled in place. A null launcher list leaves it empty,
        // and the job still returns success.
        apps.clear();
        apps.addAll(installedApps);
        return Result.success();
    }
}
