/*
 * Wraps the App Indexing API for one activity. init builds a client with the AppIndex API and
 * parses the title and two URLs; startIndex connects the client and starts a view action;
 * stopIndex ends an identical action and disconnects. init must run before either of them, since
 * both use the client and fields it sets. The referrer methods find who launched the activity,
 * using the platform call on newer versions and the launching intent's extras otherwise.
 * CheckReferrer then sorts that referrer by scheme and, for android-app URIs, by package.
 */
package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class AppIndexingController{

	private GoogleApiClient mClient;
	private Uri appUrl;
	private Uri webUrl;
	private String title;
	private Activity activity;
	public AppIndexingController(Activity activity)
	{
		this.activity = activity;
	}
	
	public void init(String myAppTitle, String appUrlLink, String webUrlLink){
		mClient = new GoogleApiClient.Builder(activity).addApi(AppIndex.API).build();
		this.title = myAppTitle;
		this.appUrl = Uri.parse(appUrlLink);
		this.webUrl = Uri.parse(webUrlLink);
	}
	
	public void startIndex(){
		mClient.connect();
		// The start action carries both the web URL and the app URL, and stopIndex ends the same
		// action.
		Action viewAction = Action.newAction(Action.TYPE_VIEW, title, webUrl, appUrl);
		PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
		result.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				if (status.isSuccess()) {
					Log.d("success", "App Indexing API: view successfully.");
				} else {
					Log.e("error", "App Indexing API: There was an error" + status.toString());
				}
			}
		});
	}
	
	public void stopIndex(){
		Log.d("[AppIndexingController]: ", "trying to end view...");
		// The action is rebuilt from the same title and URLs, so it matches the one startIndex
		// began as long as init was not called again in between.
		Action viewAction = Action.newAction(Action.TYPE_VIEW, title, webUrl, appUrl);
		PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
		result.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				if (status.isSuccess()) {
					Log.d("success", "App Indexing API: view end successfully.");
				} else {
					Log.e("error", "App Indexing API: There was an error" + status.toString());
				}
			}
		});
		mClient.disconnect();
	}
	
	/**
	 * Returns the referrer Uri of the launching intent, if any.
	 * @return The Uri, or null if there is none.
	 */
	public Uri getReferrer() {
		// Activity.getReferrer exists from API 22 on, so older versions fall back to reading the
		// launching intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			return activity.getReferrer();
		}
		return getReferrerCompatible();
	}
	
	private Uri getReferrerCompatible() {
		Intent intent = activity.getIntent();
		// A Uri extra wins; a referrer given only as a string name is parsed as a second choice,
		// and null results when neither extra is set.
		Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
		if (referrer != null) {
			return referrer;
		}
		String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
		if (referrerName != null) {
			try {
				return Uri.parse(referrerName);
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	public void CheckReferrer()
	{
		Uri referrer = getReferrer();
		if(referrer!=null)
		{
			String scheme = referrer.getScheme();
			// Handle URI invocations
			if("http".equals(scheme) || "https".equals(scheme)){
			}  else if ("android-app".equals(scheme)) {
				// The android-app form carries the referring app's package, which the checks below
				// compare against two known package names.
				AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(referrer);
				String packageName = appUri.getPackageName();
				if ("com.google.android.googlequicksearchbox".equals(packageName)) {
				}else if ("com.google.appcrawler".equals(packageName)) {
				}
			}
		}
	}


}
