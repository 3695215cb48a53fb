/*
 * Fragment that creates a DisasterListController in onCreate and passes every lifecycle step and
 * key press to it; the controller builds the view and does all the work.
 */
package com.dordetia.activity.discover.disaster;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.utils.logUtils.DordetiaLog;

public class DisasterListFragment extends Fragment {
    DisasterListController controller = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DordetiaLog.v("DisasterListFragment","onCreate -- "+this);
        // Created before onCreateView, which returns no view while this is still null.
        controller = new DisasterListController(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return controller!=null ? controller.createView(inflater, container) : null;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        controller.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        controller.onResume();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        controller.onStop();
    }
    
    @Override
    public void onDestroy() {
        // The controller's cleanup closes cursors and removes its refresh listener after the
        // superclass teardown.
        super.onDestroy();
        if (controller != null) {
            controller.onDestroy();
        }
    }
    
    /**
     * Not a Fragment callback, so the owning activity must call it. It returns false, leaving the
     * key unhandled, when no controller exists.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return controller!=null ? controller.onKeyDown(keyCode, event) : false;
    }
}
