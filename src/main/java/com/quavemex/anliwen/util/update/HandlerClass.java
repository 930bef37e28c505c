/*
 * Runs one IHandle task off the calling thread: doHandlePrepare runs on the caller, doHandle runs
 * on a new thread, then handleDone or handleException is posted back through a Handler. The same
 * handleAction is passed to every callback so one IHandle can tell requests apart.
 */
package com.quavemex.anliwen.util.update;

import android.os.Handler;

public class HandlerClass {
    /**
     * Created with the instance, so it binds to the Looper of the constructing thread; build
     * HandlerClass on the main thread for the callbacks to touch UI.
     */
    private final Handler handler = new Handler();
    private String handleAction;
    private IHandle iHandle;
   

    /**
     * 如果当前构造函数使用了，那么不要在调取setHandleAction()方法 -主要作于区别去哪个请求
     * 
     * @param handleAction
     */
    public HandlerClass(String handleAction) {
        this.handleAction = handleAction;
    }

    public HandlerClass() {
    }

    public String getHandleAction() {
        return handleAction;
    }

    public void setHandleAction(String handleAction) {
        this.handleAction = handleAction;
    }

    /**
     * 执行事件
     */
    public void doHandle(IHandle iHandle) {
        // The background thread and the posted runnables read this field, so starting a second
        // task on the same instance before the first finishes redirects the first task's
        // callbacks.
        this.iHandle = iHandle;
        this.iHandle.doHandlePrepare(handleAction);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Object result = HandlerClass.this.iHandle.doHandle(handleAction);
                    HandlerClass.this.handleDone(result);
                } catch (ApplicationException ex) {
                	ex.printStackTrace();
                    // Rewrapped with only the message, so the status code goes back to -1 and the
                    // cause is dropped.
                    HandlerClass.this.handleException(new ApplicationException(ex.getMessage()));
                } catch (Exception ex) {
                	ex.printStackTrace();
                	HandlerClass.this.handleException(new ApplicationException(ex.getMessage()));
                }
            }
        });
        t.start();
    }

    /**
     * 任务执行结束
     * 
     * @param result
     */
    private void handleDone(final Object result) {
        Runnable r = new Runnable() {
            public void run() {
                try {
                	HandlerClass.this.iHandle.handleDone(handleAction, result);
                } catch (ApplicationException ex) {
                	// A failure inside handleDone is routed to handleException, which posts a
                	// second runnable.
                	HandlerClass.this.handleException(ex);
                }
            }
        };
        handler.post(r);
    }

    /**
     * 任务执行异常，对ApplicationException进行处理
     * 
     * @param httpExp
     */
    private void handleException(final ApplicationException httpExp) {
        handler.post(new Runnable() {
            public void run() {
                try {
                	// Anything thrown by the callback here is caught and ignored, ending the
                	// chain.
                	HandlerClass.this.iHandle.handleException(handleAction, httpExp);
                } catch (Exception ex) {
                	
                }
            }
        });
    }

}
