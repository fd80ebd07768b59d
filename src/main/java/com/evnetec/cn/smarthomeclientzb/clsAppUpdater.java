/*
 * Runs the update check and the client download off the UI thread. CheckUpdateClient starts
 * AsyncCheck, which fetches the page through NewClient, finds the version and passes the result
 * code to the listener. GetFileFromServer reuses clsDownloader.Download and, on success, opens the
 * installer before telling the listener. Each call shows the progress dialog, and its
 * onPostExecute hides it again. The listener and ServerVersion are fields shared between the
 * background work and the UI-thread callbacks.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Checks the client version page and downloads the new client. The page holds the newest version
 * as four dotted numbers (the first such text on the page, e.g. "1.0.3.12"). Listener codes, on
 * the UI thread: -2 download failed, -1 request timed out, 0 this client is the newest, 1 a newer
 * version exists, 2 the file was downloaded (the installer is then opened).
 */
public class clsAppUpdater {

	public interface AppUpdaterListener {
		void OnAppUpdate(int iRetUpdate, Object objParam);
	}

	Context ctx;
	/**
	 * The running client's version parts, compared one by one against the page's version in
	 * Compare.
	 */
	int MajorVersion, MinorVersion, BuildVersion, RevisionVersion;
	AppUpdaterListener listener;
	/**
	 * The version the page announced, as read.
	 */
	public String ServerVersion = "";

	public clsAppUpdater(Context ctx, int MajorVersion, int MinorVersion, int BuildVersion, int RevisionVersion) {
		this.ctx = ctx;
		this.MajorVersion = MajorVersion;
		this.MinorVersion = MinorVersion;
		this.BuildVersion = BuildVersion;
		this.RevisionVersion = RevisionVersion;
	}

	public void SetOnUpdateDataListener(AppUpdaterListener listener) {
		this.listener = listener;
	}

	/**
	 * Allows 15 s to connect and 30 s between reads. A timeout surfaces as ConnectTimeoutException
	 * or SocketTimeoutException, which AsyncCheck maps to -1. clsDownloader.Download uses the same
	 * client settings.
	 */
	static HttpClient NewClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params);
	}

	public void CheckUpdateClient(String szURL) {
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
		new AsyncCheck().execute(szURL);
	}

	/**
	 * Compares the four parts in order; the first that differs decides.
	 */
	int Compare(String szVersion) {
		String[] s = szVersion.split("\\.");
		long[] lServer = new long[]{Long.parseLong(s[0]), Long.parseLong(s[1]), Long.parseLong(s[2]), Long.parseLong(s[3])};
		long[] lClient = new long[]{MajorVersion, MinorVersion, BuildVersion, RevisionVersion};
		for (int i = 0; i < 4; i++) {
			if (lServer[i] > lClient[i]) return 1;
			// An older server version returns 0 just like an equal one, so only a newer version
			// gives code 1.
			if (lServer[i] < lClient[i]) return 0;
		}
		return 0;
	}

	private class AsyncCheck extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			InputStream is = null;
			HttpClient httpclient = NewClient();
			try {
				HttpResponse httpResponse = httpclient.execute(new HttpGet(params[0]));
				// Any status other than 200 is reported as a failure (-2), not as "no update".
				if (httpResponse.getStatusLine().getStatusCode() != 200) return -2;
				is = httpResponse.getEntity().getContent();
				String szPage = clsURLContentGrabber.ReadAll(is);
				// find takes the first match anywhere on the page, so an earlier dotted
				// four-number text wins.
				Matcher m = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)").matcher(szPage);
				if (!m.find()) return -2;
				// Written on the background thread and read in onPostExecute, which AsyncTask runs
				// after doInBackground has returned.
				ServerVersion = m.group();
				return Compare(ServerVersion);
			} catch (ConnectTimeoutException e) {
				return -1;
			} catch (SocketTimeoutException e) {
				return -1;
			} catch (Exception e) {
				clsGlobal.Log("clsAppUpdater " + params[0] + " : " + e.getMessage());
				return -2;
			} finally {
				try {
					if (is != null) is.close();
				} catch (Exception e) {
				}
				// Runs on every path, including the early returns, so the connection is always
				// released.
				httpclient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Integer iResult) {
			clsGlobal.HideProgressDialog();
			// objParam is ServerVersion, which stays "" when no version was read.
			if (listener != null) listener.OnAppUpdate(iResult, ServerVersion);
		}
	}

	/**
	 * Downloads szURL to clsGlobal.PathDownload + szFileName and opens the package installer.
	 */
	public void GetFileFromServer(String szURL, String szFileName) {
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Downloading"));
		// Final so the anonymous task can read it in both doInBackground and onPostExecute.
		final String szPath = clsGlobal.PathDownload + szFileName;
		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return clsDownloader.Download(params[0], szPath);
			}

			@Override
			protected void onPostExecute(Integer iResult) {
				clsGlobal.HideProgressDialog();
				// Only a finished download opens the installer. FLAG_ACTIVITY_NEW_TASK is needed
				// when starting an activity from a non-activity Context.
				if (iResult == 2) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(szPath)), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					} catch (Exception e) {
						clsGlobal.Log("clsAppUpdater install : " + e.getMessage());
					}
				}
				// The listener gets the path for every result, after any installer start.
				if (listener != null) listener.OnAppUpdate(iResult, szPath);
			}
		}.execute(szURL);
	}
}
