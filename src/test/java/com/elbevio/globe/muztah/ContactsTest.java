/*
 * Checks the Contacts tab list, its search box, the contact view's number list, and the call and
 * message popups of the contact view. Contacts are added through ContactsProvider before the
 * screens open, and each test signs in first. contactsList opens the main screen on the Contacts
 * tab. assertRow builds a fresh row for a position and checks its name, section header and Yo
 * banner. In these tests the 0817 numbers get the Yo banner or icon and the 0917 numbers do not.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.globetel.yo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.stubs.contacts.ContactsProvider;

public class ContactsTest extends AppTestCase {

	@Test
	public void contactsTabListsContactsWithYoBannerAndOpensOne() throws Exception {
		signIn("638171234567", "alice");
		ContactsProvider.addContact(app.getContentResolver(), "Alice", "08171234567");
		ContactsProvider.addContact(app.getContentResolver(), "Bob", "09171234567");
		ListView list = contactsList();
		// Both contacts have numbers, so both are listed, in name order.
		assertEquals(2, list.getAdapter().getCount());
		// The first row of each new initial shows that letter as its header.
		assertRow(list, 0, "Alice", "A", View.VISIBLE);
		assertRow(list, 1, "Bob", "B", View.GONE);
		// Clicking position 1 opens the contact view for Bob, passing his display name.
		list.performItemClick(null, 1, 0);
		Intent next = nextStarted();
		assertEquals(ContactViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Bob", next.getStringExtra("displayName"));
	}

	@Test
	public void headerOnlyOnNewInitialNumberlessHiddenAndSearchByPrefix() {
		signIn("638171234567", "alice");
		ContactsProvider.addContact(app.getContentResolver(), "Bert", "09181234567");
		ContactsProvider.addContact(app.getContentResolver(), "Bob", "09171234567");
		// Carl has no number, so only three of the four contacts added are listed.
		ContactsProvider.addContact(app.getContentResolver(), "Carl");
		ContactsProvider.addContact(app.getContentResolver(), "bill", "09191234567");
		ListView list = contactsList();
		assertEquals(3, list.getAdapter().getCount());
		// The sort ignores case, so bill falls between Bert and Bob. Only Bert, the first row with
		// initial B, gets a header; bill's lower-case b counts as the same initial.
		assertRow(list, 0, "Bert", "B", View.GONE);
		assertRow(list, 1, "bill", null, View.GONE);
		assertRow(list, 2, "Bob", null, View.GONE);
		((EditText) list.getRootView().findViewById(R.id.contacts_list_fragment_search)).setText("Bo");
		// The filter takes effect without idling and keeps only names that start with Bo, so Bert
		// and bill are dropped.
		assertEquals(1, list.getAdapter().getCount());
		assertRow(list, 0, "Bob", null, View.GONE);
	}

	@Test
	public void contactViewListsNumbersAndCallsOne() throws Exception {
		signIn("638171234567", "alice");
		// One contact with two numbers.
		ContactsProvider.addContact(app.getContentResolver(), "Alice", "08171234567", "09171234567");
		ContactViewActivity screen = open(new Intent(app, ContactViewActivity.class).putExtra("displayName", "Alice"));
		assertEquals("Alice", ((TextView) screen.findViewById(R.id.contact_view_contact_name)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.contact_view_list_view);
		// Three rows: one header row and then one row per number.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Contact Numbers", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.header_view)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		TextView yo = (TextView) row.findViewById(R.id.contact_view_fragment_contact_number_list_item_number);
		assertEquals("08171234567", yo.getText().toString());
		// Index 0 is the left compound drawable, set for the 0817 number.
		assertNotNull(yo.getCompoundDrawables()[0]);
		// The row recycled for the other number calls that number.
		row = list.getAdapter().getView(2, row, list);
		assertNull(yo.getCompoundDrawables()[0]);
		// The call button calls the number bound when the row was reused, not the first number.
		row.findViewById(R.id.contact_view_fragment_contact_number_list_item_call_button).performClick();
		Intent next = nextStarted();
		assertEquals(CallerScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("09171234567", next.getStringExtra("number"));
	}

	@Test
	public void contactViewPopupsOfferGsmAndVoip() throws Exception {
		signIn("638171234567", "alice");
		ContactsProvider.addContact(app.getContentResolver(), "Alice", "09171234567");
		ContactViewActivity screen = open(new Intent(app, ContactViewActivity.class).putExtra("displayName", "Alice"));
		// The popups are opened by calling the fragment's handlers directly, with the name view as
		// the anchor.
		ContactViewFragment view = (ContactViewFragment) screen.getSupportFragmentManager().findFragmentByTag("contactView");
		View anchor = screen.findViewById(R.id.contact_view_contact_name);
		view.onClickCallButton(anchor, "09171234567", "Alice");
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("Call via GSM", popup.getMenu().getItem(0).getTitle().toString());
		assertEquals("Call via VoIP", popup.getMenu().getItem(1).getTitle().toString());
		// Choosing GSM hands the number to the system as an ACTION_CALL tel: intent.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		Intent next = nextStarted();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:09171234567", next.getDataString());
		view.onClickMessageButton(anchor, "09171234567", "Alice");
		popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("Message via VoIP", popup.getMenu().getItem(1).getTitle().toString());
		// Choosing VoIP for a message opens the app's own compose screen with the number.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
		next = nextStarted();
		assertEquals(MessageComposeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("09171234567", next.getStringExtra("number"));
		// Without a display name the contact view closes.
		assertTrue(open(ContactViewActivity.class).isFinishing());
	}

	private ListView contactsList() {
		MainNavigationActivityNew main = open(MainNavigationActivityNew.class);
		// Selecting the tab and then idling lets its fragment create the list before the lookup.
		main.mTabHost.setCurrentTabByTag("Contacts");
		idle();
		return (ListView) main.findViewById(R.id.contacts_list_fragment_list);
	}

	/** Row position shows name, the section header (null: none) and the Yo banner's visibility. */
	private static void assertRow(ListView list, int position, String name, String header, int banner) {
		// With a null convertView, each check builds a new row, so earlier checks cannot affect
		// it.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.contacts_list_list_item_name)).getText().toString());
		assertEquals(header == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.section).getVisibility());
		if (header != null) assertEquals(header, ((TextView) row.findViewById(R.id.text_header)).getText().toString());
		assertEquals(banner, row.findViewById(R.id.image_yo_banner).getVisibility());
	}
}
