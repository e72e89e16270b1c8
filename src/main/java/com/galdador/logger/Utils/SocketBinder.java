package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import android.text.TextUtils;

import com.galdador.interfaces.ICommandHandler;
import com.galdador.interfaces.INetworkChangeHandler;
import com.galdador.interfaces.I_Excutable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocketBinder implements INetworkChangeHandler, I_Excutable {
    HashMap<Integer, WeakReference<ICommandHandler>> commandHandlers = new HashMap<Integer, WeakReference<ICommandHandler>>();
    ArrayList<Integer> deadHandlerIds =new ArrayList<Integer>();
    MySocket socket;
    ImplemetationHolder holder;
    String serverHost = "203.0.113.10";
    int serverPort = 62002;
    Date lastPingTime = new Date();
    Date lastActivityTime = new Date();
    HashMap<Integer,SocketCommand> pendingCommands = new HashMap<Integer, SocketCommand>();
    StringBuilder receiveBuffer;
    static Date pingSentTime;
    static boolean registered;
    BufferedInputStream inputStream;
    boolean online = false;
    int responseTimeoutMs = 1000 * 15;

    public SocketBinder(ImplemetationHolder holder) {
        this.holder = holder;
        // The manifest's meta-data "com.galdador.socketServer" (host:port) names the server.
        String server = Utils.getMetadata(Utils.getAppContext(), "com.galdador.socketServer");
        if (server != null && server.lastIndexOf(':') > 0) {
            serverHost = server.substring(0, server.lastIndexOf(':'));
            serverPort = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        }
        online = Utils.hasNetwork();
        BaseReceiver.setOnNetworkChangedHandler(this);
    }
    static Boolean isDebug(){
        return false;
    }
    public void SendCommand(SocketCommand command){
        SocketMessage toSend = new SocketMessage();
        toSend.Command = command;
        sendRaw(Utils.toJson(toSend, SocketMessage.class));
        pendingCommands.put(command.CommandID, command);

        List<Integer> overdueCommandIDs = new ArrayList<Integer>();
        for(SocketCommand item: pendingCommands.values()){
            if(CommonHelpers.currentTimeMillis() - item.CreatedTime.getTime() >= 15000L){
                overdueCommandIDs.add(item.CommandID);
            }
        }
        for(int id: overdueCommandIDs){
            pendingCommands.remove(id);
        }
    }

    void sendPing(){
        pingSentTime = new Date();
        lastPingTime = new Date();
        SocketCommand ping = createPingCommand();
        ping.Command = "Ping";
        SendCommand(ping);
    }

    void handleMessage(String message){
        try {
            lastActivityTime = new Date();
            SocketMessage response = Utils.fromJson(message, SocketMessage.class);
            if(isDebug()){
                Utils.toastText("ReceivedSocket:\n" + message, true);
            }
            if(response != null && response.Command != null && !TextUtils.isEmpty(response.Command.Command)){
                SocketMessage toSend = new SocketMessage();
                SocketResult result = new SocketResult();
                toSend.Result = result;
                toSend.Result.CommandID = response.Command.CommandID;
                for(Map.Entry<Integer, WeakReference<ICommandHandler>> item : commandHandlers.entrySet()){
                    ICommandHandler handler = item.getValue().get();
                    if(handler != null){
                        if(handler.shouldExcuteByWorker()){
                            result = handler.handleCommand(response.Command);
                            if(result != null){
                                toSend.Result.Results.add(result);
                            }
                        }
                    }else{
                        deadHandlerIds.add(item.getKey());
                    }
                }
                for(int key : deadHandlerIds){
                    unregisterCommandHandler(key);
                }
                deadHandlerIds.clear();
                toSend.Result.success =true;
                toSend.Result.ProcessorName ="CommandHub";
                int handled = toSend.Result.Results.size();
                toSend.Result.message = handled == 0 ? "Command not handled!!" : (new StringBuilder("Command handled(").append(handled).append(")").toString());
                toSend.Result.CommandID = response.Command.CommandID;

                sendRaw(Utils.toJson(toSend));
            }

            if(response != null && response.Result != null && response.Result.CommandID > 0){
                pendingCommands.get(response.Result.CommandID).onComplete(response.Result);
                pendingCommands.remove(response.Result.CommandID);
                if(isDebug()) {
                    Utils.toastText(new StringBuilder().append("SocketReply: \n Command(").append(pendingCommands.get(response.Result.CommandID).Command).append(") \n Result(")
                    .append(response.Result.success ? "success" : "fail").append(") \n Message:(").append(response.Result.message).append(")").toString(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean connect(String ip, int port ){
        SocketCommand.resetCommandID();
        Socket socket = getSocket();
        InetSocketAddress address = new InetSocketAddress(ip, port);
        try{
            socket.connect(address, 10000);
            registerDevice();
            Date startTime = new Date();
            while(!registered && new Date().getTime() - startTime.getTime() < 1000 * 3){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;

        }catch(IOException e){
            System.out.println("Socket連線有問題 !");
            System.out.println(CommonHelpers.newBuilderFromString("IOException :").append(e.toString()).toString());
            closeSocket();
            return false;

        }
    }

    void registerDevice() {
        if(!TextUtils.isEmpty(holder.getVariableStore().getIssuedID())){
            SocketCommand cmd = createRegisterCommand();
            cmd.Command = "Register";
            cmd.Parameters.put("DeviceID", holder.getVariableStore().getIssuedID());
            SendCommand(cmd);
        }
    }

    void sendRaw(String message){
        if(!getSocket().isClosed() && getSocket().isConnected()){
            if(isDebug()) {
                Utils.toastText("SendSocket:\n" + message, true);
            }
            try {
                BufferedOutputStream os = new BufferedOutputStream(getSocket().getOutputStream());
                os.write((message + "<EOF>").getBytes());
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void closeSocket(){
        try {
            if(socket != null){
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            socket = null;
        }
    }

    protected PingCommand createPingCommand(){
        return new PingCommand();
    }

    protected RegisterCommand createRegisterCommand(){
        return new RegisterCommand();
    }

    @Override
    public boolean excute() {
        //Ping Server 時，沒有網路直接跳過
        if(!online){
            return false;
        }
        try {
            if(getSocket().isClosed() || !getSocket().isConnected()){
                if(inputStream != null){
                    inputStream.close();
                }
                if(!connect(serverHost, serverPort)) return false;
                inputStream = new BufferedInputStream(getSocket().getInputStream());
                receiveBuffer = new StringBuilder();
            }

            while(inputStream.available() > 0) {
                online = true;
                pingSentTime = null;
                int c = inputStream.read();
                receiveBuffer.append((char) c);
            }
            while(receiveBuffer.indexOf("<EOF>") != -1){
                String message = receiveBuffer.toString().split("<EOF>")[0];
                String remain = receiveBuffer.toString().split("<EOF>").length > 1 ?
                        receiveBuffer.toString().replace(message + "<EOF>", "") : "";
                handleMessage(message);
                receiveBuffer = new StringBuilder(remain);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if(pingSentTime != null){
            if(CommonHelpers.currentTimeMillis() - pingSentTime.getTime() > responseTimeoutMs){
                closeSocket();
                pingSentTime = null;
            }

        } else if(CommonHelpers.currentTimeMillis() - lastActivityTime.getTime() >= 1000 * 60 * 20
                && CommonHelpers.currentTimeMillis() - lastPingTime.getTime() > 1000 * 60 * 3){
            sendPing();
        }
        if(!registered){
            registerDevice();
        }
        return false;
    }

    Socket getSocket(){
        if(socket == null){
            socket = new MySocket();
        }
        return socket;
    }

    @Override
    public void onNetworkChanged(Boolean connected) {
        online = connected;
        if(connected){
            sendPing();
        } else {
            closeSocket();
        }
    }

    public void registerCommandHandler(ICommandHandler handler){
        if(!commandHandlers.containsKey(handler.hashCode())){
            commandHandlers.put(handler.hashCode(),new WeakReference<ICommandHandler>(handler));
        }
        BackgroundWorker.getSharedInstance().registerJob(this);
    }

    public ICommandHandler unregisterCommandHandler(Integer hashcode){
        WeakReference<ICommandHandler> handler = commandHandlers.remove(hashcode);

        if(commandHandlers.size() == 0){
            BackgroundWorker.getSharedInstance().unregisterJob(this);
        }
        return handler.get();
    }

    public ICommandHandler unregisterCommandHandler(ICommandHandler handler){
        if(handler != null){
            return unregisterCommandHandler(handler.hashCode());
        }
        return null;
    }
}
