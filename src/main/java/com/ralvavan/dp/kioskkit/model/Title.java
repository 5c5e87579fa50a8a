package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.JSONUtils;
import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class to describe:
 * <ul>
 * <li>A collection of Issue, all edition of the Same publication,</li>
 * </ul>
 */
@DatabaseTable(tableName = "Title")
public final class Title implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "Title";

    public static final String ID_FIELD_NAME = "id";

    public static final String NAME_FIELD_NAME = "name";

    public static final String DESCRIPTION_FIELD_NAME = "description";

    public static final String TYPE_FIELD_NAME = "type";

    public static final String LANGUAGE_CODE_FIELD_NAME = "languageCode";

    public static final String PERIODICITY_FIELD_NAME = "periodicity";

    public static final String METADATA_FIELD_NAME = "metadata";

    public static final String CREATION_DATE_FIELD_NAME = "creationDate";

    public static final String ENABLE_FIELD_NAME = "enable";

    public static final String ISSUES_FIELD_NAME = "issues";

    public static final String PRODUCTS_FIELD_NAME = "products";

    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String id;

    @DatabaseField(columnName = NAME_FIELD_NAME)
    private String name;

    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
    private String description;

    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String type;

    @DatabaseField(columnName = LANGUAGE_CODE_FIELD_NAME)
    private String languageCode;

    @DatabaseField(columnName = PERIODICITY_FIELD_NAME)
    private String periodicity;

    @DatabaseField(columnName = METADATA_FIELD_NAME)
    private String metadata;

    @DatabaseField(columnName = CREATION_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    private Date creationDate;

    @DatabaseField(columnName = ENABLE_FIELD_NAME)
    private boolean enable;

    /**
     * Loaded lazily, so the collection is only available on a Title read back through ORMLite; on
     * a Title built with the no-argument constructor it stays null until setIssues is called.
     */
    @ForeignCollectionField(columnName = ISSUES_FIELD_NAME, eager = false)
    private ForeignCollection<Issue> issues;

    /**
     * Also lazy: every read goes back to the database through an iterator that has to be closed.
     */
    @ForeignCollectionField(columnName = PRODUCTS_FIELD_NAME, eager = false)
    private ForeignCollection<Product> products;

    /**
     * Cache for getMetaDatas. It is not cleared by setMetaData, so once it has been filled it
     * keeps the old parsed map after the string changes.
     */
    public HashMap<String, Object> _metadatas;

    /**
     * Needed by ORMLite, which builds rows through a no-argument constructor and then sets the
     * fields.
     */
    public Title()
    {
    }

    /**
     * @return the id
     */
    public final String getId()
    {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public final void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return the name
     */
    public final String getName()
    {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the description
     */
    public final String getDescription()
    {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public final void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the type
     */
    public final String getType()
    {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public final void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the languageCode
     */
    public final String getLanguageCode()
    {
        return languageCode;
    }

    /**
     * @param languageCode
     *            the languageCode to set
     */
    public final void setLanguageCode(String languageCode)
    {
        this.languageCode = languageCode;
    }

    /**
     * @return the periodicity
     */
    public final String getPeriodicity()
    {
        return periodicity;
    }

    /**
     * @param periodicity
     *            the periodicity to set
     */
    public final void setPeriodicity(String periodicity)
    {
        this.periodicity = periodicity;
    }

    /**
     * 
     * @return the metaData
     */
    public final String getMetaData()
    {
        return this.metadata;
    }

    /**
     * 
     * @return the metadata parsed from its JSON string, cached after the first call
     */
    public final HashMap<String, Object> getMetaDatas()
    {
        // Parsing happens only on the first call; later calls return the same map, so changes made
        // to it persist on this instance.
        if (_metadatas == null)
        {
            // The stored string can be the literal "null" when a null metadata was serialized;
            // that case gives an empty map instead of a parse. A null metadata field throws here.
            if (!this.getMetaData().equalsIgnoreCase("null"))
            {
                _metadatas = JSONUtils.dictionaryWithJSONString(this.getMetaData());
            }
            else
            {
                _metadatas = new HashMap<String, Object>();
            }
        }

        return _metadatas;
    }

    /**
     * 
     * @param metaData
     *            the metadata JSON string to set
     */
    public final void setMetaData(String metaData)
    {
        this.metadata = metaData;
    }

    /**
     * @return the creationDate
     */
    public final Date getCreationDate()
    {
        return creationDate;
    }

    /**
     * @param creationDate
     *            the creationDate to set
     */
    public final void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    /**
     * @return the enable
     */
    public final boolean isEnable()
    {
        return enable;
    }

    /**
     * @param enable
     *            the enable to set
     */
    public final void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    /**
     * @return the issues
     */
    public final List<Issue> getIssues()
    {
        // Always returns a new list, empty when no collection is attached, so callers can modify
        // it without touching the database collection.
        List<Issue> listIssue = new ArrayList<Issue>();

        if (issues != null)
        {
            // Copying the lazy collection reads every issue row at this point.
            listIssue = new ArrayList<Issue>(issues);
        }

        return listIssue;
    }

    /**
     * @param issues
     *            the issues to set
     */
    public final void setIssues(ForeignCollection<Issue> issues)
    {
        this.issues = issues;
    }

    /**
     * 
     * @param issue
     * @return the first product whose type of issue matches the issue's type, or null
     */
    public final Product getProductForIssue(Issue issue)
    {
        Product retProduct = null;
        // Like getProducts, a Title with no products collection attached has no match.
        if (products == null)
        {
            return retProduct;
        }
        CloseableIterator<Product> itProducts = products.closeableIterator();
        try
        {
            Product productLoop = null;
            boolean productFound = false;
            // Stops at the first match, so when several products share the same type of issue, the
            // order of the iterator decides which one is returned.
            while (itProducts.hasNext() && !productFound)
            {
                productLoop = itProducts.next();

                // A product with a null type of issue never matches, including when the issue's
                // type is null too.
                if (productLoop.getTypeOfIssue() != null && productLoop.getTypeOfIssue().equals(issue.getType()))
                {
                    productFound = true;
                    retProduct = productLoop;
                }
            }
        }
        finally
        {
            // The iterator holds an open database cursor and is closed even when a match ends the
            // loop early; an error during close is swallowed so it cannot hide the result.
            try
            {
                itProducts.close();
            }
            catch (Exception e)
            {

            }
        }

        return retProduct;
    }

    /**
     * 
     * @return all products
     */
    public final ArrayList<Product> getProducts()
    {
        ArrayList<Product> listProduct = new ArrayList<Product>();

        if (products != null)
        {
            // The wrapped iterable owns the cursor; it is closed in the finally block after every
            // row has been copied into the plain list.
            CloseableWrappedIterable<Product> wrappedProducts = products.getWrappedIterable();

            try
            {
                Iterator<Product> itProduct = wrappedProducts.iterator();
                while (itProduct.hasNext())
                {
                    Product tmpProduct = itProduct.next();
                    listProduct.add(tmpProduct);
                }
            }
            finally
            {
                try
                {
                    wrappedProducts.close();
                }
                catch (Exception e)
                {

                }
            }
        }

        return listProduct;
    }

    /**
     * @param products
     *            the products to set
     */
    public final void setProducts(ForeignCollection<Product> products)
    {
        this.products = products;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    /**
     * 
     * @param titleInfo
     * @return the attributed Title
     */
    public static Title getTitleFromTitleInfo(TitleInfo titleInfo)
    {
        Title retTitle = new Title();

        retTitle.setCreationDate(titleInfo.getCreationDate());
        retTitle.setDescription(titleInfo.getDescription());
        retTitle.setEnable(titleInfo.isEnable());
        retTitle.setId(titleInfo.getId());
        retTitle.setName(titleInfo.getName());
        retTitle.setLanguageCode(titleInfo.getLanguageCode());
        retTitle.setPeriodicity(titleInfo.getPeriodicity());
        // Stores the metadata as a string produced by the library class f; getMetaDatas later
        // parses that string back into a map.
        retTitle.setMetaData(new Gson().toJson(titleInfo.getMetadata()));
        retTitle.setType(titleInfo.getType());

        return retTitle;
    }

    @Override
    public final String toString()
    {
        // Calls size() on the lazy products collection, which queries the database; a Title with
        // no collection attached shows 0 products.
        return "{Title id:" + this.id + " name:" + this.name + " metadatas:" + this.metadata + " products:" + (this.products != null ? this.products.size() : 0) + "}";
    }
}
