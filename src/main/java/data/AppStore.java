package data;

import model.AppInfo;

import java.util.ArrayList;

public class AppStore {
    // The apps that GetAppsWork found last; it clears and refills this one list.
    public static final ArrayList<AppInfo> apps = new ArrayList<>();
}
