/*
 * Holds one table as a mutable tree node: its name, a metadata path, a set of field names and a
 * set of child nodes. toJson walks the children recursively, building nested objects with
 * tableName, metaPath and childEntity keys. Field names are not included in the output. toString
 * returns that same JSON as text.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableEntity {
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Set<String> getFields() {
        return fields;
    }

    public void addField(String field) {
        fields.add(field);
    }

    public TableEntity(String tableName) {
        this.tableName = tableName;
    }

    public Set<TableEntity> getChildEntities() {
        return childEntities;
    }

    public void addChildEntity(TableEntity childEntity) {
        childEntities.add(childEntity);
    }

    public String getMetaPath() {
        return metaPath;
    }

    public void setMetaPath(String metaPath) {
        this.metaPath = metaPath;
    }


    private String metaPath;
    private Set<String> fields = new HashSet<>();
    /**
     * Children sit in a HashSet using Object equality, so the same instance added twice is stored
     * once, while two distinct nodes with the same name are both kept.
     */
    private Set<TableEntity> childEntities = new HashSet<>();

    @Override
    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JSONArray childEntityArray = new JSONArray();
        object.put("tableName", this.tableName);
        object.put("metaPath", this.metaPath);
        object.put("childEntity", childEntityArray);
        for (TableEntity item : this.childEntities) {
            // Each child is converted recursively, so the output nests as deep as the tree.
            childEntityArray.put(item.toJson());
        }
        return object;
    }
}
