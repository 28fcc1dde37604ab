package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.xtugo.R;

public class ConnectCameraActivity$$ViewBinder<T extends ConnectCameraActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
        target.centerLogo = (ImageView) finder.castView(view, R.id.center_logo, "field 'centerLogo'");
        view = (View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
        target.icBack = (ImageView) finder.castView(view, R.id.ic_back, "field 'icBack'");
        view = (View) finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
        target.ivSave = (ImageView) finder.castView(view, R.id.iv_save, "field 'ivSave'");
        view = (View) finder.findRequiredView(source, R.id.camera_img, "field 'cameraImg'");
        target.cameraImg = (ImageView) finder.castView(view, R.id.camera_img, "field 'cameraImg'");
        view = (View) finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
        target.cameraName = (TextView) finder.castView(view, R.id.camera_name, "field 'cameraName'");
        view = (View) finder.findRequiredView(source, R.id.camera_name_psd, "field 'cameraNamePsd'");
        target.cameraNamePsd = (TextView) finder.castView(view, R.id.camera_name_psd, "field 'cameraNamePsd'");
        view = (View) finder.findRequiredView(source, R.id.tips_no_connect, "field 'tipsNoConnect'");
        target.tipsNoConnect = (TextView) finder.castView(view, R.id.tips_no_connect, "field 'tipsNoConnect'");
        view = (View) finder.findRequiredView(source, R.id.camera_img_tan, "field 'cameraImgTan'");
        target.cameraImgTan = (ImageView) finder.castView(view, R.id.camera_img_tan, "field 'cameraImgTan'");
        view = (View) finder.findRequiredView(source, R.id.connect_camera_btn, "field 'connectCameraBtn'");
        target.connectCameraBtn = (Button) finder.castView(view, R.id.connect_camera_btn, "field 'connectCameraBtn'");
    }

    @Override
    public void unbind(T target) {
        target.centerLogo = null;
        target.icBack = null;
        target.ivSave = null;
        target.cameraImg = null;
        target.cameraName = null;
        target.cameraNamePsd = null;
        target.tipsNoConnect = null;
        target.cameraImgTan = null;
        target.connectCameraBtn = null;
    }
}
