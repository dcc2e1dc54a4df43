/*
 * Checks the screen as launched, before any request: the visible stop field, the Spanish labels of
 * its three buttons, the hidden refresh item and the screen name the app's tracker holds. It then
 * checks that Clear empties the field.
 */
package com.seldabex.madridenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class StopsActivityTest extends AppHost {

    @Test
    public void startShowsTheFormWithRefreshHiddenAndTracksTheScreen() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopId).getVisibility());
        assertEquals("Mostrar", text(R.id.showStop));
        assertEquals("Borrar", text(R.id.clear));
        assertEquals("Líneas", text(R.id.showLines));
        assertFalse(refreshItem().isVisible());
        // The tracker's value under key &cd must be this screen's name right after launch, with no
        // tap.
        assertEquals("Stops Activity", ((MadridEnBusApplication) activity.getApplication()).getTracker().get("&cd"));
    }

    @Test
    public void clearEmptiesTheStopField() {
        TextView stopId = (TextView) activity.findViewById(R.id.stopId);
        stopId.setText("1367");
        // performClick runs the listener at once, so no await is needed.
        activity.findViewById(R.id.clear).performClick();
        assertTrue(stopId.getText().toString().isEmpty());
    }
}
