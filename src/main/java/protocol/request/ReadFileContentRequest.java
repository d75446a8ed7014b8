/*
 * Request carrying the name of one file whose content is to be read from the device.
 */
package protocol.request;

public class ReadFileContentRequest implements Request {

    public final String fileName;

    public ReadFileContentRequest(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getName() {
        return "ReadFileContent";
    }
}
