/*
 * Serves as the home screen: it sizes four image buttons from the screen height, sends each tap to
 * a monitor, control, scan or help screen, and asks for storage write and read permissions on
 * every resume. The static newipbool, copied from MyApplication in onCreate, selects the camera
 * path. When it is 3, the shared CameraManage gets this activity as live listener and context, and
 * a connect callback is posted to UI_Handler, which starts video playback on the main thread.
 * Other values send monitor and control taps to the ffcamlib activities instead. On destroy, the
 * same case stops video, disconnects and exits the camera manager before the process ends.
 */
package com.renberio.mjxh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.ffcamlib.NewMonitorActivity;
import com.zenvevan.utils.ScreenUtils;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements CameraManage.live_ui_listerner {

    private ImageView monitor, control, user, help;
    private TextView versionText;
    private int screenHeight;
    /**
     * Shared static instance, taken from MyApplication.camera or created in onCreate when that is
     * null; every camera call in this class goes through it.
     */
    public static CameraManage camera_mgr;
    /**
     * Copied from MyApplication.newipbool in onCreate; only the value 3 is ever tested, and it
     * selects the CameraManage path in onCreate, onMainClick, onResume and onDestroy.
     */
    public static int newipbool = 0;
    /**
     * Screen size in pixels from ScreenUtils.getScreenSize, refreshed on each onCreate and kept
     * static so it can be read without an instance.
     */
    public static int mwidth;
    public static int mheight;
    /**
     * Shared by both permission requests in onResume; it reacts only to request code 200, showing
     * a toast on grant and, when the denial is permanent, building the AndPermission settings
     * dialog with code 400.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 200) {
                Toast.makeText(MainActivity.this,"授权成功",Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                    SettingService settingService = AndPermission.defineSettingDialog(MainActivity.this, 400);
                    settingService.execute();
                    settingService.cancel();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 0 is stored as width and index 1 as height; every button size below derives from
        // the height alone.
        int[] resolution = ScreenUtils.getScreenSize(this, false);
        mwidth = resolution[0];
        mheight = resolution[1];
        screenHeight = mheight;
        this.setContentView(R.layout.activity_main);
        newipbool = MyApplication.newipbool;
        camera_mgr = MyApplication.camera;
        if(camera_mgr == null){
            camera_mgr = new CameraManage();
        }
        monitor = (ImageView)findViewById(R.id.mainmonitor);
        control = (ImageView)findViewById(R.id.maincontrol);
        user = (ImageView)findViewById(R.id.mainuser);
        help = (ImageView)findViewById(R.id.mainhelp);
        versionText = (TextView)findViewById(R.id.versiontxt);
        versionText.setText("Version:10.14-build20190723");
        // Example with screenHeight 2000: SetPosition.setlayout gets 0, 400, MATCH_PARENT and 600,
        // and control below is also set to 600 high.
        RelativeLayout.LayoutParams paramsmonitor =SetPosition.setlayout(0, screenHeight/5,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                screenHeight*3/10);
        monitor.setLayoutParams(paramsmonitor);
        control.getLayoutParams().height = screenHeight*3/10;
        // Integer division runs before the 1.2 factor: for 1999, 1999*7/20 is 699, times 1.2 is
        // 838.8, cast to 838. The help width uses 3.3, so its arithmetic is in double: 2000 gives
        // 330.0, then 396.
        user.getLayoutParams().width = (int)(screenHeight*7/20 * 1.2);
        user.getLayoutParams().height = (int)(screenHeight/20 * 1.2);
        help.getLayoutParams().width = (int)(screenHeight*3.3/20 * 1.2);
        help.getLayoutParams().height = (int)(screenHeight/20 * 1.2);
        // UI_Handler exists only in this case, and on_connect dereferences it, so the live
        // listener must never be registered without the handler being created here.
        if(newipbool == 3){
            camera_mgr.set_live_listener(this);
            camera_mgr.setContext(this);
            // The no-argument Handler binds to the looper of the thread running onCreate, the main
            // thread, so camera callbacks become UI-thread work; only CONNECTED starts play_video,
            // and any other message falls to default.
            UI_Handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case CameraManage.CONNECTED:
                            // 启动网路视频直播
                            camera_mgr.play_video(null);
                            break;
                        default:
                            break;
                    }
                }
            };
        }

    }

    /**
     * Each branch starts one activity and applies the same slide-down transition; monitor and
     * control pick the local activity only when newipbool is 3. Views with other ids do nothing.
     */
    public void onMainClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.mainmonitor:
                if(newipbool != 3){
                    i = new Intent(MainActivity.this, NewMonitorActivity.class);
                }else {
                    i = new Intent(MainActivity.this, MonitorActivity.class);
                }
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.maincontrol:
                if(newipbool != 3){
                    i = new Intent(MainActivity.this, NewControlActivity.class);
                }else {
                    i = new Intent(MainActivity.this, ControlActivity.class);
                }
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.mainuser:
                i = new Intent(MainActivity.this, ScanActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
            case R.id.mainhelp:
                i = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate registration, so callbacks target this activity again each time it
        // returns to the foreground.
        if(newipbool == 3){
            camera_mgr.set_live_listener(this);
            camera_mgr.setContext(this);
        }
        // Write and read storage are asked for as two separate requests that share request code
        // 100, the same rationale dialog and the same listener.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // Shown when the user has denied before; the positive button resumes the
                        // request so the system prompt appears again, and the negative button
                        // cancels it.
                        AlertDialog.newBuilder(MainActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("你已拒绝过存储权限！再次拒绝您将无法存储照片录像，请慎重选择")
                                .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                })
                                .setNegativeButton("我拒绝" ,new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.cancel();
                                    }})
                                .show();
                    }
                })
                .callback(listener)
                .start();
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog.newBuilder(MainActivity.this)
                                .setTitle("友好提醒")
                                .setMessage("你已拒绝过存储权限！再次拒绝您将无法存储照片录像，请慎重选择")
                                .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                })
                                .setNegativeButton("我拒绝" ,new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.cancel();
                                    }})
                                .show();
                    }
                })
                .callback(listener)
                .start();
    }

    /**
     * Stays null unless newipbool was 3 during onCreate.
     */
    @SuppressLint("HandlerLeak")
    private Handler UI_Handler;

    /**
     * 收到视频数据包
     *
     * @param error
     * @param status
     */
    @Override
    public void on_video(int error, int status) {

    }

    @Override
    public void on_connect(int error, int status) {
        // Only the status argument is checked, never error. Status 9 posts message 9, which starts
        // playback; any other status posts 2, which the handler ignores. UI_Handler is created
        // only when newipbool is 3, the same case in which this activity is registered as the live
        // listener.
        switch (status) {
            case CameraManage.CONNECTED:
                UI_Handler.sendEmptyMessage(CameraManage.CONNECTED);
                break;
            default:
                UI_Handler.sendEmptyMessage(CameraManage.DISCONNECT);
                break;
        }
    }

    @Override
    public void on_record(int status) {

    }

    /*
     * 退出应用 执行清理操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped first, and only when play_status is set, before the connection is
        // dropped and exitApk is called.
        if (newipbool == 3) {
            //新相机退出
            if (camera_mgr.play_status) {
                camera_mgr.stop_video();
            }
            camera_mgr.disconnect();
            camera_mgr.exitApk();
        }
        // System.exit(0) terminates the whole process, so no app state outlives this activity's
        // destruction.
        System.exit(0);
        ActivityManager activityMgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(this.getPackageName());
        System.exit(0);
    }

}
