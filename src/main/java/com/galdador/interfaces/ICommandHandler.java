/*
 * Turns a SocketCommand into a SocketResult and flags whether a worker should execute it.
 */
package com.galdador.interfaces;

import com.galdador.logger.Utils.SocketCommand;
import com.galdador.logger.Utils.SocketResult;

public interface ICommandHandler {

	public abstract boolean shouldExcuteByWorker();

	public abstract SocketResult handleCommand(SocketCommand cmd);

}
