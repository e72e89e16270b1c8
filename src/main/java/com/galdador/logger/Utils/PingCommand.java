/*
 * A socket command whose completion clears SocketBinder.pingSentTime.
 */
package com.galdador.logger.Utils;

public class PingCommand extends SocketCommand{

	private static final long serialVersionUID = -5397936066863468447L;

	@Override
	public void onComplete(SocketResult result) {
		SocketBinder.pingSentTime=null;
	}

}
