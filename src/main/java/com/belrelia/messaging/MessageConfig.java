package com.belrelia.messaging;

import java.io.Serializable;
import java.util.Date;

/**
 * Per-message settings passed to MessagingServer.sendAsync. Both fields may be null.
 */
public class MessageConfig implements Serializable {

    /**
     * M√°ximo de tentativas de processamento de uma mensagem.
     */
    private Integer maxRetries;

    /**
     * Tempo m√°ximo de tentativas de processamento de uma mensagem.
     */
    private Date timeToLive;

    private static final long serialVersionUID = 1363752850180554964L;

    /**
     * Construtor padr√£o.
     * <br/>
     * Utilizar o m√°ximo de retentativas = 0
     */
    public MessageConfig() {
        // The default allows zero retries and sets no time-to-live limit.
        maxRetries = 0;
        timeToLive = null;
    }


    /**
     * The values are stored as given. Null is allowed and the Date is not copied, so later changes
     * to it are seen here.
     */
    public MessageConfig(Integer maxRetries, Date timeToLive) {
        this.maxRetries = maxRetries;
        this.timeToLive = timeToLive;
    }

    public Integer getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(Integer maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Date getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Date timeToLive) {
        this.timeToLive = timeToLive;
    }

}
