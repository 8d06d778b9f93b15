package com.ixtafen.policy.exception

/**
 * 隐私政策配置错误
 */
class EwPolicyException(message: String) : RuntimeException(message)
