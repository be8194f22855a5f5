package util.json;

/**
 * Represents an entity that can serialize itself to JSON string
 */
public interface JsonSerializable {

    /**
     * Generate JSON string representation of this entity
     *
     * @return JSON string representation of this entity
     */
    public String toJSONString();

}
