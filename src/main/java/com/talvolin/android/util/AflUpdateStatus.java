package com.talvolin.android.util;

/**
 * Answer of the update service: the state of the installed version, a message for the user and
 * an action (usually a link to the new version).
 */
public class AflUpdateStatus {

    public enum State {
        uptodate, optional, required, error
    }

    private State state;
    private String message;
    private String action;

    public AflUpdateStatus() {
    }

    public AflUpdateStatus(State state, String message, String action) {
        this.state = state;
        this.message = message;
        this.action = action;
    }

    /**
     * True when no update has to be offered: the version is current, or the check could not be
     * made (error), which must not hold up the app.
     */
    public boolean isUptodate() {
        return state == State.uptodate || state == State.error;
    }

    public boolean isUpdateRequired() {
        return state == State.required;
    }

    public boolean isUpdateOptional() {
        return state == State.optional;
    }

    public State getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }
}
