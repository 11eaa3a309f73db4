/*
 * Holds one address string per service from the "serverlinks" object of the host-links reply; a
 * field stays null when the reply omits its key.
 */
package mego.auth;

public class Serverlinks {
    public String unified;
    public String mego_coin;
    public  String mego_pro;
    public  String mego_publish;
    public  String mego_shop;
    public  String mego_user;
    public  String mego_rewards_inapp;
    public  String mego_push;
    public  String mego_chat;
    public  String mego_engage;
    public  String mego_base;
    public  String mego_event;
    public  String mego_helper;
    public  String mego_rewards_cross;

}
