/*
 * Hands the group list screen to a GroupsFragmentCompany controller created in onCreate with this
 * fragment and the tab host. Each lifecycle callback logs itself and forwards to one controller
 * method: onCreateView builds the view from the fragment arguments, onStart calls
 * registerListeners, onResume calls pause, onStop calls resume and onDestroy calls stopListening.
 * Context menu creation and item selection are forwarded as well, and the default handling is used
 * when no controller exists.
 */
package com.dordetia.activity.groupcall;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.activity.MenuTab;
import com.dordetia.utils.logUtils.DordetiaLog;

public class GroupsFragment extends Fragment {
    private LayoutInflater inflater;
    private GroupsFragmentCompany controller = null;
    private MenuTab host;

    /**
     * The host comes through this constructor rather than through fragment arguments.
     */
    public GroupsFragment(MenuTab host) {
        this.host = host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DordetiaLog.d("GroupsFragment", "onCreate");
        controller = new GroupsFragmentCompany(this, host);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View groupsView = null;
        if (controller != null) {
            groupsView = controller.createView(inflater,
                    container, this.getArguments());
        }
        // If no controller exists, null is returned and the fragment has no view.
        return groupsView;
    }


    @Override
    public void onStop() {
        DordetiaLog.d("GroupsFragment", "onStop");
        if (controller != null) {
            controller.resume();
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        DordetiaLog.d("GroupsFragment", "onDestroy");
        if (controller != null) {
            controller.stopListening();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        DordetiaLog.d("GroupsFragment", "onStart");
        if (controller != null) {
            // registerListeners runs on every start, while its counterpart stopListening runs only
            // in onDestroy.
            controller.registerListeners();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        DordetiaLog.d("GroupsFragment", "onResume");
        if (controller != null) {
            controller.pause();
        }

        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (controller != null) {
            controller.buildContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (controller != null) {
            // The controller's answer decides whether the selection is consumed, and the
            // superclass is consulted only when there is no controller.
            return controller.handleContextItem(item);
        } else {
            return super.onContextItemSelected(item);
        }
    }
}
