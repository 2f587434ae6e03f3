/*
 * Shows a grid or list of image thumbnails, each item a Pair whose first value is the image key.
 * Rows are recycled through a ViewHolder. Each bind clears the old image, shows a grey background,
 * and asks the ThumbnailDownloader to load the image into the view.
 */
package as.leap.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import as.leap.utils.ResourcesUtils;
import as.leap.utils.ThumbnailDownloader;

import java.util.List;

public class LASGalleryAdapter extends ArrayAdapter<Pair<Integer,String>> {
    private Context context;
    private ThumbnailDownloader thumbnailDownloader;
    public LASGalleryAdapter(Context context, List<Pair<Integer,String>> objs, ThumbnailDownloader thumbnailDownloader) {
        // The list is passed to ArrayAdapter, so getCount and getItem come from the superclass.
        super(context, 0, objs);
        this.context = context;
        this.thumbnailDownloader = thumbnailDownloader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            int id = ResourcesUtils.layout("las_hc_album_item");
            view = layoutInflater.inflate(id, parent, false);
            holder.imageView = (ImageView) ResourcesUtils.find(view,"las_ivAlbumItem");
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Clearing the bitmap and setting the grey background first keeps a recycled view from
        // showing its previous image while the new one loads.
        holder.imageView.setImageBitmap(null);
        holder.imageView.setBackgroundColor(context.getResources().getColor(ResourcesUtils.color("las_hc_grey_100")));
        Pair<Integer,String> imageUrl = getItem(position);

        // With no downloader, the cell keeps its grey placeholder.
        if(thumbnailDownloader != null){
            // Only the Integer part is used, as a string: a pair whose first value is 42 queues
            // "42". The String part is not read here.
            thumbnailDownloader.queueThumbnail(holder.imageView,imageUrl.first + "");
        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
