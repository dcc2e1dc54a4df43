package com.seldabex.madridenbus.api;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.seldabex.madridenbus.R;
import com.seldabex.madridenbus.model.LineInfo;
import com.seldabex.madridenbus.model.ListLinesResponse;
import com.seldabex.madridenbus.ui.StopListFragment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills the stopInfo ListView of the given fragment with one row per line from the response.
 */
public class ListLinesResponseCallback implements Callback<ListLinesResponse> {

	private StopListFragment mStopListFragment;

	/**
	 * Constructor of the callback, gets the StopListFragment to use its context
	 * @param stopListFragment
	 */
	public ListLinesResponseCallback(StopListFragment stopListFragment) {
		mStopListFragment = stopListFragment;
	}

	@Override
	public void success(ListLinesResponse listLinesResponse, Response response) {
		Log.d("test", "success in getListLines");
		ArrayList<String> lines = new ArrayList<String>();
		for (LineInfo lineInfo : listLinesResponse.getResultValues()) {
			// Row format is line, name A, then name B. For example, "27", "Plaza" and "Sol" give
			// "27 Plaza - Sol".
			lines.add(lineInfo.getLine() + " " + lineInfo.getNameA() + " - " + lineInfo.getNameB());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mStopListFragment.getActivity(), android.R.layout.simple_list_item_1, lines);
		// Needs the fragment to still have its view when the response arrives, because getView
		// returns null once the view is destroyed.
		ListView stopInfoListView = (ListView) mStopListFragment.getView().findViewById(R.id.stopInfo);
		// The list is made visible only after data has arrived.
		stopInfoListView.setVisibility(View.VISIBLE);
		stopInfoListView.setAdapter(adapter);		
	}

	@Override
	public void failure(RetrofitError error) {
		Log.d("test", "Error: " + error + "\n url: " + error.getUrl());
		Toast.makeText(mStopListFragment.getActivity(), "Error al descargar la lista de paradas", Toast.LENGTH_LONG).show();		
	}

}
