package cm.pass.sdk.model;

import java.io.Serializable;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): an account signed in on
 * this device. Type 1 is the number of this phone's SIM, type 2 any other number.
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String accountName;
    private final int type;

    public Account(String accountName, int type) {
        this.accountName = accountName;
        this.type = type;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getType() {
        return type;
    }
}
