/*
 * Flat reply model with only a status flag and a message; status is false unless a value is put
 * in.
 */
package com.symedor.vpnconnector.datalayers.model;

public class ConsentResponse {
    private boolean status;
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
