package com.galdador.logger.Utils;

import app.text.CommonHelpers;
import com.libs.dataBase.ClientLogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ROLogger extends BaseObject implements Serializable {
    private static final long serialVersionUID = -6753290459932738546L;
    private Date logTime;
    private String logType;
    private String msg1;
    private String msg2;
    static ClientLogs pendingLogs;

    public static void addLog(String logType, String msg1, String msg2, Date logTime){
        String logText = msg1 + " : \n" + msg2;
        ROLogger log = new ROLogger();
        log.setLogType(logType);
        log.setMsg1(msg1);
        log.setMsg2(msg2);
        log.setLogTime(logTime);
        if(getPendingLogs().size() > 10){
            getPendingLogs().remove(0);
        }
        getPendingLogs().add(log);
    }
    public static void addLog(String logType, Throwable e, Date logTime){
        addLog(logType, e, logTime, "");
    }
    public static void addLog(String logType, Throwable e, Date logTime, String header) {
        addLog(logType, e.toString(), CommonHelpers.newBuilderPair(header, "\n").append(Utils.ExceptionToString(e)).toString(), logTime);
    }

    public static ClientLogs getPendingLogs() {
        if (pendingLogs == null) {
            pendingLogs = MyArrayList.getFromPref(ClientLogs.class);
            if (pendingLogs == null) {
                pendingLogs = new ClientLogs();
            }
        }
        return pendingLogs;

    }
    static boolean isDebug(){
        return false;
    }
    public static void sendLogBackToServer(final ImplemetationHolder holder){
        if(getPendingLogs().size() > 0){
            if(Utils.hasNetwork()){

                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ROLogger> finishedList = new ArrayList<ROLogger>();
                        for(Object entry: getPendingLogs().toArray()){
                            ROLogger item = (ROLogger) entry;
                            Net net = Net.getInstance(holder);
                            net.setUrl(holder.getVariableStore().getDomain() + "Others/Logger");
                            net.setData("cust", Utils.getAppContext().getPackageName());
                            net.setData("LogType", item.getLogType());
                            net.setData("Msg1", item.getMsg1().replace("<", "-").replace(">", "-"));
                            net.setData("Msg2", item.getMsg2().replace("<", "-").replace(">", "-"));
                            net.setData("LogTime", Utils.getBaseDatetimeString(item.getLogTime()));
                            if(new ROJson(net.postDataWithAuth()).getSuccess()){
                                finishedList.add(item);
                            }
                        }
                        for(ROLogger item: finishedList){
                            getPendingLogs().remove(item);
                        }
                    }
                });

                try {
                    th.start();
                } catch (Exception ex) {}
            }
        }
    }

    public static void setPendingLogs(ClientLogs pendingLogs1) {
        pendingLogs = pendingLogs1;
    }
    public Date getLogTime() {
        return logTime;
    }
    public String getLogType() {
        return logType;
    }
    public String getMsg1() {
        return msg1;
    }
    public String getMsg2() {
        return msg2;
    }
    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }
    public void setLogType(String logType) {
        this.logType = logType;
    }
    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }
    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }
}
