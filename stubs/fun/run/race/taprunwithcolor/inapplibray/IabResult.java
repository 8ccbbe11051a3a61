package fun.run.race.taprunwithcolor.inapplibray;

/**
 * Stand-in for the billing helper's result: a response code, 0 being success.
 */
public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
