/*
 * Builds its content view in code inside onCreate: the message above a fixed-width track that
 * holds five spots, each with its own repeating translation animator. The animators are made once
 * and kept in a list. onStart starts them and onStop cancels them, so they run only while the
 * dialog is showing.
 */
package developer.dreamforloves.com.whatsappdownloader.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.util.ArrayList;

/**
 * A progress dialog: the message over a row of spots that cross the dialog, one after another,
 * while it is shown. Each spot eases with {@link PanoramaHesitateInterpolator}.
 */
public class PanoramaSpotsDialog extends AlertDialog {

    private static final int SPOTS_COUNT = 5;
    private static final int DURATION = 1500;

    private final String message;
    /**
     * Filled by onCreate; onStart and onStop only walk through it.
     */
    private final ArrayList<Animator> animators = new ArrayList<>();

    public PanoramaSpotsDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        int spotSize = PanoramaUtility.convertDpToPixel(8, context);
        int trackWidth = PanoramaUtility.convertDpToPixel(200, context);
        int padding = PanoramaUtility.convertDpToPixel(24, context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);

        FrameLayout track = new FrameLayout(context);
        // The track is three spots tall, which leaves room above and below the vertically centred
        // spots.
        layout.addView(track, new LinearLayout.LayoutParams(trackWidth, spotSize * 3));
        for (int i = 0; i < SPOTS_COUNT; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(0xFF1B7F3A);
            View spot = new View(context);
            spot.setBackground(dot);
            track.addView(spot, new FrameLayout.LayoutParams(spotSize, spotSize, Gravity.CENTER_VERTICAL));

            // Moves from one spot width left of the track to its right edge, so each spot starts
            // just outside the left side and ends just past the right side.
            ObjectAnimator move = ObjectAnimator.ofFloat(spot, View.TRANSLATION_X, -spotSize, trackWidth);
            move.setDuration(DURATION);
            // Staggers the spots by i * 1500 / 15 ms in integer math, which gives 0, 100, 200, 300
            // and 400 ms, so the spots trail one another in a line.
            move.setStartDelay(i * DURATION / (SPOTS_COUNT * 3));
            move.setRepeatCount(ValueAnimator.INFINITE);
            move.setInterpolator(new PanoramaHesitateInterpolator());
            animators.add(move);
        }
        // The view must be set before super.onCreate, which builds the dialog's content from it.
        setView(layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Animator animator : animators) {
            animator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Animator animator : animators) {
            // Cancelled on stop because the animators repeat forever and would otherwise keep
            // running after the dialog is hidden.
            animator.cancel();
        }
    }
}
