/*
 * Static helpers that list recent statuses and saved media, copy or delete files in a saved folder
 * on external storage, share files through send intents, convert between dp and pixels, resolve
 * clickable background attributes and show one toast at a time. The two listing methods clear the
 * caller's list and pick a folder by status code. They keep either recent unsaved statuses or
 * every saved file, sort them newest first and wrap each image or video in a model. The three
 * share methods use one static flag to ignore repeat taps for a second.
 */
package developer.dreamforloves.com.whatsappdownloader.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public final class PanoramaUtility {
    /**
     * Sent as the subject extra when sharing through the chooser.
     */
    public static final String subject = "WhatsApp Status Downloader";

    /**
     * Type codes stored in each model built by the listing methods.
     */
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 1;
    /**
     * Source codes for the listing methods: 5 reads the status folder, and any other value, not
     * just 6, reads the saved folder.
     */
    public static final int STATUS_WHATSAPP = 5;
    public static final int STATUS_SAVED = 6;

    /**
     * Overwritten on every getListFile or getListFileModelSaved call.
     */
    static File fileDirectory = null;
    public static int interstitialAdsCounter = 0;
    /**
     * Debounce flag shared by the three share methods, so a tap on any of them blocks all three
     * for one second.
     */
    private static boolean isShareClicked = false;
    /**
     * Read by InterstitialAdListener when a load completes, so it must be assigned before that
     * listener can fire.
     */
    static InterstitialAd mInterstitialAd = null;

    /**
     * Starts the launcher activity of the com.whatsapp package, and turns any exception raised
     * while launching into a logged trace and a toast.
     */
    public static void openWhatsApp(Context context) {
        try {
            //if app didn't install
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "Install WhatsApp first");
        }
    }

    /**
     * Sends one status file straight to the com.whatsapp package, typed as video when its name
     * guesses as video and as image otherwise.
     */
    public static void shareFileOnWhatsApp(final Context context, PanoramaModelStatus file) {

        if (!isShareClicked) {
            isShareClicked = true;

            //Forbid the user to do click quickly - only one click
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShareClicked = false;
                }
            }, 1000);

            Uri fileToShare = Uri.fromFile(new File(file.filePath));
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            // setPackage targets one app and skips the chooser; if that app has no matching
            // activity, the ActivityNotFoundException below becomes a toast.
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, fileToShare);
            if (isVideoFile(file.filePath)) {
                whatsappIntent.setType("video/*");
            } else {
                whatsappIntent.setType("image/*");
            }
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                context.startActivity(whatsappIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                showToast(context, "Install WhatsApp first");
            }
        }
    }

    /**
     * Same flow as the status overload, for a saved-file model; only filePath is read.
     */
    public static void shareFileOnWhatsApp(final Context context, PanoramaModelSaved file) {

        if (!isShareClicked) {
            isShareClicked = true;

            //Forbid the user to do click quickly - only one click
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShareClicked = false;
                }
            }, 1000);

            Uri fileToShare = Uri.fromFile(new File(file.filePath));
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, fileToShare);
            if (isVideoFile(file.filePath)) {
                whatsappIntent.setType("video/*");
            } else {
                whatsappIntent.setType("image/*");
            }
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                context.startActivity(whatsappIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                showToast(context, "Install WhatsApp first");
            }
        }
    }

    /**
     * Copies the file into the saved folder under its own name, returning false on any exception
     * instead of throwing.
     */
    public static boolean copyFileInSavedDir(String pathFrom) {
        boolean isFileCopySuccessfully = true;
        try {
            File fileFrom = new File(pathFrom);
            FileUtils.copyFileToDirectory(fileFrom, getSavedDir());
        } catch (Exception e) {
            e.printStackTrace();
            isFileCopySuccessfully = false;
        }
        return isFileCopySuccessfully;
    }

    /**
     * Deletes whatever path it is given, not only paths inside the saved folder; a missing file
     * returns true, otherwise the result of File.delete is returned.
     */
    public static boolean deleteFileInSavedDir(String pathDeleteFile) {
        boolean isFileDeleteSuccessfully = true;
        try {
            File fileDelete = new File(pathDeleteFile);
            if (fileDelete.exists()) {
                isFileDeleteSuccessfully = fileDelete.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isFileDeleteSuccessfully = false;
        }
        return isFileDeleteSuccessfully;
    }

    /**
     * Looks for a name directly inside the saved folder; the path is logged first, and any
     * exception leaves the result false.
     */
    public static boolean isFileExistInSavedDir(String fileName) {
        boolean isFileExist = false;
        try {
            File myFile = new File(getSavedDir() + File.separator + fileName);
            Log.d("myFile", myFile.getAbsolutePath());
            isFileExist = myFile.exists();
        } catch (Exception e) {
        }
        return isFileExist;
    }

    /**
     * Deletes the saved folder and its contents recursively; because getSavedDir creates the
     * folder when it is absent, a missing folder is first made and then removed.
     */
    public static boolean deleteSavedDir() {
        boolean isDeleteDirSuccessfully = true;
        try {
            FileUtils.deleteDirectory(getSavedDir());
        } catch (Exception e) {
            e.printStackTrace();
            isDeleteDirSuccessfully = false;
        }
        return isDeleteDirSuccessfully;
    }

    /**
     * Returns the Pictures/Status Downloader folder on external storage, creating it with its
     * parents when absent; null means mkdirs failed.
     */
    @Nullable
    public static File getSavedDir() throws NullPointerException {
        File externalNewDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Pictures"
                + File.separator + "Status Downloader"
                + File.separator);

        if (!externalNewDir.exists() && !externalNewDir.isDirectory()) {
            // create empty directory
            if (externalNewDir.mkdirs()) {
                return externalNewDir;
            } else {
                return null;
            }
        }
        return externalNewDir;
    }

    /**
     * Builds the hidden .Statuses path without creating it or checking that it exists; the listing
     * methods check existence afterwards.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator
                + "WhatsApp" + File.separator
                + "Media" + File.separator
                + ".Statuses");
    }

    /**
     * For STATUS_WHATSAPP, takes status files changed in the last 24 hours whose names do not also
     * appear in the saved folder; for any other status, takes every file in the saved folder. The
     * list is cleared first, so a missing folder leaves it empty.
     */
    public static void getListFile(int status, ArrayList<PanoramaModelStatus> allFilesList) {
        allFilesList.clear();

        if (status == STATUS_WHATSAPP) {
            try {
                fileDirectory = getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            fileDirectory = getSavedDir();
        }

        // The status folder is never created here, so on a device without it the method ends at
        // this point with the list empty.
        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> listFile = new ArrayList<>();

            if (status == STATUS_WHATSAPP) {
                final long dateNow = System.currentTimeMillis();

                // only statuses modified within the last 24 hours
                FileFilter filterFileByModifiedDate = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int; a file changed
                        // 23 hours ago is 82,800,000 ms old and is kept, while one changed 25
                        // hours ago is 90,000,000 ms old and is dropped.
                        return ((dateNow - file.lastModified()) <= 24 * 60 * 60 * 1000);
                    }
                };
                ArrayList<File> listFileModifiedDate = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(filterFileByModifiedDate)));
                // Calling getSavedDir here creates the saved folder if it is absent, even though
                // only statuses are being listed.
                File savedDir = getSavedDir();
                File[] savedFiles = savedDir != null ? savedDir.listFiles() : null;
                // A saved folder that can't be made or listed has nothing to skip.
                if (savedFiles == null) savedFiles = new File[0];

                // skip statuses that are already saved
                ArrayList<File> equalFile = new ArrayList<>();
                // Matches by name only, so a saved copy hides a status even if the contents
                // differ; every status is compared with every saved file.
                for (File fileModified : listFileModifiedDate)
                    for (File fileSaved : savedFiles)
                        if (fileModified.getName().equals(fileSaved.getName()))
                            equalFile.add(fileModified);

                // Removal happens after the loops so the list is not changed while it is being
                // iterated; File equality compares paths, so exactly the collected entries go.
                listFileModifiedDate.removeAll(equalFile);
                listFile.addAll(listFileModifiedDate);

            } else {
                File[] savedFiles = fileDirectory.listFiles();
                // A saved folder that can't be listed adds nothing.
                if (savedFiles != null) listFile.addAll(Arrays.asList(savedFiles));
            }

            // LASTMODIFIED_REVERSE puts the most recently changed file first.
            Collections.sort(listFile, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : listFile) {
                // Type comes only from the MIME type guessed from the name, so a file whose
                // extension maps to neither image nor video is skipped.
                if (PanoramaUtility.isImageFile(file.getAbsolutePath())) {
                    allFilesList.add(new PanoramaModelStatus(PanoramaUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                } else if (PanoramaUtility.isVideoFile(file.getAbsolutePath()))
                    allFilesList.add(new PanoramaModelStatus(PanoramaUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
            }
        }
    }

    /**
     * Same listing as getListFile, but it builds PanoramaModelSaved entries; it also overwrites
     * the shared fileDirectory.
     */
    public static void getListFileModelSaved(int status, ArrayList<PanoramaModelSaved> allFilesList) {
        allFilesList.clear();

        if (status == STATUS_WHATSAPP) {
            try {
                fileDirectory = getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            fileDirectory = getSavedDir();
        }

        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> listFile = new ArrayList<>();

            if (status == STATUS_WHATSAPP) {
                final long dateNow = System.currentTimeMillis();

                // only statuses modified within the last 24 hours
                FileFilter filterFileByModifiedDate = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return ((dateNow - file.lastModified()) <= 24 * 60 * 60 * 1000);
                    }
                };
                ArrayList<File> listFileModifiedDate = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(filterFileByModifiedDate)));
                File savedDir = getSavedDir();
                File[] savedFiles = savedDir != null ? savedDir.listFiles() : null;
                // A saved folder that can't be made or listed has nothing to skip.
                if (savedFiles == null) savedFiles = new File[0];

                // skip statuses that are already saved
                ArrayList<File> equalFile = new ArrayList<>();
                for (File fileModified : listFileModifiedDate)
                    for (File fileSaved : savedFiles)
                        if (fileModified.getName().equals(fileSaved.getName()))
                            equalFile.add(fileModified);

                listFileModifiedDate.removeAll(equalFile);
                listFile.addAll(listFileModifiedDate);

            } else {
                File[] savedFiles = fileDirectory.listFiles();
                // A saved folder that can't be listed adds nothing.
                if (savedFiles != null) listFile.addAll(Arrays.asList(savedFiles));
            }

            Collections.sort(listFile, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : listFile) {
                if (PanoramaUtility.isImageFile(file.getAbsolutePath())) {
                    allFilesList.add(new PanoramaModelSaved(PanoramaUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                } else if (PanoramaUtility.isVideoFile(file.getAbsolutePath()))
                    allFilesList.add(new PanoramaModelSaved(PanoramaUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
            }
        }
    }

    /**
     * Decides by file name alone through URLConnection's name map: "a.jpg" guesses image/jpeg and
     * returns true, while an extension the map doesn't know guesses null and returns false.
     */
    public static boolean isImageFile(String filePath) {
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Same name-based guess, true for any video MIME type; the share methods send everything else
     * as an image.
     */
    public static boolean isVideoFile(String filePath) {
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Shares an image or video through the system chooser with subject and title extras, under the
     * same one-second debounce; any exception from starting the chooser becomes a toast.
     */
    public static void shareVideoAndImage(final Context context, String videoPath) {
        if (!isShareClicked) {
            isShareClicked = true;

            //Forbid the user to do click quickly - only one click
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShareClicked = false;
                }
            }, 1000);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            if (PanoramaUtility.isVideoFile(videoPath)) {
                sendIntent.setType("video/*");
            } else {
                sendIntent.setType("image/*");
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TITLE, "Status Downloader App ");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(Intent.createChooser(sendIntent, "Choose one..."));
            } catch (Exception e) {
                showToast(context, "Not any app to handle this action");
            }
        }
    }

    /* convert dp to pixel*/
    public static int convertDpToPixel(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor: at 480 dpi, 16 dp gives 16 * 3 = 48 px, and at 240
        // dpi, 5 dp gives 7.5, which the int cast truncates to 7.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /* convert pixel to dp*/
    public static int convertPixelsToDp(int px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 48 px gives 16 dp, and any fraction is
        // truncated toward zero.
        return (int) (px / (metrics.densityDpi / 160f));
    }

    public static int getClickableBGBorderLessIfGreaterThan21(Context context) {
        int[] attrs;
        // API 21 and up gets the borderless selectable background attribute, and older versions
        // fall back to the bordered one.
        if (Build.VERSION.SDK_INT >= 21) {
            attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        } else {
            attrs = new int[]{R.attr.selectableItemBackground};
        }
        TypedArray ta = context.obtainStyledAttributes(attrs);
        // Resolves the attribute against the context's theme, giving 0 when it has no resource;
        // recycle hands the array back to the framework for reuse.
        int backgroundResources = ta.getResourceId(0, 0);
        ta.recycle();
        return backgroundResources;
    }

    /**
     * Always resolves the bordered selectable background in the same way, with 0 as the unresolved
     * fallback.
     */
    public static int getClickableBG(Context context) {
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        int backgroundResources = ta.getResourceId(0, 0);
        ta.recycle();
        return backgroundResources;
    }

    /**
     * One toast shared by every caller, so a new message can cancel the one before it.
     */
    private static Toast toast;

    /**
     * Cancels any toast still on screen before showing a short new one, so rapid calls replace
     * messages rather than queue them.
     */
    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the ad held in mInterstitialAd as soon as a load completes.
     */
    static class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            mInterstitialAd.show();
        }
    }
}
