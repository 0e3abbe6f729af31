/*
 * Sets up a two-page ViewPager whose pages come from an inner FragmentPagerAdapter, plus a button
 * that opens PanoramaSavedStories. On create it also asks for storage write access when that is
 * not granted, and it shows a how-to dialog once. Permission results are stored per permission in
 * PanoramaPrefManager, and page changes reach the fragments through PanoramaFragmentInterface.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.fragment.PanoramaFragmentSaved;
import developer.dreamforloves.com.whatsappdownloader.fragment.PanoramaFragmentStatus;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaFragmentInterface;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaPrefManager;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

/**
 * The launcher screen: the status page and the saved page in a pager under the toolbar. The page
 * that becomes the selected one is told so.
 */
public class PanoramaMainActivity extends PanoramaBaseActivity {

    /**
     * Request code for the storage permission; onRequestPermissionsResult does not check it and
     * records every result it receives.
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * Created in onCreate before any use; onRequestPermissionsResult reads it too.
     */
    private PanoramaPrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panorama_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        prefManager = new PanoramaPrefManager(this);

        final ViewPager pagerMain = findViewById(R.id.pagerMain);
        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerMain.setAdapter(adapter);
        pagerMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // instantiateItem returns the page's fragment from the fragment manager and creates
            // one only when none is there. The cast requires every page to implement
            // PanoramaFragmentInterface, or selecting that page throws ClassCastException.
            @Override
            public void onPageSelected(int position) {
                ((PanoramaFragmentInterface) adapter.instantiateItem(pagerMain, position)).fragmentBecameVisible();
            }
        });

        findViewById(R.id.txtBtnSavedStories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PanoramaMainActivity.this, PanoramaSavedStories.class));
            }
        });

        // Asked on every create while the permission is missing; the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }

        if (!prefManager.isDialogHowToShown()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.how_to)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // Marked as soon as the dialog is shown, not when it is dismissed, so it appears only
            // once even if it closes some other way.
            prefManager.setDialogHowToIsShown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The two arrays run in parallel; if the request is cancelled they are empty and nothing
        // is recorded.
        for (int i = 0; i < permissions.length; i++) {
            prefManager.setPermissionStatus(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when the fragment manager has no fragment for this position yet; any
         * position other than 0 gives the saved page.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return PanoramaFragmentStatus.newInstance(PanoramaUtility.STATUS_WHATSAPP);
            }
            return PanoramaFragmentSaved.newInstance(PanoramaUtility.STATUS_SAVED);
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and getPageTitle, which both treat 0 as the status
            // page and any other position as the saved page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.title_status : R.string.title_saved);
        }
    }
}
