/*
 * Shows one saved image or video taken from the model passed in the arguments. Images load at once
 * through Glide, while videos get their file only when the host reports the page visible and start
 * as soon as they are prepared. onPause and onResume pause and restart playback only when it was
 * running, tracked by pauseWhilePlaying. Taps on the left and right areas ask the host activity,
 * which must be PanoramaSavedDetails, to move to another tab.
 */
package developer.dreamforloves.com.whatsappdownloader.fragment;

import android.drm.DrmErrorEvent;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaSavedDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaFragmentInterfaceDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;

public class PanoramaFragmentSavedDetails extends PanoramaBaseFragment implements PanoramaFragmentInterfaceDetails {

    public static String EXTRA_MODEL_STATUS = "model";
    private PanoramaModelSaved modelStatus;
    private View clickLeft;
    private View clickRight;
    private ImageView imgStatus;
    private VideoView video_view;
    /**
     * Set only when onPause stopped a running video and cleared by the onResume that restarts it,
     * so a video the user had paused stays paused.
     */
    private boolean pauseWhilePlaying = false;

    public static PanoramaFragmentSavedDetails newInstance(PanoramaModelSaved model) {

        Bundle b = new Bundle();
        // putSerializable requires the model to be Serializable; onCreateView reads it back under
        // the same key.
        b.putSerializable(EXTRA_MODEL_STATUS, model);

        PanoramaFragmentSavedDetails fragStat = new PanoramaFragmentSavedDetails();
        fragStat.setArguments(b);

        return fragStat;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panorama_status_fragment_status_details, container, false);
        modelStatus = (PanoramaModelSaved) getArguments().getSerializable(EXTRA_MODEL_STATUS);

        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);

        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);

        // Both start hidden and at most one is shown; the video view's visibility then serves as
        // the test for a video in fragmentBecameVisible, onPause and onResume.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);

        if (modelStatus.fileType == PanoramaUtility.FILE_TYPE_IMAGE) {
            imgStatus.setVisibility(View.VISIBLE);

            // DiskCacheStrategy.NONE keeps no disk cache copy, so each load reads the file again.
            Glide.with(getActivity())
                    .load(Uri.fromFile(new File(modelStatus.filePath)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgStatus);

        } else
            video_view.setVisibility(View.VISIBLE);

        clickRight.setOnClickListener(new onNext());
        clickLeft.setOnClickListener(new onPrev());
        return view;
    }

    @Override
    public void fragmentBecameVisible() {
        // Each call sets the URI again, so the video restarts from the beginning every time the
        // page is shown.
        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new preparedListener());
        }
    }

    @Override
    public void fragmentBecameHide() {
        // Pausing keeps the position, though the next fragmentBecameVisible sets the URI again
        // anyway.
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    public void onPause() {

        // The visibility check keeps image pages out of playback handling.
        if (video_view.getVisibility() == View.VISIBLE && video_view.isPlaying()) {
            video_view.pause();
            pauseWhilePlaying = true;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (video_view.getVisibility() == View.VISIBLE && pauseWhilePlaying) {
            video_view.start();
            pauseWhilePlaying = false;
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class preparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Starts playback as soon as the file is ready, without waiting for a tap.
            video_view.start();
        }
    }

    class onComplete implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }
    }

    class onError implements DrmManagerClient.OnErrorListener {

        @Override
        public void onError(DrmManagerClient drmManagerClient, DrmErrorEvent drmErrorEvent) {
        }
    }

    class onPrev implements View.OnClickListener {

        /**
         * Casts the host to PanoramaSavedDetails, so any other host activity throws
         * ClassCastException here and in onNext.
         */
        @Override
        public void onClick(View v) {
            ((PanoramaSavedDetails) getActivity()).changePreviousTabIfAvailable();
        }
    }

    class onNext implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ((PanoramaSavedDetails) getActivity()).changeNextTabIfAvailable();
        }
    }
}
