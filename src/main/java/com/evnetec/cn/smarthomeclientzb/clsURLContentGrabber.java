/*
 * Downloads a URL's body on a background thread and hands it to one listener on the UI thread,
 * optionally behind the shared progress dialog. GrabContent shows the dialog and starts an
 * AsyncGrabber; doInBackground fills ContentResult and returns 2 or -2; onPostExecute hides the
 * dialog and calls OnAppUpdate with that code and the text.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches a page in the background with an HTTP GET. The body, its lines joined with "\n", is left
 * in ContentResult; the listener then gets 2 (done) or -2 (failed) on the UI thread.
 */
public class clsURLContentGrabber {

	public interface AppUpdaterListener {
		void OnAppUpdate(int iRetUpdate, Object objParam);
	}

	Context ctx;
	int MajorVersion, MinorVersion, BuildVersion, RevisionVersion;
	boolean IsShowProgress = true;
	AppUpdaterListener listener;
	/**
	 * Is set only on success, so after a failure the listener receives "" or the text of an
	 * earlier fetch.
	 */
	public String ContentResult = "";

	public clsURLContentGrabber(Context ctx, int MajorVersion, int MinorVersion, int BuildVersion, int RevisionVersion) {
		this(ctx, MajorVersion, MinorVersion, BuildVersion, RevisionVersion, true);
	}

	/**
	 * IsShowProgress false fetches without the progress dialog (act_main's background refresh).
	 */
	public clsURLContentGrabber(Context ctx, int MajorVersion, int MinorVersion, int BuildVersion, int RevisionVersion, boolean IsShowProgress) {
		this.ctx = ctx;
		this.MajorVersion = MajorVersion;
		this.MinorVersion = MinorVersion;
		this.BuildVersion = BuildVersion;
		this.RevisionVersion = RevisionVersion;
		this.IsShowProgress = IsShowProgress;
	}

	public void SetOnUpdateDataListener(AppUpdaterListener listener) {
		this.listener = listener;
	}

	public void GrabContent(String szURL) {
		if (IsShowProgress) clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
		new AsyncGrabber().execute(szURL);
	}

	private class AsyncGrabber extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			InputStream is = null;
			HttpClient httpclient = null;
			try {
				httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(new HttpGet(params[0]));
				// Any status other than 200 returns -2 without reading the body; the finally block
				// still shuts the client down.
				if (httpResponse.getStatusLine().getStatusCode() != 200) return -2;
				is = httpResponse.getEntity().getContent();
				ContentResult = ReadAll(is);
				return 2;
			} catch (Exception e) {
				clsGlobal.Log("clsURLContentGrabber " + params[0] + " : " + e.getMessage());
				return -2;
			} finally {
				// Runs on every path, including the early non-200 return and exceptions; close
				// failures are ignored.
				if (httpclient != null) httpclient.getConnectionManager().shutdown();
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Integer iResult) {
			if (IsShowProgress) clsGlobal.HideProgressDialog();
			if (listener != null) listener.OnAppUpdate(iResult, ContentResult);
		}
	}

	/**
	 * readLine drops the line endings, including "\r\n", and the lines are joined with a single
	 * "\n" and no trailing newline, so "a\r\nb\n" becomes "a\nb" and an empty body becomes "".
	 */
	static String ReadAll(InputStream is) throws java.io.IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			if (sb.length() > 0) sb.append("\n");
			sb.append(line);
		}
		return sb.toString();
	}
}
