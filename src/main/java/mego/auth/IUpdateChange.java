/*
 * Listener that AuthMewardUpdater calls with the stored id and token after each token update.
 */
package mego.auth;

public interface IUpdateChange {
	public void onUserChange(String mewardId, String tokenKey);

}
