package com.galdador.logger.Utils;

import java.util.ArrayList;
import java.util.List;

/** The result of a socket command, sent back under the command's id; a hub result lists its handlers' results. */
public class SocketResult {
	public boolean success;
	public String message;
	public int CommandID;
	public String ProcessorName;
	public List<SocketResult> Results = new ArrayList<SocketResult>();
}
