/* Stand-in for the platform's listen scheme parameter: the listener's JSON parameter text. */
package kd.bos.dataentity.trace;

public class ListenSchemeParam {

    private final String param;

    public ListenSchemeParam(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
