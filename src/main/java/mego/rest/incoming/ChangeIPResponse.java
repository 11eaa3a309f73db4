/*
 * Plain holder for a single IP address string.
 */
package mego.rest.incoming;

public class ChangeIPResponse {
    public String ip;
}
