/*
 * Callback reporting an authorization result: success carries the id and token, failure only a
 * message.
 */
package mego.auth;

public interface IAuthorized {

	public void onSucessAuthorization(String mewardId, String tokenKey, String message);
	public void onFailureAuthorization(String message);
	
}
