/*
 * Binds an array of Result measurements to list rows showing title, date, ping, download, upload
 * and technology. Rows are recycled through the ResultHolder kept in each view's tag, so the six
 * TextView lookups happen only when a row is first inflated.
 */
package com.priralia.kyago;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priralia.speedtest.Result;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultAdapter  extends ArrayAdapter<Result> {
    final Context context;
    Result data[] = null;
    final int layoutResourceId;
    final int layoutResourceIdEven;
    final DecimalFormat dfTab = new DecimalFormat("0.0"); 

    public ResultAdapter(Context context, int layoutResourceId, int layoutResourceIdEven,
    		Result[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.layoutResourceIdEven = layoutResourceIdEven;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ResultHolder holder = null;

		// Only layoutResourceId is inflated; a recycled row arrives with its holder already in its
		// tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate( layoutResourceId, parent, false);
			holder = new ResultHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
			holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
			holder.txtPing = (TextView) row.findViewById(R.id.txtPing);
			holder.txtDownload = (TextView) row.findViewById(R.id.txtDownload);
			holder.txtUpload = (TextView) row.findViewById(R.id.txtUpload);
			holder.txtTechnology = (TextView) row.findViewById(R.id.txtTechnology);
			row.setTag(holder);
		} else {
			holder = (ResultHolder) row.getTag();
		}

		// Values are converted as in the map info window: the timestamp in seconds times 1000L,
		// and rates divided by 1E06, so 12,345,678 shows as 12.3 Mbit/s.
		final Result result = data[position];
		Date time = new Date(result.timestamp * 1000L);
        SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.y H:mm");
		holder.txtTitle.setText(String.valueOf(result.app_meas_name));
		holder.txtDate.setText(dateformat.format(time));
		holder.txtPing.setText(dfTab.format((result.ping_avg))  + " ms");
		holder.txtDownload.setText(dfTab.format((result.downloadrate_avg / 1E06)) + " Mbit/s");
		holder.txtUpload.setText(dfTab.format((result.uploadrate_avg / 1E06)) + " Mbit/s");
		holder.txtTechnology.setText(String
				.valueOf((result.app_mode.contentEquals("WIFI") ? "WIFI" : result.app_access)));
		
		// Even positions (0, 2, 4) get the odd selector and odd positions get the even selector.
		// The background is set on every call because a recycled row may carry the other one.
		if(position % 2 == 0){
			row.setBackgroundResource(R.drawable.result_selector_odd);
		}else{
			row.setBackgroundResource(R.drawable.result_selector_even);
		}

		return row;
	}

	/**
	 * Caches a row's TextViews so recycled rows skip findViewById.
	 */
	static class ResultHolder {
		TextView txtTitle;
		TextView txtDate;
		TextView txtDownload;
		TextView txtUpload;
		TextView txtTechnology;
		TextView txtPing;
	}
}
