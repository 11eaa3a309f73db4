/*
 * Plain holder for a status flag and a coin count kept as text.
 */
package mego.rest.incoming;

public class GetCoinsResponse {
    public boolean status;
    public String coins;
}
