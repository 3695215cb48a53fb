/*
 * Fragment that forwards its lifecycle to a DisasterReportPresenter created in onCreate. The
 * presenter supplies the view, onStart calls onShow, onResume calls onHide, onStop calls onStop
 * and onDestroy calls release. Activity results are passed on to it too.
 */
package com.dordetia.activity.discover.disaster;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.utils.logUtils.DordetiaLog;

public class DisasterAddReportFragment  extends Fragment{
    
    DisasterReportPresenter controller;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DordetiaLog.v("DisasterAddReportFragment","onCreate -- "+this);
        // Built once per instance; onStart, onResume and onStop call it without a null check.
        controller = new DisasterReportPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return controller!=null ? controller.createView(inflater, container) : null;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        controller.onShow();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        controller.onHide();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        controller.onStop();
    }
    
    @Override
    public void onDestroy() {
        if (controller != null) {
            // The presenter is released before the superclass teardown runs.
            controller.release();
        }
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An exception while handling the result is printed rather than thrown out of the
        // callback.
        try {
            if (controller != null) {
                controller.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
