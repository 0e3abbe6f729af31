/*
 * Shows a list of saved files full screen in a ViewPager, one PanoramaFragmentSavedDetails page
 * per item, opening at a given position. The list, position and status come from saved state or
 * from the intent, and onSaveInstanceState writes them back. On a page change the selected
 * fragment is told it is visible and its neighbours are told to hide through
 * PanoramaFragmentInterfaceDetails. The action button requests an interstitial ad and then either
 * copies the current file into the saved directory on a background task or shares it. The
 * fragments call the next and previous methods to move between pages.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.custom.PanoramaSpotsDialog;
import developer.dreamforloves.com.whatsappdownloader.fragment.PanoramaFragmentSavedDetails;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaFragmentInterfaceDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaRotateDownTransformer;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.util.ArrayList;

/**
 * Screen to display the images and video of saved activity in full screen
 */
public class PanoramaSavedDetails extends PanoramaBaseActivity {

    /**
     * EXTRA_STATUS is a key in both the intent and the saved state. STATUS_WHATSAPP selects the
     * download button and copy action; any other value selects sharing.
     */
    public static final String EXTRA_LIST_MODEL_STATUS = "model_saved";
    /**
     * Index into listModels of the current page; onPageSelected keeps it updated, so it points at
     * the page shown when state is saved.
     */
    public static final String EXTRA_POSITION = "position";

    public static final String EXTRA_STATUS = "status";

    private ViewPager pagerStatus;
    private ImageView fabDownloadStatus;
    private Toolbar toolbar;

    private ArrayList<PanoramaModelSaved> listModels;
    private int position = 0;
    private int status;
    private InterstitialAd mInterstitialAd;

    /**
     * Starts true and is cleared in onCreate when the first page is not a video; only the posted
     * runnable reads it.
     */
    boolean isPlayingStart = true;
    @Override
    public View onCreateView(View parent, String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Nullable
    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.panorama_status_details);

        // Saved state wins over the intent, so after recreation the page last viewed reopens:
        // opened at 0, swiped to 3 and rotated, position is 3.
        if(savedInstanceState != null) {
            listModels = (ArrayList<PanoramaModelSaved>) savedInstanceState.getSerializable(EXTRA_LIST_MODEL_STATUS);
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
            status = savedInstanceState.getInt(EXTRA_STATUS, PanoramaUtility.STATUS_WHATSAPP);
        }else {
            listModels = (ArrayList<PanoramaModelSaved>) getIntent().getSerializableExtra(EXTRA_LIST_MODEL_STATUS);
            position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            status = getIntent().getIntExtra(EXTRA_STATUS, PanoramaUtility.STATUS_WHATSAPP);

        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("1.0");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerStatus = findViewById(R.id.pagerStatus);
        fabDownloadStatus = findViewById(R.id.fabDownloadStatus);

        if(status == PanoramaUtility.STATUS_WHATSAPP) {
            fabDownloadStatus.setImageResource(R.drawable.download_big_select);
        }else {
            fabDownloadStatus.setImageResource(R.drawable.share_big_select);
        }

        try{
            // An empty list or an out-of-range position throws IndexOutOfBoundsException here, and
            // the catch at the end shows a toast and finishes the screen.
            final PanoramaModelSaved modelStatus = listModels.get(position);
            // only start playback automatically when the first page is a video
            if (modelStatus.fileType != PanoramaUtility.FILE_TYPE_VIDEO){
                isPlayingStart = false;
            }
            final MyPagerAdapterStatus myPagerAdapterStatus = new MyPagerAdapterStatus(getSupportFragmentManager());
            pagerStatus.setAdapter(myPagerAdapterStatus);
            pagerStatus.setCurrentItem(position);

            // The listener is added after setCurrentItem, so the first page never gets
            // onPageSelected; this posted runnable runs after the pager has laid out and starts
            // that page's video instead.
            pagerStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayingStart){
                        // FragmentPagerAdapter.instantiateItem returns the fragment already added
                        // for this position, so the cast works only if every page implements
                        // PanoramaFragmentInterfaceDetails.
                        PanoramaFragmentInterfaceDetails fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position );
                        if (fragment != null){
                            fragment.fragmentBecameVisible();
                        }
                    }
                }
            });

            try {
                // The transformer is built by reflection; if that fails the exception is printed
                // and the pager keeps its default transition. true draws the pages in reverse
                // order.
                pagerStatus.setPageTransformer(true, new TransformerItem(
                        PanoramaRotateDownTransformer.class).clazz.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            fabDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds and loads a new ad request, whichever action follows.
                    showFullAd();
                    // Uses the position field that onPageSelected updates, so the action applies
                    // to the page on screen.
                    PanoramaModelSaved modelStatus = listModels.get(position);
                    if (status == PanoramaUtility.STATUS_WHATSAPP){
                        copyTask(modelStatus);
                    }else {
                        PanoramaUtility.shareVideoAndImage(PanoramaSavedDetails.this, modelStatus.filePath);
                    }

                }
            });

            pagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The parameter hides the field, hence the qualified this.
                    PanoramaSavedDetails.this.position = position;
                    PanoramaFragmentInterfaceDetails fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position );
                    if (fragment != null){
                        fragment.fragmentBecameVisible();
                    }

                    // ViewPager keeps the adjacent pages alive, so they are told to hide and their
                    // video stops. With 5 items and page 4 selected, 4 < 4 fails and no next page
                    // is touched.
                    if (pagerStatus.getCurrentItem() < listModels.size() -1){
                        fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position + 1 );
                        if (fragment != null){
                            fragment.fragmentBecameHide();
                        }
                    }

                    if (pagerStatus.getCurrentItem() > 0){
                        fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position - 1 );
                        if (fragment != null){
                            fragment.fragmentBecameHide();
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }catch (IndexOutOfBoundsException e){
            // Any out-of-range index in the setup above ends up here, and the screen closes
            // instead of showing a broken pager.
            e.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static ad counter in PanoramaUtility to zero when this screen is
        // destroyed.
        PanoramaUtility.interstitialAdsCounter = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the same three keys that onCreate reads from saved state.
        outState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        outState.putInt(EXTRA_POSITION, position);
        outState.putInt(EXTRA_STATUS, status);
        super.onSaveInstanceState(outState);
    }

    /**
     * getItem is called only when the fragment manager has no fragment for a position; existing
     * pages are reused, which the instantiateItem lookups rely on.
     */
    private class MyPagerAdapterStatus extends FragmentPagerAdapter {

        MyPagerAdapterStatus(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PanoramaFragmentSavedDetails.newInstance(listModels.get(position));
        }

        @Override
        public int getCount() {
            return listModels.size();
        }
    }

    public void changeNextTabIfAvailable(){
         // Moves only when a next page exists: with 3 items and page 2 showing, 2 < 2 fails and
         // nothing happens.
         if (pagerStatus != null && pagerStatus.getCurrentItem() < listModels.size() -1 ){
             pagerStatus.setCurrentItem( pagerStatus.getCurrentItem() + 1);
         }
    }

    public void changePreviousTabIfAvailable(){
        // Page 0 stays put; any other page moves back by one.
        if (pagerStatus != null && pagerStatus.getCurrentItem() >= 1 ){
            pagerStatus.setCurrentItem( pagerStatus.getCurrentItem() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves like back; super is still called with the item.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void copyTask(final PanoramaModelSaved modelStatus){
        Log.d("myFilName",modelStatus.toString());
        // Matches on file name only, so a saved file with the same name blocks the copy and no
        // task starts.
        if (PanoramaUtility.isFileExistInSavedDir(modelStatus.fileName)){
            PanoramaUtility.showToast(getApplicationContext(), "Already downloaded");
        }else {
            new AsyncTask<Void, Void, Boolean>() {

                private AlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog cannot be cancelled, so it stays until the delayed dismiss in
                    // onPostExecute.
                    dialog = new PanoramaSpotsDialog(PanoramaSavedDetails.this, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Runs off the main thread; the returned Boolean chooses the toast in
                    // onPostExecute.
                    return  PanoramaUtility.copyFileInSavedDir(modelStatus.filePath);
                }
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // The dialog is dismissed 1000 ms later, while the toast shows at once, so the
                    // dialog stays up at least a second after the copy ends.
                    new Handler().postDelayed(new DismissDialogRunnable(), 1000);

                    if (aBoolean){
                        PanoramaUtility.showToast(getApplicationContext(), "Status saved");
                    }else {
                        PanoramaUtility.showToast(getApplicationContext(), "Failed to save");
                    }
                }

                class DismissDialogRunnable implements Runnable {

                    @Override
                    public void run() {
                        // Dismisses only while the dialog is still showing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Pairs a transformer class with its simple name as a title; only clazz is read here.
     */
    private final static class TransformerItem {

        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }



    private void showFullAd() {

        // Each call replaces the field with a new ad, and the ad is shown only from onAdLoaded,
        // after loading finishes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // Shows the ad only once it has finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
