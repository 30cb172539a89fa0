/*
 * Turns entities into JSON strings with Gson. A subclass supplies a key-value map for one entity,
 * and both toJSON overloads serialize that map, either alone or gathered into a list in iteration
 * order.
 */
package com.beldavel.LLSocialGPGS.util.JSONConverters;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class LLEntityJSONConverter<TEntity>
{
    protected Gson _gson = new Gson();

    public String toJSON(TEntity entity)
    {
        return _gson.toJson(this.getSingleEntityMapRepresentation(entity));
    }

    /**
     * Many entities, such as a buffer's entries, become a JSON array of their maps.
     */
    public String toJSON(Iterable<TEntity> entities)
    {
        // An empty iterable yields an empty JSON array.
        List<Map<String, Object>> entityMapRepresentations = new ArrayList<>();
        for (TEntity entity : entities) {
            entityMapRepresentations.add(this.getSingleEntityMapRepresentation(entity));
        }
        return _gson.toJson(entityMapRepresentations);
    }

    protected abstract Map<String, Object> getSingleEntityMapRepresentation(TEntity entity);
}
