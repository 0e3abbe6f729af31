/*
 * Binds PanoramaModelSaved rows with the same layout and thumbnail code as PanoramaCheckAdapter,
 * and adds a delete mode held in one flag. setDeleteMode rebinds every row, so each row shows
 * either its delete mark or its share button. Click handlers read the flag at tap time. In delete
 * mode a tap removes the file first and only then the list entry, so a failed file delete leaves
 * the row where it is.
 */
package developer.dreamforloves.com.whatsappdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import developer.dreamforloves.com.whatsappdownloader.R;
import developer.dreamforloves.com.whatsappdownloader.model.PanoramaModelSaved;
import developer.dreamforloves.com.whatsappdownloader.statusdownloader.PanoramaSavedDetails;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;
import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaViewWrapper;

import java.util.ArrayList;

/**
 * Rows of the saved list, over the very list it is given. Out of delete mode a row shares its
 * file on WhatsApp and a tap opens the saved viewer at that row; in delete mode a tap deletes the
 * file and its row. Delete mode ends with the last row, and the listener hears of it.
 */
public class PanoramaSaveAdapter extends RecyclerView.Adapter<PanoramaViewWrapper<View>> {

    /**
     * Told when deleting empties the list, after delete mode has already been turned off.
     */
    public interface Listener {
        void onListClearListener();
    }

    private final Context context;
    private final ArrayList<PanoramaModelSaved> list;
    private final int status;
    /**
     * Starts off; setDeleteMode sets it, and delete clears it once no rows remain.
     */
    private boolean deleteMode = false;
    private Listener listener;

    public PanoramaSaveAdapter(Context context, ArrayList<PanoramaModelSaved> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // A full rebind is needed because the delete mark and the share button of every visible
        // row depend on this flag.
        notifyDataSetChanged();
    }

    @Override
    public PanoramaViewWrapper<View> onCreateViewHolder(ViewGroup parent, int viewType) {
        return PanoramaCheckAdapter.createRow(parent);
    }

    @Override
    public void onBindViewHolder(final PanoramaViewWrapper<View> holder, int position) {
        final PanoramaModelSaved model = list.get(position);
        PanoramaCheckAdapter.bindThumbnail(holder.itemView, model.filePath, model.fileType);
        holder.itemView.findViewById(R.id.imgDelete).setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        View share = holder.itemView.findViewById(R.id.txtBtnShare);
        share.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PanoramaUtility.shareFileOnWhatsApp(context, model);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteMode) {
                    // The holder's current position is read at tap time instead of the bound one,
                    // because notifyItemRemoved does not rebind the rows below a removed row,
                    // which leaves their bound positions one too high.
                    delete(holder.getAdapterPosition());
                } else {
                    Intent intent = new Intent(context, PanoramaSavedDetails.class);
                    intent.putExtra(PanoramaSavedDetails.EXTRA_LIST_MODEL_STATUS, list);
                    intent.putExtra(PanoramaSavedDetails.EXTRA_POSITION, holder.getAdapterPosition());
                    intent.putExtra(PanoramaSavedDetails.EXTRA_STATUS, status);
                    context.startActivity(intent);
                }
            }
        });
    }

    private void delete(int position) {
        // NO_POSITION means the holder no longer maps to an entry, as while its removal is
        // pending; such a tap, like a failed file delete, changes nothing.
        if (position == RecyclerView.NO_POSITION
                || !PanoramaUtility.deleteFileInSavedDir(list.get(position).filePath)) {
            return;
        }
        list.remove(position);
        notifyItemRemoved(position);
        // Example: with two rows, the first tap leaves one row and keeps delete mode on. The
        // second tap empties the list, so the mode ends without a rebind, since no rows are left,
        // and the listener is told if one is set.
        if (list.isEmpty()) {
            deleteMode = false;
            if (listener != null) {
                listener.onListClearListener();
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
