/*
 * Runs the app for a person to watch rather than to check it. It reads -Dstops and -Dlines, makes
 * the taps a user would, and after each step prints a text picture of the screen: title, spinner,
 * form, update time, marquee rows, lines list and toasts not yet printed. Nothing is asserted and
 * await results are ignored, so a step that never settles still prints after about ten seconds.
 */
package com.seldabex.madridenbus;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app's start (the README's start command), left out of the plain test run. Robolectric hosts
 * the app and the web API's stand-in answers it; the launcher starts the manifest's MAIN/LAUNCHER
 * activity. Then, as a user would, it types each stop of -Dstops (comma-separated, an empty one
 * too) and taps Show, and taps Lines when -Dlines=true, printing the screen after each step.
 */
public class Start extends AppHost {

    /**
     * Index of the first shown toast not yet printed. print advances it, so each toast prints
     * once, and the Lines wait compares against it.
     */
    private int toastsPrinted;

    @Test
    public void run() throws Exception {
        print("Started");
        String stops = System.getProperty("stops");
        // A limit of -1 keeps empty entries, so -Dstops=72,,1367 yields three stops, the middle
        // one empty, which exercises the failed-request path.
        for (String stop : stops == null ? new String[0] : stops.split(",", -1)) {
            ((TextView) activity.findViewById(R.id.stopId)).setText(stop.trim());
            // Counted before the tap, so the wait ends on either a new toast (failure) or a title
            // other than loading (answer shown).
            int toasts = ShadowToast.shownToastCount();
            activity.findViewById(R.id.showStop).performClick();
            await(() -> ShadowToast.shownToastCount() > toasts
                    || !text(R.id.title).equals(activity.getString(R.string.loading)));
            print("Typed \"" + stop.trim() + "\" and tapped Show");
        }
        // True only when the lines property equals true, ignoring case; absent or any other text
        // skips this step.
        if (Boolean.getBoolean("lines")) {
            activity.findViewById(R.id.showLines).performClick();
            // toastsPrinted already covers every earlier toast, so only a toast from this tap ends
            // the wait early.
            await(() -> ShadowToast.shownToastCount() > toastsPrinted
                    || activity.findViewById(R.id.stopInfo).getVisibility() == View.VISIBLE);
            // The stop-count log comes from the second request, which can answer after the list is
            // shown, so it gets its own wait.
            await(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(log -> log.msg.contains("stops")));
            print("Tapped Lines");
            ShadowLog.getLogsForTag("test").stream().filter(log -> log.msg.contains("stops"))
                    .forEach(log -> System.out.println("  log: " + log.msg));
        }
    }

    private static CharSequence row(ViewGroup marquee, int child) {
        return ((TextView) marquee.getChildAt(child)).getText();
    }

    private void print(String step) {
        StringBuilder screen = new StringBuilder("== " + step + "\n");
        screen.append("  [").append(activity.getSupportActionBar().getTitle()).append("]");
        if (refreshItem().isVisible()) {
            screen.append(" (refresh spinning)");
        }
        screen.append("\n  Stop: \"").append(text(R.id.stopId)).append("\"  ");
        for (int id : new int[] {R.id.showStop, R.id.clear, R.id.showLines}) {
            screen.append(" [").append(text(id)).append("]");
        }
        screen.append('\n');
        if (activity.findViewById(R.id.update_time_info).getVisibility() == View.VISIBLE) {
            screen.append("  ").append(text(R.id.update_time_info)).append('\n');
        }
        ViewGroup marquee = (ViewGroup) activity.findViewById(R.id.marquee);
        if (marquee.getVisibility() == View.VISIBLE) {
            screen.append("  ").append(text(R.id.title)).append('\n');
            // Marquee adds each row as line, minutes, destination.
            for (int i = 1; i + 2 < marquee.getChildCount(); i += 3) {
                screen.append(String.format("    %-5s %-28s %s%n", row(marquee, i), row(marquee, i + 2), row(marquee, i + 1)));
            }
        }
        ListView lines = (ListView) activity.findViewById(R.id.stopInfo);
        if (lines.getVisibility() == View.VISIBLE) {
            screen.append("  Lines:\n");
            for (int i = 0; i < lines.getAdapter().getCount(); i++) {
                screen.append("    ").append(lines.getAdapter().getItem(i)).append('\n');
            }
        }
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            // The message is read by reflection from the shadow's private text field.
            String toast = ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text");
            screen.append("  Toast: ").append(toast).append('\n');
        }
        System.out.print(screen);
    }
}
