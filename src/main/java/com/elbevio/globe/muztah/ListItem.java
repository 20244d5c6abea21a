/*
 * Row contract: an item gives its view type and fills a possibly recycled view.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.view.View;

public interface ListItem {
	public int getViewType();
	public View getView(Context context, View convertView);
}
