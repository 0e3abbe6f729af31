/*
 * Shows a list of statuses full screen in a ViewPager, one fragment per item, starting at a given
 * position. The list, position and status come from the saved-state bundle when the activity is
 * recreated, and from the intent otherwise; onSaveInstanceState writes them back. On each page
 * change the selected fragment is told it became visible and its neighbours that they were hidden.
 * The download button copies the current item into the saved folder when status is STATUS_WHATSAPP
 * and shares it otherwise. Each tap also requests an interstitial ad.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import developer.dreamforloves.com.whatsappdownloader.fragment.PanoramaFragmentStatusDetails;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaFragmentInterfaceDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaRotateDownTransformer;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.util.ArrayList;

public class PanoramaStatusDetails extends PanoramaBaseActivity
{

    public static final String EXTRA_LIST_MODEL_STATUS = "model_status";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_STATUS = "status";
    /**
     * Stays true only when the starting item is a video; it decides whether the first page gets
     * the explicit visible call after layout.
     */
    boolean isPlayingStart = true;
    private InterstitialAd mInterstitialAd;

    private ArrayList<PanoramaModelStatus> listModels;
    /**
     * Kept equal to the current page by onPageSelected; the download button and the saved state
     * both read it.
     */
    private int position = 0;
    private int status;
    private ViewPager pagerStatus;
    private ImageView fabDownloadStatus;
    private Toolbar toolbar;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Set before setContentView so the layout is inflated into a full-screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.panorama_status_details);

        // The saved bundle wins over the intent, so recreation keeps the page the user reached
        // rather than the one first opened. Missing values default to page 0 and STATUS_WHATSAPP.
        if (savedInstanceState != null)
        {
            listModels = (ArrayList<PanoramaModelStatus>) savedInstanceState.getSerializable(EXTRA_LIST_MODEL_STATUS);
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
            status = savedInstanceState.getInt(EXTRA_STATUS, PanoramaUtility.STATUS_WHATSAPP);
        } else
            {
            listModels = (ArrayList<PanoramaModelStatus>) getIntent().getSerializableExtra(EXTRA_LIST_MODEL_STATUS);
            position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            status = getIntent().getIntExtra(EXTRA_STATUS, PanoramaUtility.STATUS_WHATSAPP);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("1.0");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerStatus = findViewById(R.id.pagerStatus);
        fabDownloadStatus = findViewById(R.id.fabDownloadStatus);

        if (status == PanoramaUtility.STATUS_WHATSAPP)
        {
            fabDownloadStatus.setImageResource(R.drawable.download_big_select);
        } else
            {
            fabDownloadStatus.setImageResource(R.drawable.share_big_select);
        }

        // A position outside the list throws IndexOutOfBoundsException at listModels.get; the
        // catch shows a toast and closes the activity.
        try
        {
            PanoramaModelStatus modelStatus = listModels.get(position);
            if (modelStatus.fileType != PanoramaUtility.FILE_TYPE_VIDEO) {
                isPlayingStart = false;
            }

            final MyPagerAdapterStatus myPagerAdapterStatus = new MyPagerAdapterStatus(getSupportFragmentManager());
            pagerStatus.setAdapter(myPagerAdapterStatus);


            pagerStatus.setCurrentItem(position);
            // Deferred until the pager has laid out, so instantiateItem returns the fragment the
            // pager attached. The page-change listener is added later and does not fire for this
            // first page, so this call stands in for it.
            pagerStatus.post(new Runnable()
            {
                @Override
                public void run() {
                    if (isPlayingStart) {
                        PanoramaFragmentInterfaceDetails fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position);
                        if (fragment != null) {
                            fragment.fragmentBecameVisible();
                        }
                    }
                }
            });
            try
            {
                // The transformer is created by reflection from its class; if that fails the error
                // is logged and the pager keeps its default page animation.
                pagerStatus.setPageTransformer(true, new TransformerItem(PanoramaRotateDownTransformer.class).clazz.newInstance());
            } catch (Exception e)
            {

                e.printStackTrace();
            }


            fabDownloadStatus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showFullAd();
                    // Reads the item at the current page, which onPageSelected keeps in step with
                    // the pager.
                    PanoramaModelStatus modelStatus = listModels.get(position);
                    if (status == PanoramaUtility.STATUS_WHATSAPP) {

                        copyTask(modelStatus);
                    } else {
                        PanoramaUtility.shareVideoAndImage(PanoramaStatusDetails.this, modelStatus.filePath);
                    }
                }
            });


            pagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // The parameter shadows the field, so the qualified name is needed to update
                    // the activity's position.
                    PanoramaStatusDetails.this.position = position;
                    PanoramaFragmentInterfaceDetails fragment;
                    fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position);
                    if (fragment != null)
                    {
                        fragment.fragmentBecameVisible();
                    }

                    // Hides only neighbours that exist. Example: with 5 items, selecting page 2
                    // hides 3 and 1; page 0 hides only page 1; page 4 hides only page 3.
                    if (pagerStatus.getCurrentItem() < listModels.size() - 1)
                    {
                        fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position + 1);
                        if (fragment != null)
                        {
                            fragment.fragmentBecameHide();
                        }
                    }

                    if (pagerStatus.getCurrentItem() > 0)
                    {
                        fragment = (PanoramaFragmentInterfaceDetails) myPagerAdapterStatus.instantiateItem(pagerStatus, position - 1);
                        if (fragment != null)
                        {
                            fragment.fragmentBecameHide();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

        } catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }
    }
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

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static counter in PanoramaUtility when this screen is destroyed.
        PanoramaUtility.interstitialAdsCounter = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Written so the restore branch in onCreate can rebuild the same list and page.
        outState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        outState.putInt(EXTRA_POSITION, position);
        outState.putInt(EXTRA_STATUS, status);

        super.onSaveInstanceState(outState);
    }

    /**
     * Moves forward one page; on the last page, or before the pager exists, it does nothing.
     */
    public void changeNextTabIfAvailable()
    {
        if (pagerStatus == null) return;
        if (pagerStatus.getCurrentItem() < listModels.size() - 1)
        {
            pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
        }
    }

    /**
     * Moves back one page; on page 0, or before the pager exists, it does nothing.
     */
    public void changePreviousTabIfAvailable()
    {
        if (pagerStatus == null) return;
        if (pagerStatus.getCurrentItem() >= 1)
        {
            pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts as back; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns early with a toast when a file with the same name is already in the saved folder.
     * Otherwise it copies in the background behind a dialog the user cannot cancel, then reports
     * the result.
     */
    private void copyTask(final PanoramaModelStatus modelStatus) {
        Log.d("myFilName", modelStatus.toString());
        if (PanoramaUtility.isFileExistInSavedDir(modelStatus.fileName)) {
            PanoramaUtility.showToast(getApplicationContext(), "Already downloaded");
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            private AlertDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = new PanoramaSpotsDialog(PanoramaStatusDetails.this, "Downloading");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs off the main thread; the Boolean result is the copy outcome that
                // onPostExecute reports.
                return PanoramaUtility.copyFileInSavedDir(modelStatus.filePath);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);


                // The toast shows at once, while the dialog closes one second later on the main
                // thread.
                new Handler().postDelayed(new DismissDialogRunnable(), 1000);

                if (aBoolean) {


                    PanoramaUtility.showToast(getApplicationContext(), "Status saved");
                } else
                    PanoramaUtility.showToast(getApplicationContext(), "Failed to save");
            }

            class DismissDialogRunnable implements Runnable {
                @Override
                public void run() {
                    // Checks isShowing so that a dialog already gone is not dismissed again.
                    if (dialog.isShowing()) dialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Pairs a page-transformer class with its simple name, which toString returns.
     */
    private static final class TransformerItem {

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

    /**
     * Makes one fragment per model; getCount follows listModels.size(), and getItem is used only
     * for positions whose fragment has not yet been created.
     */
    private class MyPagerAdapterStatus extends FragmentPagerAdapter {

        MyPagerAdapterStatus(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return PanoramaFragmentStatusDetails.newInstance(listModels.get(i));
        }

        @Override
        public int getCount() {
            return listModels.size();
        }
    }

}
