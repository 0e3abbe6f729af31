/*
 * Binds one PanoramaModelStatus per row, and its item count is the size of the caller's list, so
 * whoever changes that list must notify the adapter. Row inflation and thumbnail binding sit in
 * two static helpers that PanoramaSaveAdapter also calls, which keeps the rows of both lists
 * alike. Clicks leave the adapter in two ways: a share goes through PanoramaUtility, and a row tap
 * sends an intent to PanoramaStatusDetails carrying the whole list, the row index and the status
 * code.
 */
package developer.dreamforloves.com.whatsappdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelStatus;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaStatusDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaViewWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the status list, over the very list it is given: a thumbnail, a mark on videos and a
 * button that shares the file on WhatsApp. A tap opens the status viewer at that row.
 */
public class PanoramaCheckAdapter extends RecyclerView.Adapter<PanoramaViewWrapper<View>> {

    /**
     * Used for sharing and for starting the viewer; Glide takes each row's own context instead.
     */
    private final Context context;
    private final ArrayList<PanoramaModelStatus> list;
    /**
     * Passed through unchanged to the viewer as EXTRA_STATUS.
     */
    private final int status;

    public PanoramaCheckAdapter(Context context, ArrayList<PanoramaModelStatus> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    /**
     * Inflates a row of the status and saved lists.
     */
    static PanoramaViewWrapper<View> createRow(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies the layout params.
        return new PanoramaViewWrapper<>(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.panorama_status_row, parent, false));
    }

    /**
     * Shows the file's thumbnail, and the video mark for fileType 2 only.
     */
    static void bindThumbnail(View row, String filePath, int fileType) {
        Glide.with(row.getContext())
                .load(Uri.fromFile(new File(filePath)))
                .into((ImageView) row.findViewById(R.id.imgThumbnail));
        // Set on every bind because rows are recycled: a row that showed a video and is then
        // rebound to an image must hide the mark again.
        row.findViewById(R.id.imgVideo).setVisibility(
                fileType == PanoramaUtility.FILE_TYPE_VIDEO ? View.VISIBLE : View.GONE);
    }

    @Override
    public PanoramaViewWrapper<View> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent);
    }

    @Override
    public void onBindViewHolder(PanoramaViewWrapper<View> holder, final int position) {
        final PanoramaModelStatus model = list.get(position);
        bindThumbnail(holder.itemView, model.filePath, model.fileType);
        holder.itemView.findViewById(R.id.txtBtnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PanoramaUtility.shareFileOnWhatsApp(context, model);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PanoramaStatusDetails.class);
                // The whole list goes as an extra, so the viewer gets every status along with the
                // index of the tapped one.
                intent.putExtra(PanoramaStatusDetails.EXTRA_LIST_MODEL_STATUS, list);
                intent.putExtra(PanoramaStatusDetails.EXTRA_POSITION, position);
                intent.putExtra(PanoramaStatusDetails.EXTRA_STATUS, status);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
