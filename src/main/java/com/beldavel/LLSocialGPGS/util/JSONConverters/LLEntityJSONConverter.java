package com.beldavel.LLSocialGPGS.util.JSONConverters;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Subclasses supply a flat map per entity; the shared Gson instance serializes that map, so field
 * names in JSON are the map keys.
 */
abstract class LLEntityJSONConverter<TEntity>
{
    protected Gson _gson = new Gson();

    public String toJSON(TEntity entity)
    {
        Map<String, Object> singleEntityMapRepresentation = this.getSingleEntityMapRepresentation(entity);
        return _gson.toJson(singleEntityMapRepresentation);
    }

    /**
     * Keys become JSON property names; values must be types Gson can serialize.
     */
    protected abstract Map<String, Object> getSingleEntityMapRepresentation(TEntity entity);
}
