/*
 * Shows the device-level settings as a list and sends changes made there to the device. onCreate
 * binds the views and sets up the toolbar. It then loads the rows on a worker thread and posts
 * message 0, so initRecycle builds the adapter on the main thread. A row click opens a value
 * dialog whose result comes back through a static listener and posts message 2, while a switch
 * flip sends ON or OFF or stores a preference. EventBus events close the screen on disconnection,
 * reload all rows (type 5) or redraw one switch (type 4), and every path reads or replaces the
 * shared list field.
 */
package com.selnelor.dv.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.xtugo.R;
import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.ui.adapter.PreferDvRecyAdapter;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SPUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreferDeviceActivityStr extends BaseActivity {

    /**
     * Rows for the adapter. Loads assign a new list object rather than filling this one, and
     * callbacks index it by adapter position, so each reload is followed by a new adapter
     * (messages 0 and 1) to keep the two in step.
     */
    private ArrayList<SettingItemModel> list = new ArrayList<>();
    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.mode_set_tv)
    TextView modeSetTv;
    @Bind(R.id.device_set_tv)
    TextView deviceSetTv;
    @Bind(R.id.recy_device)
    RecyclerView recyDevice;
    private PreferDvRecyAdapter adapter;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity, which is the main thread; worker threads post here to get their results onto the
     * UI. what 0 is the first build, 1 a rebuild after a reload, and 2 a redraw of one row.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
                case 1:
                    // Drops the old row views before initRecycle replaces the layout manager and
                    // adapter.
                    recyDevice.removeAllViews();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
                case 2:
                    // The index that onSetFinish packs under the key "position"; only that row is
                    // rebound.
                    int position = (int) msg.getData().get("position");
                    adapter.notifyItemChanged(position);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_str);
        ButterKnife.bind(this);
        initToolBar();

        // Loading runs off the main thread. Only a non-null result replaces the list, has its item
        // names localized for the device language and triggers the first build; on null the list
        // stays empty and no adapter is set.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<SettingItemModel> loadedList = SetDataUtils.getInstance().getDeviceSetData(PreferDeviceActivityStr.this);
                if (loadedList != null) {
                    list.clear();
                    list = loadedList;
                    FileUtils.getInstance().replaceItemName(list, Locale.getDefault().getLanguage());
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
        EventBus.getDefault().register(this);
    }


    private void initToolBar() {
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modeSetTv.setText(getResources().getString(R.string.device_setting));
        // The second title button is kept in the layout but hidden, so this screen offers no
        // further navigation from the title bar.
        deviceSetTv.setVisibility(View.INVISIBLE);

    }

    /**
     * Creates a fresh layout manager and adapter over the list the field holds right now and wires
     * the click and switch listeners to that adapter; it runs after every load.
     */
    private void initRecycle() {
        LinearLayoutManager managerPrefer = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyDevice.setLayoutManager(managerPrefer);
        adapter = new PreferDvRecyAdapter(this, list);
        recyDevice.setAdapter(adapter);
        adapter.setOnItemClickListener(new PreferDvRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SettingItemModel item = list.get(position);
                Log.d("4561532323", "onItemClick:  ----------????-------   " + item.getType());
                SetDataUIUtils.getInstance().setDeviceData(PreferDeviceActivityStr.this, item, PreferDeviceActivityStr.this);
                // The listener is static and each click overwrites it, so only the row clicked
                // last receives the dialog result. That row gets the raw value, its display text
                // from changeStr for the device language, and a new TextView before message 2
                // redraws it.
                SetDataUIUtils.setOnSetFinishListener(new SetDataUIUtils.OnSetFinishListener() {
                    @Override
                    public void onSetFinish(String value) {
                        list.get(position).setCurrentValue(value);
                        list.get(position).setOutValue(FileUtils.getInstance().changeStr(value, Locale.getDefault().getLanguage()));
                        TextView tv = SetDataUtils.getInstance().creatTextView(PreferDeviceActivityStr.this);
                        tv.setText(list.get(position).getOutValue());
                        list.get(position).setView(tv);
                        Message message = new Message();
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });

            }
        });
        adapter.setOnItemSwitchChangeListener(new PreferDvRecyAdapter.OnItemSwitchChangeListener() {
            @Override
            public void onItemSwitchChange(int position, boolean isChecked) {
                Log.d("4561532323", "onItemClick:  -------------------   " + position + "     " + isChecked);
                if (isChecked) {
                    Log.d("4561532323", "onItemClick:  ------true----------  " + list.get(position).getCMDStr());
                    // Rows whose command string is "Time Set" or "Auto Sync Time" are not sent as
                    // ON/OFF: their state is stored through SPUtils, and turning them on also
                    // calls setNoValueDevice with 1. Every other row sends "ON" or "OFF" along
                    // with its position.
                    if (list.get(position).getCMDStr().equals("Time Set")||list.get(position).getCMDStr().equals("Auto Sync Time")) {
                        SPUtils.getInstance().putData(true, PreferDeviceActivityStr.this);
                        SetDataUIUtils.getInstance().setNoValueDevice(1, PreferDeviceActivityStr.this);
                    } else {
                        SetDataUIUtils.getInstance().setDeviceSwtichData(list.get(position), "ON", PreferDeviceActivityStr.this, position);
                    }
                } else {
                    Log.d("4561532323", "onItemClick:  ------false----------  " + list.get(position).getCMDStr());
                    if (list.get(position).getCMDStr().equals("Time Set")||list.get(position).getCMDStr().equals("Auto Sync Time")) {
                        // Turning a time row off only stores false through SPUtils, with no
                        // setNoValueDevice call.
                        SPUtils.getInstance().putData(false, PreferDeviceActivityStr.this);
                    } else {
                        SetDataUIUtils.getInstance().setDeviceSwtichData(list.get(position), "OFF", PreferDeviceActivityStr.this, position);
                    }
                }
            }
        });

    }

    /**
     * Delivered on the main thread; losing the device connection closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent o) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps events from reaching a destroyed activity, and the static
        // listener no longer holds it.
        EventBus.getDefault().unregister(this);
        SetDataUIUtils.setOnSetFinishListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageEventModel) {
        // Type 5 (after a factory reset) reloads the rows.
        if (messageEventModel.getMESSAGE_TYPE() == 5) {
            UpdateRecy();
        }
        // For type 4 events the position indexes the list directly and must be in range.
        if (messageEventModel.getMESSAGE_TYPE() == 4) {
            final int position = messageEventModel.getPosition();
            String value = messageEventModel.getSelectValue();
            Log.d("yingxinquan4321", "onMessageEvent:  --------------   " + position + "     " + value + "     " + list.get(position).getType());
            list.get(position).setCurrentValue(value);
            // Type 3 rows keep their view. Any other type gets a new switch as its view, which is
            // on unless the value is exactly "OFF": "ON" gives on, "OFF" gives off, and any other
            // string also gives on.
            if (list.get(position).getType() != 3) {
                boolean isOn=!value.equals("OFF");
                WeChatSwitchButton view = SetDataUtils.getInstance().createSwitch(this, isOn);
                list.get(position).setView(view);
                // The subscriber already runs on the main thread, so this runnable runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
            }

        }
    }

    /**
     * Reloads on a worker thread, assigns the result straight to list and localizes its names,
     * then message 1 clears the recycler and rebuilds the adapter on the main thread.
     */
    private void UpdateRecy() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                list = SetDataUtils.getInstance().getDeviceSetData(PreferDeviceActivityStr.this);
                FileUtils.getInstance().replaceItemName(list, Locale.getDefault().getLanguage());
                handler.sendEmptyMessage(1);
            }
        }.start();
    }
}
