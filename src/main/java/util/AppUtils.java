package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AppUtils {
    // The activities that a launcher shows: those answering ACTION_MAIN with CATEGORY_LAUNCHER.
    public static List<ResolveInfo> queryLaunchers(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    // Copies the source's bytes into the target; false when reading or writing failed.
    public static boolean copyApk(Context context, File source, DocumentFile target) {
        try (InputStream input = new FileInputStream(source);
             OutputStream output = context.getContentResolver().openOutputStream(target.getUri())) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
