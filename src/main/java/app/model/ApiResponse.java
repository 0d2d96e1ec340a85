/*
 * Plain holder for a server reply that the Gson converter fills from the JSON body. It has only
 * getters, so callers read a result by its code and message and by scanning values for a name.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to an action or a lookup: a code, a message and extra values as name/value
 * pairs (e.g. a user's counts, or the account values after registering).
 */
public class ApiResponse {

    private Integer code;
    private String message;
    /**
     * Starts as an empty list, so a reply without a values field still gives a list to loop over.
     */
    private List<Value> values = new ArrayList<>();

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Value> getValues() {
        return values;
    }

    /**
     * One name/value pair of values.
     */
    public static class Value {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
