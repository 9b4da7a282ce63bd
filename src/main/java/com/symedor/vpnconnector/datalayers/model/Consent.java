/*
 * Nested reply model with status and message at the top and the policy link two levels down in
 * data.account.urlPp; nothing here sets the fields, so getData() and getAccount() can be null
 * before getUrlPp() is reached.
 */
package com.symedor.vpnconnector.datalayers.model;

/**
 * App data from the consent server (privacy policy URL and the like).
 */
public class Consent {
    private boolean status;
    private String message;
    private Data data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Account account;

        public Account getAccount() {
            return account;
        }
    }

    public static class Account {
        private String urlPp;

        public String getUrlPp() {
            return urlPp;
        }
    }
}
