/*
 * Shows remote images in ImageViews without blocking the main thread. loadWithPlaceholder sets a
 * local resource first and then calls load. load downloads and decodes the URL on a new thread and
 * posts the bitmap back to the main looper, because views may only be changed there. A failed
 * download or decode leaves the view showing what it had, such as the placeholder.
 */
package ddcg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a remote image into a view: the bitmap is fetched off the main thread and set on it.
 */
public class ImageLoader {

    public static void loadWithPlaceholder(ImageView view, String url, int placeholderRes) {
        view.setImageResource(placeholderRes);
        load(view, url);
    }

    public static void load(final ImageView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each call starts its own thread and nothing cancels it, so two loads into one view end
        // with whichever finishes last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode, and then the view is
                    // left as it was.
                    if (bitmap == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, whether a malformed URL, an I/O error or a decode exception, is
                    // only logged with the URL, and the view is not touched.
                    Logger.log("ImageLoader", url + " " + e);
                }
            }
        }).start();
    }
}
