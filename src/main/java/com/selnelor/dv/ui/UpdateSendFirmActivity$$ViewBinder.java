package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.xtugo.R;

public class UpdateSendFirmActivity$$ViewBinder<T extends UpdateSendFirmActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
        target.icBack = (ImageView) finder.castView(view, R.id.ic_back, "field 'icBack'");
        view = (View) finder.findRequiredView(source, R.id.layout_title, "field 'layoutTitle'");
        target.layoutTitle = (RelativeLayout) finder.castView(view, R.id.layout_title, "field 'layoutTitle'");
        view = (View) finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
        target.ivSave = (ImageView) finder.castView(view, R.id.iv_save, "field 'ivSave'");
        view = (View) finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
        target.centerLogo = (ImageView) finder.castView(view, R.id.center_logo, "field 'centerLogo'");
        view = (View) finder.findRequiredView(source, R.id.center_point, "field 'centerPoint'");
        target.centerPoint = (View) finder.castView(view, R.id.center_point, "field 'centerPoint'");
        view = (View) finder.findRequiredView(source, R.id.sending_image, "field 'sendingImage'");
        target.sendingImage = (ImageView) finder.castView(view, R.id.sending_image, "field 'sendingImage'");
        view = (View) finder.findRequiredView(source, R.id.sending_text, "field 'sendingText'");
        target.sendingText = (TextView) finder.castView(view, R.id.sending_text, "field 'sendingText'");
        view = (View) finder.findRequiredView(source, R.id.update_finish, "field 'updateFinish' and method 'onViewClicked'");
        target.updateFinish = (Button) finder.castView(view, R.id.update_finish, "field 'updateFinish'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.icBack = null;
        target.layoutTitle = null;
        target.ivSave = null;
        target.centerLogo = null;
        target.centerPoint = null;
        target.sendingImage = null;
        target.sendingText = null;
        target.updateFinish = null;
    }
}
