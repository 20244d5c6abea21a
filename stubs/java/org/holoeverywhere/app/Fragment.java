// Stand-in for the holo widget library's Fragment: the action bar library's support fragment.
package org.holoeverywhere.app;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Support fragment with the action bar library's activity access.
 */
public class Fragment extends SherlockFragment {
}
