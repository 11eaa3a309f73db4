/*
 * Plain holder for an id, a token key and an install date string.
 */
package mego.rest.incoming;

public class AuthorizationResponse {
    public String Meward_Id;
    public String tokenkey;
    public String app_installed_date;
}
