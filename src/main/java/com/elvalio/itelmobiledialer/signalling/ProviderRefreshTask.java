/*
 * When run, clears the provider's contacts, sets the service status text to empty and asks the
 * call manager to update, in that order.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ContactUtils;

public final class ProviderRefreshTask implements Runnable {
    public final SIPProvider provider;

    @Override
    public final void run() {
        ContactUtils.clear(provider.contacts);
        provider.service.setStatus("");
        provider.callManager.update();
    }

    public ProviderRefreshTask(SIPProvider provider) {
        this.provider = provider;
    }
}
