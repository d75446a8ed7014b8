/*
 * Mutable device message reporting the access level and session level returned after a login.
 */
package protocol.response;

public class LoginResponse implements DeviceMessage {

    public int accessLevel;
    public int sessionLevel;

    public LoginResponse(int accessLevel, int sessionLevel) {
        this.accessLevel = accessLevel;
        this.sessionLevel = sessionLevel;
    }

    @Override
    public String getName() {
        return "LoginResponse";
    }
}
