package shopstub;

/**
 * Stand-in for the shop's back end: thrown by a handler to answer {@code {"error":true,"message":...}}
 * (plus any extra fields put in {@link #extra}).
 */
public class ApiError extends RuntimeException {

    public static final String NEED_LOGIN = "need to login";

    public final JsonMap extra = new JsonMap();

    public ApiError(String message) {
        super(message);
    }

    public static ApiError needLogin() {
        return new ApiError(NEED_LOGIN);
    }

    public ApiError with(String key, Object value) {
        extra.put(key, value);
        return this;
    }
}
