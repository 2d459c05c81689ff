// Stand-in for the host platform's metadata cache; entities are schema-less, so a type is its name.
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
