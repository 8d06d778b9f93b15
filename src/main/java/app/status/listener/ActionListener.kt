package app.status.listener

/**
 * Told of an action such as "paramChange", with its parameters.
 */
interface ActionListener {
    fun onAction(action: String, params: Map<String, Any>)
}
