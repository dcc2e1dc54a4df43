/*
 * Lets the user type a stop id and shows its upcoming arrivals, and also starts requests for stops
 * and lines. Showing a stop resets the state, draws a loading Marquee and posts a
 * GetArrivesAtStopEvent on the Otto bus. The outcome comes back through the two @Subscribe
 * handlers, which redraw the Marquee or hide it. The fragment only hears bus events between
 * onResume and onPause. Because the instance is retained, the arrivals, stop id and update text
 * survive a configuration change, and onActivityCreated redraws them into the new views.
 */
package com.seldabex.madridenbus.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldabex.madridenbus.R;
import com.seldabex.madridenbus.api.EmtApiClient;
import com.seldabex.madridenbus.api.EmtApiCredentials;
import com.seldabex.madridenbus.api.ListLinesResponseCallback;
import com.seldabex.madridenbus.events.ArrivesAtStopLoadedEvent;
import com.seldabex.madridenbus.events.ErrorLoadingArrivesAtStopEvent;
import com.seldabex.madridenbus.events.GetArrivesAtStopEvent;
import com.seldabex.madridenbus.events.OttoBusProvider;
import com.seldabex.madridenbus.model.Arrival;
import com.seldabex.madridenbus.model.GetStopsFromStopResponse;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StopListFragment extends Fragment implements View.OnClickListener {
    /**
     * Null while a request is pending or before any load; an empty list means a finished load with
     * nothing to show.
     */
    private List<Arrival> mArrivals;
    private RelativeLayout mMarqueeLayout;
    private TextView mStopTitle;
    private String mStopId;
    /**
     * Formatted "updated at" text, kept so it can be shown again after the views are recreated.
     */
    private String mUpdateTime;
    private TextView mUpdateTimeInfo;
    /**
     * Filled lazily by getBus unless setBus injected a bus first.
     */
    private Bus mBus;

    public StopListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment framework attaches the view itself, so it is not attached to the container
        // here.
        View view = inflater.inflate(R.layout.fragment_stops, container, false);

        view.findViewById(R.id.showStop).setOnClickListener(this);
        view.findViewById(R.id.clear).setOnClickListener(this);
        view.findViewById(R.id.showLines).setOnClickListener(this);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        mUpdateTimeInfo = (TextView) view.findViewById(R.id.update_time_info);
        mMarqueeLayout = (RelativeLayout) view.findViewById(R.id.marquee);
        mStopTitle = (TextView) view.findViewById(R.id.title);

        EditText stopIdEditText = (EditText) view.findViewById(R.id.stopId);
        // The keyboard's search action does the same as the show-stop button; returning true marks
        // that action as handled, and any other action is passed on.
        stopIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onShowStop();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained fields outlive the views, so a finished load is redrawn into the new
        // layout; while a request is still pending mArrivals is null and nothing is redrawn.
        if(mArrivals != null) {
            showArrivals(mStopId);
            showUpdateTime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events posted while paused are not
        // received by this fragment.
        getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.showStop:
                onShowStop();
                break;
            case R.id.clear:
                ((TextView)getView().findViewById(R.id.stopId)).setText("");
                break;
            case R.id.showLines:
                // Both requests run asynchronously and do not touch the marquee.
                listStops();
                listLines();
                break;
        }
    }

    private void onShowStop() {
        // Cleared first so old arrivals are not redrawn for the new stop if the fragment is
        // recreated before the result arrives.
        mArrivals = null;
        mStopId = ((TextView) getView().findViewById(R.id.stopId)).getText().toString();
        // A Marquee built with null arrivals removes the previous rows and shows the loading text
        // in the title.
        new Marquee(null, mMarqueeLayout, mStopId, mStopTitle, getActivity());
        mMarqueeLayout.setVisibility(View.VISIBLE);
        // The result is handled by onArrivesAtStopLoaded or onErrorLoadingArrivesAtStop when the
        // matching event arrives on the bus.
        getArrivals(mStopId);
    }

    private void listStops() {
        EmtApiClient
                .getClient(this.getActivity().getApplicationContext())
                .getStopsFromStop(EmtApiCredentials.ID_CLIENT,
                                  EmtApiCredentials.PASS_KEY,
                                  1,
                                  100000,
                                  new Callback<GetStopsFromStopResponse>() {
                                      @Override
                                      public void success(GetStopsFromStopResponse getStopsFromStopResponse, Response response) {
                                          // The downloaded stops are only counted in the log, not
                                          // kept.
                                          Log.d("test", "success, Number of stops: " + getStopsFromStopResponse.getStops().size());
                                      }

                                      @Override
                                      public void failure(RetrofitError error) {
                                          Log.d("test", "Error: " + error + "\n" +
                                                        " url: " + error.getUrl()+ "\n" +
                                                        " body: " + EmtApiClient.bodyOf(error));
                                          // Once the user has left the screen there is no activity to toast in.
                                          if (getActivity() != null) {
                                              Toast.makeText(getActivity(), "Error al descargar paradas", Toast.LENGTH_LONG).show();
                                          }
                                      }
                                  });
    }

    private void listLines() {
        Date currentDate = new Date();
        // The date is formatted as two-digit day, two-digit month and four-digit year separated by
        // slashes, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = sdf.format(currentDate);

        EmtApiClient
                .getClient(this.getActivity().getApplicationContext())
                .getListLines(EmtApiCredentials.ID_CLIENT,
                              EmtApiCredentials.PASS_KEY,
                              strDate,
                              new ListLinesResponseCallback(this));
    }

    private void getArrivals(String stopId) {
        // The application context is passed so the event does not hold on to the activity.
        getBus().post(new GetArrivesAtStopEvent(getActivity().getApplicationContext(), stopId));
    }

    public String getStopId() {
        return mStopId;
    }

    @Subscribe
    public void onArrivesAtStopLoaded(ArrivesAtStopLoadedEvent event) {
        // Starts from an empty list so a missing payload shows "no information"; if the payload's
        // list is null, mArrivals ends up null and the loading text is shown instead.
        mArrivals = new ArrayList<>();
        if (event.getArrivals() != null) {
            mArrivals = event.getArrivals().getArrives();
        }
        Date date = new Date();
        DateFormat.getLongDateFormat(getActivity());
        // The timestamp shows the date, time and abbreviated weekday.
        int dateTimeFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        mUpdateTime = getString(R.string.updated_at) + " " + DateUtils.formatDateTime(getActivity(), date.getTime(), dateTimeFlags);
        showUpdateTime();
        // The stop id carried by the event is used for the title, not the id typed in the field.
        showArrivals(event.getStopId());
    }

    private void showUpdateTime() {
        mUpdateTimeInfo.setText(mUpdateTime);
        mUpdateTimeInfo.setVisibility(View.VISIBLE);
    }

    private void showArrivals(String stopId) {
        new Marquee(mArrivals, mMarqueeLayout, stopId, mStopTitle, getActivity());
    }

    @Subscribe
    public void onErrorLoadingArrivesAtStop(ErrorLoadingArrivesAtStopEvent event) {
        // The stop id is appended straight after the error text, and the marquee is hidden until
        // the next request shows it again.
        Toast.makeText(getActivity(), getString(R.string.error_loading_arrivals) + event.getStopId(), Toast.LENGTH_LONG).show();
        mMarqueeLayout.setVisibility(View.INVISIBLE);
    }

    private Bus getBus() {
        if(mBus == null) {
            mBus = OttoBusProvider.getInstance();
        }
        return mBus;
    }

    /**
     * Call before onResume so that register and unregister run on the same bus.
     */
    public void setBus(Bus bus) {
        mBus = bus;
    }
}
