package com.selnelor.dv.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.xtugo.R;

public class AboutClientActivity$$ViewBinder<T extends AboutClientActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.logo_icon_client, "field 'logoIconClient'");
        target.logoIconClient = (ImageView) finder.castView(view, R.id.logo_icon_client, "field 'logoIconClient'");
        view = (View) finder.findRequiredView(source, R.id.logo_main_client, "field 'logoMainClient'");
        target.logoMainClient = (ImageView) finder.castView(view, R.id.logo_main_client, "field 'logoMainClient'");
        view = (View) finder.findRequiredView(source, R.id.client_name, "field 'clientName'");
        target.clientName = (TextView) finder.castView(view, R.id.client_name, "field 'clientName'");
    }

    @Override
    public void unbind(T target) {
        target.logoIconClient = null;
        target.logoMainClient = null;
        target.clientName = null;
    }
}
