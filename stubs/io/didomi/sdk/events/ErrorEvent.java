// Stand-in for Didomi's consent SDK (io.didomi.sdk), which this machine lacks: the event of a failed initialization.
package io.didomi.sdk.events;

public class ErrorEvent {
    private final String errorMessage;

    public ErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
