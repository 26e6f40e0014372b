// Stand-in for Didomi's consent SDK (io.didomi.sdk), which this machine lacks: thrown by calls made before it is ready.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi SDK is not ready");
    }
}
