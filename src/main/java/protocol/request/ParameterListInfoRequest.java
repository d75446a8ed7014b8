package protocol.request;

/**
 * A request for the items of a parameter list (the logged parameters), from the given offset.
 */
public class ParameterListInfoRequest implements Request {

    public final int listId;
    public final int offset;

    public ParameterListInfoRequest(int listId, int offset) {
        this.listId = listId;
        this.offset = offset;
    }

    @Override
    public String getName() {
        // Fixed per type: every instance reports this name whatever its list and offset.
        return "ParameterListInfo";
    }
}
