/*
 * Carries a synchronous reply back to the sender. It holds either a Response or a RemoteException
 * describing a failure on the receiving side.
 */
package com.belrelia.messaging.communication;

import com.csi.services.communication.messaging.Mensagem;
import com.belrelia.messaging.RemoteException;
import com.belrelia.messaging.Response;

@SuppressWarnings("rawtypes")
class ResponseMessage<P extends Response> implements Mensagem {
	private static final long serialVersionUID = -5315036447561119352L;

	private P response = null;
	/**
	 * Non-null marks a remote failure. CommunicationServer.send then throws instead of returning
	 * the response.
	 */
	private RemoteException remoteException;
	
	public ResponseMessage(){
		this(null);
	}

	public ResponseMessage(P response){
		this.response = response;
	}

	public void setResponse(P response) {
		this.response = response;
	}

	public P getResponse() {
		return response;
	}

	public RemoteException getRemoteException() {
		return remoteException;
	}

	public void setRemoteException(RemoteException remoteException) {
		this.remoteException = remoteException;
	}

}
