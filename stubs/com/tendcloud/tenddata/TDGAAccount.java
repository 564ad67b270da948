/**
 * Stand-in for TalkingData's game account (TDGAAccount), which no registry serves. It sends
 * nothing; it records the account it is given in TalkingDataGA.EVENTS so tests can read it.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {

    public enum AccountType {
        ANONYMOUS
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.EVENTS.add("account," + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.EVENTS.add("accountType," + accountId + "," + type);
    }
}
