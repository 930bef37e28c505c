package com.quavemex.anliwen.util.update;

/**
 * 
* @ClassName: ApplicationException 
* @Description: 自定义异常类
 *
 */
public class ApplicationException extends Exception {
	/**
	 * 异常信息
	 */
	private String exceptionErrorMsg;
	/**
	 * 错误码
	 */
	private int statusCode = -1;

	private static final long serialVersionUID = 1720252751234195605L;

	/**
	 * 实例化一个异常对象
	 * 
	 * @param exception
	 */
	public ApplicationException(Exception exception) {
		super(exception);
	}

	/**
	 * 实例化一个异常对象
	 * 
	 * @param message
	 *            异常
	 */
	public ApplicationException(String message) {

		super(message);
		exceptionErrorMsg = message;
	}

	public ApplicationException(String message, int statusCode) {

		super(message);
		exceptionErrorMsg = message;
		this.statusCode = statusCode;
	}

	/**
	 * 实例化一个异常对象
	 * 
	 * @param message
	 *            异常信息
	 * @param exception
	 *            异常堆信息
	 */
	public ApplicationException(String message, Exception exception) {
		super(message, exception);
	}

	/**
	 * 实例化一个异常对象
	 * 
	 * @param message
	 *            异常信息
	 * @param exception
	 *            异常堆信息
	 * @param statusCode
	 *            错误码
	 */
	public ApplicationException(String message, Exception exception,
			int statusCode) {
		super(message, exception);
		this.statusCode = statusCode;
	}

	public String getExceptionErrorMsg() {
		return exceptionErrorMsg;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
