package developer.dreamforloves.com.whatsappdownloader.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link RecyclerView.ViewHolder} holding an item view of type V.
 */
public class PanoramaViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    /**
     * Passes the view straight to RecyclerView.ViewHolder; nothing else is stored.
     */
    public PanoramaViewWrapper(V itemView) {
        super(itemView);
    }
}
