package com.galdador.logger.Utils;

/** One frame on the socket: a command to run, or the result of one. */
public class SocketMessage {
	public SocketCommand Command;
	public SocketResult Result;
}
