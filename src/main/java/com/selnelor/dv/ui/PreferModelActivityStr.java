/*
 * Shows the current mode's settings as a list and lets the user pick a value for each row. getList
 * loads the rows on a worker thread and hands them to the main-thread handler, where initRecycle
 * builds the adapter. A row click fetches the supported values off the main thread and opens a
 * selection dialog. A type 3 EventBus event carries a chosen value and row position; its handler
 * updates the row, recomputes whether image stabilization may be chosen and reloads the list.
 * Opening the device settings screen sets a flag so the list is reloaded when this screen resumes.
 */
package com.selnelor.dv.ui;

import android.content.Intent;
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
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.adapter.PreferRecyAdapter;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.data.SetDataUIUtils;
import com.selnelor.dv.ui.data.SetDataUtils;
import com.selnelor.dv.ui.model.MessageEventModel;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreferModelActivityStr extends BaseActivity {

    private ArrayList<SettingItemModel> list = new ArrayList<>();
    /**
     * The last result from getModelSetData, written by the worker threads in getList and
     * UpdateRecy.
     */
    private ArrayList<SettingItemModel> loadedList = new ArrayList<>();
    private PreferRecyAdapter adapter;
    @Bind(R.id.ic_back)
    ImageView icBack;
    @Bind(R.id.mode_set_tv)
    TextView modeSetTv;
    @Bind(R.id.recy_model)
    RecyclerView recyModel;
    @Bind(R.id.device_set_tv)
    TextView deviceSetTv;
    /**
     * Set when the device settings screen is opened and cleared by onResume after it starts a
     * reload, so each return from that screen reloads the rows once.
     */
    private boolean IsBackFromDeviceSet = false;
    /**
     * Created without a looper argument, so it handles messages on the thread that builds the
     * activity, which is the main thread. what 0 builds the adapter after getList; what 1 takes
     * the reloaded list from obj, swaps it in and rebuilds.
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
                    // UpdateRecy is the only sender of message 1, and it always puts an ArrayList
                    // of rows in obj.
                    list = (ArrayList<SettingItemModel>) msg.obj;
                    recyModel.removeAllViews();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecycle();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefer_str);
        ButterKnife.bind(this);
        initToolBar();
        getList();
        EventBus.getDefault().register(this);

    }

    private void getList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadedList = SetDataUtils.getInstance().getModelSetData(PreferModelActivityStr.this);
                // On null the list stays as it was and no adapter is built. Otherwise the result
                // is localized and posted as message 0.
                if (loadedList != null) {
                    list.clear();
                    list = loadedList;
                    Log.d("5656321", "run:  -------替换语言----------  " + loadedList.size());
                    FileUtils.getInstance().replaceItemName(list, Locale.getDefault().getLanguage());
                    handler.sendEmptyMessage(0);
                } else {
                    Log.d("5656321", "run:  ----------------- list1空的 ");
                }
            }
        }.start();
    }

    /**
     * Each call replaces the layout manager and adapter, builds them over whatever list the field
     * holds at that moment, and registers the click listener again.
     */
    private void initRecycle() {
        LinearLayoutManager managerPrefer = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyModel.setLayoutManager(managerPrefer);
        adapter = new PreferRecyAdapter(this, list);
        recyModel.setAdapter(adapter);

        adapter.setOnItemClickListener(new PreferRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // getModelSupportParms runs on a new thread. The dialog is shown only when it
                // returns a non-null array, and it is built on the UI thread from the row's name,
                // command, current value and position.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final String[] value = SetDataUtils.getInstance().getModelSupportParms(list.get(position).getCMDStr());
                        if (value != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SetDataUIUtils.getInstance().showSelectItemDialog(PreferModelActivityStr.this, value, list.get(position).getItemName()
                                            , list.get(position).getCMDStr(), list.get(position).getCurrentValue(), position);
                                }
                            });


                        }
                    }
                }.start();
            }


        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads once per return from the device settings screen, then clears the flag so
        // ordinary resumes do not reload.
        if (IsBackFromDeviceSet) {
            UpdateRecy();
            IsBackFromDeviceSet = false;
        }
    }

    private void initToolBar() {
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is G.dv.Strmode passed through changeStr with the device's language code.
        modeSetTv.setText(FileUtils.getInstance().changeStr(G.dv.Strmode, Locale.getDefault().getLanguage()));
        deviceSetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the new activity starts, so the next onResume here
                // triggers UpdateRecy.
                IsBackFromDeviceSet = true;
                Intent intent = new Intent(PreferModelActivityStr.this, PreferDeviceActivityStr.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDvDisconnectionEvent(DvDisconnectionEvent o) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventModel messageEventModel) {
        // Only type 3 events are handled, and their position indexes list directly.
        if (messageEventModel.getMESSAGE_TYPE() == 3) {
            int position = messageEventModel.getPosition();
            String value = messageEventModel.getSelectValue();
            Log.d("yingxinquan4321", "onMessageEvent:  --------------   " + position + "     " + value);
            list.get(position).setCurrentValue(value);
            list.get(position).setOutValue(FileUtils.getInstance().changeStr(value, Locale.getDefault().getLanguage()));
            TextView textView = SetDataUtils.getInstance().creatTextView(this);
            textView.setText(list.get(position).getOutValue());
            list.get(position).setView(textView);
            // Item names are compared in English through changeStr2, so the checks work whatever
            // the display language is. IsEis is true for any row other than Resolution; for
            // Resolution it is false only for the eight listed 100/120/200/240 modes. For example,
            // "1080P120" gives false and "1080P60" gives true.
            boolean isResolution = FileUtils.getInstance().changeStr2(list.get(position).getItemName(), "en").equals("Resolution");
            boolean IsEis = !isResolution || (!list.get(position).getCurrentValue().equals("720P100") && !list.get(position).getCurrentValue().equals("720P200")
                    && !list.get(position).getCurrentValue().equals("1080P100") && !list.get(position).getCurrentValue().equals("1080P200")
                    && !list.get(position).getCurrentValue().equals("720P120") && !list.get(position).getCurrentValue().equals("720P240")
                    && !list.get(position).getCurrentValue().equals("1080P120") && !list.get(position).getCurrentValue().equals("1080P240"));
            // Only the first row whose English name is "ImageStabilize" gets the flag; the loop
            // stops there.
            for (int index = 0; index < list.size(); index++) {
                Log.d("45615323233333", "onMessageEvent:  -----------------   " + FileUtils.getInstance().changeStr2(list.get(index).getItemName(), "en"));
                if (FileUtils.getInstance().changeStr2(list.get(index).getItemName(), "en").equals("ImageStabilize")) {
                    list.get(index).setEnableClick(IsEis);
                    break;
                }
            }

            // After these edits the rows are loaded again from getModelSetData, and message 1
            // rebuilds the adapter.
            UpdateRecy();
        }

    }

    private void UpdateRecy() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // As in getList, a null result leaves the list as it is. The new list goes with
                // message 1, so only the main thread replaces the list field.
                loadedList = SetDataUtils.getInstance().getModelSetData(PreferModelActivityStr.this);
                if (loadedList == null) return;
                // Names are localized on the worker thread before the list is posted.
                FileUtils.getInstance().replaceItemName(loadedList, Locale.getDefault().getLanguage());
                handler.obtainMessage(1, loadedList).sendToTarget();
            }
        }.start();
    }
}
