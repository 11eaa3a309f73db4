/*
 * Marker type that lets AppAdaptor hold earned and redeem entries in one list.
 */
package mego.auth.history;

public interface AppListData {

}
