package com.galdador.logger.Utils;

import java.net.Socket;

/** The socket SocketBinder keeps open to its server. */
public class MySocket extends Socket {
}
