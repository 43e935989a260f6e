package obbetia.webservice;

/**
 * The result of one remote call: a value, or an error code above 0 with its message.
 */
public abstract class RemoteCallResult {
	private int errorCode = 0;
	private String errorMessage = "";

	protected RemoteCallResult() {
	}

	protected RemoteCallResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public abstract int toInt();

	public abstract DataTable toDataTable();
}
