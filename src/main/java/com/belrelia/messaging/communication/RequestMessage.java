/*
 * Wraps a Request so it can travel as a library Mensagem. An optional MessageConfig and a
 * per-instance uid go with it. ErrorMessageHandler keys its retry counts by that uid.
 */
package com.belrelia.messaging.communication;

import com.csi.services.communication.messaging.Mensagem;
import com.belrelia.messaging.MessageConfig;
import com.belrelia.messaging.Request;

import java.util.UUID;

class RequestMessage<T extends Request> implements Mensagem {
	private static final long serialVersionUID = 2078049926261708190L;
	
	private T request = null;
	private MessageConfig messageConfig = null;
	/**
	 * A fresh random UUID for each instance unless setUid replaces it. Two messages built for the
	 * same request therefore get separate retry counts.
	 */
	private String uid = UUID.randomUUID().toString(); 
	
	/**
	 * Leaves both the request and the config null.
	 */
	public RequestMessage(){
		this(null);
	}

	public RequestMessage(T request){
		this.request = request;
	}
	
	public RequestMessage(T request, MessageConfig messageConfig){
		this.request = request;
		this.messageConfig = messageConfig;
	}

	public T getRequest() {
		return request;
	}

	public void setRequest(T request) {
		this.request = request;
	}
	
	public MessageConfig getMessageConfig() {
		return messageConfig;
	}

	public void setMessageConfig(MessageConfig messageConfig) {
		this.messageConfig = messageConfig;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
