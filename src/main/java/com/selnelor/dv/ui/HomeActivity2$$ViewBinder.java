/*
 * Connects HomeActivity2's @Bind fields to the views in its layout and sends clicks on the four
 * bottom tab views to its single onViewClicked. ButterKnife.bind(this) in the activity leads to
 * bind. bind looks up each id in source through the Finder, casts the view to the field's type and
 * stores it. unbind clears the same fourteen fields, so the activity stops holding those views.
 */
package com.selnelor.dv.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gku.xtugo.R;

public class HomeActivity2$$ViewBinder<T extends HomeActivity2> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from source, and the description string is
    // what that error shows, so each lookup names its own field.
    view = finder.findRequiredView(source, R.id.layout_title, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.layout_title, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    // The description names both the field and the click method because this one view serves both;
    // all four tab views share onViewClicked, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.bottom_camera, "field 'bottomCamera' and method 'onViewClicked'");
    target.bottomCamera = finder.castView(view, R.id.bottom_camera, "field 'bottomCamera'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still
    // pending, so a fast double tap on a tab reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_video, "field 'bottomVideo' and method 'onViewClicked'");
    target.bottomVideo = finder.castView(view, R.id.bottom_video, "field 'bottomVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_photo, "field 'bottomPhoto' and method 'onViewClicked'");
    target.bottomPhoto = finder.castView(view, R.id.bottom_photo, "field 'bottomPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_user, "field 'bottomUser' and method 'onViewClicked'");
    target.bottomUser = finder.castView(view, R.id.bottom_user, "field 'bottomUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The views from here on get no listeners here; HomeActivity2 sets its own listeners on
    // deleteFiles, selectAllFiles and ivSave.
    view = finder.findRequiredView(source, R.id.bottom_linear, "field 'bottomLinear'");
    target.bottomLinear = finder.castView(view, R.id.bottom_linear, "field 'bottomLinear'");
    view = finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = finder.findRequiredView(source, R.id.framelayout, "field 'framelayout'");
    target.framelayout = finder.castView(view, R.id.framelayout, "field 'framelayout'");
    view = finder.findRequiredView(source, R.id.bottom_rela, "field 'bottomRela'");
    target.bottomRela = finder.castView(view, R.id.bottom_rela, "field 'bottomRela'");
    view = finder.findRequiredView(source, R.id.delete_files, "field 'deleteFiles'");
    target.deleteFiles = finder.castView(view, R.id.delete_files, "field 'deleteFiles'");
    view = finder.findRequiredView(source, R.id.select_all_files, "field 'selectAllFiles'");
    target.selectAllFiles = finder.castView(view, R.id.select_all_files, "field 'selectAllFiles'");
    view = finder.findRequiredView(source, R.id.select_files_layout, "field 'selectFilesLayout'");
    target.selectFilesLayout = finder.castView(view, R.id.select_files_layout, "field 'selectFilesLayout'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled; the click listeners set in bind stay attached to the views.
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
