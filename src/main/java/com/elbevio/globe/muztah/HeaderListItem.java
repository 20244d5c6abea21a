/*
 * A list row showing a header string. getView inflates header_view on first use and stores a
 * ViewHolder in the view's tag, so a recycled view is refilled without another findViewById.
 * getViewType returns whatever type the constructor received.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.globetel.yo.R;

import org.holoeverywhere.LayoutInflater;

public class HeaderListItem implements ListItem {

	private int viewType;
	private String headerString;

	public HeaderListItem(int viewType, String headerString) {
		this.viewType = viewType;
		this.headerString = headerString;
	}

	@Override
	public int getViewType() {
		return viewType;
	}

	private class ViewHolder {
		public TextView header;

		public ViewHolder(View v) {
			header = (TextView) v.findViewById(R.id.header_view);
		}
	}

	@Override
	public View getView(Context context, View convertView) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.header_view);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled view must come from this class, since its tag is cast to this ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.header.setText(headerString);
		return convertView;
	}

}
