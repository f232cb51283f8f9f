/*
 * Fills the location lock tab with the stored locks, or shows a hint when there are none, and
 * reloads them from DatabaseManager on every onStart. Tapping the hint or the add button opens
 * AddNewLocationLockActivity. The delete button toggles the adapter's delete mode, and its content
 * description holds the mode, "0" off and "1" on. The adapter is handed this fragment, and the
 * public delete and activate methods take a LocationLockInfo, ask or write through
 * DatabaseManager, and redraw the list.
 */
package com.beldezo.locationlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.LandingScreen;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

/**
 * This is a fragment for the location lock tab in the app landing screen. Show all
 * the available location locks or a hint screen to create a location lock.
 *
 */
public class LocationLockFragment extends Fragment implements View.OnClickListener {

    private TextView            hint         = null;
    private ListView            listView     = null;
    private LinearLayout        addButton    = null;
    private LinearLayout        deleteButton = null;
    private LocationLockAdapter locationLockAdapter = null;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.locationlock_fragment, container, false);
    }

    /**
     * Views are looked up here rather than in onCreate because getView() only returns the layout
     * after onCreateView has inflated it.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi();
    }

    private void initUi() {
        hint = (TextView) this.getView().findViewById(R.id.locationlock_hint);
        hint.setOnClickListener(this);
        listView = (ListView) this.getView().findViewById(R.id.locationlock_list);
        addButton = (LinearLayout) this.getView().findViewById(R.id.locationlock_new_lock_lay);
        addButton.setOnClickListener(this);
        deleteButton = (LinearLayout) this.getView().findViewById(R.id.locationlock_delete_lay);
        deleteButton.setOnClickListener(this);

        LinearLayout signout = (LinearLayout) this.getView().findViewById(R.id.locationlock_signout);
        // Sign-out closes the host activity, and the cast requires that host to be LandingScreen.
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingScreen) getActivity()).finish();
            }
        });

        // Created without data; onStart supplies the list through refreshAdapter.
        locationLockAdapter = new LocationLockAdapter(null, this.getActivity().getLayoutInflater(), this.getActivity(), this);
        listView.setAdapter(locationLockAdapter);
    }


    /**
     * Reloading here makes locks added in AddNewLocationLockActivity appear on return, and it
     * resets delete mode to "0" in both branches.
     */
    @Override public void onStart() {
        super.onStart();

        ArrayList<LocationLockInfo> data = DatabaseManager.getInstance(this.getActivity()).getLocationLocks();
        if (data != null && data.size() > 0) {
            hint.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            locationLockAdapter.refreshAdapter(data);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setContentDescription("0");
        } else {
            hint.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            deleteButton.setContentDescription("0");
        }
    }

    /**
     * Only the hint, the add button and the delete button use this listener, so the else branch
     * handles the delete button alone.
     */
    @Override public void onClick(View v) {
        if (v == addButton || v == hint) {
            Intent intent = new Intent(this.getActivity(), AddNewLocationLockActivity.class);
            startActivity(intent);
        } else {
            // The content description doubles as the delete-mode flag: "0" turns delete mode on
            // and stores "1", anything else turns it off and stores "0".
            if (deleteButton.getContentDescription().toString().equals("0")) {
                locationLockAdapter.refreshAdapter(true);
                deleteButton.setContentDescription("1");
            } else {
                locationLockAdapter.refreshAdapter(false);
                deleteButton.setContentDescription("0");
            }
        }
    }

    public void deleteLocationLock(final LocationLockInfo data) {
        deleteConfirmation(data);
    }


    /**
     * Writes the given lock as it is, so the caller must already have changed its active flag.
     */
    public void activateDeativateLocationLock(final LocationLockInfo data) {
        DatabaseManager.getInstance(this.getActivity()).updateLocationLock(data);
    }

    /**
     * No leaves the lock, turns delete mode off and resets the flag to "0"; Yes deletes by lock
     * id, reloads the list and shows the hint when it is empty.
     */
    private void deleteConfirmation(final LocationLockInfo data) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(getResources().getString(R.string.sure_del_loc_lock));
        builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                locationLockAdapter.refreshAdapter(false);
                deleteButton.setContentDescription("0");
                dialog.dismiss();
            }
        });
        builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                DatabaseManager.getInstance(getActivity()).deleteLocationLock(data.getLockId());
                // From here on, data names the reloaded list; the lock id was read from the
                // parameter on the line above.
                ArrayList<LocationLockInfo> data = DatabaseManager.getInstance(getActivity()).getLocationLocks();
                if (data != null && data.size() > 0) {
                    hint.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    locationLockAdapter.refreshAdapter(data);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    hint.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }

                dialog.dismiss();
            }
        });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }
}
