/*
 * Shows a settings screen under a custom action bar whose back control closes the activity, and
 * fills the content area with a preference fragment. The fragment loads its entries from an XML
 * resource and copies the sound prompt checkbox into G.dv.prefer.soundPrompt. Its update entry
 * either opens UpdateVersionReadyActivity or shows a toast. The activity stores itself in a static
 * context field, which the fragment's click handler uses for toasts and intents, so onCreate must
 * run before any click.
 */
package com.selnelor.dv.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.UpdateVersionReadyActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.UpdateVersionUtils;

public class PhonePreferActivity extends Activity {
	/**
	 * Static so the nested static fragment can reach it; it holds the most recently created
	 * instance.
	 */
	private static Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();// 显示标题栏
		if (actionBar != null) {
			ActionBar.LayoutParams par = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			actionBar.setCustomView(LayoutInflater.from(this).inflate(
					R.layout.setting_actionbar, null), par);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // 显示自定义的标题栏样式
			actionBar.setDisplayShowCustomEnabled(true);
		}
		mContext = this;
		findViewById(R.id.actionback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Replacing android.R.id.content puts the fragment where a content view would go; no
		// setContentView is called.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}

	public static class SettingsFragment extends
			PreferenceFragment {
		private CheckBoxPreference cbpSoundPrompt;
		private HiListPreference lpPreviewVideo;
		private HiListPreference lpDownloadVideo;
		private Preference UpdateVersion;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The keys "sound_prompt" and "update_version" must exist in this resource, or
			// findPreference returns null and the calls below fail.
			addPreferencesFromResource(R.xml.photopreferences);

			cbpSoundPrompt = (CheckBoxPreference) findPreference("sound_prompt");
			// The initial checkbox state comes from the shared setting on G.dv, not only from
			// stored preferences.
			cbpSoundPrompt.setChecked(G.dv.prefer.soundPrompt);
			cbpSoundPrompt
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							G.dv.prefer.soundPrompt = (Boolean) newValue;
							// Returning true lets the checkbox accept and show the new value.
							return true;
						}
					});
			UpdateVersion = findPreference("update_version");
			UpdateVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@SuppressLint("NewApi") @Override
				public boolean onPreferenceClick(Preference preference) {
					if(DV.IsConnectCamera){
						// The update screen opens only when both checks pass, and
						// CurrentCameraNeedUpdate is set just before that activity starts.
						if(CameraParmeras.HasUpdateVersion && UpdateVersionUtils.getInstance(mContext).IsNeedUpdateNewVersion()){
							CameraParmeras.CurrentCameraNeedUpdate = true;
							startActivity(new Intent(mContext,UpdateVersionReadyActivity.class));
						}else{
							Toast.makeText(mContext, getResources().getString(R.string.already_last), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mContext, getResources().getString(R.string.connect_camera_network), Toast.LENGTH_SHORT).show();
					}
					// Returning false leaves the click not marked as handled, so the preference's
					// default click handling still runs.
					return false;
				}
			});

		}
	}
}
