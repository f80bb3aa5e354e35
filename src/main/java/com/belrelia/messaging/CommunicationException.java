/*
 * Checked exception for a failed communication, built like its parent from a message alone or a
 * message plus cause.
 */
package com.belrelia.messaging;

/**
 * Exce√ß√£o que d√° alguma falha numa comunica√ß√£o.
 */
public class CommunicationException extends MessagingException {
    private static final long serialVersionUID = - 4115333401617377680L;

    public CommunicationException(String message) {
        super(message);
    }
    
    public CommunicationException(String message, Throwable th) {
        super(message, th);
    }
    
}
