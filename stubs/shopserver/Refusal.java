/*
 * Stand-in of the shop server for runs and tests: a refused request, answered as
 * {"RetCode":code,"message":...} (HTTP 200 unless the dispatcher says otherwise), the shape the
 * app's callers read before anything else.
 */
package shopserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class Refusal extends Exception {

    private static final long serialVersionUID = 1L;

    public final int retCode;
    private final String message;

    /** A refusal with the catalogue's message for the code. */
    public Refusal(int retCode) {
        this(retCode, null);
    }

    public Refusal(int retCode, String message) {
        super("RetCode " + retCode + (message == null ? "" : ": " + message));
        this.retCode = retCode;
        this.message = message;
    }

    ObjectNode toJson(ShopServer server) {
        ObjectNode answer = ShopServer.JSON.createObjectNode();
        answer.put("RetCode", retCode);
        answer.put("message", message != null ? message : server.message(retCode));
        return answer;
    }
}
