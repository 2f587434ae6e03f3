package unnamed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import as.leap.utils.Images;

/**
 * Routes the result of one Volley image load to the ImageView and listener of a pooled
 * Images.LoadRequest.
 */
public class LoadRequestListener implements ImageLoader.ImageListener {
    final Images images;
    final Images.LoadRequest item;

    public LoadRequestListener(final Images images, final Images.LoadRequest item) {
        this.images = images;
        this.item = item;
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response,
                           final boolean isImmediate) {
        
        // In either branch the target is released, the listener is told, and the request is
        // returned to the pool, unless the immediate callback has no bitmap yet and the load is pending.
        if( response.getBitmap() != null ) {
            Images.getTargetTracker( images ).removeTarget( item );
            item.imageView.setImageBitmap( response.getBitmap() );
            if( item.listener != null )
                item.listener.onSuccess( response.getBitmap() );
        }else {
            // An immediate reply without a bitmap only means the load is pending; a later
            // onResponse brings the result.
            if( isImmediate )
                return;
            Images.getTargetTracker( images ).removeTarget( item );
            if( item.listener != null )
                item.listener.onError();
        }
        // Every path that gets here has released the target and told the listener first.
        Images.getRequestPool( images ).recycle( item );
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Acts only if the item still targets this url; otherwise a newer load owns it and nothing
        // is recycled here.
        if (Images.getTargetTracker(images).isTargetCurrent(item, item.url)) {
            Images.getTargetTracker(images).removeTarget(item);
            if(item.listener != null)
                item.listener.onError();
            Images.getRequestPool(images).recycle(item);
        }
    }
}
