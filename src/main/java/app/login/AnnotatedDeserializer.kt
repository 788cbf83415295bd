/*
 * Parses JSON with a fresh default Gson, then uses reflection to reject the result if any declared
 * field is still null. Reflection errors become JsonSyntaxException, so callers only have to
 * handle one exception type.
 */
package app.login

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

/*
  Deserializes with a plain Gson and fails when any field of the result
  is still null, i.e. a key was missing from the JSON
 */

class AnnotatedDeserializer:
    JsonDeserializer<Any> {
    override fun deserialize(
        je: JsonElement?,
        type: Type?, context: JsonDeserializationContext?): Any{

        // A new Gson is used instead of context, so type adapters registered on the calling Gson
        // do not apply while building the intermediate object.
        val intermediate: Any = Gson().fromJson(je, type)
        try {
            // declaredFields covers only the runtime class's own fields, not inherited ones.
            // Primitive fields come back boxed, so they never fail the null check.
            val fields = intermediate.javaClass.declaredFields
            for (field in fields) {
                field.isAccessible = true
                // Example: {"userName":"a"} read as LoginDetails leaves password null, so this
                // throws with KEY: password.
                if (field[intermediate] ==  null) {
                    throw JsonSyntaxException("Missing key in JSON. KEY: ${field.name}")
                }
            }
        } catch (error:IllegalArgumentException){
            throw JsonSyntaxException("IllegalArgumentException in AnnotatedDeserializer Error: " +
                    "${error.localizedMessage}")
        } catch (error:IllegalAccessException){
            throw JsonSyntaxException("IllegalAccessException in AnnotatedDeserializer. " +
                    "Error: ${error.localizedMessage}")
        }

        return intermediate
    }
}
