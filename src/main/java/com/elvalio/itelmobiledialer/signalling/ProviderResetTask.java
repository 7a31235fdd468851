/*
 * Runs the same three steps as ProviderRefreshTask: clears the provider's contacts, empties the
 * service status text and updates the call manager.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ContactUtils;

public final class ProviderResetTask implements Runnable {
    public final SIPProvider provider;

    @Override
    public final void run() {
        ContactUtils.clear(provider.contacts);
        provider.service.setStatus("");
        provider.callManager.update();
    }

    public ProviderResetTask(SIPProvider provider) {
        this.provider = provider;
    }
}
