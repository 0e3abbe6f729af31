/*
 * Shows image and video files from either the WhatsApp status folder or the saved folder in a
 * RecyclerView backed by PanoramaSaveAdapter. The fragment owns one list object that the adapter
 * holds, and every reload clears and refills that same object instead of replacing it.
 * onCreateView fills it synchronously; then onResume, fragmentBecameVisible and a swipe each start
 * refreshTask, which loads on a background thread and swaps the results in on the main thread. A
 * delete mode on the adapter is toggled from the options menu through the static menuDelete item,
 * and is switched off on pause and when the menu is destroyed.
 */
package developer.dreamforloves.com.whatsappdownloader.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.adapter.PanoramaSaveAdapter;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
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

public class PanoramaFragmentSaved extends PanoramaBaseFragment implements PanoramaFragmentInterface {

    /**
     * Key under which newInstance stores the status and onCreateView reads it back; a missing key
     * falls back to STATUS_WHATSAPP.
     */
    public static String EXTRA_STATUS = "status_a";
    /**
     * Static, so every instance shares it; each getListFile call overwrites it with the folder it
     * is about to list.
     */
    static File fileDirectory;
    /**
     * Static as well: it holds the item from whichever instance last built its options menu, and
     * it stays null until onCreateOptionsMenu finds it, which every use checks.
     */
    static MenuItem menuDelete;
    /**
     * The adapter keeps this exact object, so reloads must clear and refill it in place; assigning
     * a new list here would leave the adapter showing the old one.
     */
    ArrayList<PanoramaModelSaved> list = new ArrayList<>();
    private int status;
    private RecyclerView recyclerViewStatus;
    private View layoutEmpty;
    private SwipeRefreshLayout swipeToRefresh;
    private PanoramaSaveAdapter adapterSaved;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panorama_status_fragment_status, container, false);
        // getArguments() is only set when the fragment comes from newInstance or is restored by
        // the framework; without it this call throws.
        status = getArguments().getInt(EXTRA_STATUS, PanoramaUtility.STATUS_WHATSAPP);
        setHasOptionsMenu(true);

        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        // The first fill runs on the main thread, so the adapter has contents at once; onResume
        // then starts a background reload on top of it.
        adapterSaved = new PanoramaSaveAdapter(getContext(), getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new PanoramaMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterSaved);
        swipeToRefresh.setOnRefreshListener(new refreshListener());
        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(PanoramaUtility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new openWhatsApp());
        // The adapter reports back through deleteListener, which only resets the menu icon.
        adapterSaved.setListener(new deleteListener());
        return view;
    }

    /**
     * Clears the caller's list, refills it in place and returns that same list, so an adapter
     * holding it sees the new contents. With status 5, only files of the WhatsApp status folder
     * modified in the last 24 hours are kept, and those whose name also appears in the saved
     * folder are removed. Any other status takes every file in the saved folder.
     */
    public static ArrayList<PanoramaModelSaved> getListFile(int status, ArrayList<PanoramaModelSaved> list) {
        list.clear();

        // With STATUS_WHATSAPP the status folder is listed; any other value lists the saved
        // folder, which getSavedDir may return as null.
        fileDirectory = status == PanoramaUtility.STATUS_WHATSAPP ? getWhatsappStatusDir() : getSavedDir();
        // A null, missing or non-folder path leaves the list empty, as cleared above.
        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {
            ArrayList<File> listFilesArray = new ArrayList<>();
            if (status == PanoramaUtility.STATUS_WHATSAPP) {
                final long currentMillis = System.currentTimeMillis();
                // Keeps only files modified within 86,400,000 ms (1000 x 60 x 60 x 24, one day) of
                // a single timestamp taken before listing; a file changed 25 hours ago, 90,000,000
                // ms back, is dropped.
                ArrayList<File> listModiAsList = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return (currentMillis - pathname.lastModified() <= (1000L * 60 * 60 * 24));
                    }
                })));

                File savedDir = getSavedDir();
                File[] savedFiles = savedDir != null ? savedDir.listFiles() : null;
                // A saved folder that can't be made or listed has nothing to skip.
                if (savedFiles == null) savedFiles = new File[0];
                // Matching is by file name alone, so a saved file that merely shares a name hides
                // the status file.
                ArrayList<File> equalFile = new ArrayList<>();
                for (File fileLastModi : listModiAsList)
                    for (File fileSaved : savedFiles)
                        if (fileLastModi.getName().equals(fileSaved.getName()))
                            equalFile.add(fileLastModi);

                // removeAll drops every entry equal to one collected above, so a file collected
                // more than once is still simply removed.
                listModiAsList.removeAll(equalFile);
                listFilesArray.addAll(listModiAsList);
            } else {
                File[] savedFiles = fileDirectory.listFiles();
                // A saved folder that can't be listed adds nothing.
                if (savedFiles != null) listFilesArray.addAll(Arrays.asList(savedFiles));
            }

            // Newest modification time comes first, and the list keeps that order.
            Collections.sort(listFilesArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // The type is guessed from the name only, and a file whose extension maps to neither
            // image nor video is left out.
            for (File file : listFilesArray)
                if (isImageFile(file.getAbsolutePath()))
                    list.add(new PanoramaModelSaved(PanoramaUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                else if (isVideoFile(file.getAbsolutePath()))
                    list.add(new PanoramaModelSaved(PanoramaUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));

        }
        return list;
    }

    public static boolean isImageFile(String path) {
        // Returns false when the name yields no known type, such as a name with no extension.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Nullable
    public static File getSavedDir() throws NullPointerException {
        // The folder sits under external storage and is created here on demand.
        File folder = new File(Environment.getExternalStorageDirectory() +
                File.separator + "Pictures" + File.separator + "Status Downloader" + File.separator);
        boolean success = true;

        // mkdirs runs only when nothing exists at the path; if creating it fails the method
        // returns null, so callers must check.
        if (!folder.exists() && !folder.isDirectory()) {
            success = folder.mkdirs();
        }
        if (!success) {
            folder = null;
        }
        return folder;
    }

    public static File getWhatsappStatusDir() {
        // Only builds the path; nothing is created or checked here, which is why getListFile tests
        // exists and isDirectory.
        return new File(Environment.getExternalStorageDirectory() +
                File.separator + "WhatsApp" + File.separator + "Media" + File.separator +
                        ".Statuses"
        );
    }

    /**
     * The status travels in the arguments Bundle, so a fragment the framework re-creates reads the
     * same value in onCreateView.
     */
    public static PanoramaFragmentSaved newInstance(int status) {

        Bundle b = new Bundle();
        b.putInt(EXTRA_STATUS, status);

        PanoramaFragmentSaved fragStat = new PanoramaFragmentSaved();
        fragStat.setArguments(b);

        return fragStat;
    }

    @Override
    public void fragmentBecameVisible() {
        // Reloads each time the host reports this page as shown.
        getFileList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already filled the list, so the first resume reloads it once more in
        // the background.
        getFileList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // An inflation failure is only logged; menuDelete then keeps whatever item it held before.
        try {
            inflater.inflate(R.menu.menu_delete, menu);
            menuDelete = menu.findItem(R.id.menuDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        //Hurm.. delete mode can't be held
        adapterSaved.setDeleteMode(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the click as handled; other items go to the superclass.
        if (item.getItemId() == R.id.menuDelete) { //Toggle
            toggleDeleteMode();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //Toggle delete mode and the menu icon (On actionbar click)
    private void toggleDeleteMode() {
        // Without a menu item nothing toggles, so the adapter's mode and the icon stay in step.
        if (menuDelete != null) {
            if (adapterSaved.isDeleteMode()) {
                adapterSaved.setDeleteMode(false);
                menuDelete.setIcon(R.drawable.ic_menu_delete);
            } else {
                adapterSaved.setDeleteMode(true);
                menuDelete.setIcon(R.drawable.ic_menu_delete_abort);
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen always ends delete mode and restores the normal icon, so a return
        // starts in normal mode.
        if (adapterSaved != null) {
            adapterSaved.setDeleteMode(false);
        }
        if (menuDelete != null) {
            menuDelete.setIcon(R.drawable.ic_menu_delete);
        }
        super.onPause();
    }

    /**
     * Runs from onResume, fragmentBecameVisible and a swipe, so calls can overlap; each task
     * replaces the whole list when it finishes, and the last one to finish decides what is shown.
     */
    private void getFileList() {

        // The list is emptied and the adapter notified before the background load. The adapter
        // then shows nothing stale until refreshTask refills the same list object on the main
        // thread.
        layoutEmpty.setVisibility(View.GONE);
        // The spinner stays on until refreshTask's onPostExecute turns it off.
        swipeToRefresh.setRefreshing(true);

        list.clear();
        adapterSaved.notifyDataSetChanged();

        new refreshTask().execute();
    }

    /**
     * Sends the swipe gesture down the same reload path as onResume.
     */
    class refreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            getFileList();

        }
    }

    /**
     * Click handler for txtBtnOpenWhatsApp; the launch itself is left to
     * PanoramaUtility.openWhatsApp.
     */
    class openWhatsApp implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            PanoramaUtility.openWhatsApp(getActivity());

        }
    }

    /**
     * Loads the list off the main thread into its own list, which onPostExecute copies into the
     * adapter's. For status 5 it also flags entries whose file name already exists in the saved
     * folder. Exceptions are only logged, and onPostExecute still runs, so the spinner always
     * stops.
     */
    class refreshTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written only in doInBackground and read only in onPostExecute, so the adapter's list is
         * never touched off the main thread.
         */
        private final ArrayList<PanoramaModelSaved> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {


                // The fill comes from PanoramaUtility.getListFileModelSaved, not from this class's
                // getListFile.
                PanoramaUtility.getListFileModelSaved(status, loaded);
                if (status == PanoramaUtility.STATUS_WHATSAPP)
                    for (PanoramaModelSaved modelStatus : loaded) {
                        // Only the bare file name, cut from the stored path, is checked.
                        if (PanoramaUtility.isFileExistInSavedDir(new File(modelStatus.filePath).getName()))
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
            // Runs on the main thread, where the adapter reads the list.
            list.clear();
            list.addAll(loaded);
            adapterSaved.notifyDataSetChanged();
            // An empty result shows the empty layout, including a result left empty after a logged
            // exception.
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            swipeToRefresh.setRefreshing(false);
        }
    }

    /**
     * Handed to the adapter in onCreateView. Its one callback only resets the menu icon and leaves
     * the adapter's delete mode as it is.
     */
    public class deleteListener implements PanoramaSaveAdapter.Listener {

        deleteListener() {
        }

        @Override
        public void onListClearListener() {
            if (menuDelete != null) {
                menuDelete.setIcon(R.drawable.ic_menu_delete);

            }
        }
    }
}
