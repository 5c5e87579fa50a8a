package com.ralvavan.dp.connection.education.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Education data model: the endpoint of the learning service and the other settings it was given,
 * read from the application metadata.
 *
 */
public abstract class EducationData implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String _endpoint;

    protected Map<String, Object> _metaData = new HashMap<String, Object>();

    public EducationData()
    {
    }

    /**
     * The abstract parser runs inside this constructor, before subclass field initializers, which
     * may overwrite what it set.
     */
    public EducationData(String json)
    {
        parseEducationData(json);
    }

    public EducationData(Map<String, Object> map)
    {
        parseEducationData(map);
    }

    abstract void parseEducationData(String json);

    abstract void parseEducationData(Map<String, Object> map);
}
