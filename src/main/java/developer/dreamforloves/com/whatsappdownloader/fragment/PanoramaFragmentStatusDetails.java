/*
 * Shows one status file from the model passed in its arguments, as an image through Glide or in a
 * VideoView when the type is not the image type. Video loading waits until the host calls
 * fragmentBecameVisible, which sets the URI and starts playback once it is prepared;
 * fragmentBecameHide pauses it. onPause and onResume share the pauseWhilePlaying flag, so only a
 * video that was playing is restarted. The left and right tap areas cast the host to
 * PanoramaStatusDetails and ask it to change page, so the fragment must live in that activity.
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
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaStatusDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaFragmentInterfaceDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

import java.io.File;

/**
 * Display the images and video in status
 */
public class PanoramaFragmentStatusDetails extends PanoramaBaseFragment implements PanoramaFragmentInterfaceDetails {

    /**
     * newInstance writes the model under this key and onCreateView reads it back, so both sides
     * must use the same key.
     */
    public static String EXTRA_MODEL_STATUS = "model";

    private ImageView imgStatus;
    private PanoramaModelStatus modelStatus;

    private VideoView video_view;
    /**
     * Set only in onPause when the video was actually playing; onResume clears it, so a video that
     * was paused or never started stays stopped.
     */
    private boolean pauseWhilePlaying = false;

    private View clickLeft, clickRight;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panorama_status_fragment_status_details, container, false);
        // getArguments() is assumed non-null, so the fragment must be created through newInstance.
        modelStatus = (PanoramaModelStatus) getArguments().getSerializable(EXTRA_MODEL_STATUS);
        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);

        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);

        // Hiding both views first lets exactly one become visible; later lifecycle code treats a
        // visible VideoView as meaning the page holds a video.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);


        // 1 -- image, anything else is shown as video
        if (modelStatus.fileType == PanoramaUtility.FILE_TYPE_IMAGE){
            imgStatus.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.NONE keeps Glide from writing a disk cache, so the file is decoded
            // again from its path on each load.
            Glide.with(getActivity()).load(Uri.fromFile(new File(modelStatus.filePath))).diskCacheStrategy(DiskCacheStrategy.NONE).into(imgStatus);
        }else {
            // Only made visible here; no URI is set yet, so pages kept off screen by the pager do
            // not load their video.
            video_view.setVisibility(View.VISIBLE);

        }

        clickRight.setOnClickListener(new onNext());
        clickLeft.setOnClickListener(new onPrev());

        return view;
    }
    public static PanoramaFragmentStatusDetails newInstance(PanoramaModelStatus status) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MODEL_STATUS, status);
        PanoramaFragmentStatusDetails fragmentStatus = new PanoramaFragmentStatusDetails();
        fragmentStatus.setArguments(bundle);
        return fragmentStatus;
    }

    @Override
    public void fragmentBecameVisible() {
        if (video_view != null && video_view.getVisibility() == View.VISIBLE){
            // Setting the URI each time the page becomes visible reloads the video from the start;
            // playback begins in onplay once preparation finishes.
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new onplay());
        }

    }

    @Override
    public void fragmentBecameHide() {
        if (video_view != null){
            if (video_view.isPlaying()){
                video_view.pause();

            }
        }
    }


    class onerror implements DrmManagerClient.OnErrorListener{
        @Override
        public void onError(DrmManagerClient client, DrmErrorEvent event) {
        }
    }

    class oncomplete implements  MediaPlayer.OnCompletionListener{
        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }

    /**
     * The cast throws ClassCastException if the host activity is not PanoramaStatusDetails.
     */
    class onPrev implements View.OnClickListener{
        @Override
        public void onClick(View v) {
           ((PanoramaStatusDetails)getActivity()).changePreviousTabIfAvailable();
        }
    }

    class onNext implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ((PanoramaStatusDetails)getActivity()).changeNextTabIfAvailable();
        }
    }

    class onplay implements MediaPlayer.OnPreparedListener{
        @Override
        public void onPrepared(MediaPlayer mp) {
            video_view.start();
        }
    }

    @Override
    public void onPause() {
        // The visibility check limits this to video pages; an image page leaves the flag false.
        if (video_view.getVisibility() == View.VISIBLE){
            if (video_view.isPlaying()){
                video_view.pause();
                pauseWhilePlaying = true;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes only when onPause stopped the video, then clears the flag so a second resume
        // does not restart it.
        if (video_view.getVisibility() == View.VISIBLE && pauseWhilePlaying){
            video_view.start();
            pauseWhilePlaying = false;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
