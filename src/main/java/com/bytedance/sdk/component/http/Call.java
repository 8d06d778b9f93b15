package com.bytedance.sdk.component.http;

import java.io.IOException;

public interface Call extends Cloneable{

    /**
     * Runs the call asynchronously and reports to the callback.
     */
    void enqueue(Callback responseCallback);


    /**
     * Blocks the calling thread and throws IOException on failure.
     */
    Response2 execute()throws IOException;


}
