package weaver.general;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's BaseBean: its log, written through slf4j.
 */
public class BaseBean {

    private static final Logger log = LoggerFactory.getLogger(BaseBean.class);

    public void writeLog(Object... messages) {
        log.info(Arrays.stream(messages).map(Util::null2String).collect(Collectors.joining(" ")));
    }

    public void errorLog(String message, Exception e) {
        log.error(message, e);
    }
}
