/*
 * Covers the status viewer, a ViewPager of pages built from a list passed in the intent. The first
 * test opens the viewer through the main list's real intent and checks the starting page, the icon
 * and the page transformer. It also checks that video plays once prepared and stops when its page
 * is left, that tap zones turn pages without wrapping, and that the home item finishes the screen.
 * The download tests check the progress dialog, the toast text and the copy into the saved folder,
 * including a repeat tap and a source file that is gone. The last test starts both viewers with a
 * bad position or an empty list and expects each to finish.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import developer.dreamforloves.com.whatsappdownloader.PanoramaTestBase;
import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.custom.PanoramaSpotsDialog;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaRotateDownTransformer;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PanoramaStatusDetailsTest extends PanoramaTestBase {

    @Test
    public void opensAtTappedRowPlaysVideoWhenShownAndTurnsPagesOnTaps() throws Exception {
        // Ages of 0, 1 and 2 hours give the order first.jpg, second.mp4, third.png, so row 1 is
        // the video.
        write(statusDir(), "first.jpg", 0);
        File video = write(statusDir(), "second.mp4", HOUR);
        write(statusDir(), "third.png", 2 * HOUR);
        PanoramaMainActivity main = Robolectric.buildActivity(PanoramaMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerViewStatus);
        row(list, 1, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // getIntExtra returns the default 0 if EXTRA_STATUS is absent, so this also checks that
        // the extra was set.
        assertEquals(PanoramaUtility.STATUS_WHATSAPP, opened.getIntExtra(PanoramaStatusDetails.EXTRA_STATUS, 0));

        // Robolectric records the started intent without launching it, so the viewer is built here
        // from that same intent.
        PanoramaStatusDetails viewer = Robolectric.buildActivity(PanoramaStatusDetails.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = viewer.findViewById(R.id.pagerStatus);
        // The viewer opens at the tapped row's position, 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.download_big_select,
                shadowOf(((ImageView) viewer.findViewById(R.id.fabDownloadStatus)).getDrawable()).getCreatedFromResId());
        // ViewPager has no getter for its transformer, so the private field is read by reflection;
        // renaming that field breaks this check.
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertTrue(transformer.get(pager) instanceof PanoramaRotateDownTransformer);

        VideoView videoView = page(viewer, 1).findViewById(R.id.video_view);
        ShadowVideoView videoShadow = shadowOf(videoView);
        assertEquals(android.net.Uri.fromFile(video).toString(), videoShadow.getVideoURIString());
        // The shadow never prepares media by itself, so the prepared callback is fired by hand;
        // playback is expected to start only at this point.
        videoShadow.getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());

        // The right tap zone moves to page 2, and leaving the video page must stop playback.
        page(viewer, 1).findViewById(R.id.clickRight).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(videoView.isPlaying());
        final ImageView picture = page(viewer, 2).findViewById(R.id.imgStatus);
        // The image on page 2 loads asynchronously, so the test waits for a drawable before
        // tapping further.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        });
        // On the last page a right tap does nothing; there is no wrap to page 0.
        page(viewer, 2).findViewById(R.id.clickRight).performClick();
        assertEquals(2, pager.getCurrentItem());
        page(viewer, 2).findViewById(R.id.clickLeft).performClick();
        // Each left tap is made on the page that is current at that moment, so the pager steps
        // from 2 to 1 and then from 1 to 0.
        page(viewer, 1).findViewById(R.id.clickLeft).performClick();
        assertEquals(0, pager.getCurrentItem());

        viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void downloadSavesTheShownFileOnce() throws Exception {
        File status = write(statusDir(), "status.jpg", 0);
        PanoramaStatusDetails viewer = Robolectric.buildActivity(PanoramaStatusDetails.class, intent(status)).setup().get();

        // A tap shows the progress dialog, then the copy runs until the "Status saved" toast
        // appears.
        viewer.findViewById(R.id.fabDownloadStatus).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PanoramaSpotsDialog && dialog.isShowing());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Status saved".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(new File(savedDir(), "status.jpg").isFile());
        // The dialog is closed by delayed main-thread work, so the looper clock is advanced one
        // second before checking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());

        // The file now exists in the saved folder under the same name, so a second tap refuses
        // with a toast.
        viewer.findViewById(R.id.fabDownloadStatus).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOfAVanishedFileFails() throws Exception {
        File status = write(statusDir(), "gone.jpg", 0);
        PanoramaStatusDetails viewer = Robolectric.buildActivity(PanoramaStatusDetails.class, intent(status)).setup().get();
        // The source is deleted after the viewer has started but before the download tap, so the
        // copy has nothing to read.
        assertTrue(status.delete());

        viewer.findViewById(R.id.fabDownloadStatus).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Failed to save".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(new File(savedDir(), "gone.jpg").exists());
    }

    @Test
    public void viewersOpenedOutsideTheListToastAndFinish() throws Exception {
        // Position 1 is past the end of a one-item list, so the viewer is expected to toast and
        // finish during setup.
        Intent intent = intent(write(statusDir(), "a.jpg", 0)).putExtra(PanoramaStatusDetails.EXTRA_POSITION, 1);
        assertTrue(Robolectric.buildActivity(PanoramaStatusDetails.class, intent).setup().get().isFinishing());
        assertEquals("Something went wrong try again", ShadowToast.getTextOfLatestToast());

        ArrayList<PanoramaModelSaved> saved = new ArrayList<>();
        // The saved viewer is given an empty list; even position 0 is out of range, so it finishes
        // too.
        intent = new Intent().putExtra(PanoramaSavedDetails.EXTRA_LIST_MODEL_STATUS, saved).putExtra(PanoramaSavedDetails.EXTRA_POSITION, 0);
        assertTrue(Robolectric.buildActivity(PanoramaSavedDetails.class, intent).setup().get().isFinishing());
    }

    /**
     * Builds a one-image list with the file's path and name, tagged STATUS_WHATSAPP; no position
     * is set, so the viewer uses its default.
     */
    private static Intent intent(File status) {
        ArrayList<PanoramaModelStatus> list = new ArrayList<>();
        list.add(new PanoramaModelStatus(PanoramaUtility.FILE_TYPE_IMAGE, status.getPath(), status.getName()));
        return new Intent().putExtra(PanoramaStatusDetails.EXTRA_LIST_MODEL_STATUS, list)
                .putExtra(PanoramaStatusDetails.EXTRA_STATUS, PanoramaUtility.STATUS_WHATSAPP);
    }

    private static View page(PanoramaStatusDetails viewer, int position) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<item id>, and the
        // item id defaults to the position; a page outside the kept range has no fragment and
        // fails the assertion.
        Fragment page = viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerStatus + ":" + position);
        assertNotNull(page);
        return page.getView();
    }
}
