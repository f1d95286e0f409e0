// Stand-in for the Play billing helper's result (not served; billing stand-in): a response code and its message.
package googleplay.util;

public class IabResult {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
