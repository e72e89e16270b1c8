package com.galdador.logger.Utils;

import java.util.Date;
import java.util.HashMap;

public class SocketCommand extends BaseObject {
    private static final long serialVersionUID = 1L;
    static int runningCommandID;

    public static void resetCommandID(){
        runningCommandID = 0;
    }
    public SocketCommand(){
        runningCommandID ++;
        CommandID = runningCommandID;
    }

    public String Command;
    public HashMap<String, String> Parameters = new HashMap<String, String>();
    public int CommandID;
    public Date CreatedTime = new Date();

    public void onComplete(SocketResult result){

    }
}
