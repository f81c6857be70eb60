/*
 * Downloads one image off the UI thread and puts it into an ImageView. doInBackground fetches the
 * bitmap through Utils.fetch, and onPostExecute applies it on the UI thread only if the task was
 * not cancelled, the view still exists and the bitmap is non-null.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Weak, so a pending download does not keep the view alive; once the view is collected, get()
     * returns null and the result is dropped.
     */
    private final WeakReference<ImageView> imageViewReference;
    private String url;

    public BitmapDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    // Actual download method, run in the task thread
    @Override
    protected Bitmap doInBackground(String... params) {
        try {
        	// params comes from the execute() call: params[0] is the url.
    		return Utils.fetch(params[0]);
        } catch(IOException ioException) {
        	Log.e("BitmapDonwloaderTask", "IOException", ioException);
        } catch(Exception exception) {
        	Log.e("BitmapDonwloaderTask", "Exception", exception);
        } 
        // Any exception ends here, and null makes onPostExecute leave the current image untouched.
        return null;
    }
    
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
        	Log.e("BitmapDownloaderTask", "cancelled");
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
            	if(bitmap != null) { 
            		imageView.setImageBitmap(bitmap);
            	}             
            }
        }
    }
}
