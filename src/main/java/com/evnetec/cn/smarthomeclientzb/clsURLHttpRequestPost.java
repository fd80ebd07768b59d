/*
 * Sends a form POST on an AsyncTask and hands the outcome back on the UI thread. GrabContent shows
 * a progress dialog and starts the task. doInBackground encodes nameValuePairs as UTF-8 form data,
 * reads a 200 reply into ContentResult and returns 2, or returns -2 for any other status or any
 * exception. onPostExecute hides the dialog and passes that code and ContentResult to the
 * listener.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts nameValuePairs as a form to a page in the background. The reply body, its lines joined
 * with "\n", is left in ContentResult; the listener then gets 2 (done) or -2 (failed) on the UI
 * thread.
 */
public class clsURLHttpRequestPost {

	public interface AppUpdaterListener {
		void OnAppUpdate(int iRetUpdate, Object objParam);
	}

	Context ctx;
	int MajorVersion, MinorVersion, BuildVersion, RevisionVersion;
	AppUpdaterListener listener;
	/**
	 * Read on the background thread when the post is built, so every pair added before GrabContent
	 * is sent.
	 */
	public List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Only a result of 2 writes this. After a -2 the listener still receives it, holding "" or the
	 * body of an earlier successful post.
	 */
	public String ContentResult = "";

	public clsURLHttpRequestPost(Context ctx, int MajorVersion, int MinorVersion, int BuildVersion, int RevisionVersion) {
		this.ctx = ctx;
		this.MajorVersion = MajorVersion;
		this.MinorVersion = MinorVersion;
		this.BuildVersion = BuildVersion;
		this.RevisionVersion = RevisionVersion;
	}

	public void SetOnUpdateDataListener(AppUpdaterListener listener) {
		this.listener = listener;
	}

	public void GrabContent(String szURL) {
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
		new AsyncPost().execute(szURL);
	}

	private class AsyncPost extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			InputStream is = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost(params[0]);
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpclient.execute(post);
				// Any status other than 200 fails before the body is read, and the finally block
				// still shuts the client down.
				if (httpResponse.getStatusLine().getStatusCode() != 200) return -2;
				is = httpResponse.getEntity().getContent();
				ContentResult = clsURLContentGrabber.ReadAll(is);
				return 2;
			} catch (Exception e) {
				clsGlobal.Log("clsURLHttpRequestPost " + params[0] + " : " + e.getMessage());
				return -2;
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
				// Each post makes its own DefaultHttpClient, so its connection manager is shut
				// down on every path, success or failure.
				httpclient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Integer iResult) {
			clsGlobal.HideProgressDialog();
			if (listener != null) listener.OnAppUpdate(iResult, ContentResult);
		}
	}
}
