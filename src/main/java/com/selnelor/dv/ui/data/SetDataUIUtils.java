/*
 * Drives camera settings from the UI by showing choice, confirm, Wi-Fi and update dialogs. It
 * sends the chosen value to the camera on a new thread through HttpProxy or G.dv, then reports the
 * outcome through a shared Handler that shows toasts or returns to HomeActivity. Each setter
 * stores its Context in the singleton's mContext before starting the worker, because the Handler
 * later reads that field for strings and for starting activities. Results also leave as EventBus
 * MessageEventModel posts of types 1, 3, 4 and 5, and through the static OnSetFinishListener. The
 * Wi-Fi path fetches the current SSID and key through SetDataUtils, then opens an edit dialog that
 * requires the new values to keep the old lengths.
 */
package com.selnelor.dv.ui.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.dlg.CustomDialog;
import com.selnelor.dv.dlg.CustomDialogStr;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.setting.AboutCameraActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui._interface.GetWifiInforListener;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class SetDataUIUtils {
    private static SetDataUIUtils instance;
    /**
     * The Context from the most recent setter or dialog call. Each call overwrites it, and handler
     * messages use whichever value is current when they are handled.
     */
    private Context mContext;

    /**
     * Lazily creates the shared instance. That first call also constructs the handler field, which
     * fixes the Looper it runs on.
     */
    public static SetDataUIUtils getInstance() {

        if (instance == null) {

            instance = new SetDataUIUtils();
        }

        return instance;
    }

    private SetDataUIUtils() {
    }

    /**
     * Shows the choices with CurrentValue marked. Picking a different entry sends it through
     * setModelData with TYPE 0, and position is carried into the EventBus event so the receiver
     * knows which row changed.
     */
    public void showSelectItemDialog(final Context mContext, final String[] itemValue, String itemName, final String cmdStr, final String CurrentValue, final int position) {

        CustomDialogStr.Builder builder = new CustomDialogStr.Builder(mContext);
        builder.setTitle(itemName);
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        builder.setCurSelected(CurrentValue);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {

                // Re-picking the current value sends nothing. A null CurrentValue never equals an
                // entry, so any pick is then sent.
                if (!itemValue[pos].equals(CurrentValue)) {

                    setModelData(cmdStr, itemValue[pos], mContext, 0, position);
                }

            }
        });
        builder.create().show();
    }

    /**
     * Works like showSelectItemDialog but routes to setDeviceData(cmd, value, context). Success
     * there is reported through OnSetFinishListener rather than through an EventBus event.
     */
    public void showDeviceSelectItemDialog(final Context mContext, final String[] itemValue, final String itemName, final String cmdStr, final String CurrentValue) {

        CustomDialogStr.Builder builder = new CustomDialogStr.Builder(mContext);
        builder.setTitle(itemName);
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        builder.setCurSelected(CurrentValue);
        builder.setEntres(itemValue, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                if (!itemValue[pos].equals(CurrentValue)) {

                    setDeviceData(cmdStr, itemValue[pos], mContext);
                }

            }
        });
        builder.create().show();
    }


    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that runs
     * the field initializer. getInstance must therefore first be called on a thread that has one,
     * such as the main thread, for these toasts and activity starts to run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message codes: 0 shows the success toast, 1 the failure toast, 2 forgets the current
            // camera network and returns home, and 3 shows the time-sync toast. Unknown codes are
            // ignored.
            switch (msg.what) {

                case 0:

                    Log.d("yingxinquanabc", "handleMessage:  -------------   ????");
                    Toast.makeText(ActionCamApp.getContext(),
                            SetDataUIUtils.this.mContext.getResources().getString(R.string.success),
                            Toast.LENGTH_SHORT).show();

                    break;

                case 1:

                    Toast.makeText(ActionCamApp.getContext(),
                            SetDataUIUtils.this.mContext.getResources().getString(R.string.fail),
                            Toast.LENGTH_SHORT).show();

                    break;
                case 2:

                    // Reads the last connected SSID, clears its saved configuration and stored
                    // device info, then starts HomeActivity. FLAG_ACTIVITY_CLEAR_TOP finishes any
                    // activities above an existing HomeActivity.
                    HiWifiManager wif = new HiWifiManager(SetDataUIUtils.this.mContext);
                    String ssid = wif.getLastConnectDeviceInfo();
                    wif.clearConfigure(ssid);
                    wif.removeDeviceInfo(ssid);

                    Intent intent = new Intent(SetDataUIUtils.this.mContext, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SetDataUIUtils.this.mContext.startActivity(intent);

                    break;

                case 3:

                    Toast.makeText(ActionCamApp.getContext(),
                            SetDataUIUtils.this.mContext.getResources().getString(R.string.synec_time),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Sends one value on a new thread. TYPE 0 (list choice) posts event 3 and any other TYPE posts
     * event 4. For example, setDeviceSwtichData passes 1 and so produces event 4. The event is
     * posted from the worker thread before the success toast is queued, and a failure posts no
     * event, only message 1.
     */
    private void setModelData(final String cmd, final String value, Context mContext, final int TYPE, final int position) {

        this.mContext = mContext;
        Thread th = new Thread() {

            @Override
            public void run() {
                super.run();
                boolean result = HttpProxy.setModelPamarsStr(value, cmd, TYPE);
                Log.d("4543513213", "run:  ----------------------   设置   " + cmd + "       " + value);
                if (result) {
                    MessageEventModel model = new MessageEventModel(TYPE == 0 ? 3 : 4);
                    Log.d("4543513213", "run:  ----------------------   设置成功   " + cmd + "       " + value);
                    model.setPosition(position);
                    model.setSelectValue(value);

                    EventBus.getDefault().post(model);

                    handler.sendEmptyMessage(0);
                } else {
                    Log.d("4543513213", "run:  ----------------------   设置失败   " + cmd + "       " + value);
                    handler.sendEmptyMessage(1);
                }
            }
        };
        th.start();
    }

    /**
     * Static and shared by every caller, and replaced on each setOnSetFinishListener call. It is
     * invoked on the worker thread, not the UI thread, and only from setDeviceData(cmd, value,
     * context).
     */
    public static OnSetFinishListener mOnSetFinishListener;

    public static void setOnSetFinishListener(OnSetFinishListener onSetFinishListener) {
        mOnSetFinishListener = onSetFinishListener;
    }

    public interface OnSetFinishListener {
        void onSetFinish(String value);
    }

    /**
     * On success the toast message is queued first and the listener is then called directly on
     * this worker thread. On failure the listener is not called.
     */
    private void setDeviceData(final String cmd, final String value, Context mContext) {

        this.mContext = mContext;
        Thread th = new Thread() {

            @Override
            public void run() {
                super.run();
                boolean result = HttpProxy.setDevicePamarsStr(value, cmd);
                if (result) {
                    handler.sendEmptyMessage(0);
                    if (mOnSetFinishListener != null) {
                        mOnSetFinishListener.onSetFinish(value);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        th.start();
    }


    /**
     * Type 1 items are actions chosen by their command string. Type 2 items fetch their supported
     * values off the UI thread and then show a choice dialog through activity.runOnUiThread. Other
     * types and unknown command strings do nothing.
     */
    public void setDeviceData(final Context mContext, final SettingItemModel itemMode, final Activity activity) {

        this.mContext = mContext;
        if (itemMode.getType() == 1) {


            Log.d("45413212222", "setDeviceData:  ----------------   " + itemMode.getCMDStr());

            if (itemMode.getCMDStr().equals("Wi-Fi")) {

                // The listener lives on the SetDataUtils singleton. A reply missing either the
                // "wifissid" or the "wifikey" key shows no dialog.
                SetDataUtils.getInstance().setGetWifiInforListener(new GetWifiInforListener() {
                    @Override
                    public void getWifiIsFinish(final TreeMap<String, String> tempMap) {
                        if (tempMap.containsKey("wifissid") && tempMap.containsKey("wifikey")) {

                            // The dialog opens 500 ms later on the main Looper of mContext, since
                            // the listener may be called on the fetch thread.
                            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    String sSid = getSSid(tempMap.get("wifissid"));
                                    String psw = tempMap.get("wifikey");
                                    // The dialog receives the visible SSID prefix, the lengths of
                                    // that prefix and of the key, and the full SSID, so it can
                                    // enforce equal lengths and rebuild the full name.
                                    showWifiSetDialog(mContext, sSid.length(), tempMap.get("wifikey").length(), sSid, psw, tempMap.get("wifissid"));

                                }
                            }, 500);


                        }
                    }
                });

                // Started after the listener is set, so a quick reply still reaches it.
                new Thread() {

                    public void run() {

                        super.run();
                        // Fetches on a worker thread. The result arrives only through the listener
                        // registered above.
                        SetDataUtils.getInstance().getWifiInfor();
                    }

                }.start();


            } else if (itemMode.getCMDStr().equals("Time Set")) {
                // Types 1, 2 and 3 select the confirm message in showDeviceDialog and the request
                // sent by setNoValueDevice.
                showDeviceDialog(1, itemMode.getItemName(), mContext);

            } else if (itemMode.getCMDStr().equals("Factory Reset")) {
                showDeviceDialog(2, itemMode.getItemName(), mContext);

            } else if (itemMode.getCMDStr().equals("SD Format")) {
                showDeviceDialog(3, itemMode.getItemName(), mContext);

            } else if (itemMode.getCMDStr().equals("Information")) {
                // Opens AboutCameraActivity directly without contacting the camera.
                Intent intent = new Intent(mContext, AboutCameraActivity.class);
                mContext.startActivity(intent);
            }

        } else if (itemMode.getType() == 2) {

            new Thread() {

                @Override
                public void run() {
                    super.run();

                    // Runs on this worker thread. A null result means no dialog is shown.
                    final String[] itemValue = SetDataUtils.getInstance().getDeviceSupportParms(itemMode.getCMDStr());

                    if (itemValue != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeviceSelectItemDialog(mContext, itemValue, itemMode.getItemName(), itemMode.getCMDStr(), itemMode.getCurrentValue());
                            }
                        });
                    }
                }
            }.start();


        }
    }


    /**
     * Cuts the string at its last underscore. Examples: "MyCam_1234" gives "MyCam", "a_b_c" gives
     * "a_b", and a string with no underscore is returned whole. A null argument would throw at
     * lastIndexOf.
     */
    public String getSSid(String str) {
        int i = str.lastIndexOf("_");
        return i == -1 ? str : str.substring(0, i);
    }


    /**
     * The dialog is not cancelable, so only its two buttons close it. The layout parameters are
     * applied to the window after show().
     */
    private void showWifiSetDialog(final Context mContext, final int SSID_TITLE_Length, final int PSW_Lenth, String SSID_title, String psw, final String SSID) {
        final Dialog mDialog;
        mDialog = new Dialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_modify_wifi, null);
        mDialog.setContentView(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window w = mDialog.getWindow();
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        w.setAttributes(lp);
        mDialog.setCancelable(false);

        final Button btnOK = (Button) view.findViewById(R.id.btnDialogApply);
        final Button btnCancel = (Button) view.findViewById(R.id.btnDialogCancel);
        final EditText SSIDED = (EditText) view.findViewById(R.id.etSSID);
        final EditText PSWED = (EditText) view.findViewById(R.id.etPassword);

        SSIDED.setText(SSID_title);
        PSWED.setText(psw);

        btnOK.setEnabled(true);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If either field is empty, the click is only logged and the dialog stays open.
                if (SSIDED.getText().toString().equals("") || PSWED.getText().toString().equals("")) {
                    Log.d("78524210", "onClick:-------------   空的 ");
                } else {
                    // Both fields must keep their original lengths. Example: with a 5-character
                    // prefix, typing 6 characters shows a toast that contains 5, and nothing is
                    // sent.
                    if (SSIDED.getText().length() != SSID_TITLE_Length) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_ssid_tips_1) + SSID_TITLE_Length + mContext.getResources().getString(R.string.wifi_ssid_tips_2), Toast.LENGTH_SHORT).show();

                    } else if (PSWED.getText().length() != PSW_Lenth) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_psd_tips_1) + PSW_Lenth + mContext.getResources().getString(R.string.wifi_psd_tips_2), Toast.LENGTH_SHORT).show();
                    } else {
                        final String ssid_tilte = SSIDED.getText().toString();
                        final String psw = PSWED.getText().toString();

                        // Reattaches the suffix that getSSid removed. Example: with SSID
                        // "MyCam_1234", title "MyCam" and typed "YrCam", the result is
                        // "YrCam_1234", the same length as before.
                        String result = ssid_tilte + SSID.substring(SSID_title.length());
                        // The dialog closes right after the worker starts and does not wait for
                        // the camera's reply.
                        setDeviceWiFi(result, psw);

                        mDialog.dismiss();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Runs on its own thread, then message 2 forgets the old network and returns home.
     */
    private void setDeviceWiFi(final String SSID, final String PSW) {
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d("78524210", "run:  ---------------------  设置wifi");
                G.dv.setWifiSsidPassword(SSID, PSW);
                handler.sendEmptyMessage(2);
            }
        };
        th.start();
    }


    /**
     * Switch items go through setModelData with TYPE 1, so success posts event 4 with this
     * position and value.
     */
    public void setDeviceSwtichData(SettingItemModel itemMode, String value, Context mContext, int position) {

        setModelData(itemMode.getCMDStr(), value, mContext, 1, position);

    }

    /**
     * Types 1, 2 and 3 choose the time, reset or format message, and any other type shows an empty
     * message. OK sends the request through setNoValueDevice and then dismisses the dialog.
     */
    public void showDeviceDialog(final int type, final String itemName, final Context mContext) {

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(type == 1 ? mContext.getString(R.string.set_datetime) : type == 2 ? mContext.getString(R.string.restore_tip) : type == 3 ? mContext.getString(R.string.format_tip) : "");
        builder.setTitle(itemName);
        builder.setPositiveButton(mContext.getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        setNoValueDevice(type, mContext);

                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * Success for type 1 queues message 3 (time toast), and any other type queues message 0. A
     * failure queues message 1 for every type.
     */
    public void setNoValueDevice(final int type, Context mContext) {
        this.mContext = mContext;
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                boolean result = HttpProxy.setDevicePamarsStrNoValue(type);
                if (result) {

                    if (type == 1) {
                        Log.d("4543513213   ", "run: 同步时间成功    -           - ------ - -- -     " + type);

                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(0);
                        if (type == 2) {
                            // the camera's settings are back to their defaults: the open screen reloads
                            EventBus.getDefault().post(new MessageEventModel(5));
                        }
                    }

                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        th.start();
    }


    /**
     * The dialog cannot be cancelled by back or outside taps. OK posts event 1 for a subscriber to
     * act on.
     */
    public void showUpdateDialog(Context mContext, boolean isHome_Activity) {
        this.mContext = mContext;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.update_dialog_remind))
                .setMessage(mContext.getResources().getString(R.string.update_dialog_message))
                .setPositiveButton(mContext.getResources().getString(R.string.ok),
                        new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new MessageEventModel(1));
                                    }
                                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                        new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

        builder.setCancelable(false);
        builder.create();
        builder.show();

    }

    /**
     * Cancel saves the "neither show" preference when the box is checked, closes the dialog, and
     * then opens HomeActivity for Type 0 or MainActivity for Type 1. Any other Type just closes
     * it. OK closes the dialog and calls showNormalUpdateProgress.
     */
    public void showNormalUpdateDialog(final Context mContext, final int Type) {

        this.mContext = mContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.update_dialog_layout, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.create();
        // The buttons dismiss the dialog returned by show(), which is the one actually on screen.
        final Dialog dialog = builder.show();


        Button cancel_button = (Button) view.findViewById(R.id.cancel);
        Button ok_button = (Button) view.findViewById(R.id.ok);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_check);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBox.isChecked()) {
                    SharedPreferencesUtils.getInstance(mContext).saveDataNeitherShow(true);
                }

                dialog.dismiss();
                if (Type == 0) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, HomeActivity.class);
                    mContext.startActivity(mIntent);


                } else if (Type == 1) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(mIntent);
                }
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showNormalUpdateProgress(mContext);
            }
        });

    }

    public void showNormalUpdateProgress(final Context context) {
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
            }

        };
        th.start();
    }

    public void getWifiInformation(){

    }
}
