/*
 * Butter Knife binder for FragmentConnectedCamera: bind looks up seven views by id in the source
 * and stores each in the matching fragment field, and unbind sets the same seven fields back to
 * null. The field names used here must match the fragment's fields exactly.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gku.xtugo.R;

public class FragmentConnectedCamera$$ViewBinder<T extends FragmentConnectedCamera> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws when the id is missing from the layout, and castView throws when
        // the view has another type; the quoted text names the field in that error.
        view = (View) finder.findRequiredView(source, R.id.camera_image, "field 'cameraImage'");
        target.cameraImage = (ImageView) finder.castView(view, R.id.camera_image, "field 'cameraImage'");
        view = (View) finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
        target.cameraName = (TextView) finder.castView(view, R.id.camera_name, "field 'cameraName'");
        view = (View) finder.findRequiredView(source, R.id.camera_img_state, "field 'cameraImgState'");
        target.cameraImgState = (ImageView) finder.castView(view, R.id.camera_img_state, "field 'cameraImgState'");
        view = (View) finder.findRequiredView(source, R.id.connect_state, "field 'ConnectState'");
        target.ConnectState = (TextView) finder.castView(view, R.id.connect_state, "field 'ConnectState'");
        view = (View) finder.findRequiredView(source, R.id.enter_camera_btn, "field 'enterCameraBtn'");
        target.enterCameraBtn = (Button) finder.castView(view, R.id.enter_camera_btn, "field 'enterCameraBtn'");
        view = (View) finder.findRequiredView(source, R.id.camera_connected_state, "field 'cameraConnectedState'");
        target.cameraConnectedState = (TextView) finder.castView(view, R.id.camera_connected_state, "field 'cameraConnectedState'");
        view = (View) finder.findRequiredView(source, R.id.connected_update_version_tips, "field 'UpdateTips'");
        target.UpdateTips = (TextView) finder.castView(view, R.id.connected_update_version_tips, "field 'UpdateTips'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared, because bind sets no listeners on these views and so leaves
        // nothing else to undo.
        target.cameraImage = null;
        target.cameraName = null;
        target.cameraImgState = null;
        target.ConnectState = null;
        target.enterCameraBtn = null;
        target.cameraConnectedState = null;
        target.UpdateTips = null;
    }
}
