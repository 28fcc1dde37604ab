/*
 * Fills HomeActivity's view fields from its layout and hooks up the bottom tab clicks. bind looks
 * up each required view by resource id in the source, casts it to the field's declared type and
 * stores it on the target. The four bottom tab items also get a click listener that forwards to
 * target.onViewClicked. unbind sets the same fourteen fields back to null.
 */
package com.selnelor.dv.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.xtugo.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the description string when an id is absent, so a
   * layout missing any of these ids stops binding at that view rather than leaving a null field
   * behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_title, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.layout_title, "field 'titleLayout'");
    view = (View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = (View) finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    // The description names both the field and the method because this view fills a field and
    // receives the click handler; all four tab items share onViewClicked, which tells them apart
    // by view id.
    view = (View) finder.findRequiredView(source, R.id.bottom_camera, "field 'bottomCamera' and method 'onViewClicked'");
    target.bottomCamera = finder.castView(view, R.id.bottom_camera, "field 'bottomCamera'");
    // The debouncing listener keeps one enabled flag shared by every such listener and re-enables
    // it on the next main-loop pass, so a fast double tap, even across two different tabs, reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.bottom_video, "field 'bottomVideo' and method 'onViewClicked'");
    target.bottomVideo = finder.castView(view, R.id.bottom_video, "field 'bottomVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.bottom_photo, "field 'bottomPhoto' and method 'onViewClicked'");
    target.bottomPhoto = finder.castView(view, R.id.bottom_photo, "field 'bottomPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.bottom_user, "field 'bottomUser' and method 'onViewClicked'");
    target.bottomUser = finder.castView(view, R.id.bottom_user, "field 'bottomUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.bottom_linear, "field 'bottomLinear'");
    target.bottomLinear = finder.castView(view, R.id.bottom_linear, "field 'bottomLinear'");
    view = (View) finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = (View) finder.findRequiredView(source, R.id.framelayout, "field 'framelayout'");
    target.framelayout = finder.castView(view, R.id.framelayout, "field 'framelayout'");
    view = (View) finder.findRequiredView(source, R.id.bottom_rela, "field 'bottomRela'");
    target.bottomRela = finder.castView(view, R.id.bottom_rela, "field 'bottomRela'");
    view = (View) finder.findRequiredView(source, R.id.delete_files, "field 'deleteFiles'");
    target.deleteFiles = finder.castView(view, R.id.delete_files, "field 'deleteFiles'");
    view = (View) finder.findRequiredView(source, R.id.select_all_files, "field 'selectAllFiles'");
    target.selectAllFiles = finder.castView(view, R.id.select_all_files, "field 'selectAllFiles'");
    view = (View) finder.findRequiredView(source, R.id.select_files_layout, "field 'selectFilesLayout'");
    target.selectFilesLayout = finder.castView(view, R.id.select_files_layout, "field 'selectFilesLayout'");
  }

  /**
   * Only the field references are cleared here; the listeners set in bind stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.titleLayout = null;
    target.icBack = null;
    target.centerLogo = null;
    target.bottomCamera = null;
    target.bottomVideo = null;
    target.bottomPhoto = null;
    target.bottomUser = null;
    target.bottomLinear = null;
    target.ivSave = null;
    target.framelayout = null;
    target.bottomRela = null;
    target.deleteFiles = null;
    target.selectAllFiles = null;
    target.selectFilesLayout = null;
  }
}
