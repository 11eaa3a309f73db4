/*
 * Callback pair: raw result or error message, each tagged with the request type.
 */
package mego.rest;

public interface AuthResponse {
    void onResponseObtained(Object response, int responseType, boolean isCachedData);
    void onErrorObtained(String errormsg,  int responseType);
}
