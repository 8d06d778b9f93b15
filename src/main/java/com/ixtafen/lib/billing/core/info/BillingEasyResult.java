package com.ixtafen.lib.billing.core.info;

import androidx.annotation.NonNull;

/**
 * The outcome of a billing call, as the store answered it.
 */
public class BillingEasyResult {
    public enum State {
        SUCCESS, CANCEL, ERROR_OWNED, ERROR_NOT_OWNED, ERROR
    }

    public boolean isSuccess;
    /** The product is already owned: its purchase still waits to be consumed or acknowledged. */
    public boolean isErrorOwned;
    public State state;
    public String msg;

    public BillingEasyResult(@NonNull State state, String msg) {
        this.state = state;
        this.msg = msg;
        this.isSuccess = state == State.SUCCESS;
        this.isErrorOwned = state == State.ERROR_OWNED;
    }

    @NonNull
    @Override
    public String toString() {
        return state + " " + msg;
    }
}
