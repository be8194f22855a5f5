package util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents an entity that can be serialized to JSON using a stream writer
 */
public interface JsonStreamable {

    /**
     * Stream this entity in JSON format to the provided <code>Writer</code>
     *
     * @param writer - streaming destination for this entity's JSON representation
     * @throws IOException - failure to write the JSON representation of this entity to the provided <code>writer</code>
     */
    public void writeJSONString(Writer writer) throws IOException;

}
