package com.belrelia.messaging;

/**
 * Listener síncrono.<br/>
 * <br/>
 *
 * Listeners devem ser parametrizados utilizando uma classe que implementa {@link Request},
 * pois tem como objetivo receber requisições de acordo com o seu tipo.O retorno deve ser
 * uma classe que implemente a interface {@link Response}.<br/>
 *
 * @param <Q> Classe especializada de requisição.
 * @param <P> Classe especializada de resposta.
 */
public interface SyncListener<Q extends Request, P extends Response>
        extends Listener<Q> {

    /**
     * Método responsável pela execução de uma requisição.
     * @param requisicao Requisição genérica para processamento.
     * @return Retorno do processamento do receptor.
     * @throws MessagingException Caso ocorra uma exceção na execução do método.
     */
    public P execute(Q requisicao) throws MessagingException;

}
