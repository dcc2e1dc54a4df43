/*
 * Draws the arrivals for one bus stop as rows of views inside a given RelativeLayout. The
 * constructor does all the work: it clears every child except the stop title, then shows a loading
 * or no-information message or builds the rows. Each row is a line-code box on the left, a minutes
 * label aligned right and the destination stretched between them, placed below the previous row.
 * Views are positioned by relative rules on ids taken from a static counter that every instance
 * shares.
 */
package com.seldabex.madridenbus.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldabex.madridenbus.R;
import com.seldabex.madridenbus.model.Arrival;

import java.util.List;

public class Marquee {
    /**
     * Next id to give a created view; it only grows and is shared by all Marquee instances, so ids
     * keep counting across redraws.
     */
    private static int lastId = 1;
    private List<Arrival> arrivals;
    private RelativeLayout layout;
    private String stopId;
    private TextView stopTitle;
    private Activity activity;

    public Marquee(
            List<Arrival> arrivals,
            RelativeLayout layout,
            String stopId,
            TextView stopTitle,
            Activity activity) {

        this.arrivals = arrivals;
        this.layout = layout;
        this.stopId = stopId;
        this.stopTitle = stopTitle;
        this.activity = activity;
        // Any view other than the title is removed; i is stepped back because removal shifts later
        // children down, e.g. with [title, a, b], removing a at index 1 moves b to index 1, which
        // must be checked next.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if(layout.getChildAt(i).getId() != stopTitle.getId()) {
                layout.removeViewAt(i);
                i--;
            }
        }
        // A null list stands for a request still in progress, an empty list for a finished load
        // with nothing to show; only a non-empty list gets rows.
        if (arrivals == null) {
            stopTitle.setText(activity.getString(R.string.loading));
        } else if (arrivals.size() == 0) {
            stopTitle.setText(activity.getString(R.string.no_information));
        } else {
            createLayout();
        }
    }

    private void createLayout() {
        addTitle();
        addRows();
        // The layout may have been hidden after a load error, so it is made visible again here.
        layout.setVisibility(View.VISIBLE);
    }

    private void addTitle() {
        stopTitle.setText(activity.getString(R.string.stop) + " " + stopId);
    }

    private void addRows() {
        if (arrivals.size() == 0) {
            showNoArrivalsMessage();
        } else {
            // The first row is placed below the title; each later row below the line-code view of
            // the row before it.
            int lastDiv = stopTitle.getId();
            for (Arrival arrival : arrivals) {
                lastDiv = createRow(lastDiv, arrival);
            }
        }
    }

    private void showNoArrivalsMessage() {
        TextView textView = new TextView(activity);
        textView.setText(activity.getString(R.string.no_arrivals));
        addTextElement(textView, stopTitle.getId(), RelativeLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
    }

    /**
     * Line code and minutes come first because the destination needs both of their ids for its
     * left and right rules; the line-code id is returned so the next row can stack beneath it.
     */
    private int createRow(int beneathElementId, Arrival arrival) {
        TextView line = addLineCode(beneathElementId, arrival);
        TextView minutes = addMinutes(beneathElementId, arrival);
        addLineDestination(beneathElementId, arrival, line.getId(), minutes.getId());
        return line.getId();
    }

    private TextView addLineCode(int beneathElementId, Arrival arrival) {
        TextView line = new TextView(activity);
        // Concatenating with an empty string turns the line id into text whatever its type.
        line.setText(arrival.getLineId() + "");
        addTextElement(line, beneathElementId, RelativeLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        // Overrides the left gravity set in addTextElement so the code is centred in its box,
        // which setMinEms keeps at least three ems wide.
        line.setGravity(Gravity.CENTER);
        line.setBackgroundColor(activity.getResources().getColor(R.color.button_normal));
        line.setTextColor(Color.WHITE);
        line.setMinEms(3);
        // These are the params made in addTextElement; the 2-pixel bottom margin separates the
        // coloured boxes of stacked rows.
        RelativeLayout.LayoutParams lineLayout = (RelativeLayout.LayoutParams) line.getLayoutParams();
        lineLayout.setMargins(0, 0, 0, 2);
        line.setLayoutParams(lineLayout);
        return line;
    }

    private void addLineDestination(int beneathElementId, Arrival arrival, int leftElementId, int rightElementId) {
        TextView lineDest = new TextView(activity);
        lineDest.setText(arrival.getDestination());
        // MATCH_PARENT width is narrowed by the RIGHT_OF and LEFT_OF rules below to the space
        // between the line code and the minutes.
        addTextElement(lineDest, beneathElementId, RelativeLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        RelativeLayout.LayoutParams lineDestLayout =
                (RelativeLayout.LayoutParams) lineDest.getLayoutParams();
        lineDestLayout.addRule(RelativeLayout.RIGHT_OF, leftElementId);
        lineDestLayout.addRule(RelativeLayout.LEFT_OF, rightElementId);
        lineDest.setMaxLines(1);
        // Long destinations stay on one line and are cut with an ellipsis so every row keeps the
        // same height.
        lineDest.setEllipsize(TextUtils.TruncateAt.END);
        lineDest.setPadding(8, 0, 8, 0);
    }

    private TextView addMinutes(int beneathElementId, Arrival arrival) {
        TextView minText = new TextView(activity);
        int seconds = arrival.getBusTimeLeft();
        // Integer division truncates, e.g. 125 seconds gives 2 and shows "2 min", while 59 seconds
        // gives 0 and shows "<1 min".
        int minutes = seconds / 60;
        String parsed = minutes + " min";
        // A time of exactly 999999 seconds is shown as ">20 min" instead of a minute count.
        minText.setText(seconds == 999999 ? ">20 min" : (minutes == 0 ? "<1 min" : parsed));
        addTextElement(minText, beneathElementId, RelativeLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        RelativeLayout.LayoutParams minParams =
                (RelativeLayout.LayoutParams) minText.getLayoutParams();
        minParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return minText;
    }

    private void addTextElement(TextView textView, int beneathElementId, int width, int allowedDirections) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        width,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Every element is placed below the given id; only the width and gravity vary between
        // callers.
        params.addRule(RelativeLayout.BELOW, beneathElementId);
        textView.setLayoutParams(params);
        // The id must be set before a later element can refer to this view in its RIGHT_OF,
        // LEFT_OF or BELOW rules.
        textView.setId(lastId++);
        textView.setGravity(allowedDirections);
        layout.addView(textView);
    }
}
