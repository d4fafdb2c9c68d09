/*
 * Creates an app folder with a files subfolder under a storage root, and builds file Uris so other
 * apps can view a file or save a camera photo into one. The three path fields are static and set
 * only by initDirectories, so getFilesPath returns null until that has run. openFile and
 * startCameraCapture both get their Uri from getFileUri. getFileUri picks a FileProvider content
 * Uri on Android N and later and a plain file Uri before that.
 */
package com.telrovik.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtils {

    private static String rootPath ;
    private static String appPath ;
    private static String filesPath ;

    public static String getFilesPath() {
        return filesPath;
    }
    /**
     * The folder names are joined under rootPath as rootPath/demouser/files.
     */
    private static String appFolderName = "demouser";
    private static String filesFolderName = "files";


    public static void initDirectories() {
        rootPath = getExternalRootPath();
        // A null or empty root leaves all three paths as empty strings and creates no folders.
        if ( rootPath == null || "".equals(rootPath)) {
            rootPath = "";
            appPath = "";
            filesPath = "";

        } else {
            appPath = rootPath + "/" + appFolderName;
            filesPath = appPath + "/" + filesFolderName;

            File appFile = new File(appPath);
            // mkdirs also creates missing parents, and the paths stay set whether or not creation
            // succeeds.
            if (!appFile.exists()) {
                appFile.mkdirs();
            }
            File filesFile = new File(appPath + "/" + filesFolderName);
            if (!filesFile.exists()) {
                filesFile.mkdirs();
            }

        }
    }





    /**
     * Returns the external storage root when its state is MEDIA_MOUNTED; otherwise it returns the
     * system data directory with "/data" appended.
     */
    public static String getExternalRootPath() {
        //优先获取SDcard目录
        String path = null;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File dir = Environment.getExternalStorageDirectory();
            path = dir.getAbsolutePath();
        } else {
            //获取系统data目录
            path= Environment.getDataDirectory().getAbsolutePath()+"/data";
        }

        return path;
    }



    /**
     * Opens the file in an app that handles the MIME type, and throws ActivityNotFoundException
     * when none does. A null context does nothing.
     */
    public static void openFile(Context pContext, File pFile, String pMIMEType) throws ActivityNotFoundException {
        if (pContext != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // These grants let the receiving app read and write through the content Uri from
            // getFileUri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri fileUri = getFileUri(pContext, pFile);
            intent.setDataAndType(fileUri, pMIMEType);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            if (!(pContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pContext.startActivity(intent);
        }

    }

    /**
     * The camera app writes the photo into pFile through EXTRA_OUTPUT, and the result returns to
     * the activity's onActivityResult with pRequestCode.
     */
    public static void startCameraCapture(Activity pActivity, File pFile, int pRequestCode) {
        if (pActivity != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri = getFileUri(pActivity, pFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            pActivity.startActivityForResult(intent, pRequestCode);
        }
    }

    public static Uri getFileUri(Context pContext, File pFile) {
        if (pContext == null || pFile == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(pContext.getApplicationContext(),
                    "com.demouser.providerdemo.fileprovider", pFile);
        } else {
            uri = Uri.fromFile(pFile);
        }
        return uri;
    }


}
