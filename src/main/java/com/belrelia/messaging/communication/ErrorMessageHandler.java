package com.belrelia.messaging.communication;

import com.csi.services.communication.Servico;
import com.csi.services.communication.messaging.Mensagem;
import com.csi.services.communication.messaging.TratadorDeErrosDeMensagens;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides whether a failed RequestMessage is dropped (true) or kept for another send (false);
 * messages without a config are always kept.
 */
public class ErrorMessageHandler extends TratadorDeErrosDeMensagens {
	private static final Logger logger = LoggerFactory.getLogger(ErrorMessageHandler.class);
	
	/**
	 * Retry counts by message UID; an entry is removed once the limit or the time-to-live is
	 * exceeded, so counts for messages that later succeed stay here.
	 */
	private HashMap<String, Integer> messagesRetries = new HashMap<String, Integer>();

    @Override
	public boolean trataErroMensagem(Mensagem msg, Servico destino, String erro) {
    	if (msg instanceof RequestMessage) {
			final RequestMessage<?> requestMessage = (RequestMessage<?>) msg;
			
			if (requestMessage.getMessageConfig() != null) {
				// Verifica se o número máximo de re-tentativas de envio ou o tempo de vida foi excedido. Caso positivo, ignora a re-tentativa.
				// Caso negativo, tenta um novo re-envio da mensagem. 
				return isMaxRetriesExceeded(requestMessage) || isTTLExceeded(requestMessage);
			} else {
				logger.debug("Mensagem do tipo {} e UUID {} não será removida, pois não possui configuração associada.", requestMessage.getRequest().getClass().getName(),
						(requestMessage.getUid() != null) ? requestMessage.getUid() : "NULL");
			}
		
		} else {
			logger.debug("Mensagem do tipo {} não será removida, pois não é uma instância de {}.", msg.getClass().getName(), RequestMessage.class.getSimpleName());
		}
		
		return false;
	}
    
    /**
     * The time-to-live is an absolute date; a message fails the check from that instant on, so the
     * equal case is already expired.
     */
    private boolean isTTLExceeded(final RequestMessage<?> requestMessage) {
    	final Date currDate = new Date();
    	
    	if (requestMessage.getMessageConfig().getTimeToLive() == null){
    		return false;
    	}
    	
    	// Verifica se o tempo de vida (time-to-live) não foi excedido. Caso o tempo de vida tenha sido excedido, remove a mensagem da fila de mensagens para reenvio.
		if (currDate.compareTo(requestMessage.getMessageConfig().getTimeToLive()) >= 0) {
			logger.debug("Mensagem do tipo {} e UUID {} será removida, pois excedeu o tempo de vida {}.", 
					requestMessage.getRequest().getClass().getName(), requestMessage.getUid(), requestMessage.getMessageConfig().getTimeToLive());
			removeMessage(requestMessage.getUid());
			
			return true;
		} else {
			logger.debug("Mensagem do tipo {} e UUID {} não excedeu o tempo de vida {}.", requestMessage.getRequest().getClass().getName(), requestMessage.getUid(), 
					requestMessage.getMessageConfig().getTimeToLive());
		}
		
		return false;
    }

	private boolean isMaxRetriesExceeded(final RequestMessage<?> requestMessage) {
		if (requestMessage.getMessageConfig().getMaxRetries() == null){
			return false;
		}
		
		// Obtém o número de tentativas e incrementa o mesmo. 
		final int retriesNumber = incrementRetriesNumber(requestMessage.getUid());
		
		// Verifica se o número máximo de tentativas foi excedido. Caso o número de tentativas tenha sido excedido, remove a mensagem da fila de mensagens para reenvio.
		if ((retriesNumber > requestMessage.getMessageConfig().getMaxRetries()) && removeMessage(requestMessage.getUid())){
			logger.debug("Mensagem do tipo {} e UUID {} será removida, pois excedeu o número máximo de tentativas {}.", 
					requestMessage.getRequest().getClass().getName(), requestMessage.getUid(), requestMessage.getMessageConfig().getMaxRetries());
			
			return true;
		} else {
			logger.debug("Mensagem do tipo {} e UUID {} não excedeu o número máximo de tentativas {} de {}.", requestMessage.getRequest().getClass().getName(), requestMessage.getUid(), retriesNumber,
					requestMessage.getMessageConfig().getMaxRetries());
		}
		
		return false;
	}

	/**
	 * Fixed at 1 regardless of the message's MessageConfig.
	 */
	public int getNumeroMaximoTentativas() {
        return 1;
    }

    @SuppressWarnings("rawtypes")
	public ErrorMessageHandler() {
        try {
            // Registration failure is only printed; the handler then accepts no message type.
            this.incluiTipoDeMensagem(RequestMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
	 * Incrementa o número de tentativas de reenvio de uma mensagem para um dado UID. Caso não exista uma entrada para o UID informado, o mesmo será adicionado e o número de tentativas inicializado em 1.
	 */
	private Integer incrementRetriesNumber(final String messageUID) {
		Integer retriesNumber = 0;
		
		synchronized (messagesRetries){
			retriesNumber = messagesRetries.get(messageUID);
			
			if (retriesNumber == null){
				retriesNumber = 0;
			}
			
			// Pre-increment stores and returns the new count, so the first failure records 1.
			messagesRetries.put(messageUID, ++retriesNumber);
			
			logger.debug("{} tentativas para a mensagem de UUID {} em " + messagesRetries + ".", retriesNumber, messageUID);
		}
		
		return retriesNumber;
	}

	/**
	 * Remove o controle de tentativas de uma mensagem.
	 */
	private boolean removeMessage(final String messageUUID) {
		synchronized (messagesRetries){
			// The size logged is taken before the removal.
			logger.debug("Mensagem de UUID {} removida! Total das mensagens remanescentes: {}.", messageUUID, messagesRetries.size());
			return (messagesRetries.remove(messageUUID) != null);
		}
	}  
}
