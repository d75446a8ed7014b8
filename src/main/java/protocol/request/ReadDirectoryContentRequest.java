/*
 * Request naming a directory path whose listing is to be read; path stays mutable.
 */
package protocol.request;

public class ReadDirectoryContentRequest implements Request {
    public String path;

    public ReadDirectoryContentRequest(String path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return "ReadDirectoryContent";
    }
}
