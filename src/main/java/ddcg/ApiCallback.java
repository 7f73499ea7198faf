/*
 * Adapts the library's untyped success callback to a String overload. Subclasses override
 * onSuccess(String) and call super to keep the logging.
 */
package ddcg;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

/**
 * Callback whose reply body arrives as a String; by default replies and failures are logged.
 */
public class ApiCallback extends SimpleCallBack {

    @Override
    public void onSuccess(Object o) {
        // The reply body must be a String; anything else fails this cast with a
        // ClassCastException.
        onSuccess((String) o);
    }

    public void onSuccess(String response) {
        Logger.log("ApiCallback", response);
    }

    @Override
    public void onError(ApiException e) {
        Logger.log("ApiCallback", "onError " + e);
    }
}
