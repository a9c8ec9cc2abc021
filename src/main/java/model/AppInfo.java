package model;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An installed app with a launcher entry. A search hides its row by clearing visible.
 */
public class AppInfo {
    public final Drawable icon;
    public final String label;
    public final String packageName;
    public final File file;
    public boolean visible = true;

    public AppInfo(Drawable icon, String label, String packageName, File file) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.file = file;
    }
}
