/*
 * Fills the stopInfo ListView of a StopListFragment with one text row per bus line when the
 * line-list request succeeds, and shows an error toast when it fails. Both paths first check that
 * the fragment is still attached, since the response can arrive after the user has left the
 * screen.
 */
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

public class ListLinesResponseCallback implements Callback<ListLinesResponse> {

	/**
	 * Held for its activity, used as context, and its view, which holds the list.
	 */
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
		// The fragment has no view once the user has left the screen; the list is then dropped.
		if (mStopListFragment.getView() == null) {
			return;
		}
		ArrayList<String> lines = new ArrayList<String>();
		// A response without result values produces an empty, still visible list instead of a
		// crash.
		if (listLinesResponse.getResultValues() != null) {
			for (LineInfo lineInfo : listLinesResponse.getResultValues()) {
				lines.add(lineInfo.getLine() + " " + lineInfo.getNameA() + " - " + lineInfo.getNameB());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mStopListFragment.getActivity(), android.R.layout.simple_list_item_1, lines);
		ListView stopInfoListView = (ListView) mStopListFragment.getView().findViewById(R.id.stopInfo);
		stopInfoListView.setVisibility(View.VISIBLE);
		stopInfoListView.setAdapter(adapter);		
	}

	@Override
	public void failure(RetrofitError error) {
		Log.d("test", "Error: " + error + "\n url: " + error.getUrl());
		// A detached fragment has no activity to show the toast in, so the error is only logged.
		if (mStopListFragment.getActivity() != null) {
			Toast.makeText(mStopListFragment.getActivity(), "Error al descargar la lista de paradas", Toast.LENGTH_LONG).show();
		}
	}

}
