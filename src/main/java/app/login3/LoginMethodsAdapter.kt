/*
 * Builds the settings list of login methods once, at construction, and binds each row's label and
 * click handler. The click passes that row's key to the listener.
 */
package app.login3

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config3.Config
import app.loginmethod.LoginMethods
import app.loginmethod.MethodType
import login.R

/**
 * Rows of the login methods the config offers in settings; a tap reports the method's key.
 */
class LoginMethodsAdapter(
    context: Context,
    private val listener: LoginMethodListener,
    config: Config,
) : RecyclerView.Adapter<LoginMethodViewHolder>() {

    /**
     * Computed once from the config, so later config changes reach the list only through a new
     * adapter.
     */
    private val methods = LoginMethods(context, config).get(MethodType.SETTINGS)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginMethodViewHolder =
        LoginMethodViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.login_method_row, parent, false)
        )

    override fun onBindViewHolder(holder: LoginMethodViewHolder, position: Int) {
        val method = methods[position]
        holder.binding.messageView.text = method.label
        // The listener is set on every bind, so a recycled row always reports the method it
        // currently shows.
        holder.binding.root.setOnClickListener { listener.onLoginMethodSelected(method.key) }
    }

    override fun getItemCount(): Int = methods.size
}
