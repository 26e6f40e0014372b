// Stand-in for Didomi's consent SDK (io.didomi.sdk), which this machine lacks: the listener of its events; each one
// does nothing unless overridden.
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void error(ErrorEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void noticeClickAgree(NoticeClickAgreeEvent event) {
    }

    public void noticeClickDisagree(NoticeClickDisagreeEvent event) {
    }

    /**
     * Didomi's preferences screen fires these; this stub never does.
     */
    public void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent event) {
    }

    public void preferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent event) {
    }

    public void preferencesClickSaveChoices(PreferencesClickSaveChoicesEvent event) {
    }

    public void ready(ReadyEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }
}
