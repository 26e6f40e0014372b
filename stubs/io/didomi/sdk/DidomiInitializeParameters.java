// Stand-in for Didomi's consent SDK (io.didomi.sdk), which this machine lacks: what initialize is given.
package io.didomi.sdk;

public class DidomiInitializeParameters {
    public final String apiKey;
    public final String noticeId;

    /**
     * Keeps only apiKey and noticeId; Didomi uses all.
     */
    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId, String tvNoticeId, boolean androidTVEnabled) {
        this.apiKey = apiKey;
        this.noticeId = noticeId;
    }
}
