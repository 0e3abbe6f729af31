/*
 * Shows image and video files from a chosen folder as a list, with a banner ad, an interstitial ad
 * on the delete button, a delete-mode toggle and swipe-to-refresh. onCreate fills the list at
 * once, on the main thread, through the static getListFile. A swipe runs getFileList, which
 * empties the list and starts refreshTask. That task loads in the background and swaps the results
 * into the same list in onPostExecute. The activity's single `list` object is what it passes to
 * the adapter, so each refill clears and re-adds in place and is then followed by
 * notifyDataSetChanged.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.adapter.PanoramaSaveAdapter;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaMyLinearLayoutManager;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PanoramaSavedStories extends Activity {


    private static String BASE_TYPE_VIDEO = "video";
    public static String EXTRA_STATUS = "status_a";

    /**
     * Static and overwritten by every getListFile call, so it holds the folder from the latest
     * call by any caller.
     */
    static File fileDirectory;

    /**
     * Kept as one object for the activity's life; code clears and refills it rather than assigning
     * a new list, and calls notifyDataSetChanged after each change.
     */
    ArrayList<PanoramaModelSaved> list = new ArrayList<>();


    private RecyclerView recyclerViewStatus;
    private LinearLayout layoutEmpty;
    ImageView back;
    ImageView delete;

    private SwipeRefreshLayout swipeToRefresh;

    private PanoramaSaveAdapter adapterSaved;
    /**
     * Chooses which folder getListFile and refreshTask read; it starts as STATUS_SAVED, so
     * onCreate lists the saved folder.
     */
    private int status = PanoramaUtility.STATUS_SAVED;
    Context con;
    MenuItem menuDelete;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panorama_status_saved_stories);
        // Must follow setContentView, because showBanner looks up the ad view in the inflated
        // layout.
        showBanner();
        con = this;
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial only shows once its load finishes, so delete mode usually
                // toggles before any ad appears.
                showFullAd();
                toggleDeleteMode();


            }
        });


        recyclerViewStatus = findViewById(R.id.recyclerViewStatus);
        layoutEmpty = findViewById(R.id.layoutEmpty);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);



        // getListFile returns the very list it was given, so the adapter and this activity share
        // one list object.
        adapterSaved = new PanoramaSaveAdapter(this, getListFile(status , list), status);
        recyclerViewStatus.setLayoutManager(new PanoramaMyLinearLayoutManager(this));
        recyclerViewStatus.setAdapter(adapterSaved);
        // The empty layout is shown only if the first synchronous load found no image or video.
        layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        swipeToRefresh.setOnRefreshListener(new refreshListener());
        findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(PanoramaUtility.getClickableBG(con));

        findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsapp());
    }

    private void showBanner(){
        mAdView=findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);

    }
    /**
     * Each call builds and loads a new interstitial, replacing the previous one; it shows from
     * onAdLoaded, so nothing appears if loading fails.
     */
    private void showFullAd() {
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest=new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * Clears the caller's list first, so earlier contents are lost, then fills and returns that
     * same list. A missing, unlistable or non-directory folder yields an empty list. For the
     * status folder it keeps only files from the last day whose names are not already in the saved
     * folder. Both branches then sort newest first and keep only images and videos.
     */
    public static ArrayList<PanoramaModelSaved> getListFile(int status, ArrayList<PanoramaModelSaved> list) {
        list.clear();

        // getSavedDir may create the folder on the way, and returns null if it cannot be created;
        // the null check below covers that case.
        fileDirectory = status == PanoramaUtility.STATUS_WHATSAPP ? getWhatsappStatusDir() : getSavedDir();


        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {
            ArrayList<File> listFilesArray = new ArrayList<>();

            if (status == PanoramaUtility.STATUS_WHATSAPP) {
                ArrayList<File> listModiAsList = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new RecentFileFilter(System.currentTimeMillis()))));
                // keeps files modified within the last 24 hours

                File savedDir = getSavedDir();
                File[] savedFiles = savedDir != null ? savedDir.listFiles() : null;
                // A saved folder that can't be made or listed has nothing to skip.
                if (savedFiles == null) savedFiles = new File[0];

                ArrayList<File> equalFile = new ArrayList<>();

                // Drops any recent status whose file name matches a saved file. Example: statuses
                // a.jpg and b.mp4 with a.jpg already saved leaves only b.mp4.
                for (File fileLastModi : listModiAsList) {
                    for (File fileSaved :
                            savedFiles) {

                        if (fileLastModi.getName().equals(fileSaved.getName())) {
                            equalFile.add(fileLastModi);
                        }
                    }

                }

                listModiAsList.removeAll(equalFile);
                listFilesArray.addAll(listModiAsList);

            } else {
                File[] savedFiles = fileDirectory.listFiles();
                // A saved folder that can't be listed adds nothing.
                if (savedFiles != null) listFilesArray.addAll(Arrays.asList(savedFiles));
            }

            // LASTMODIFIED_REVERSE puts the most recently modified file first.
            Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // The type is guessed from the file name only. Names with an extension that has no
            // known type give null and are skipped, as are non-media types.
            for (File file : listFilesArray) {
                if (isImageFile(file.getAbsolutePath())) {
                    list.add(new PanoramaModelSaved(PanoramaUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));

                } else if (isVideoFile(file.getAbsolutePath())) {
                    list.add(new PanoramaModelSaved(PanoramaUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
                }
            }
        }
        return list;
    }


    /**
     * Flips the adapter's delete mode and switches the button icon to match: the abort icon while
     * delete mode is on, the plain delete icon while it is off.
     */
    private void toggleDeleteMode() {
        if (delete != null) {
            if (adapterSaved.isDeleteMode()) {
                adapterSaved.setDeleteMode(false);
                delete.setImageResource(R.drawable.ic_menu_delete);
            } else {
                adapterSaved.setDeleteMode(true);
                delete.setImageResource(R.drawable.ic_menu_delete_abort);
            }
        }
    }


    /**
     * Example: "photo.jpg" guesses "image/jpeg", which starts with "image", so the result is true.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * True only when the guessed MIME type begins with "video"; an unknown extension gives null
     * and so false.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith(BASE_TYPE_VIDEO);
    }

    /**
     * The folder sits in the external Pictures directory and is created if absent; the result is
     * null only when it does not exist and mkdirs fails.
     */
    @Nullable
    public static File getSavedDir() throws NullPointerException {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_PICTURES + File.separator + "Status Downloader" + File.separator);
        if (file.exists() || file.isDirectory() || file.mkdirs()) return file;
        return null;
    }


    /**
     * Only builds the path and does not check it; getListFile tests exists and isDirectory before
     * listing.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator
                + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
    }


    /**
     * Empties the shown list and starts the spinner before the background load, so old entries do
     * not stay visible; the empty layout stays hidden until onPostExecute decides.
     */
    private void getFileList() {

        layoutEmpty.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(true);

        list.clear();
        adapterSaved.notifyDataSetChanged();

        new refreshTask().execute();
    }



    /**
     * Keeps one captured "now" so every file in a single listing is measured against the same
     * instant.
     */
    static class RecentFileFilter implements FileFilter {
        private final long currentMillis;

        RecentFileFilter(long currentMillis) {
            this.currentMillis = currentMillis;
        }

        @Override
        public boolean accept(File file) {
            // 86,400,000 ms is 24 hours. A file modified 25 hours ago differs by 90,000,000 and is
            // rejected. Exactly 24 hours passes, since the test is inclusive.
            return (currentMillis - file.lastModified()) <= 86400000;

        }
    }

    class refreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {

            getFileList();

        }
    }

    class openWhatsapp implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            PanoramaUtility.openWhatsApp(con);

        }
    }

    /**
     * Loads the files off the main thread into its own list. onPostExecute copies them into the
     * shared list and notifies the adapter, on the main thread.
     */
    class refreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * A separate list filled in doInBackground, so the adapter's list is changed only on the
         * main thread, in onPostExecute.
         */
        private final ArrayList<PanoramaModelSaved> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {

            try {


                PanoramaUtility.getListFileModelSaved(status, loaded);

                // For the status folder, marks entries whose file name already exists in the saved
                // folder by setting isDownloaded.
                if (status == PanoramaUtility.STATUS_WHATSAPP) {
                    for (PanoramaModelSaved modelStatus : loaded) {

                        if (PanoramaUtility.isFileExistInSavedDir(new File(modelStatus.filePath).getName())) {
                            modelStatus.isDownloaded = true;
                        }
                    }
                }


            } catch (Exception e) {
                // An exception leaves whatever was loaded so far; onPostExecute still runs and
                // shows that partial result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Replaces the contents in place rather than the object, so the adapter keeps the same
            // list reference.
            list.clear();
            list.addAll(loaded);
            adapterSaved.notifyDataSetChanged();
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // Stops the spinner that getFileList started.
            swipeToRefresh.setRefreshing(false);


        }
    }

    class deleteListener implements PanoramaSaveAdapter.Listener {

        @Override
        public void onListClearListener() {
            // The icon is reset only when menuDelete has been assigned; otherwise the callback
            // does nothing.
            if (menuDelete != null) {
                menuDelete.setIcon(R.drawable.ic_menu_delete);
            }
        }
    }
}
