/*
 * Fetches one URL into a local file. GetFileFromServer shows the progress dialog and runs the
 * static Download on a background thread. Its onPostExecute then hides the dialog and passes the
 * result code and path to the listener. Download is also called by clsAppUpdater.GetFileFromServer
 * and gets its timeouts from clsAppUpdater.NewClient.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a file to a local path in the background. The listener gets 2 (done) or -2 (failed)
 * on the UI thread, with the local path.
 */
public class clsDownloader {

	public interface AppUpdaterListener {
		void OnAppUpdate(int iRetUpdate, Object objParam);
	}

	Context ctx;
	int MajorVersion, MinorVersion, BuildVersion, RevisionVersion;
	AppUpdaterListener listener;

	public clsDownloader(Context ctx, int MajorVersion, int MinorVersion, int BuildVersion, int RevisionVersion) {
		this.ctx = ctx;
		this.MajorVersion = MajorVersion;
		this.MinorVersion = MinorVersion;
		this.BuildVersion = BuildVersion;
		this.RevisionVersion = RevisionVersion;
	}

	public void SetOnUpdateDataListener(AppUpdaterListener listener) {
		this.listener = listener;
	}

	public void GetFileFromServer(String szURL, final String szLocalPath) {
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Downloading"));
		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return Download(params[0], szLocalPath);
			}

			@Override
			protected void onPostExecute(Integer iResult) {
				clsGlobal.HideProgressDialog();
				if (listener != null) listener.OnAppUpdate(iResult, szLocalPath);
			}
		}.execute(szURL);
	}

	/**
	 * Returns 2 when the whole body is written to szLocalPath, -2 otherwise (a partial file is
	 * removed).
	 */
	static int Download(String szURL, String szLocalPath) {
		File file = new File(szLocalPath);
		InputStream is = null;
		OutputStream os = null;
		HttpClient httpclient = clsAppUpdater.NewClient();
		try {
			HttpResponse httpResponse = httpclient.execute(new HttpGet(szURL));
			if (httpResponse.getStatusLine().getStatusCode() != 200) return -2;
			// Creates any missing folders of the target. A failure here shows up later as an
			// exception from FileOutputStream.
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			is = httpResponse.getEntity().getContent();
			os = new FileOutputStream(file);
			// Copies the body 8 KB at a time until read returns -1 at its end.
			byte[] buffer = new byte[8192];
			int iRead;
			while ((iRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, iRead);
			}
			// Closing before the return makes a failed flush or close count as -2. Setting os to
			// null keeps finally from closing it twice.
			os.close();
			os = null;
			return 2;
		} catch (Exception e) {
			clsGlobal.Log("clsDownloader " + szURL + " : " + e.getMessage());
			try {
				if (os != null) os.close();
			} catch (Exception e2) {
			}
			os = null;
			// Any failure after the request removes the file, so a partial download is never left
			// at szLocalPath.
			file.delete();
			return -2;
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (Exception e) {
			}
			// Runs on every path, releasing the connection whether the download succeeded or not.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
