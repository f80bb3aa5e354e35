/*
 * Base checked exception of the messaging code, thrown for listener registration and dispatch
 * failures; subclasses narrow communication and remote failures.
 */
package com.belrelia.messaging;

/**
 * Exce√ß√£o utilizada no servi√ßo de mensagens.
 * 
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = 1664962610905219383L;
    public MessagingException(String message) {
        super(message);
    }
    public MessagingException(String message, Throwable th) {
        super(message, th);
    }
   
}
