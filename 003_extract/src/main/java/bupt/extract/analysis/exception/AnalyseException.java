/*
 * Checked exception that pairs its message with an integer error code held in a private field.
 */
package bupt.extract.analysis.exception;

/**
 * 解析失败时抛出，带有错误码
 */
public class AnalyseException extends Exception {
	private static final long serialVersionUID = 1L;

	private int code;

	public AnalyseException(String message, int code) {
		super(message);
		this.code = code;
	}
}
