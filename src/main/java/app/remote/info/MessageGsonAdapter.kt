package app.remote.info

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.vivo.remoteplugin.core.message.Message

/**
 * Reads and writes a ReceivedMessage as its Message, through a Gson that knows the Message types.
 */
class MessageGsonAdapter(private val gson: Gson) : TypeAdapter<ReceivedMessage>() {
    override fun write(out: JsonWriter, value: ReceivedMessage?) {
        if (value == null) {
            out.nullValue()
        } else {
            gson.toJson(value.message, Message::class.java, out)
        }
    }

    override fun read(reader: JsonReader): ReceivedMessage =
        ReceivedMessage(gson.fromJson(reader, Message::class.java))
}
