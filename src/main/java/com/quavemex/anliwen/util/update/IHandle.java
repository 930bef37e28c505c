package com.quavemex.anliwen.util.update;

public interface IHandle {
    /**
     * 执行方法前的准备工作，工作与UI主线程进行交互
     * 
     * @param handleAction
     */

    public void doHandlePrepare(String handleAction);

    /**
     * 执行方法,与UI主线程分离
     * 
     * @throws ApplicationException 
     */
    public Object doHandle(String handleAction) throws ApplicationException;

    /**
     * 任务执行结束
     * 
     * @param handleAction
     * @param result
     * @throws ApplicationException 
     */
    public void handleDone(String handleAction, Object result) throws ApplicationException;

    /**
     * 任务执行异常，对ApplicationException进行处理
     * 
     * @param handleAction
     * @param httpExp
     */
    public void handleException(String handleAction, ApplicationException httpExp);

}
