/*
 * Walks the user through joining the camera's Wi-Fi in four steps held in CURRENTSTEP, from 0 to
 * 3. setView repaints the picture, title, step text and buttons for the current step; next
 * advances by one and previous goes back by one, each followed by setView. On the last step next
 * either retries the link through HomeActivity or opens the system Wi-Fi settings. The step lives
 * only in the field; onSaveInstanceState adds nothing for it.
 */
package com.selnelor.dv.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.HomeActivity;

public class FragmentDisConnectCamera extends Fragment {
    @Bind(R.id.pic_top)
    ImageView picTop;
    @Bind(R.id.text_page_title)
    TextView textPageTitle;
    @Bind(R.id.text_page_step)
    TextView textPageStep;
    @Bind(R.id.next_btn)
    Button nextBtn;
    @Bind(R.id.prevous_btn)
    Button prevousBtn;

    /**
     * Ranges from 0 to 3; onViewClicked keeps it inside that range and setView has one branch per
     * value.
     */
    private int CURRENTSTEP = 0;



    /**
     * An empty argument bundle is attached so getArguments() returns a bundle rather than null.
     */
    public static FragmentDisConnectCamera newInstance() {
        FragmentDisConnectCamera fragment = new FragmentDisConnectCamera();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_disconnect_camera_1, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    private void setView(){
        // The first step hides the previous button because there is no step before it.
        if (CURRENTSTEP == 0){
            picTop.setImageResource(R.drawable.picture_camera_nor);
            textPageTitle.setText(R.string.welcome_camera_xtu);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.no_connect_camera);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.connect_camera);
            prevousBtn.setVisibility(View.GONE);
        }else if (CURRENTSTEP == 1){
            picTop.setImageResource(R.drawable.picture_camera_b_open_wifi);
            textPageTitle.setText(R.string.open_wifi);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.open_wifi_step);
            textPageStep.setVisibility(View.VISIBLE);
            nextBtn.setText(R.string.next);
            prevousBtn.setVisibility(View.VISIBLE);
        }else if (CURRENTSTEP == 2){
            // isOutChina is true unless the locale's country is "CN"; for example a "US" locale
            // gives true and selects the _en picture, while "CN" selects the other one.
            int imgId = !isOutChina() ? R.drawable.picture_camera_wifi_information :R.drawable.picture_camera_wifi_information_en;
            picTop.setImageResource(imgId);
            textPageTitle.setText(R.string.camera_wifi_infor);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift on
            // this step.
            textPageStep.setVisibility(View.INVISIBLE);
            nextBtn.setText(R.string.next);
            prevousBtn.setVisibility(View.VISIBLE);
        }else if (CURRENTSTEP == 3){
            picTop.setImageResource(R.drawable.picture_camera_link_wifi);
            textPageTitle.setText(R.string.select_wifi);
            textPageTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPageStep.setText(R.string.initial_password);
            textPageStep.setVisibility(View.VISIBLE);
            // The last step relabels next as connect, matching what the click handler does once
            // CURRENTSTEP is 3.
            nextBtn.setText(R.string.connect_camera);
            prevousBtn.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOutChina(){
        String country = getResources().getConfiguration().locale.getCountry();
        if (!country.equals("CN")){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.next_btn, R.id.prevous_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // Next moves forward only below step 3; on step 3 it leaves the guide instead of
                // advancing.
                if (CURRENTSTEP < 3){
                    CURRENTSTEP++;
                    setView();
                } else {
                    // A link that DV reports as lost is retried through HomeActivity when that is
                    // the host; otherwise the Wi-Fi settings screen opens so the user can pick the
                    // camera network.
                    if (DV.isLostConnectByBug(getContext())){
                        if (getActivity() instanceof HomeActivity)
                            ((HomeActivity)getActivity()).connectByRetry();
                    } else {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
                break;
            case R.id.prevous_btn:
                // Previous on step 0 is a no-op; the button is hidden there anyway.
                if (CURRENTSTEP > 0){
                    CURRENTSTEP--;
                    setView();
                }
                break;
        }
    }

    /**
     * Broadcasts the "UpdateUI" action that FragmentConnectedCamera's receiver listens for; that
     * receiver reacts to the action alone and ignores the extra.
     */
    private void sendInfor(boolean isConnected){
        Intent intent = new Intent();
        intent.setAction("UpdateUI");
        intent.putExtra("isConnected",isConnected);
        getActivity().sendBroadcast(intent);
    }
}
