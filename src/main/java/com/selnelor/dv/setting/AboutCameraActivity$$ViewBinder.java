package com.selnelor.dv.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.xtugo.R;

public class AboutCameraActivity$$ViewBinder<T extends AboutCameraActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.logo_icon_camera, "field 'logoIconCamera'");
        target.logoIconCamera = (ImageView) finder.castView(view, R.id.logo_icon_camera, "field 'logoIconCamera'");
        view = (View) finder.findRequiredView(source, R.id.logo_main_camera, "field 'logoMainCamera'");
        target.logoMainCamera = (ImageView) finder.castView(view, R.id.logo_main_camera, "field 'logoMainCamera'");
        view = (View) finder.findRequiredView(source, R.id.about_camera_name, "field 'aboutCameraName'");
        target.aboutCameraName = (TextView) finder.castView(view, R.id.about_camera_name, "field 'aboutCameraName'");
    }

    @Override
    public void unbind(T target) {
        target.logoIconCamera = null;
        target.logoMainCamera = null;
        target.aboutCameraName = null;
    }
}
