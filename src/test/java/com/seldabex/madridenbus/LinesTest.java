/*
 * Covers the Lines button, which starts two requests. One lists the lines running today in the
 * stopInfo list, each as line, nameA - nameB. The other fetches the stops around stop 1, and the
 * app logs their count under tag test. Failures are forced by pointing SERVER_URL at localhost
 * port 1 after launch, since launch would overwrite an earlier value.
 */
package com.seldabex.madridenbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinesTest extends AppHost {

    @Test
    public void linesListsTodaysLinesAndCountsTheStopsAroundStop1() throws Exception {
        activity.findViewById(R.id.showLines).performClick();
        ListView stopInfo = (ListView) activity.findViewById(R.id.stopInfo);
        assertTrue(await(() -> stopInfo.getVisibility() == View.VISIBLE));
        // Reads the adapter's items rather than drawn rows, so rows off-screen still count.
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < stopInfo.getAdapter().getCount(); i++) {
            rows.add(stopInfo.getAdapter().getItem(i));
        }
        // C1 ran only in 2015.
        assertEquals(Arrays.asList("3 PUERTA DE TOLEDO - SAN AMARO", "27 EMBAJADORES - PLAZA CASTILLA",
                "51 PUERTA DEL SOL - PUERTA DEL SOL", "150 SOL - VIRGEN DEL CORTIJO"), rows);
        // Stop 9001 lies farther than 100 km from stop 1.
        assertTrue(await(() -> logged("success, Number of stops: 4")));
    }

    @Test
    public void aFailedLinesRequestToasts() throws Exception {
        System.setProperty(SERVER_URL, "https://localhost:1");
        activity.findViewById(R.id.showLines).performClick();
        assertTrue(await(() -> ShadowToast.showedToast("Error al descargar la lista de paradas")));
    }

    /** The answers of both calls come after the user has left the screen. */
    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        activity.findViewById(R.id.showLines).performClick();
        // The activity is destroyed before either answer is idled in. The success logs show both
        // answers still arrive, and the null toast at the end shows they produce no toast.
        close();
        assertTrue(await(() -> logged("success in getListLines") && logged("success, Number of stops: 4")));

        // A fresh launch resets SERVER_URL, so the failing address has to be set after it.
        launch();
        System.setProperty(SERVER_URL, "https://localhost:1");
        activity.findViewById(R.id.showLines).performClick();
        close();
        // Exactly two Error logs, one per failed call, both delivered after the activity was
        // destroyed.
        assertTrue(await(() -> ShadowLog.getLogsForTag("test").stream()
                .filter(log -> log.msg.startsWith("Error: ")).count() == 2));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Exact match on the message, not a prefix or substring.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("test").stream().anyMatch(log -> log.msg.equals(message));
    }
}
