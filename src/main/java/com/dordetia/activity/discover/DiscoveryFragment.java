/*
 * Fragment that hands each lifecycle step to a DiscoveryFragmentCompany built in onCreate.
 * onCreateView gets its view from it, onStart calls start, onResume records a page view, onStop
 * calls onShow and onDestroy calls stop. Activity results are forwarded to it as well.
 */
package com.dordetia.activity.discover;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.utils.logUtils.DordetiaLog;

public class DiscoveryFragment extends Fragment{
    
    DiscoveryFragmentCompany company = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DordetiaLog.v("DiscoveryFragment", "onCreate -- " + this);
        // Created once per fragment instance; every later callback relies on this field, and
        // onCreateView returns no view while it is still null.
        company = new DiscoveryFragmentCompany(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return company != null ? company.createView(inflater, container) : null;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        company.start();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        company.recordPageView();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        company.onShow();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (company != null) {
            company.stop();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exceptions from result handling are caught and printed, so they do not escape the
        // callback.
        try {
            if (company != null) {
                company.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
