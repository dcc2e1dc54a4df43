/*
 * Drives the stop screen: a test types a stop id, taps Show and awaits the title that comes after
 * loading. It then reads the marquee, whose child 0 is the title and whose other children come
 * three per arrival: line, minutes, destination. Expected rows follow from StandInServer's data
 * and the current clock, so the minutes are matched by pattern. The last test builds a Marquee
 * directly from Gson-parsed arrivals, with no request, so its minutes are exact.
 */
package com.seldabex.madridenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldabex.madridenbus.model.Arrival;
import com.seldabex.madridenbus.ui.Marquee;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrivalsTest extends AppHost {

    /**
     * Only sets the field and clicks, with no wait, so callers can check the loading state before
     * any answer is idled in.
     */
    private void showStop(String stopId) {
        ((TextView) activity.findViewById(R.id.stopId)).setText(stopId);
        activity.findViewById(R.id.showStop).performClick();
    }

    /** The texts of the marquee's rows, the title left out. */
    private List<String> rows() {
        RelativeLayout marquee = (RelativeLayout) activity.findViewById(R.id.marquee);
        List<String> texts = new ArrayList<>();
        // Starts at 1 to skip the title; every later child is a TextView of a flat line, minutes,
        // destination sequence.
        for (int i = 1; i < marquee.getChildCount(); i++) {
            texts.add(((TextView) marquee.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showStopSpinsThenShowsTheArrivals() throws Exception {
        showStop("72");
        // Checked before any idle: the click itself must set the loading title and start the
        // refresh item's spinning action view.
        assertEquals("Cargando…", text(R.id.title));
        assertTrue(refreshItem().isVisible());
        assertNotNull(refreshItem().getActionView().getAnimation());

        assertTrue(await(() -> text(R.id.title).equals("Parada 72")));
        // Stop 72 has line 3 and line C1, which ran only in 2015: one row of line, minutes, destination.
        List<String> row = rows();
        assertEquals(3, row.size());
        assertEquals("3", row.get(0));
        // Any clock-dependent form is accepted: under a minute, 1 to 19 minutes, or over 20.
        assertTrue(row.get(1), row.get(1).matches("<1 min|([1-9]|1[0-9]) min|>20 min"));
        assertEquals("SAN AMARO", row.get(2));
        assertTrue(text(R.id.update_time_info).startsWith("Actualizado: "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_time_info).getVisibility());
        // Once the answer is drawn, the refresh item is hidden and its action view removed, which
        // stops the spinner.
        assertFalse(refreshItem().isVisible());
        assertNull(refreshItem().getActionView());
    }

    @Test
    public void aFailedRequestToastsAndHidesThePanel() throws Exception {
        // The toast text ends with the typed id; with an empty id the message ends in a bare
        // space.
        showStop("");
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Error al cargar las llegadas de la parada ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.marquee).getVisibility());
        assertFalse(refreshItem().isVisible());
    }

    @Test
    public void recreatingRedrawsTheArrivals() throws Exception {
        showStop("1367");
        assertTrue(await(() -> text(R.id.title).equals("Parada 1367")));
        List<String> rows = rows();
        String updated = text(R.id.update_time_info);

        // recreate destroys and rebuilds the activity, and controller.get then returns the new
        // instance. Nothing is awaited afterwards, so the rows and update time must be redrawn
        // from saved state at once.
        controller.recreate();
        activity = controller.get();
        assertEquals("Parada 1367", text(R.id.title));
        assertEquals(rows, rows());
        assertEquals(updated, text(R.id.update_time_info));
    }

    @Test
    public void aStopWithoutBusesShowsNoInformation() throws Exception {
        showStop("2940");
        // Waits for any title other than loading, so that a wrong title fails on the next line's
        // text rather than by timing out.
        assertTrue(await(() -> !text(R.id.title).equals("Cargando…")));
        assertEquals("No hay información para esta parada", text(R.id.title));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void marqueeShowsMinutesInItsThreeForms() {
        RelativeLayout marquee = (RelativeLayout) activity.findViewById(R.id.marquee);
        TextView title = (TextView) activity.findViewById(R.id.title);
        List<Arrival> arrivals = Arrays.asList(new Gson().fromJson(
                "[{lineId:'27',destination:'PLAZA CASTILLA',busTimeLeft:59},"
                        + "{lineId:'27',destination:'PLAZA CASTILLA',busTimeLeft:150},"
                        + "{lineId:'150',destination:'SOL',busTimeLeft:999999}]", Arrival[].class));
        // Fixed seconds make the output exact. 59 s gives <1 min, 150 s gives 2 min (2.5 rounded
        // down), and 999999 gives >20 min.
        new Marquee(arrivals, marquee, "1", title, activity);
        assertEquals(Arrays.asList("27", "<1 min", "PLAZA CASTILLA", "27", "2 min", "PLAZA CASTILLA",
                "150", ">20 min", "SOL"), rows());
    }
}
