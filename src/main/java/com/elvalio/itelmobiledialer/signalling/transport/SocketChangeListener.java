/*
 * Callback contract for being handed a replacement Socket, together with a string naming the
 * caller.
 */
package com.elvalio.itelmobiledialer.signalling.transport;

import java.net.Socket;

public interface SocketChangeListener
{
	void changeSocket(final Socket sk,final String from);
}
