package com.libs.utils;

import com.galdador.logger.Utils.ImplemetationHolder;
import com.galdador.logger.Utils.PingCommand;
import com.galdador.logger.Utils.RegisterCommand;
import com.galdador.logger.Utils.SocketBinder;
import com.galdador.logger.Utils.SocketResult;
import com.libs.events.MyNotificationManager;

public class BaseSocketBinder extends SocketBinder {

	public BaseSocketBinder(ImplemetationHolder holder) {
		super(holder);
	}
	class BasePingCommand extends PingCommand {
		private static final long serialVersionUID = -4131491878261587148L;

		public BasePingCommand() {
			
		}
		@Override
		public void onComplete(SocketResult res) {
			super.onComplete(res);
			
		}
		
	}
	class BaseRegisterCommand extends RegisterCommand {
		private static final long serialVersionUID = -7002732287858479718L;

		@Override
		public void onComplete(SocketResult res) {
			super.onComplete(res);
			boolean debugSocket=false;
			if(debugSocket)MyNotificationManager.addNotificateLog(
					"Socket : Device Registered!(" + res.message + ")");
		}
		
	}
	@Override
	protected PingCommand createPingCommand() {
		return new BasePingCommand();
	}

	@Override
	protected RegisterCommand createRegisterCommand() {
		return new BaseRegisterCommand();
	}
}
