/*
 * A payment's answer; it shares the Bundle of the Response it wraps.
 */
package com.mibelor.lysdk.client;

public class PayResp extends Response {

    public PayResp(Response response) {
        super(response);
    }
}
