/*
 * Hosts the stops screen and spins a refresh icon in the action bar while an arrivals request is
 * pending. mUpdating goes true on a GetArrivesAtStopEvent and false on a loaded or error event,
 * and the icon starts or stops with it. The flag is saved in the instance state so a recreated
 * activity can resume the animation. Because the menu may not exist yet, starting is retried in
 * onCreateOptionsMenu. Each onStart also sends an analytics screen hit.
 */
package com.seldabex.madridenbus.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldabex.madridenbus.MadridEnBusApplication;
import com.seldabex.madridenbus.R;
import com.seldabex.madridenbus.events.ArrivesAtStopLoadedEvent;
import com.seldabex.madridenbus.events.ErrorLoadingArrivesAtStopEvent;
import com.seldabex.madridenbus.events.GetArrivesAtStopEvent;
import com.seldabex.madridenbus.events.OttoBusProvider;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class StopsActivity extends AppCompatActivity {
    /**
     * Bundle key for saving mUpdating across recreation.
     */
    private static final String STATE_UPDATING = "updating";
    /**
     * Null until onCreateOptionsMenu runs; both animation methods do nothing while it is null.
     */
    private Menu mActionBarMenu = null;
    /**
     * True from a request until its result or error event arrives.
     */
    private boolean mUpdating = false;
    private Bus mBus;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stops);

        if (savedInstanceState != null) {
            mUpdating = savedInstanceState.getBoolean(STATE_UPDATING);
            // On a new instance the menu field is still null, so this call returns at once and
            // onCreateOptionsMenu starts the animation instead.
            if (mUpdating) {
                startRefreshAnimation();
            }
        }

        mTracker = ((MadridEnBusApplication) getApplication()).getTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        mActionBarMenu = menu;
        // Resumes the spinner for a request that was pending when the menu was built.
        if (mUpdating) {
            startRefreshAnimation();
        }
        return true;
    }

    private void startRefreshAnimation() {
        if (mActionBarMenu == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater)getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The refresh image is inflated without a parent because it becomes the menu item's action
        // view.
        ImageView iv = (ImageView)inflater.inflate(R.layout.action_refresh, null);
        Animation rotation = AnimationUtils.loadAnimation(getApplication(), R.anim.refresh_rotate);
        // The rotation repeats without end; only stopRefreshAnimation clears it.
        rotation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(rotation);
        MenuItem refreshItem = mActionBarMenu.findItem(R.id.action_update);
        refreshItem.setActionView(iv);
        refreshItem.setVisible(true);
    }

    private void stopRefreshAnimation() {
        if (mActionBarMenu == null) {
            return;
        }
        MenuItem refreshItem = mActionBarMenu.findItem(R.id.action_update);
        // Nothing to stop if the item is missing or never got an action view.
        if (refreshItem == null) {
            return;
        }
        View actionView = refreshItem.getActionView();
        if (actionView == null) {
            return;
        }
        actionView.clearAnimation();
        // The action view is removed and the item hidden so the menu returns to its idle state.
        refreshItem.setActionView(null);
        refreshItem.setVisible(false);
    }

    private Bus getBus() {
        if(mBus == null) {
            mBus = OttoBusProvider.getInstance();
        }
        return mBus;
    }

    public void setBus(Bus bus) {
        mBus = bus;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(STATE_UPDATING, mUpdating);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
    }

    @Subscribe
    public void onGetArrivesAtStopEvent(GetArrivesAtStopEvent event) {
        // A second request while one is pending is ignored, so the flag and animation are not
        // restarted.
        if (mUpdating) {
            return;
        }
        mUpdating = true;
        startRefreshAnimation();
    }

    @Subscribe
    public void onArrivesAtStopLoaded(ArrivesAtStopLoadedEvent event) {
        // A result with no pending request is ignored.
        if (mUpdating == false) {
            return;
        }
        mUpdating = false;
        stopRefreshAnimation();
    }

    @Subscribe
    public void onErrorLoadingArrivesAtStopEvent(ErrorLoadingArrivesAtStopEvent event) {
        // Ends the pending state the same way as a successful load.
        if (mUpdating == false) {
            return;
        }
        mUpdating = false;
        stopRefreshAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sends a screen hit each time the activity becomes visible, including on return from the
        // background.
        mTracker.setScreenName("Stops Activity");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
