package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import java.util.Date;

public class RequestObject extends BaseObject{
    static MyArrayList<RequestObject> ApiRequests = new MyArrayList<RequestObject>();
    public Date lastConnect ;
    public int usedCount;
    public String Url;

    @Override
    public String getId() {
        return Url;
    }

    public static boolean connect(String url){
        if(!ApiRequests.containsKey(url)){
            ApiRequests.add(new RequestObject(url));
        }
        ApiRequests.get(url).connect();
        return true;
    }

    public RequestObject(String url) {
        Url = url;
    }

    public void connect(){
        lastConnect = new Date();
        usedCount ++;
        CommonHelpers.newBuilderFromString("usedCount:(" ).append(usedCount).append(")").toString();
    }
}
