// Stand-in for the uni-app runtime: a JavaScript callback handed to a component method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /** Answers once; the callback is then gone. */
    void invoke(Object data);

    /** Answers and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
