/*
 * Runs PanoramaMainActivity end to end under Robolectric with real drawing. Status files are
 * seeded first, so the first load sees them. The test then dismisses the first-start dialog and
 * answers the permission request with a grant. It checks that tapping a status row hands the whole
 * list, newest first, to the detail screen, and that a file written to the saved folder appears on
 * the second pager page. It checks that the saved-stories button opens PanoramaSavedStories. A
 * second launch after the first is destroyed must show no new dialog.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import developer.dreamforloves.com.whatsappdownloader.PanoramaTestBase;
import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.fragment.PanoramaFragmentSaved;
import developer.dreamforloves.com.whatsappdownloader.fragment.PanoramaFragmentStatus;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaPrefManager;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does. Run alone with -Dstatuses=FOLDER to show that folder's files as
 * statuses and -Dscreenshot=FILE.png to choose where the screen is drawn (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaMainActivityTest extends PanoramaTestBase {

    @Test
    public void startListsStatusesAndSavedFilesAndShowsHowToOnce() throws Exception {
        // Seeding has to come before setup(), because the activity lists the status folder while
        // it starts; the returned names are the order the list is expected to show.
        String[] newestFirst = copyStatuses();
        ActivityController<PanoramaMainActivity> controller = Robolectric.buildActivity(PanoramaMainActivity.class).setup();
        PanoramaMainActivity activity = controller.get();

        // At first start the how-to dialog is the latest one shown; it is dismissed so that later
        // clicks reach the activity underneath.
        Dialog howTo = ShadowDialog.getLatestDialog();
        assertTrue(howTo.isShowing());
        howTo.dismiss();
        // The permission asked for during setup is answered by calling the callback directly with
        // a single PERMISSION_GRANTED result, as the system would after the user accepts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new PanoramaPrefManager(activity).getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The pager's fragments are looked up by class in the support FragmentManager rather than
        // by id.
        RecyclerView statusList = page(activity, PanoramaFragmentStatus.class).getView().findViewById(R.id.recyclerViewStatus);
        awaitCount(statusList, newestFirst.length);
        // Tapping the first row starts the detail screen, and its intent carries the complete
        // status list, not just the tapped entry.
        row(statusList, 0, 0).performClick();
        ArrayList<PanoramaModelStatus> shown = (ArrayList<PanoramaModelStatus>) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra(PanoramaStatusDetails.EXTRA_LIST_MODEL_STATUS);
        String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) names[i] = shown.get(i).fileName;
        // With the default files this is first.jpg, second.mp4, third.png, matching their ages of
        // 0, 1 and 2 hours.
        assertEquals(Arrays.asList(newestFirst), Arrays.asList(names));
        screenshot(activity);

        // The saved file is written after the first load, so the saved page must pick it up when
        // it is shown; exactly one row is expected.
        write(savedDir(), "saved.jpg", 0);
        ((ViewPager) activity.findViewById(R.id.pagerMain)).setCurrentItem(1);
        awaitCount((RecyclerView) page(activity, PanoramaFragmentSaved.class).getView().findViewById(R.id.recyclerViewStatus), 1);

        activity.findViewById(R.id.txtBtnSavedStories).performClick();
        assertEquals(PanoramaSavedStories.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first activity is fully torn down before relaunch, and the dialog count taken now is
        // the baseline: an unchanged count after the second setup means the how-to dialog is shown
        // only once.
        controller.pause().stop().destroy();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(PanoramaMainActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Copies the -Dstatuses folder, or writes two images and a video, into the status folder,
     * the first file newest; returns the names the app lists (images and videos), newest first.
     */
    private static String[] copyStatuses() throws Exception {
        // Without the statuses property the three default names are written with ages of 0, 1 and
        // 2 hours, so index order is already newest first.
        String folder = System.getProperty("statuses");
        File[] files = folder == null ? null : new File(folder).listFiles();
        String[] names = files == null ? new String[]{"first.jpg", "second.mp4", "third.png"} : new String[files.length];
        // File.compareTo orders by pathname, so a copied folder is ranked alphabetically, and
        // index i is then given an age of i hours so that the first name is the newest.
        if (files != null) Arrays.sort(files);
        ArrayList<String> listed = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (files == null) {
                write(statusDir(), names[i], i * HOUR);
            } else {
                names[i] = files[i].getName();
                FileUtils.copyFileToDirectory(files[i], statusDir());
                new File(statusDir(), names[i]).setLastModified(System.currentTimeMillis() - i * HOUR);
            }
            // Every file is copied, but only images and videos are expected in the list; a folder
            // holding a.jpg, b.txt and c.mp4 yields a.jpg then c.mp4.
            if (PanoramaUtility.isImageFile(names[i]) || PanoramaUtility.isVideoFile(names[i])) listed.add(names[i]);
        }
        return listed.toArray(new String[0]);
    }

    /**
     * Returns the first attached fragment of the given class and fails the test if none is
     * attached.
     */
    private static Fragment page(PanoramaMainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of the same size; createBitmap throws if the
     * view has not been laid out to a nonzero size.
     */
    private static void screenshot(PanoramaMainActivity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Defaults to target/launcher.png; the parent directory must already exist or
        // FileOutputStream throws FileNotFoundException.
        File file = new File(System.getProperty("screenshot", "target/launcher.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
