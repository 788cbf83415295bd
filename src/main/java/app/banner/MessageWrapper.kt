package app.banner

import com.zennetix.sportsdk.utils.DataMessage
import com.zennetix.sportsdk.utils.MessageFromApi

/**
 * type and data are read from messageObject once at construction, unless they are passed
 * explicitly.
 */
internal class MessageWrapper(
    messageObject: MessageFromApi,
    val type: String? = messageObject.getTypeOfData(),
    val data: DataMessage? = messageObject.getDataMessage(),
)

// The getter forms the wrapper reads; MessageFromApi declares them as properties.
private fun MessageFromApi.getTypeOfData() = typeOfData
private fun MessageFromApi.getDataMessage() = dataMessage
