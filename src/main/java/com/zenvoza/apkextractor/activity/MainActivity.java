/*
 * Shows the apps found by a background scan and copies a chosen app's APK into the public
 * Downloads folder. Loading runs as a one-off WorkManager job, GetAppsWork, that fills the shared
 * AppStore.apps list. When the job's LiveData reports SUCCEEDED, the activity hands a copy of that
 * list to the adapter and clears both loading indicators. Tapping an app stores it in appInfo,
 * which the permission callback and extractApk read later. A non-null toolbar navigation icon
 * marks an open search, and the back handling relies on that.
 */
package com.zenvoza.apkextractor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import model.AppInfo;

import com.google.android.material.snackbar.Snackbar;
import com.zenvoza.apkextractor.R;
import com.zenvoza.apkextractor.work.GetAppsWork;

import app.adapter.AppListAdapter;

import util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import data.AppStore;

public class MainActivity extends AppCompatActivity implements AppListAdapter.OnAppClickListener, SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private DrawerArrowDrawable navigationIconDrawable;
    private SearchView searchView;

    private AppListAdapter appsAdapter;
    private AlertDialog loadingDialog;

    /**
     * The app tapped most recently. The permission result uses it to reopen the extract dialog,
     * and extractApk uses it to know which file to copy and what to name it.
     */
    private AppInfo appInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Progress 1 draws the arrow form of the drawer toggle. This arrow is set as the toolbar
        // icon only while search is open.
        navigationIconDrawable = new DrawerArrowDrawable(this);
        navigationIconDrawable.setProgress(1f);
        navigationIconDrawable.setColor(Color.WHITE);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        }

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        appsAdapter = new AppListAdapter(this);
        recyclerView.setAdapter(appsAdapter);

        // A single empty dialog is reused for every load, so showLoading and showApps can test
        // isShowing instead of creating new dialogs.
        loadingDialog = new AlertDialog.Builder(this).create();

        // Starts the first scan. Pull-to-refresh reruns the same path through onRefresh.
        loadApps();

        var backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // onSearchOpened sets the icon, so a non-null icon means search is open. The first
                // back press then only closes search, and a later press finishes the activity.
                if (toolbar.getNavigationIcon() != null) {
                    toolbar.setNavigationIcon(null);
                    searchView.onActionViewCollapsed();
                } else {
                    finish();
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(backCallback);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // searchView is assigned only here, and showApps and the back callback use it afterwards.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(this::onSearchOpened);
        searchView.setOnCloseListener(this::onSearchClosed);
       return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        appsAdapter.filter(query);
        // Returning false keeps the SearchView's default submit handling. Submit and typing both
        // apply the same filter.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        appsAdapter.filter(newText);
        return false;
    }

    @Override
    public void onAppClick(AppInfo appInfo) {
        this.appInfo = appInfo;
        // The storage permission is only requested on API 23 to 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // When the permission is missing, the dialog is skipped here.
            // onRequestPermissionsResult calls onAppClick again with the saved appInfo once the
            // permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1010 is the one matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1010);
                return;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(appInfo.label)
                .setIcon(appInfo.icon)
                .setMessage(String.format(getResources().getString(R.string.info_extract_xxx_now), appInfo.label))
                .setPositiveButton(R.string.action_extract, this::onExtractConfirmed)
                .setNegativeButton(R.string.action_cancel, MainActivity::onDialogDismissed)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as on a cancelled request, is ignored.
        if (requestCode == 1010 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onAppClick(appInfo);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.info_permission_title)
                        .setMessage(R.string.info_permission_message)
                        .setPositiveButton(R.string.action_ok, this::openAppSettings)
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onRefresh() {
        loadApps();
    }

    private void onNavigationClicked(View view) {
        // Sends the toolbar arrow through the same back callback, so the arrow and the back key
        // close search the same way.
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onSearchOpened(View view) {
        toolbar.setNavigationIcon(navigationIconDrawable);
    }

    private boolean onSearchClosed() {
        toolbar.setNavigationIcon(null);
        // Returning false lets the SearchView run its own collapse after the arrow is removed.
        return false;
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1020);
    }

    private void onExtractConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        extractToDownloads();
    }

    private static void onDialogDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showApps(ArrayList<AppInfo> apps) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        appsAdapter.updateItems(apps);

        // The adapter receives a fresh list, so search is collapsed and the arrow removed after
        // every reload.
        toolbar.setNavigationIcon(null);
        searchView.onActionViewCollapsed();
    }

    private void showLoading() {
        // Both guards let a second load, such as a swipe refresh during the first load, reuse the
        // indicators already shown.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(getResources().getString(R.string.info_loading));
            loadingDialog.show();
        }

        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void loadApps() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetAppsWork.class).build();
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueue(request);

        showLoading();

        // The observer is tied to this activity's lifecycle. Each loadApps call observes only its
        // own request id.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(this, this::onWorkFinished);
    }

    private void onWorkFinished(WorkInfo info) {
        // Only SUCCEEDED is handled, and ENQUEUED and RUNNING updates are ignored.
        if (info.getState().equals(WorkInfo.State.SUCCEEDED)) {
            // A copy is passed, so the adapter gets a snapshot separate from the shared list that
            // the next GetAppsWork run clears and refills.
            showApps(new ArrayList<>(AppStore.apps));
        }
    }

    private void extractToDownloads() {
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        extractApk(downloadsDirectory);
    }

    private void extractApk(File directory) {
        File source = appInfo.file;
        Snackbar snackbar;
        // exists() is checked first, so mkdirs() runs only when the folder is absent.
        if (directory.exists() || directory.mkdirs()) {
            DocumentFile pickedDirectory = DocumentFile.fromFile(directory);
            // The file name is the app label plus .apk; for example, the label Notes gives
            // Notes.apk. createFile returns null when the file cannot be created.
            DocumentFile extractedApk = pickedDirectory.createFile("", appInfo.label + ".apk");
            // Success needs all three conditions: a created file, a copy that AppUtils.copyApk
            // reports as done, and the file still present afterwards. The && short-circuits, so no
            // copy is tried when creation failed.
            if (extractedApk != null && AppUtils.copyApk(this, source, extractedApk) && extractedApk.exists()) {
                // The path uses extractedApk.getName(), so it shows the name that was actually
                // created rather than the requested one.
                String extractedText = String.format(getResources().getString(R.string.info_extracted_to_xxx), directory.getPath() + "/" + extractedApk.getName());
                // LENGTH_INDEFINITE keeps the saved path on screen until the snackbar is
                // dismissed, while failures show only for LENGTH_LONG.
                snackbar = Snackbar.make(recyclerView, extractedText, Snackbar.LENGTH_INDEFINITE);
            } else {
                snackbar = Snackbar.make(recyclerView, R.string.info_extract_failed, Snackbar.LENGTH_LONG);
            }
        } else {
            snackbar = Snackbar.make(recyclerView, R.string.info_extract_failed, Snackbar.LENGTH_LONG);
        }
        snackbar.show();
    }
}
