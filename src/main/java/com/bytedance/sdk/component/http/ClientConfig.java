/*
 * Holds the timeouts and the interceptor list for an HTTP client, and builds them through the
 * nested Builder. A Builder starts at 10000 ms for connect, read and write, and each timeout
 * setter replaces the value and its unit together. build() passes the builder to
 * RequestFactory.newRequest to make the concrete config. Subclasses supply the dispatcher and turn
 * a Request into a Call, and RealCall later reads the connect and read timeouts and the
 * interceptors from the config attached to each request.
 */
package com.bytedance.sdk.component.http;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class ClientConfig implements Cloneable {


    /**
     * Each timeout is stored as an amount plus a unit, and RealCall turns it into milliseconds
     * with toMillis and an int cast, so 10 with SECONDS becomes 10000 ms.
     */
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
    public List<Interceptor> interceptors;
    public TimeUnit connectUnit;
    public TimeUnit readUnit;
    public TimeUnit writeUnit;

    public ClientConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        // Stores a reference to the builder's own list, not a copy, so an interceptor added to the
        // same builder after build() also appears in this config.
        this.interceptors = builder.interceptors;
        this.connectUnit = builder.connectUnit;
        this.readUnit = builder.readUnit;
        this.writeUnit = builder.writeUnit;
        this.interceptors = interceptors;
    }

    public abstract Dispatcher dispatcher();

    public abstract Call newCall(Request request);


    /**
     * The new builder copies only the timeouts and units, and its interceptor list starts empty,
     * so interceptors from this config have to be added again.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }



    public static final class Builder {
        public long connectTimeout;
        public long readTimeout;
        public long writeTimeout;
        public TimeUnit connectUnit;
        public TimeUnit readUnit;
        public TimeUnit writeUnit;
        /**
         * Final and created with the builder, so addInterceptor always appends to this one list,
         * and RealCall runs the interceptors in the order they were added.
         */
        public final List<Interceptor> interceptors = new ArrayList<>();

        /**
         * The defaults are 10000 ms (ten seconds) each for connect, read and write.
         */
        public Builder() {
            this.connectTimeout = 10000;
            this.connectUnit = TimeUnit.MILLISECONDS;

            this.readTimeout = 10000;
            this.readUnit = TimeUnit.MILLISECONDS;

            this.writeTimeout = 10000;
            this.writeUnit = TimeUnit.MILLISECONDS;
        }

        public Builder(String value) {
            throw new Error("Unresolved compilation error: Method <com.bytedance.sdk.component.b.a.i$a: void <init>(java.lang.String)> does not exist!");
        }


        /**
         * The unit is stored as given; when the connect unit is null, RealCall sets neither the
         * connect nor the read timeout on the connection.
         */
        public Builder connectTimeout(long connectTimeout, TimeUnit timeUnit) {
            this.connectTimeout = connectTimeout;
            this.connectUnit = timeUnit;
            return this;
        }

        // XORs each character with its index; the state switches always end in that loop.
        public static String decodeString(String str) {
            restart:
            while (true) {
                int state = 74;
                int subState = 55;
                while (true) {
                    advance: {
                        decode: {
                            switch (state) {
                                case 72:
                                    continue restart;
                                case 73:
                                    switch (subState) {
                                        case 94:
                                            break advance;
                                        case 95:
                                        case 96:
                                            break decode;
                                        default:
                                            break;
                                    }
                                    break;
                                case 74:
                                    break;
                                default:
                                    state = 72;
                                    continue;
                            }
                            switch (subState) {
                                case 57:
                                    break;
                                default:
                                    break advance;
                            }
                        }
                        char[] chars = str.toCharArray();
                        for (int index = 0; index < chars.length; index++) {
                            chars[index] ^= index;
                        }
                        return new String(chars);
                    }
                    state = 73;
                    subState = 96;
                }
            }
        }

        /**
         * Duplicates are not checked, so an interceptor added twice runs twice in the chain.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /**
         * RealCall applies this value only when the connect unit is also non-null.
         */
        public Builder readTimeout(long readTimeout, TimeUnit timeUnit) {
            this.readTimeout = readTimeout;
            this.readUnit = timeUnit;
            return this;
        }

        public Builder writeTimeout(long writeTimeout, TimeUnit timeUnit) {
            this.writeTimeout = writeTimeout;
            this.writeUnit = timeUnit;
            return this;
        }


        public Builder(ClientConfig clientConfig) {
            this.connectTimeout = clientConfig.connectTimeout;
            this.connectUnit = clientConfig.connectUnit;
            this.readTimeout = clientConfig.readTimeout;
            this.readUnit = clientConfig.readUnit;
            this.writeTimeout = clientConfig.writeTimeout;
            this.writeUnit = clientConfig.writeUnit;
        }

        /**
         * The concrete ClientConfig comes from RequestFactory.newRequest, which receives this
         * builder.
         */
        public ClientConfig build() {
            return RequestFactory.newRequest(this);
        }

    }


}
