/*
 * Checked exception for a failure raised on the remote side, holding that side's stack trace as
 * text and a non-null identifier.
 */
package com.belrelia.messaging;

import java.util.UUID;

/**
 * Excessão que ocorreu no outro lado da comunicação.
 * 
 */
public class RemoteException extends MessagingException {
    private static final long serialVersionUID = - 4115333401617377680L;

    private final String id;
    private final String stackTraceDetails;
    
    public RemoteException(String message) {
        this(message, null);
    }
    
    /**
     * Without a given id, a random UUID string is generated; stackTraceDetails may be null.
     */
    public RemoteException(String message, String stackTraceDetails) {
        this(message, stackTraceDetails, UUID.randomUUID().toString());
    }
    
    public RemoteException(String message, String stackTraceDetails, String id) {
        super(message);
        
        // A null id is rejected, so getId never returns null.
        if (id == null) {
            throw new NullPointerException("ID Nulo!");
        }
        
        this.stackTraceDetails = stackTraceDetails;
        this.id = id;
    }

    public String getStackTraceDetails() {
        return stackTraceDetails;
    }

    public String getId() {
        return id;
    }

}
