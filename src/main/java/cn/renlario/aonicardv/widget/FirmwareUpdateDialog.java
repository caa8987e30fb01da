/*
 * A dialog that drives a firmware update of the recorder through CarControl. onStart makes it
 * CarControl's notification and heartbeat handler and registers it on EventBus. A PeerInfo event
 * starts a heartbeat when the phone is on the recorder's Wi-Fi. A successful connect then either
 * asks the device to verify the MD5, for MSTAR chips, or uploads the file at filePath on an
 * UploadThread. The device's notification ends the flow: on "ok" the heartbeat stops, MainActivity
 * is started and the dialog closes.
 */
package cn.renlario.aonicardv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.data.PeerInfo;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.NetworkUtil;
import cn.renlario.aonicardv.util.ota.OtaPathUtil;
import cn.renlario.aonicardv.upload.UploadListener;
import cn.renlario.aonicardv.upload.UploadThread;
import cn.renlario.httpcontrolutil.CarControl;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmwareUpdateDialog extends Dialog implements CarControl.OnNotificationHandler, CarControl.OnHeartBeatCallBack {


    private Context context;
    private String filePath;
    private UploadThread uploadThread;
    private UpdateCallback callback;
    /**
     * Read in OnNotication. While it is false, a notification other than "ok" returns without a
     * toast and without dismissing, so the dialog stays open.
     */
    private boolean showFailure;
    /**
     * The MD5 given by the caller. It is sent to the device only on the MSTAR path, through
     * verifyMd5.
     */
    private String serverMd5;

    private void verifyMd5(){
        Log.e("llcFirmwareUpdateDialog","--------VerifyMd5-----serverMd5---:" + serverMd5);
        // The device's answer arrives in UpdateCallback, which shows a toast only when the param
        // is "ok".
        CarControl.doVerifyMd5(serverMd5,callback);
    }

    private void startUpload(){
        File target = new File(filePath);
        String otaPath = CarControl.DeviceInfo.ota_path;
        String host = OtaPathUtil.getHost(otaPath);
        int port = OtaPathUtil.getPort(otaPath);
        String uploadPath = OtaPathUtil.getPath(otaPath);

        // If ota_path yields no host or no path, the upload goes to MyApplication.recorderHost on
        // port 80 with a fixed path. Otherwise the host, port and path parsed from ota_path are used.
        if(host == null || uploadPath == null){
            uploadThread = new UploadThread(MyApplication.recorderHost, 80, "/?custom=1&file_upload&md5=", target);
        }else {
            uploadThread = new UploadThread(host, port, uploadPath, target);
        }
        // The listener is attached before start(), so the thread has its listener from the moment
        // it runs.
        uploadThread.setListener(uploadListener);
        uploadThread.start();
    }

    UploadListener uploadListener;

    class  UpdateCallback implements CarControl.OnCarControlCallback{
        @Override
        public void OnCommandCallback(int error_code, CarControl.CommandResponseInfo result) {
            // Any param other than "ok" shows nothing and changes no state.
            if(result.param.equals("ok")){
                Toast.makeText(context, context.getString(R.string.start_update), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void OnHeartBeatConnectOK() {
        Log.e("llcFirmwareUpdateDialog","-------------CarControl.DeviceInfo.chip---:" + CarControl.DeviceInfo.chip);
        // chip is checked for null first, because equals on an unset value would throw. Only
        // "MSTAR" takes the MD5-verify path; every other value, null included, uploads the file.
        if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("MSTAR")){
            verifyMd5();
        }else {
            startUpload();
        }
    }

    @Override
    public void OnHeartBeatConnectFail() {

    }

    @Override
    public void OnHeartBeatDisconnect() {

    }

    public FirmwareUpdateDialog(Context context, String filePath, String serverMd5) {
        super(context);
        this.context = context;
        this.filePath = filePath;
        this.serverMd5 = serverMd5;
        this.callback = new UpdateCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on start so that heartbeat and notification callbacks reach this dialog while
        // it is shown. onStop removes only the EventBus subscription.
        CarControl.setGuiNotificationHandler(this);
        CarControl.setOnHeartBeatCallBack(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void OnNotication(CarControl.NotificationInfo info) {

        // On success the heartbeat is stopped, MainActivity is started from the dialog's context,
        // and the dialog is dismissed below.
        if(info.param.equals("ok")){
            Toast.makeText(context, context.getString(R.string.update_success), Toast.LENGTH_SHORT).show();
            CarControl.HeartBeatStop();
            this.context.startActivity(new Intent(this.context, MainActivity.class));
        } else {
            if (!showFailure) {
                return;
            }
            Toast.makeText(context, context.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
        }
        //关闭当前页面
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PeerInfo info) {
        String ip = NetworkUtil.getWifiIpAddress(context);
        // The heartbeat starts only when the Wi-Fi IP contains recorderIpPrefix, recorderSsid is
        // set and no connection is active. The IsConnected check keeps a second heartbeat from
        // starting. A successful connect then runs OnHeartBeatConnectOK.
        if (MyApplication.recorderIpPrefix != null && ip != null && ip.contains(MyApplication.recorderIpPrefix)
                && MyApplication.recorderSsid != null && !CarControl.IsConnected.get()) {
            CarControl.HeartBeatStart(MyApplication.recorderHost, 3333, "hi", "car");
        }
    }
}
