/*
 * Butter Knife binder for FragmentDisConnectCamera: bind stores five views in the fragment's
 * fields and sends clicks on the next and previous buttons to the same onViewClicked, which must
 * tell them apart by the clicked view's id. unbind clears the same five fields.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.xtugo.R;

public class FragmentDisConnectCamera$$ViewBinder<T extends FragmentDisConnectCamera> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.pic_top, "field 'picTop'");
        target.picTop = (ImageView) finder.castView(view, R.id.pic_top, "field 'picTop'");
        view = (View) finder.findRequiredView(source, R.id.text_page_title, "field 'textPageTitle'");
        target.textPageTitle = (TextView) finder.castView(view, R.id.text_page_title, "field 'textPageTitle'");
        view = (View) finder.findRequiredView(source, R.id.text_page_step, "field 'textPageStep'");
        target.textPageStep = (TextView) finder.castView(view, R.id.text_page_step, "field 'textPageStep'");
        // The descriptor names the click method as well, so a missing view's error names both the
        // field and the click binding.
        view = (View) finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onViewClicked'");
        target.nextBtn = (Button) finder.castView(view, R.id.next_btn, "field 'nextBtn'");
        // DebouncingOnClickListener ignores further clicks until the main thread runs its
        // re-enable post, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.prevous_btn, "field 'prevousBtn' and method 'onViewClicked'");
        target.prevousBtn = (Button) finder.castView(view, R.id.prevous_btn, "field 'prevousBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The listeners set in bind stay on the buttons; only the field references are dropped.
        target.picTop = null;
        target.textPageTitle = null;
        target.textPageStep = null;
        target.nextBtn = null;
        target.prevousBtn = null;
    }
}
