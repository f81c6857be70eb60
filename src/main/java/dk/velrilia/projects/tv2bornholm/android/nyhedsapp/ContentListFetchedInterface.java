/*
 * Callback contract that receives a downloaded body together with the URL it was fetched from.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp;

public interface ContentListFetchedInterface {
    public void onDownloadFinished(String downloadUrl, String downloadedBody);
}
