/*
 * Drives the real app under Robolectric. Each test fakes installed launcher apps through the
 * shadow package manager and launches the activity the way the host would. It then waits for the
 * list to fill, acts through views and dialogs, and checks the rows, the files in Downloads,
 * snackbars and started intents. The helpers read the activity and list fields that launch sets,
 * so launch must run before them. The paused main looper is idled by hand after each action, so
 * posted work and dialogs settle before assertions.
 */
package com.zenvoza.apkextractor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.impl.WorkManagerImpl;

import com.zenvoza.apkextractor.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as a user would: launched from the launcher, with launcher apps installed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private RecyclerView list;

    @After
    public void forgetStartup() {
        // The host starts each test as a new process; these singletons must not outlive it.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // WorkManager keeps its instance in these statics, so clearing them lets the next test's
        // launch initialize it again.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
    }

    /**
     * Fakes an installed app: its package, its APK path, and a launcher entry for the ACTION_MAIN
     * with CATEGORY_LAUNCHER intent. With withApk false, the path names a file that is never
     * written.
     */
    private File install(String packageName, String label, boolean withApk) throws Exception {
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        if (withApk) {
            // Each package gets different bytes, so the byte comparisons can tell the copies
            // apart.
            Files.write(apk.toPath(), ("apk of " + packageName).getBytes());
        }
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.publicSourceDir = apk.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        // A literal label, so no string resource is needed, and the tests find rows by this text.
        launcher.nonLocalizedLabel = label;
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = application;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, launcher);
        return apk;
    }

    private void launch() throws Exception {
        // The host's part: the manifest's provider starts WorkManager, then the launcher starts the app.
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        // Takes the launcher activity from the manifest instead of naming the class, and the cast
        // below fails if that activity is not MainActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume.
        activity = (MainActivity) Robolectric.buildActivity(main, intent).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        // The list is filled by work that finishes later, so launch blocks until the adapter has
        // rows.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about 10 seconds in all. The real sleep lets
        // background threads progress, and idling the looper runs what they posted to it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One more second of idling lets delayed main-thread work settle even after the condition
        // holds, and the final assert fails the test if it timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(condition.getAsBoolean());
    }

    private List<String> rowsOnScreen() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows with zero height or no adapter position are hidden or leaving, so only rows a
            // user would see are counted.
            if (row.getHeight() > 0 && list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION) {
                labels.add(((TextView) row.findViewById(R.id.label)).getText().toString());
            }
        }
        return labels;
    }

    private SearchView searchView() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search view is the action view of the toolbar menu's search item.
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private AlertDialog tap(String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Clicks every visible row with this label and skips hidden rows, just as rowsOnScreen
            // does.
            if (row.getHeight() > 0 && label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not showing, as when the tap asked for a permission
        // instead of opening one.
        return dialog.isShowing() ? dialog : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's handler and any work it posts run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbarText() {
        // The snackbar comes from posted work, so the looper is idled first, and null means no
        // snackbar view exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void launchShowsLauncherAppsSortedWithoutOwnPackage() throws Exception {
        install("com.example.apple", "apple", true);
        install("com.example.zoom", "Zoom", true);
        install("com.zenvoza.other", "Other", true);
        launch();

        assertNotNull(activity.getSupportActionBar());
        // Labels sort by plain string order, so "Zoom" comes before "apple" because 'Z' is 90 and
        // 'a' is 97. The row from com.zenvoza.other must not appear.
        assertEquals(List.of("Zoom", "apple"), rowsOnScreen());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // The first dialog shown during launch must be closed once the list is filled.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void pullToRefreshShowsNewlyInstalledApp() throws Exception {
        install("com.example.apple", "apple", true);
        launch();
        install("com.example.banana", "banana", true);

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // Calls the refresh listener directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The indicator stays on while the reload runs and goes off when it ends.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // banana was installed after launch, so seeing it proves the refresh queried the packages
        // again.
        assertEquals(List.of("apple", "banana"), rowsOnScreen());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void searchShowsOnlyMatchingRows() throws Exception {
        install("com.example.alpha", "Alpha", true);
        install("com.example.beta", "Beta", true);
        install("com.example.gamma", "Gamma", true);
        launch();

        searchView().findViewById(androidx.appcompat.R.id.search_button).performClick();
        // "ALP" must match "Alpha", so the match ignores case.
        searchView().setQuery("ALP", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Alpha"), rowsOnScreen());

        // An empty query brings every row back.
        searchView().setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rowsOnScreen());
    }

    @Test
    public void backClosesSearchThenFinishes() throws Exception {
        install("com.example.alpha", "Alpha", true);
        launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // There is no navigation icon before search. Expanding search adds one, and the first back
        // press closes search without finishing the activity.
        assertNull(toolbar.getNavigationIcon());

        searchView().findViewById(androidx.appcompat.R.id.search_button).performClick();
        assertNotNull(toolbar.getNavigationIcon());
        activity.onBackPressed();
        assertNull(toolbar.getNavigationIcon());
        assertFalse(activity.isFinishing());
        // With search closed, the second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extractCopiesTappedAppsApksToDownloads() throws Exception {
        File apple = install("com.example.apple", "apple", true);
        File banana = install("com.example.banana", "banana", true);
        // No APK is written for gone, so extracting it is the failing case.
        install("com.example.gone", "gone", false);
        launch();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // The negative button cancels, so no file appears.
        press(tap("apple"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(downloads, "apple.apk").exists());

        AlertDialog dialog = tap("apple");
        // The confirmation message names the tapped app by its label.
        assertEquals("Extract the APK of apple now?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The snackbar shows the full path of the copy in Downloads.
        assertEquals("Extracted to " + downloads.getPath() + "/apple.apk", snackbarText());
        press(tap("banana"), DialogInterface.BUTTON_POSITIVE);

        // Each copy must match its source byte for byte.
        assertArrayEquals(Files.readAllBytes(apple.toPath()), Files.readAllBytes(new File(downloads, "apple.apk").toPath()));
        assertArrayEquals(Files.readAllBytes(banana.toPath()), Files.readAllBytes(new File(downloads, "banana.apk").toPath()));

        // Copying the missing APK shows the failure message instead of a path.
        press(tap("gone"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Extraction failed", snackbarText());
    }

    @Test
    public void storagePermissionIsAskedOnApi29() throws Exception {
        install("com.example.apple", "apple", true);
        launch();
        // Setting SDK_INT to 29 after launch sends the next tap through the storage permission
        // check.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // On API 29 the tap asks for the permission with request code 1010 and opens no dialog.
        assertNull(tap("apple"));
        assertEquals(1010, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(context).grantPermissions(permissions);
        // A grant delivered by hand brings up the extract dialog, titled with the app's label.
        activity.onRequestPermissionsResult(1010, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("apple", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        shadowOf(context).denyPermissions(permissions);
        // After a denial, the positive button of the latest dialog starts this app's details page
        // in Settings.
        activity.onRequestPermissionsResult(1010, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenvoza.apkextractor", settings.getDataString());
    }
}
