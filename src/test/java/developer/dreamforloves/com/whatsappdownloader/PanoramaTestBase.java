package developer.dreamforloves.com.whatsappdownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaPrefManager;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Writes status and saved files into the device's external storage and waits for the work that
 * the app hands to background threads.
 */
public abstract class PanoramaTestBase {

    public static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void resetStaticState() throws Exception {
        // Both live in statics that outlast one test's application.
        setStatic(PanoramaPrefManager.class, "pref", null);
        setStatic(PanoramaUtility.class, "isShareClicked", false);
    }

    public static File statusDir() {
        File dir = PanoramaUtility.getWhatsappStatusDir();
        dir.mkdirs();
        return dir;
    }

    public static File savedDir() {
        return PanoramaUtility.getSavedDir();
    }

    /**
     * Writes a file modified ageMillis ago: a real PNG for image names, a few bytes otherwise.
     */
    public static File write(File dir, String name, long ageMillis) throws Exception {
        File file = new File(dir, name);
        if (PanoramaUtility.isImageFile(name)) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        assertTrue(file.setLastModified(System.currentTimeMillis() - ageMillis));
        return file;
    }

    /**
     * Runs the main looper until the condition holds, while background threads finish.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Holds the background work of the AsyncTasks started from now on, for the test to run.
     */
    public static List<Runnable> holdBackgroundWork() {
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable work) {
                held.add(work);
            }
        });
        return held;
    }

    public static void awaitCount(final RecyclerView list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    public static View row(RecyclerView list, int position, int viewId) {
        int width = list.getWidth() > 0 ? list.getWidth() : 480;
        int height = list.getHeight() > 0 ? list.getHeight() : 800;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return viewId == 0 ? row : row.findViewById(viewId);
    }

    /**
     * Pulls to refresh, as the user's gesture ends.
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
