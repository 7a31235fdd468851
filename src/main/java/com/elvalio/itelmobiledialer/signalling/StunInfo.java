/*
 * Plain mutable holder. The protocol is null until setCurrentSignalingProtocol runs, and nothing
 * here synchronizes reads against writes.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * The signalling protocol currently in use, with its server addresses.
 */
public class StunInfo
{
	private ProtocolInfo currentSignalingProtocol;

	public ProtocolInfo getCurrentSignalingProtocol()
	{
		return currentSignalingProtocol;
	}

	public void setCurrentSignalingProtocol(ProtocolInfo currentSignalingProtocol)
	{
		this.currentSignalingProtocol = currentSignalingProtocol;
	}
}
