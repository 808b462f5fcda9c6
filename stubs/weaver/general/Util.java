package weaver.general;

/**
 * Stand-in for the host platform's Util: only the member that the module calls.
 */
public class Util {

    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }
}
