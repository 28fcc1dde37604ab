/*
 * Connects PreferModelActivityStr's four annotated view fields to the views of its layout and
 * releases them again. Each id is looked up as a required view, so a missing one fails in bind
 * with the quoted field name, and is then cast to the field's type. unbind nulls all four fields
 * so the activity no longer holds its views.
 */
package com.selnelor.dv.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.xtugo.R;

public class PreferModelActivityStr$$ViewBinder<T extends PreferModelActivityStr> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
        target.icBack = (ImageView) finder.castView(view, R.id.ic_back, "field 'icBack'");
        view = (View) finder.findRequiredView(source, R.id.mode_set_tv, "field 'modeSetTv'");
        target.modeSetTv = (TextView) finder.castView(view, R.id.mode_set_tv, "field 'modeSetTv'");
        view = (View) finder.findRequiredView(source, R.id.recy_model, "field 'recyModel'");
        target.recyModel = (RecyclerView) finder.castView(view, R.id.recy_model, "field 'recyModel'");
        view = (View) finder.findRequiredView(source, R.id.device_set_tv, "field 'deviceSetTv'");
        target.deviceSetTv = (TextView) finder.castView(view, R.id.device_set_tv, "field 'deviceSetTv'");
    }

    @Override
    public void unbind(T target) {
        target.icBack = null;
        target.modeSetTv = null;
        target.recyModel = null;
        target.deviceSetTv = null;
    }
}
