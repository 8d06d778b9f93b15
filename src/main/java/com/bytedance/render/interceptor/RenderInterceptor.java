/*
 * Contract for one rendering strategy in a chain. intercept starts a render and reports whether it
 * consumed the request, while cancel, pause and destroy manage the strategy's lifecycle.
 */
package com.bytedance.render.interceptor;

/**
 * 渲染拦截器
 */
public interface RenderInterceptor {


    /**
     * 拦截器
     *
     * @param chain 拦截器链
     * @return 是否拦截消费
     */
    boolean intercept(RenderChain chain);

    /**
     * 取消
     */
    void cancel();

    /**
     * 销毁渲染器
     */
    void destroy();

    /**
     * 暂停
     */
    void pause();


    /**
     * State shared by all interceptors in one run: the result callback, a cancelled flag that is
     * set after a success, and navigation to the next interceptor.
     */
    interface RenderChain {

        /**
         * 获取渲染回调
         */
        ResultCallback getCallback();

        /**
         * 渲染完毕之后的回调，不需要继续下一步
         */
        void setCancelled(boolean isCancelled);


        /**
         * 是否已经结束
         */
        boolean isCancelled();

        /**
         * 设置渲染结束的结果回调
         */
        void setCallback(ResultCallback callback);

        /**
         * 是否有下一步可以继续尝试渲染
         */
        boolean hasNext(RenderInterceptor renderInterceptor);

        /**
         * 从指定的渲染器开始渲染
         */
        void proceedFrom(RenderInterceptor renderInterceptor);

        /**
         * 从头部开始渲染
         */
        void proceed();
    }

}
