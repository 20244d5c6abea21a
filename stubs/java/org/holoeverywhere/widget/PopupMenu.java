// Stand-in for the holo widget library's PopupMenu: a framework popup menu whose menu, inflater
// and clicked items are the action bar library's types.
package org.holoeverywhere.widget;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Popup menu anchored to a view.
 */
public class PopupMenu {

	/**
	 * Told which item was chosen; returns whether the click was handled.
	 */
	public interface OnMenuItemClickListener {

		boolean onMenuItemClick(MenuItem item);
	}

	private final Context context;
	private final android.widget.PopupMenu popup;
	private final MenuWrapper menu;

	public PopupMenu(Context context, View anchor) {
		this.context = context;
		popup = new android.widget.PopupMenu(context, anchor);
		menu = new MenuWrapper(popup.getMenu());
	}

	/**
	 * The popup's items; inflating into it adds them to the framework popup.
	 */
	public Menu getMenu() {
		return menu;
	}

	public MenuInflater getMenuInflater() {
		return new MenuInflater(context);
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				return listener.onMenuItemClick(menu.findItem(item));
			}
		});
	}

	public void show() {
		popup.show();
	}
}
