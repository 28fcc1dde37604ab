/*
 * Walks the user through connecting the phone to a camera over three pages, then sends them to the
 * system Wi-Fi settings. The camera comes from the "camerainfor" Parcelable extra, and its name
 * chooses the pictures: names containing X1, X2 or S1 are checked in that order. CurrentPage
 * tracks the page. The next button moves forward, the back key moves back, and both change the
 * same views. A receiver for the "UpdateUI" broadcast records whether the camera is connected, and
 * onResume then switches to a finished page whose button closes the screen. Closing by the title
 * back icon, by the back key on the first page or by the finish button posts MessageEventModel(3)
 * on the default EventBus.
 */
package com.selnelor.dv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.xtugo.R;
import com.selnelor.dv.ui.model.CameraInfor;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;

public class ConnectCameraActivity extends AppCompatActivity {
	@Bind(R.id.center_logo)
	ImageView centerLogo;
	@Bind(R.id.ic_back)
	ImageView icBack;
	@Bind(R.id.iv_save)
	ImageView ivSave;
	@Bind(R.id.camera_img)
	ImageView cameraImg;
	@Bind(R.id.camera_name)
	TextView cameraName;
	@Bind(R.id.camera_name_psd)
	TextView cameraNamePsd;
	@Bind(R.id.tips_no_connect)
	TextView tipsNoConnect;
	@Bind(R.id.camera_img_tan)
	ImageView cameraImgTan;
	@Bind(R.id.connect_camera_btn)
	Button connectCameraBtn;

	/**
	 * Inner class so it can write the activity's NeedUpdate; a missing "isConnected" extra counts
	 * as not connected.
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isConnected = intent.getBooleanExtra("isConnected",false);
			if(isConnected){
				// The flag only takes effect at the next onResume, such as when the user returns
				// from the Wi-Fi settings.
				NeedUpdate = true;
			}else{
				NeedUpdate = false;
			}
		}
		
	}

	private CameraInfor infor;
	private MyReceiver receiver;
	private String CameraName;
	private int CurrentPage = 0;//0代表默认第一页，1代表第二页，2代表第三页
	/**
	 * Starts false; onResume acts only while it is true and never restores the guide pages once
	 * the finished page is shown.
	 */
	private boolean NeedUpdate;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_camera);
		ButterKnife.bind(this);
		// Order matters: ButterKnife.bind must run before any view is touched, and getData must
		// run before initView, which reads CameraName and infor.
		initTitleBar();
		getData();
		initView();
		register();
		
	}

	private void getData() {
		// The extra is required; without it infor is null and getCameraName fails.
		infor = getIntent().getParcelableExtra("camerainfor");
		CameraName = infor.getCameraName();
	}

	private void initTitleBar() {
		this.icBack.setVisibility(View.VISIBLE);
		icBack.setImageResource(R.drawable.icon_back);
		icBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Log.d("45643213213", "onKeyDown:  --------------------   发消息");
				EventBus.getDefault().post(new MessageEventModel(3));
			}
		});

		ivSave.setVisibility(View.INVISIBLE);

	}

	private void initView() {
		// A name matching none of the three keeps the layout's image; a name containing both X1
		// and X2 gets the X1 picture because X1 is checked first.
		if(CameraName.contains("X1")){
			cameraImg.setImageResource(R.drawable.icon_xtux1);
		}else if(CameraName.contains("X2")){
			cameraImg.setImageResource(R.drawable.icon_xtux2);
		}else if(CameraName.contains("S1")){
			cameraImg.setImageResource(R.drawable.s1_shuoming1);
		}
		
		cameraName.setText(infor.getCameraName());
		
		connectCameraBtn.setText(R.string.next);
		
		tipsNoConnect.setText(R.string.no_connect_camera);
		
		cameraNamePsd.setVisibility(View.GONE);

		cameraImgTan.setVisibility(View.VISIBLE);
		
		connectCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 goes to 1 and shows the open-Wi-Fi picture and warning. Page 1 goes to 2,
				// shows the join picture and password hint, and relabels the button. Page 2 stays
				// at 2, and each click opens the Wi-Fi settings.
				if(CurrentPage==0){
					CurrentPage = 1;
					cameraImgTan.setVisibility(View.VISIBLE);
					tipsNoConnect.setVisibility(View.VISIBLE);
					cameraName.setText(R.string.open_wifi);
					if(CameraName.contains("X1")){
						cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi_x1);
					}else if(CameraName.contains("X2")){
						cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi);
					}else if(CameraName.contains("S1")){
						cameraImg.setImageResource(R.drawable.s1_shuoming2);
					}
					connectCameraBtn.setText(R.string.next);
					cameraNamePsd.setVisibility(View.GONE);
				}else if(CurrentPage==1){
					CurrentPage = 2;
					tipsNoConnect.setVisibility(View.INVISIBLE);
					cameraImgTan.setVisibility(View.INVISIBLE);
					cameraName.setText(R.string.select_wifi);
					cameraImg.setImageResource(R.drawable.picture_camera_link_wifi);
					connectCameraBtn.setText(R.string.connect_camera);
					cameraNamePsd.setVisibility(View.VISIBLE);
					cameraNamePsd.setText(R.string.exp_psd);
				}else{
					OpenWIFI();
				}
			}
		});
	}

	private void OpenWIFI() {
		// The activity stays on page 2 under the settings screen, so onResume runs when the user
		// comes back.
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	/**
	 * Only the back key is handled here and consumed; other keys get the default handling. Each
	 * press steps one page back; on the first page and on the connected page (-1) it closes the
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if(CurrentPage<=0){
			CurrentPage = 0;
			finish();
			Log.d("45643213213", "onKeyDown:  --------------------   发消息");
			EventBus.getDefault().post(new MessageEventModel(3));
		}else if(CurrentPage==1){
			// Undoes the page 0 click and restores the first page's picture, name and button text.
			CurrentPage = 0;
			cameraImgTan.setVisibility(View.VISIBLE);
			cameraName.setText(infor.getCameraName());
			tipsNoConnect.setVisibility(View.VISIBLE);
			if(CameraName.contains("X1")){
				cameraImg.setImageResource(R.drawable.icon_xtux1);
			}else if(CameraName.contains("X2")){
				cameraImg.setImageResource(R.drawable.icon_xtux2);
			}else if(CameraName.contains("S1")){
				cameraImg.setImageResource(R.drawable.s1_shuoming1);
			}
			connectCameraBtn.setText(R.string.next);
			cameraNamePsd.setVisibility(View.GONE);
		}else if(CurrentPage==2){
			// Restores page 1 as the forward click from page 0 set it.
			CurrentPage=1;
			
			cameraName.setText(R.string.open_wifi);
			tipsNoConnect.setVisibility(View.VISIBLE);
			cameraImgTan.setVisibility(View.VISIBLE);
			if(CameraName.contains("X1")){
				cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi_x1);
			}else if(CameraName.contains("X2")){
				cameraImg.setImageResource(R.drawable.picture_camera_b_open_wifi);
			}else if(CameraName.contains("S1")){
				cameraImg.setImageResource(R.drawable.s1_shuoming2);
			}
			connectCameraBtn.setText(R.string.next);
			cameraNamePsd.setVisibility(View.GONE);
		}
		return true;
	}

	private void register() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at runtime for the custom "UpdateUI" action, so only broadcasts sent while
		// this activity exists are received.
		filter.addAction("UpdateUI");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register() in onCreate.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(NeedUpdate){
			// -1 matches no branch in the old click listener; onKeyDown closes the screen on it as
			// on the first page. The button listener is replaced with one that finishes.
			CurrentPage = -1;
			this.icBack.setVisibility(View.INVISIBLE);
			// Uses the image id stored in the camera info rather than the name-based pictures.
			cameraImg.setImageResource(infor.getCameraImageID());
			cameraName.setText(infor.getCameraName());
			connectCameraBtn.setText(R.string.finish);
			tipsNoConnect.setVisibility(View.VISIBLE);
			cameraImgTan.setVisibility(View.VISIBLE);
			cameraImgTan.setImageResource(R.drawable.icon_tick);
			tipsNoConnect.setText(R.string.connected_camera);
			connectCameraBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
					Log.d("45643213213", "onKeyDown:  --------------------   发消息");
					EventBus.getDefault().post(new MessageEventModel(3));
				}
			});
		}
	}
}
