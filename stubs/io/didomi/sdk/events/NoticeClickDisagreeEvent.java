// Stand-in for Didomi's consent SDK (io.didomi.sdk), which this machine lacks: one of its events.
package io.didomi.sdk.events;

public class NoticeClickDisagreeEvent {
}
