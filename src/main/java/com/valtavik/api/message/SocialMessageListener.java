package com.valtavik.api.message;

/**
 * Carries the broadcast key prefix for received-message notifications.
 */
public final class SocialMessageListener implements MessageListener {
    // Social id followed by ":", used as the broadcast key prefix
    public final String prefix;

    public SocialMessageListener(String prefix) {
        this.prefix = prefix;
    }
}
