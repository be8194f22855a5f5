/*
 * Reports vendor-related launcher packages to a remote endpoint in the background, but only when
 * the app's install source equals a fixed vendor constant. doInBackground prepares and reads the
 * install source, then calls trackAcerInstalls. That method gathers package names not yet recorded
 * through getVendorPackages and builds a query string from the source, the package list and the
 * device model, serial and user. It posts the string through CommunicationManager, and only after
 * a successful post does it append the sent names to the stored tracked-packages string, so later
 * runs skip them.
 */
package com.dalnolor.zentaza;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class AcerSpecificTask extends AsyncTask<Void, Void, Void> {

    private static String apiEndPoint = "/zentaza_acer_controller.php";
    private Context context;

    public AcerSpecificTask(Context context) {
        this.context = context;
    }
    
    private void trackAcerInstalls(Context context) {
	    // Below Gingerbread (API 9, where Build.SERIAL first exists) the whole report is skipped;
	    // the level comes from the value cached in GlobalDataHolder.
	    if(GlobalDataHolder.sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
		    String packages = getVendorPackages(context);
		    String installSource = Utility.getInstallSource(this.context);
		    String method = "TrackAcerInstalls";
		    String action = "operation=" + method + "&source=" + installSource + "&packages=" + packages;
		    action += "&device_model=" + android.os.Build.MODEL;
		    action += "&device_id=" + android.os.Build.SERIAL;
		    action += "&device_user=" + android.os.Build.USER;
		    try {
			    URI uri = new URI("https", "www.appvendor.example", apiEndPoint, action, null);
			    String url = uri.toASCIIString();
			    // Each collected name ends with "|", so a length above 1 means at least one new
			    // package; with nothing new no post is made and the stored list stays unchanged.
			    if(packages != null && packages.length() > 1 && CommunicationManager.postJsonCheck(url, context))
			    {
				    String previousPacakges = Utility.getTrackedPackages(context);
				    // Example: a stored "a|" plus a new "b|" becomes "a||b|"; the doubled
				    // separator does not affect the substring check in getVendorPackages.
				    previousPacakges = previousPacakges + "|" + packages; 
				    Utility.setTrackedPackages(this.context, previousPacakges);
			    }
		    } catch (URISyntaxException e) {
			    e.printStackTrace();
		    }
	    }
    }
    
    @Override
    protected Void doInBackground(Void... arg0) {
	    Utility.logVerbose("KPSBCheckUrlAsyncTask::doInBackground", "AcerSpecificTask");
	    
	    try {
		    Utility.prepareInstallSource(context);
		    String installSource;
		    installSource = Utility.getInstallSource(context);
		    // Reporting runs only for the matching install source; any exception is logged and the
		    // task still returns null.
		    if(installSource != null && installSource.equals("ACER"))
			    trackAcerInstalls(context);
	    }catch(Exception e) {
		    Utility.logError("AcerSpecificTask:doInBackground:", "AcerSpecificTask", e);
	    }
	    return null;
    }

    private static String getVendorPackages(Context context)
    {
    	String packages =  Utility.getTrackedPackages(context);
    	GlobalDataHolder gdh = GlobalDataHolder.getInstance(context);
    	List<ResolveInfo> list = gdh.getLauncherActivities(context);
    	String vendorPackages  = "";
    	if(list != null)
    	{
	    	for (int i = 0; i < list.size(); i++) {
	    		try{
	    			ResolveInfo resolveInfo = list.get(i);
	    			if(resolveInfo != null){
	    			ActivityInfo act = resolveInfo.activityInfo;
	
	    			if(act != null){
	    				String packageName = act.packageName;
	    				if(packageName != null && (packageName.contains("appvendor") || packageName.contains("partnervendor"))){
	    					// This is a substring test, so a package is left out if its name
	    					// appears anywhere in the stored list, and nothing at all is collected
	    					// when the stored value is null.
	    					if(packages != null && packages.indexOf(packageName) == -1)
	    						vendorPackages += packageName + "|";
	    				}
	    			}
	    		}}
	    		catch (Exception e) {
				}
	    	}
	    }
    	return vendorPackages;
    }
    
    @Override
    protected void onPostExecute(Void unused) {
    }

    @Override
    protected void onCancelled() {
    }
}
