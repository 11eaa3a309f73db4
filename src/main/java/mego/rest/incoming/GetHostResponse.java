/*
 * Groups a Serverlinks object and a Versions object in one response holder.
 */
package mego.rest.incoming;

import mego.auth.Serverlinks;
import mego.auth.Versions;

public class GetHostResponse {
    public Serverlinks serverlinks;
    public Versions versions;
}
