/*
 * Login request holding the access level to ask for.
 */
package protocol.request;

public class AuthorizationLoginRequest implements Request {

    public final int accessLevel;

    public AuthorizationLoginRequest(Integer accessLevel) {
        // A null level is turned into 0 before unboxing.
        this.accessLevel = accessLevel == null ? 0 : accessLevel;
    }

    @Override
    public String getName() {
        return "AuthorizationLogin";
    }
}
