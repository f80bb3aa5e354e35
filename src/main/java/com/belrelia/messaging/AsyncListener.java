package com.belrelia.messaging;

/**
 * Listener ass√≠ncrono.<br/>
 * 
 * Listeners devem ser parametrizados utilizando uma classe que implementa {@link Request}, 
 * pois tem como objetivo receber requisi√ß√µes de acordo com o seu tipo.<br/>
 *
 * O tipo de listener ass√≠ncrono n√£o permite retorno, apenas a execu√ß√£o.<br/>
 *
 * @param <Q> Classe especializada de requisi√ß√£o.<br/>
 * 
 */
public interface AsyncListener<Q extends Request> extends Listener<Q> {

    /**
     * Executa uma a√ß√£o ao receber o evento / requisi√ß√£o.
     */
    public void execute(Q request);

}
