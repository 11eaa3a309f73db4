/*
 * Keeps one shared list of IUpdateChange listeners behind a lazily created singleton. register
 * adds each non-null listener only once, and userChanged calls every registered listener, in the
 * order they were added, with the new id and token.
 */
package mego.auth;

import java.util.ArrayList;

public class AuthMewardUpdater {
	private static ArrayList<IUpdateChange> clientslist = new ArrayList<IUpdateChange>();
	private static AuthMewardUpdater authMewardUpdater;

	private AuthMewardUpdater() {
	}

	public static AuthMewardUpdater getInstance() {

		if (authMewardUpdater == null) {
			synchronized (AuthMewardUpdater.class) {
				if (authMewardUpdater == null) {
					authMewardUpdater = new AuthMewardUpdater();
				}
			}
		}
		return authMewardUpdater;
	}

	public void register(IUpdateChange iUpdateChange) {
		System.out
				.println("<<<checking AuthMewardUpdater.register() "
						+ iUpdateChange);
		if (iUpdateChange != null) {
			if (!clientslist.contains(iUpdateChange)) {
				clientslist.add(iUpdateChange);
				
				System.out
				.println("<<<checking AuthMewardUpdater.register() new client ");
			}
		}
	}

	/**
	 * AuthorisedPreference.setTokenKey calls this after the token is committed. Listeners run on
	 * the caller's thread, and an exception thrown by one listener skips the listeners after it.
	 */
	protected void userChanged(String id,String token) {

		System.out.println("<<<checking AuthMewardUpdater.userChanged() ");
		for (int i = 0; i < clientslist.size(); i++) {
			clientslist.get(i).onUserChange(id,token);
			
			System.out
			.println("<<<checking AuthMewardUpdater.userChanged() client updated= "+clientslist.get(i));
		}

	}
}
