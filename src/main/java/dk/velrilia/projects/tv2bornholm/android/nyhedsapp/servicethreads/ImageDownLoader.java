/*
 * Each download call starts a new BitmapDownloaderTask that loads the URL asynchronously into the
 * view.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.servicethreads;

import android.widget.ImageView;

public class ImageDownLoader {

	public void download(String url, ImageView imageView) {
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
	    task.execute(url);
	}

	
}
