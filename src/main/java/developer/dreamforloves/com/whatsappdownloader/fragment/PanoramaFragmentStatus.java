/*
 * Lists image and video files from the WhatsApp status folder that were modified in the last day
 * and have no namesake in the saved folder, shown through PanoramaCheckAdapter. The list object is
 * filled synchronously in onCreateView and on every swipe, where a new adapter wrapping the same
 * list is attached. Each swipe then starts refreshTask, which scans again on a background thread,
 * flags entries that PanoramaUtility finds in the saved folder as downloaded, and copies them into
 * the list on the main thread. fragmentBecameVisible does nothing, so files load only in
 * onCreateView and on a swipe.
 */
package developer.dreamforloves.com.whatsappdownloader.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.adapter.PanoramaCheckAdapter;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaFragmentInterface;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaMyLinearLayoutManager;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PanoramaFragmentStatus extends PanoramaBaseFragment implements PanoramaFragmentInterface {

    /**
     * Argument key read back in onCreateView; a missing key falls back to STATUS_WHATSAPP.
     */
    public static String EXTRA_STATUS = "status_a";
    /**
     * Static and shared across instances; getListFile reassigns it only for STATUS_WHATSAPP, and
     * refreshTask does so from its background thread.
     */
    static File fileDirectory;
    /**
     * Shared with whichever adapter is current; getListFile and onPostExecute refill it in place.
     */
    ArrayList<PanoramaModelStatus> list = new ArrayList<>();
    MenuItem menuDelete;
    private int status;
    private RecyclerView recyclerViewStatus;
    private View layoutEmpty;
    private SwipeRefreshLayout swipeToRefresh;
    private PanoramaCheckAdapter adapterStatus;

    /**
     * The status travels in the arguments Bundle, so a re-created fragment reads the same value.
     */
    public static PanoramaFragmentStatus newInstance(int status) {

        Bundle b = new Bundle();
        b.putInt(EXTRA_STATUS, status);

        PanoramaFragmentStatus fragStat = new PanoramaFragmentStatus();
        fragStat.setArguments(b);

        return fragStat;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panorama_status_fragment_stat, container, false);
        status = getArguments().getInt(EXTRA_STATUS, PanoramaUtility.STATUS_WHATSAPP);

        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        // The first fill runs on the main thread before the view is returned.
        adapterStatus = new PanoramaCheckAdapter(getContext(), getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new PanoramaMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);
        // Set from the synchronous fill here; afterwards only refreshTask's onPostExecute updates
        // it.
        layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        swipeToRefresh.setOnRefreshListener(new refreshListener());
        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(PanoramaUtility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());
        return view;
    }

    /**
     * Rebuilds the list synchronously and attaches a fresh adapter, then starts refreshTask.
     * refreshTask reloads the list in the background and marks saved entries.
     */
    private void getFileList() {

        swipeToRefresh.setRefreshing(true);

        // Every swipe attaches a new adapter and layout manager, each wrapping the same list
        // object.
        adapterStatus = new PanoramaCheckAdapter(getContext(), getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new PanoramaMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);

        adapterStatus.notifyDataSetChanged();
        // The spinner goes off before refreshTask starts, so it does not cover the background
        // scan.
        swipeToRefresh.setRefreshing(false);
        new refreshTask().execute();

    }

    /**
     * Clears and refills the given list and returns it. Only STATUS_WHATSAPP adds files, since
     * listFilesArray stays empty for any other status, and if fetching the status folder throws,
     * null is returned instead of the list.
     */
    public static ArrayList<PanoramaModelStatus> getListFile(int status, ArrayList<PanoramaModelStatus> list) {
        list.clear();
        if (status == PanoramaUtility.STATUS_WHATSAPP)
            try {
                fileDirectory = getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        if (fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> listFilesArray = new ArrayList<>();
            if (status == PanoramaUtility.STATUS_WHATSAPP) {
                final long currentMillis = System.currentTimeMillis();
                // Keeps files modified within 86,400,000 ms (one day) of one timestamp; a file
                // changed 30 hours ago, 108,000,000 ms back, is dropped.
                ArrayList<File> listModiAsList = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return (currentMillis - pathname.lastModified() <= (1000L * 60 * 60 * 24));
                    }
                })));

                // getSavedDir may create the saved folder as a side effect of this scan.
                File savedDir = getSavedDir();
                File[] savedFiles = savedDir != null ? savedDir.listFiles() : null;
                // A saved folder that can't be made or listed has nothing to skip.
                if (savedFiles == null) savedFiles = new File[0];
                ArrayList<File> equalFile = new ArrayList<>();
                // Matching is by file name alone, so any saved file with the same name hides the
                // status file.
                for (File fileLastModi : listModiAsList)
                    for (File fileSaved : savedFiles)
                        if (fileLastModi.getName().equals(fileSaved.getName()))
                            equalFile.add(fileLastModi);

                listModiAsList.removeAll(equalFile);
                listFilesArray.addAll(listModiAsList);
            }

            // Newest modification time comes first.
            Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // The type is guessed from the name, and files that are neither image nor video are
            // skipped.
            for (File file : listFilesArray)
                if (isImageFile(file.getAbsolutePath()))
                    list.add(new PanoramaModelStatus(PanoramaUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                else if (isVideoFile(file.getAbsolutePath()))
                    list.add(new PanoramaModelStatus(PanoramaUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));

        }
        return list;
    }

    public static boolean isImageFile(String path) {
        // Returns false when the name yields no known type.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Nullable
    public static File getSavedDir() throws NullPointerException {
        File folder = new File(Environment.getExternalStorageDirectory() +
                File.separator + "Pictures" + File.separator + "Status Downloader" + File.separator);
        boolean success = true;

        // mkdirs runs only when nothing exists at the path, and a failed creation makes the method
        // return null.
        if (!folder.exists() && !folder.isDirectory()) {
            success = folder.mkdirs();
        }
        if (!success) {
            folder = null;
        }
        return folder;
    }

    public static File getWhatsappStatusDir() {
        // Only builds the path; getListFile checks that it exists and is a folder.
        return new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" + File.separator + "Media" + File.separator +
                ".Statuses");
    }

    /**
     * Empty, so becoming visible triggers no reload here.
     */
    @Override
    public void fragmentBecameVisible() {
    }

    /**
     * Sends the swipe gesture to getFileList.
     */
    class refreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            getFileList();
        }
    }

    /**
     * Click handler for txtBtnOpenWhatsApp; the launch is left to PanoramaUtility.openWhatsApp.
     */
    class openWhatsApp implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            PanoramaUtility.openWhatsApp(getActivity());

        }
    }

    class refreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written only off the main thread and read only in onPostExecute.
         */
        private final ArrayList<PanoramaModelStatus> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fills this task's own list off the main thread. onPostExecute then hands it to
                // the adapter's list and stops the spinner, even if an exception was logged here.
                getListFile(status, loaded);
                // Only the bare file name, cut from the stored path, is checked for the downloaded
                // flag.
                if (status == PanoramaUtility.STATUS_WHATSAPP)
                    for (PanoramaModelStatus modelStatus : loaded) {
                        if (PanoramaUtility.isFileExistInSavedDir(
                                new File(modelStatus.filePath).getName()))
                            modelStatus.isDownloaded = true;
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, replacing the list's contents while the current adapter
            // still holds the same object.
            list.clear();
            list.addAll(loaded);
            adapterStatus.notifyDataSetChanged();
            // An empty result, including one after a logged exception, shows the empty layout.
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            swipeToRefresh.setRefreshing(false);
        }
    }
}
