package com.nornetec.data.net.api.responses;

/**
 * Activation result: the same access_token, open session (null when there is none) and profile
 * as a login.
 */
public class ActivateResponse extends LoginResponse {

}
