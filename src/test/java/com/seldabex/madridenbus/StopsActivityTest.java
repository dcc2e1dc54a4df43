package com.seldabex.madridenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.seldabex.madridenbus.ui.StopsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StopsActivityTest {

    private ActivityController<StopsActivity> controller;
    private StopsActivity activity;

    @Before
    public void start() throws Exception {
        controller = AppHost.launch();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsTheFormWithRefreshHiddenAndTracksTheScreen() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopId).getVisibility());
        assertEquals("Mostrar", ((TextView) activity.findViewById(R.id.showStop)).getText().toString());
        assertEquals("Borrar", ((TextView) activity.findViewById(R.id.clear)).getText().toString());
        assertEquals("Líneas", ((TextView) activity.findViewById(R.id.showLines)).getText().toString());
        assertFalse(AppHost.refreshItem(activity).isVisible());
        assertEquals("Stops Activity", ((MadridEnBusApplication) activity.getApplication()).getTracker().get("&cd"));
    }

    @Test
    public void clearEmptiesTheStopField() {
        TextView stopId = (TextView) activity.findViewById(R.id.stopId);
        stopId.setText("1367");
        activity.findViewById(R.id.clear).performClick();
        assertTrue(stopId.getText().toString().isEmpty());
    }
}
