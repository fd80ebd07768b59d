/*
 * Startup fragment that picks how the client reaches its home server and then moves to the next
 * screen: welcome, login, admin setup or connection selection. Control runs as a chain of message
 * codes through HandleMsg. Code 7620, posted when the view is created, looks at the active network
 * and calls InitConnection. InitConnection queues internal command 7603 and arms a 7624 timeout,
 * and later replies or timers pick the next fragment. In old-cloud mode the cloud server address
 * is first fetched by an HTTP GET on an AsyncRequestHTTP task, which hands its body back through
 * the shared field line. Every failure path ends in GotoWifiSelection, whose IsTryConnect latch
 * lets only the first one act.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class frg_03_init_connection_controller extends clsMyFragment {
    //controller utama yang menentukan flow

    boolean IsControllerFirstTime = false;
    /**
     * Counts local retries made on 7605. The first 7605 retries locally; once this reaches 1,
     * later ones go through the cloud.
     */
    int iTry = 0;
    ImageView img1, img2, img3;
    TextView tvStatus;
    /**
     * Response body of the last HTTP request. It is written on the background thread and read in
     * onPostExecute on the UI thread. It is reset to "" at the start of each request.
     */
    String line = "";
    /**
     * One-shot latch for GotoWifiSelection. Nothing here sets it back to true, so after the first
     * fallback the 7605 and 7624 handlers and later fallbacks do nothing.
     */
    boolean IsTryConnect = true;
    AsyncRequestHTTP aReqHttp;
    /**
     * Animation frame for message 7616, cycling 1→2→3→1. It starts at 1, so the first tick shows
     * img2.
     */
    int Counter = 1;
    /**
     * Created only in the non-first-time branch of 7620 and released in onDestroyView. They share
     * the inherited onUpdateData listener, and HandleMsg has cases 33 and 2089 matching their ids.
     */
    clsDataManager dm33_GetSecurityLevel,dm2089_GetServerFirmwareVersion;
    @Override
    public void onDestroyView()
    {
        // The null checks cover the first-time path of 7620, where neither manager is ever
        // created.
        if(dm33_GetSecurityLevel!=null)dm33_GetSecurityLevel.Destroy();
        if(dm2089_GetServerFirmwareVersion!=null)dm2089_GetServerFirmwareVersion.Destroy();
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Global flags are cleared before anything is posted, because InitConnection and case 7604
        // read IsConnectedToCloud.
        clsGlobal.IsConnectedToCloud = false;
        clsGlobal.IsForceKillDone = false;
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_03_init_connection_controller, container, false);
        img1 = (ImageView) Parent.findViewById(R.id.init_connection_controller_img_1);
        img2 = (ImageView) Parent.findViewById(R.id.init_connection_controller_img_2);
        img3 = (ImageView) Parent.findViewById(R.id.init_connection_controller_img_3);
        tvStatus = (TextView) Parent.findViewById(R.id.init_connection_controller_txt_status);
        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        tvStatus.setVisibility(View.VISIBLE);
        // When the arguments carry IsWelcome, the connection flow starts after 3 s; otherwise 7620
        // is handled right away.
        if(bunArgs.getBoolean("IsWelcome"))
            PutHandleMessage(clsGlobal.CreateHandleMsg(7620),3000L);
        else
            PutHandleMessage(clsGlobal.CreateHandleMsg(7620));
        return Parent;
    }

    /**
     * Reads the int's lowest byte as the first octet. Example: j = 0x0101A8C0 reverses to
     * 0xC0A80101, which prints as 192.168.1.1.
     */
    public String intToIp(int j) {
        int i = Integer.reverseBytes(j);
        return (i >> 24 & 0xff) + "." + (i >> 16 & 0xff) + "." + (i >> 8 & 0xff) + "." + (i & 0xff);
    }

    /**
     * Runs one GET off the UI thread, leaves the body in the outer field line, and in
     * onPostExecute either stores the cloud address or falls back to connection selection.
     */
    public class AsyncRequestHTTP extends AsyncTask<String, Integer, Double> {

        int iType = 0;
        public AsyncRequestHTTP(int iType)
        {
            this.iType = iType;
        }

        @Override
        protected Double doInBackground(String... params) {
            // Only the first parameter is used, and the null return value is ignored by
            // onPostExecute.
            httpRequest(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Double result) {
            // An empty line means the request threw, returned no entity content, or returned an
            // empty body.
            if(line.equals("")){
                GotoWifiSelection();
                return;
            }
            // response is "ip:port" of the cloud server
            String[] s = line.split(":");
            if (s.length < 2 || s[0].length() == 0) {
                GotoWifiSelection();
                return;
            }
            Integer port;
            try {
                port = Integer.valueOf(s[1]);
            } catch (NumberFormatException e) {
                GotoWifiSelection();
                return;
            }
            // Ports 0 through 65535 inclusive are accepted.
            if (port < 0 || port > 65535) {
                GotoWifiSelection();
                return;
            }
            clsGlobal.CloudIpAddress = s[0];
            clsGlobal.CloudPort = port;
            // Both values are persisted as strings, so the port is written back in decimal text.
            clsGlobal.SavePref("V2CloudIpaddress",clsGlobal.CloudIpAddress);
            clsGlobal.SavePref("V2CloudPortForClient",String.valueOf(clsGlobal.CloudPort));
            clsGlobal.IsConnectedToCloud = true;
            // After the address is stored, the flow matches the new-cloud path but with a shorter
            // 20 s 7624 timeout.
            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7603));
            PutHandleMessage(clsGlobal.CreateHandleMsg(7624),20000L);
        }

        public void httpRequest(String szURL) {
            // Cleared first so that a failed request cannot leave the previous response in place.
            line = "";
            InputStream inputStream = null;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpclient.execute(new HttpGet(szURL));
                inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                    convertInputStreamToString(inputStream);
            } catch (Exception e) {
                // Failures are only logged. If the exception hits mid-read, line keeps whatever
                // was appended before it, which onPostExecute then parses.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            } finally {
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException ignored) { }
                }
                // Runs on success and on failure, releasing the client's connections after each
                // single request.
                httpclient.getConnectionManager().shutdown();
            }
        }

        private void convertInputStreamToString(InputStream inputStream) throws IOException
        {

            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
            String read;
            // readLine drops line terminators, so a multi-line body is joined with no separator:
            // "a\nb" becomes "ab".
            line = "";
            while((read = bufferedReader.readLine()) != null)
                line += read;

            inputStream.close();
        }
    }

    /**
     * The parameter chooses cloud (true) or local (false) and is copied into IsConnectedToCloud.
     * HandleMsg passes false for a Wi-Fi network and true for any other network.
     */
    void InitConnection(boolean IsWifi) {
        // a loopback server address cannot be reached through the cloud
        if(IsWifi && clsGlobal.ServerIpAddress.equals("127.0.0.1")){
            // Inside this branch IsWifi is always true, so it is always flipped to false and the
            // local path is forced.
            if(IsWifi) IsWifi = false; else IsWifi = true;
        }
        clsGlobal.IsConnectedToCloud = IsWifi;
        if (IsWifi){

            tvStatus.setText(clsGlobal.Kamus("label00097"));

            if(clsGlobal.IsUsingOldCloud)
            {
                // The HTTP lookup is only started when CloudId is in dtCloudId; an unknown id falls
                // back to Wi-Fi selection at once. The 60 s 7619 cancels a lookup still running.
                clsDataTable.DataRow dr = clsGlobal.dtCloudId.Find(clsGlobal.CloudId);
                if (dr != null) {
                    aReqHttp = new AsyncRequestHTTP(2);
                    // The URL is the saved base pref followed by "?cloudid=" and the URI-encoded
                    // id. Example: base B with id "a b" gives "B?cloudid=a%20b".
                    aReqHttp.execute(String.format(clsGlobal.GetPref("V2CloudURLCloudForClient", "").toString() + "?cloudid=%s", android.net.Uri.encode(clsGlobal.CloudId)));
                } else {
                    GotoWifiSelection();
                }
                PutHandleMessage(clsGlobal.CreateHandleMsg(7619), 60000L);
            }
            else {
                // New-cloud mode skips the address lookup and queues 7603 directly, with a 60 s
                // fallback.
                clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7603));
                PutHandleMessage(clsGlobal.CreateHandleMsg(7624), 60000L);
            }
        } else {
            tvStatus.setText(clsGlobal.Kamus("label00096"));
            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7603));
            // The local path waits 65 s before its 7624 fallback.
            PutHandleMessage(clsGlobal.CreateHandleMsg(7624), 65000L);
        }
    }

    /**
     * Queues internal command 7612, then switches to the selection screen through 7618 after 500
     * ms. The latch makes a second call do nothing.
     */
    void GotoWifiSelection(){
        if (IsTryConnect) {
            IsTryConnect = false;
            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7612));
            PutHandleMessage(clsGlobal.CreateHandleMsg(7618),500L);
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        // Every message, handled here or not, is also passed to super.HandleMsg after the switch.
        switch (msg.what) {

            case 7620:
                {
                    // A missing IsFirstTime pref counts as true, so a fresh install shows the
                    // welcome page.
                    if (clsGlobal.pref.getBoolean("IsFirstTime", true)) {
                        //first start shows the welcome page
                        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome2());
                    } else {

                        dm33_GetSecurityLevel = new clsDataManager((short) 33);
                        dm33_GetSecurityLevel.SetOnUpdateDataListener(onUpdateData);
                        dm2089_GetServerFirmwareVersion = new clsDataManager((short) 2089);
                        dm2089_GetServerFirmwareVersion.SetOnUpdateDataListener(onUpdateData);

                        // The read and UI-update threads are started only when not already alive,
                        // so re-entering this screen does not start duplicates.
                        if(!clsGlobal.IsThrReadAlive)
                            clsGlobal.appSock.ThreadReadPacketData();
                        if(!clsGlobal.IsThrUpdateUiAlive)
                            clsGlobal.appSock.ThreadUpdateUI();
                        // Get Connectivity Manager to check connection
                        ConnectivityManager Conn = (ConnectivityManager)
                                clsGlobal.actMain.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // getActiveNetworkInfo may return null when no network is active; that
                        // case goes to connection selection.
                        NetworkInfo NetworkInfo = Conn.getActiveNetworkInfo();

                        boolean IsWifi = false;
                        // Check for network connections
                        if (NetworkInfo != null && NetworkInfo.isConnectedOrConnecting()) {
                            IsWifi = true;
                        } else {
                            IsWifi = false;
                        }
                        if (!IsWifi) {
                            GotoWifiSelection();
                        } else {
                            // wifi connects locally, any other network through the cloud
                            if (NetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                InitConnection(false);
                            } else {
                                InitConnection(true);
                            }
                        }
                    }
                    break;
                }

            case 7605:
                // When the attempt was already through the cloud, there is nothing left to try, so
                // it falls back. A local attempt is retried locally once, then switched to the
                // cloud.
                if(clsGlobal.IsConnectedToCloud){
                    GotoWifiSelection();
                } else if (IsTryConnect) {
                    if (iTry < 1) {
                        InitConnection(false);
                        iTry++;
                    } else {
                        InitConnection(true);
                    }
                }
                break;

            case 7619:
                // Only a lookup still running is cancelled; a finished one has already gone
                // through onPostExecute and is left alone.
                if(aReqHttp!=null && aReqHttp.getStatus() == AsyncTask.Status.RUNNING) {
                    aReqHttp.cancel(true);
                    GotoWifiSelection();
                }
                break;

            case 7616:
                if(Counter>=3)Counter=1;
                else Counter++;
                switch (Counter)
                {
                    case 1:img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.GONE);
                        img3.setVisibility(View.GONE);
                        break;
                    case 2:img1.setVisibility(View.GONE);
                        img2.setVisibility(View.VISIBLE);
                        img3.setVisibility(View.GONE);
                        break;
                    case 3:img1.setVisibility(View.GONE);
                        img2.setVisibility(View.GONE);
                        img3.setVisibility(View.VISIBLE);
                        break;
                }

                // Reposts itself, so once started the frames change every 500 ms.
                PutHandleMessage(clsGlobal.CreateHandleMsg(7616),500L);
                break;

            case 7604:
                // Old-cloud and local connections send the type-1 global header with the client
                // version; new-cloud mode sends the cloud register message instead.
                if (clsGlobal.IsConnectedToCloud){
                    if(clsGlobal.IsUsingOldCloud){
                        clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 1, new Object[]{clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion}, false));
                    } else {
                        clsGlobal.PutMessageOut(clsMgrCloud.GetInstance().MsgCloudRegister());
                    }
                } else {
                    //local....
                    clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 1, new Object[]{clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion}, false));
                }
                break;

            case 2089:
                {
                    clsDataTable dt = (clsDataTable)msg.obj;
                    dt.GetDataRows(0);
                    clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 1, new Object[]{clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion}, false));
                    break;
                }

            case 7601:
                // Fixed admin identity before opening administrator settings.
                clsGlobal.UserId = "ADMIN";
                clsGlobal.UserName = "Administrator";
                IsControllerFirstTime = true;
                clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_08_administrator_setting());
                break;

            case 7602:
                // A non-empty saved user id triggers auto-login with the saved password; otherwise
                // the plain login screen opens.
                if (!clsGlobal.GetPref("V2CurrentUserId", "").equals("")) {
                    clsGlobal.UserId = clsGlobal.GetPref("V2CurrentUserId", "").toString();
                    clsGlobal.Password = clsGlobal.GetPref("V2CurrentPassword", "").toString();
                    clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_login_progress());
                } else {
                    clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_login());
                }
                break;

            case 7618:
                clsMyFragment f = new frg_04c_select_connection3();
                clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                break;

            case 33:
                {
                    clsDataTable dt = (clsDataTable)msg.obj;
                    // Takes SecurityLevel from the first row of the reply before opening the login
                    // screen.
                    clsGlobal.setSecurityLevel(dt.GetDataRows(0).GetData("SecurityLevel").toString());
                    clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_login());
                    break;
                }

            case 7624:
                // Timeout from InitConnection. It only falls back when nothing else has already
                // done so.
                if (IsTryConnect) {
                    GotoWifiSelection();
                }
                break;

            case 7657:
                clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00087"));
                GotoWifiSelection();
                break;

            case 7656:
                clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 1, new Object[]{clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion}, false));
                break;

            case 7623:
                // Codes 7623, 7622 and 7621 come from updater results -2, 0 and -1 in
                // ForceKillActivity. Each shows its own error, then shuts the activity down.
                clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
                clsGlobal.actMain.Deinit();
                clsGlobal.actMain.finish();
                break;

            case 7622:
                clsGlobal.Toast(clsGlobal.Kamus("Err00048"));
                clsGlobal.actMain.Deinit();
                clsGlobal.actMain.finish();
                break;

            case 7621:
                clsGlobal.Toast(clsGlobal.Kamus("Err00049"));
                clsGlobal.actMain.Deinit();
                clsGlobal.actMain.finish();
                break;

            case 7615:
                    GotoWifiSelection();
                break;

            case 7634:
                {
                    // server and client versions do not match
                    String Msg = String.format(clsGlobal.Kamus("label00036"),
                            clsGlobal.ServerMajorVersion, clsGlobal.ServerMinorVersion,
                            clsGlobal.ServerBuildVersion, clsGlobal.ServerRevisionVersion,
                            clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion,
                            clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
                    // The label00036 format receives eight values: four server version parts, then
                    // four client version parts.
                    this.ForceKillActivity(Msg);
                    break;
                }
        }
        super.HandleMsg(msg);
    }

    /**
     * Shows a blocking dialog whose only action is an update check. The global
     * IsAlreadyShowForceKill flag stops a second dialog while one is shown and is cleared when it
     * is dismissed.
     */
    public void ForceKillActivity(String Msg)
    {
        if(clsGlobal.IsAlreadyShowForceKill)return;
        clsGlobal.HideProgressDialog();
        if (clsGlobal.dlgConfirmation != null) {
            clsGlobal.dlgConfirmation.dismiss();
        }

        View.OnClickListener onConfirmationClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.pop_up_confirmation_yes:
                        // The updater is given the running client version, against which
                        // CheckUpdateClient compares the server's.
                        final clsAppUpdater updater = new clsAppUpdater(getActivity(), clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);

                        updater.SetOnUpdateDataListener(new clsAppUpdater.AppUpdaterListener() {

                            @Override
                            public void OnAppUpdate(int iRetUpdate, Object objParam)
                            {
                                // Results -2, -1 and 0 are posted back as messages, so they run in
                                // this fragment's HandleMsg. A result of 1 asks the user, 2 closes
                                // the app, and any other value does nothing.
                                switch (iRetUpdate) {
                                    case -2:
                                        PutHandleMessage(clsGlobal.CreateHandleMsg(7623));
                                        break;
                                    case -1:
                                        PutHandleMessage(clsGlobal.CreateHandleMsg(7621));
                                        break;
                                    case 0:
                                        PutHandleMessage(clsGlobal.CreateHandleMsg(7622));
                                        break;
                                    case 1:
                                        //langsung tanya apakah mau di update tidak...
                                        View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                switch (v.getId())
                                                {
                                                    case R.id.pop_up_confirmation_no:
                                                        clsGlobal.actMain.Deinit();
                                                        clsGlobal.actMain.finish();
                                                        break;
                                                    case R.id.pop_up_confirmation_yes:
                                                        updater.GetFileFromServer(clsGlobal.UrlDownloadApkClient, "DynaHome.apk");
                                                        break;
                                                }
                                                // Runs after either button, closing the update
                                                // prompt.
                                                clsGlobal.dlgConfirmation.dismiss();
                                            }
                                        };

                                        Dialog dlg = clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00058"), onConfirmationClick);
                                        // Backing out of the prompt is treated like choosing no:
                                        // the app closes.
                                        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                clsGlobal.actMain.Deinit();
                                                clsGlobal.actMain.finish();
                                            }
                                        });
                                        break;

                                    case 2:
                                        clsGlobal.actMain.Deinit();
                                        clsGlobal.actMain.finish();
                                        break;
                                }
                            }
                        });

                        updater.CheckUpdateClient(clsGlobal.UrlCheckClientVersion);
                        break;

                }
                // Any button dismisses the force-close dialog. Only the yes id starts the update
                // check.
                clsGlobal.dlgConfirmation.dismiss();
            }
        };

        clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Force Close"), Msg, onConfirmationClick,clsGlobal.Kamus("Check Update"), "", false);
        // The dismiss listener is attached to the dialog held in clsGlobal.dlgConfirmation after
        // the show call returns.
        clsGlobal.dlgConfirmation.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clsGlobal.IsAlreadyShowForceKill = false;
            }
        });
        // Set after the dialog is shown. IsForceKillDone stays true after dismissal until
        // onCreateView clears it.
        clsGlobal.IsAlreadyShowForceKill=true;
        clsGlobal.IsForceKillDone = true;

    }
}
