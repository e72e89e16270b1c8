package com.galdador.logger.Utils;

import java.io.Serializable;
import java.util.UUID;

public class BaseObject implements Serializable {
    String id;
    /**
     * Get the id, creating a random UUID on first use
     */
    public String getId() {
        // A random UUID is made on first use and kept afterwards. setId(null) makes the next call
        // create a new one.
        if(id==null)
            id = UUID.randomUUID().toString();
        return id;  
    }

    public void setId(String id) {
        this.id = id;
    }
}
