/*
 * Bridge to the served support library r7, whose FragmentManager lacks the getFragments() of later
 * support libraries: it hands back the manager's live list of active fragments, as getFragments() did.
 */
package android.support.v4.app;

import java.util.List;

public final class SupportFragments {
	private SupportFragments() {
	}

	public static List<Fragment> getFragments(FragmentManager manager) {
		return ((FragmentManagerImpl) manager).mActive;
	}
}
